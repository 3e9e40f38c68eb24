/*
 * Base activity that adds shared UI helpers on top of LifecycleActivity: a single blocking loading
 * HUD, a DialogHelper, status bar sizing, toasts, resource lookups, and an Rx adapter that
 * delivers items on the main thread only while the lifecycle value is in range. The helper is
 * built in onCreate. The HUD is dismissed in onStop, and onDestroy disposes mRxDisposable and
 * releases the helper before the parent's teardown. Global messages arrive through
 * onReceivedGlobalMessage, which turns network events into onNetworkChange calls and hands every
 * other event to onGlobMessage.
 */
package com.lorvelia.libbase.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.LifecycleActivity;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.dialog.DialogHelper;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class BaseActivity<D,VM extends BaseViewModel<D>> extends LifecycleActivity<D,VM> {

    /**
     * Holds at most one HUD at a time, because showLoadingDialog cancels the old one first. It is
     * null whenever none is showing, because cancelLoadingDialog clears it.
     */
    private KProgressHUD mLoadingDialog;

    protected DialogHelper mDialogHelper;

    /**
     * Subclasses can store one subscription here. onDestroy disposes it if it is still live and
     * clears the field, so only the subscription last assigned is disposed.
     */
    protected Disposable mRxDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogHelper = new DialogHelper();
    }

    @Override
    protected void onStop() {
        // Dismissing the HUD on stop keeps it from outliving the visible window, for example when
        // another activity covers this one.
        cancelLoadingDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The null and isDisposed checks make a never-assigned field or an already-disposed
        // subscription harmless.
        if (mRxDisposable != null && !mRxDisposable.isDisposed())
        {
            mRxDisposable.dispose();
            mRxDisposable = null;
        }
        if (mDialogHelper != null)
        {
            mDialogHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDataChange(D data, Operation operation) {

    }

    /**
     * Network events are never reported as consumed: they return false whether or not a bundle was
     * present, so other listeners still see them. All other event types go to onGlobMessage, whose
     * result becomes the return value. The method is final, so subclasses override onGlobMessage
     * or onNetworkChange instead.
     */
    @Override
    public final boolean onReceivedGlobalMessage(GlobalMessageManager.Event event){
        int eventType = event.eventType();
        Bundle eventData = event.eventData();
        // -1000: 网络变化通知
        if (eventType == GlobalMessageManager.MSG_TYPE_NETWORK){
            // A network event without a bundle makes no onNetworkChange call and still returns
            // false.
            if (eventData != null)
            {
                boolean isConnect = eventData.getBoolean("network_is_connection");
                int type = eventData.getInt("network_type");
                onNetworkChange(isConnect,type);
            }

            return false;
        }

        return onGlobMessage(event);
    }

    /**
     * The default consumes nothing; override it and return true to mark an event as consumed.
     */
    protected boolean onGlobMessage(GlobalMessageManager.Event event){
        return false;
    }
    public void onNetworkChange(boolean isConnect,int netType){


    }

    public void showLoadingDialog(String msg){
        cancelLoadingDialog();

        // The HUD is not cancellable by back press or touch, so only cancelLoadingDialog or onStop
        // removes it.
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


    public int getStatusBarHeight(){
        return UIUtil.instance().getStatusBarHeight(getWindow());
    }

    /**
     * targetView must already have layout params, since getLayoutParams is dereferenced. Its
     * height is replaced by the status bar height, as for a spacer view.
     */
    public void setStatusBarHeight(View targetView){

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        targetView.setLayoutParams(layoutParams);
    }

    public void hideStatusBar(){
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps insets
        // fixed as bars change. The bar itself is not hidden; from Lollipop on it is made
        // transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void showShortToast(String msg){

        ToastUtils.showShort(msg);
    }

    public void showLongToast(String msg){

        ToastUtils.showLong(msg);
    }


    /**
     * Resolved through mContext with ContextCompat, which also works on API levels that predate
     * Context.getColor and getDrawable.
     */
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
     * Filtered items are dropped, but the subscription stays active, so the upstream keeps running
     * until it is disposed, for example through mRxDisposable.
     */
    public <T> Observable<T> convertRxJavaObservable(Observable<T> observable){
        // The lifecycle value is read on the main thread for each item, just before delivery, so
        // items arriving once the activity has left the live range are dropped. Only values 1 to 4 pass.
        return  observable.observeOn(AndroidSchedulers.mainThread())
                .compose(upstream -> upstream.filter(event -> {
                    int currentLifecycle = getCurrentLifecycle();
                    return currentLifecycle < 5 && currentLifecycle > 0;
                }));
    }

}
