/*
 * Base fragment that builds its view inside the base_fragment layout: a FrameLayout holding an
 * error or empty view plus the subclass content, which is inflated from obtainContentViewResId or
 * taken from obtainContentView. The root, empty and content views are kept across view recreation
 * and re-parented into the frame on each onCreateView. onViewCreated then hides the empty view and
 * hands the content to onUserShouldInitViewInHere. Global messages flow down the child fragments:
 * network events reach every listening child and are never consumed, while other events stop at
 * the first handler that returns true. It also carries loading HUD, status bar, toast, resource
 * and Rx helpers.
 */
package com.lorvelia.libbase.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.lorvelia.libbase.R;
import com.lorvelia.libbase.listener.OnGlobalMessageListener;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.LifecycleFragment;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.dialog.DialogHelper;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public abstract class BaseFragment<D, VM extends BaseViewModel<D>> extends LifecycleFragment<D,VM> {

    /**
     * Inflated once and reused on later onCreateView calls, so the same view tree is returned when
     * the fragment's view is recreated.
     */
    private View mBaseView;
    protected View mContentView;
    protected DialogHelper mDialogHelper;
    private KProgressHUD mLoadingDialog;
    private View mEmptyView;

    @Nullable
    @Override
    public VM obtainViwModel() {
        return null;
    }

    @Override
    public void onDataChange(D data,Operation operation) {}

    /**
     *
     * @param clazz 需要创建实例的class
     * @param bundle fragment 默认带入的参数
     * @param <T> 子类
     * @return T 类型的实例
     */
    public static <T extends BaseFragment> T getInstance(Class<T>  clazz,Bundle bundle){
        // Uses the class's public no-argument constructor. Any failure, such as a missing or
        // inaccessible constructor, is printed and null is returned, so callers must check. A null
        // bundle leaves the arguments unset.
        try {
            T tClz = clazz.newInstance();
            if (bundle != null){
                tClz.setArguments(bundle);
            }
            return tClz;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast is unchecked, so a mismatched type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getApp(Class<T> clz){
        Context context = mContext.getApplicationContext();

        return (T) context;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created on attach and released in onDetach, so it spans the whole attachment, longer
        // than any one view.
        mDialogHelper = new DialogHelper();
    }

    @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container supplies only layout params and attachToRoot is false, because
        // onCreateView must return a view that is not yet attached.
        if (mBaseView == null){
            mBaseView = inflater.inflate(R.layout.base_fragment,container,false);
        }
        FrameLayout baseRootLayout = mBaseView.findViewById(R.id.m_base_View);
        // Clearing the frame first lets the retained empty and content views be added again
        // without duplicates when the view is recreated.
        baseRootLayout.removeAllViews();
        if (mEmptyView == null) {
            mEmptyView = obtainEmptyView(inflater);
        }

        if (mEmptyView != null){
            // A retained view may still sit in an earlier parent, and addView throws
            // IllegalStateException for a child that already has one.
            ViewParent parent = mEmptyView.getParent();
            if (parent != null)
                ((ViewGroup)parent).removeView(mEmptyView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // Index MATCH_PARENT is -1, meaning append, so adding the empty view first places it
            // under the content.
            baseRootLayout.addView(mEmptyView, FrameLayout.LayoutParams.MATCH_PARENT, layoutParams);
        }

        /**添加contentview 进行处理*/
        if (mContentView == null) {
            Integer contentViewResId = obtainContentViewResId();
            // A non-null, non-zero resource id wins. Otherwise obtainContentView must return a
            // view, because its parent is read without a null check.
            if (contentViewResId != null && contentViewResId != 0) {
                mContentView = inflater.inflate(contentViewResId,baseRootLayout,false);
                baseRootLayout.addView(mContentView);
            }else {
                mContentView = obtainContentView();
                ViewParent parent = mContentView.getParent();
                if (parent != null)
                    ((ViewGroup)parent).removeView(mContentView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // A supplied view is forced to fill the frame. An inflated layout keeps its own
                // XML params because it was inflated against baseRootLayout.
                baseRootLayout.addView(mContentView,layoutParams);
            }
        } else {
            // On view recreation, the kept content view is detached from the old tree and added
            // back, so the same instance is reused.
            ViewParent parent = mContentView.getParent();
            if (parent != null)
                ((ViewGroup)parent).removeView(mContentView);
            baseRootLayout.addView(mContentView);
        }


        return mBaseView;
    }

    @Nullable
    protected View obtainContentView() {
        return null;
    }

    protected abstract Integer obtainContentViewResId();

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view starts hidden on every view creation. Initialisation runs only when a
        // content view exists.
        hideEmptyView();

        if (mContentView != null) {
            onUserShouldInitViewInHere(mContentView);
        }

    }

    /**
     * The default inflates base_error_view. Return null for no empty view, which makes
     * showEmptyView a no-op.
     */
    protected View obtainEmptyView(LayoutInflater inflater){
        return inflater.inflate(R.layout.base_error_view,null,false);
    }

    protected View getEmptyView(){ return mEmptyView;}

    /**初始化view*/
    protected abstract void onUserShouldInitViewInHere(View view);

    @Override
    public void onDestroyView() {
        cancelLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Released here rather than in onDestroyView, matching its creation in onAttach.
        mDialogHelper.release();
        super.onDetach();

    }

    /**全局事件
     * @return true 事件已被消费      false 事件未被消费
     * */
    @Override
    public final boolean onReceivedGlobalMessage(GlobalMessageManager.Event event){

        // The order is network events first, then this fragment's onGlobalMessage, then the
        // children in FragmentManager order until one returns true. Network events always return
        // false, even when children handle them, and the children's results for them are ignored.
        int eventType = event.eventType();
        Bundle eventData = event.eventData();

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        //如果是网络通知 不会消费该事件 而是直接传递给当前界面的子界面进行处理
        if (eventType == GlobalMessageManager.MSG_TYPE_NETWORK){
            // A network event without a bundle reaches neither onNetworkChange nor the children.
            if (eventData != null)
            {
                boolean isConnect = eventData.getBoolean("network_is_connection");
                int type = eventData.getInt("network_type");
                onNetworkChange(isConnect,type);
                //网络通知过来时  不做消费 而是直接回调给子fragment 进行处理 进行业务处理
                for (Fragment fragment :
                        fragments) {
                    if (fragment instanceof OnGlobalMessageListener) {
                        ((OnGlobalMessageListener) fragment).onReceivedGlobalMessage(event);
                    }

                }
            }

            return false;
        }

        // This fragment gets the first chance; once it returns true, the children never see the
        // event.
        if (onGlobalMessage(event)) return true;

        //将事件传递会给子fragment 进行处理
        if (fragments == null || fragments.isEmpty())
            return false;
        else {
            // Returns at the first child that reports true, and later children are skipped.
            for (Fragment fragment :
                    fragments) {
                if (fragment instanceof OnGlobalMessageListener) {
                    if (((OnGlobalMessageListener) fragment).onReceivedGlobalMessage(event))
                        return true;
                }

            }
        }

        return false;
    }


    /**
     * 是否消费 onFragmentKeyDown 事件
     * @return true -> 当前界面消费    false ->交给父类进行处理
     */
    public Boolean onFragmentKeyDown(int keyCode, KeyEvent event){
        // Returns a boxed Boolean, so null is a possible third value besides true and false; this
        // default returns null.
        return  null;
    }

    protected boolean onGlobalMessage(GlobalMessageManager.Event event) {
        return false;
    }

    /**网络变化通知
     * @param isConnected true 连接 false 断开连接
     * @param netType  网络类型*/
    public void onNetworkChange(boolean isConnected,int netType){

    }


    public void showLoadingDialog(String msg){
        // Any previous HUD is dismissed first, so repeated calls leave only one. It cannot be
        // cancelled by the user and is also removed in onDestroyView.
        cancelLoadingDialog();

        mLoadingDialog = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDetailsLabel(msg)
                .setDimAmount(0.5f)
                .setAnimationSpeed(2);

        mLoadingDialog.show();
    }

    public void cancelLoadingDialog(){
        if (mLoadingDialog == null)
            return ;

        mLoadingDialog.dismiss();
        mLoadingDialog = null;
    }

    public boolean isShowLoadingView(){
        mDialogHelper.isShowing("Dialog_Loading");
        return false;
    }

    /**
     * Without an empty view nothing changes and the content stays visible.
     */
    protected void showEmptyView(){
        if (mEmptyView == null) return;
        mEmptyView.setVisibility(View.VISIBLE);
        if (null != mContentView) mContentView.setVisibility(View.GONE);
    }
    protected void hideEmptyView(){
        if (null != mContentView) mContentView.setVisibility(View.VISIBLE);
        if (mEmptyView == null) return;
        mEmptyView.setVisibility(View.GONE);
    }
    protected boolean emptyViewIsShow(){
        if (null == mEmptyView) return false;
        return  mEmptyView.getVisibility() == View.VISIBLE;
    }

    public int getStatusBarHeight(){
        // Requires the fragment to be attached, since getActivity() is dereferenced.
        return UIUtil.instance().getStatusBarHeight(getActivity().getWindow());
    }

    public void setStatusBarHeight(View targetView){

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        targetView.setLayoutParams(layoutParams);
    }

    /**
     * Sets any explicit height in pixels. The view must already have layout params.
     */
    public void setStatusBarHeight(View targetView,int height){

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = height;
        targetView.setLayoutParams(layoutParams);
    }

    public void showShortToast(String msg){

        ToastUtils.showShort(msg);
    }

    public void showLongToast(String msg){

        ToastUtils.showLong(msg);
    }


    public int getColor2(@ColorRes int colorId){
        return ContextCompat.getColor(mContext,colorId);
    }

    public String getString2(@StringRes int strId){
        return mContext.getString(strId);
    }

    public Drawable getDrawable2(@DrawableRes int drawableId){
        return ContextCompat.getDrawable(mContext,drawableId);
    }

    /**
     * 切换至主线程，并且只在界面存活时发射数据
     * @param observable 数据源
     * @param <T> 数据类型
     * @return 切换线程后的数据源
     */
    public <T> Observable<T> convertRxJavaObserable(Observable<T> observable){
        // The lifecycle value is read on the main thread as each item arrives. Values 0 to 4 let
        // the item through, and any other value drops it.
        return  observable.observeOn(AndroidSchedulers.mainThread())
                .compose(upstream -> upstream.filter(event -> {
                    int currentLifecycle = getCurrentLifecycle();
                    return currentLifecycle < 5 && currentLifecycle >= 0;
                }));
    }

}
