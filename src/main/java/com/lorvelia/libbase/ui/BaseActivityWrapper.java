/*
 * Wraps every content view in the base_wrapper_activity layout, so an optional empty view can sit
 * beside the content in the same FrameLayout and be swapped in with showEmptyView and
 * hideEmptyView. Each setContentView overload finds the frame, adds the subclass's empty view
 * hidden, then adds the content, and installs the wrapper. obtainEmptyView returns null by
 * default, in which case showEmptyView only logs a warning.
 */
package com.lorvelia.libbase.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelia.libbase.R;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

public abstract class BaseActivityWrapper<D,VM extends BaseViewModel<D>> extends BaseActivity<D,VM> {

    private FrameLayout mRealRootView;
    protected View mContentView;
    private View mEmptyView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_wrapper_activity);
        mRealRootView = findViewById(R.id.m_content_View);

        /**额外添加其它布局 进行处理*/
        mEmptyView = obtainEmptyView();
        if (null != mEmptyView) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The second argument is the child index. MATCH_PARENT equals -1, which appends the
            // view, so the empty view lands before the content added next and draws beneath it.
            mRealRootView.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
            // It starts hidden; showEmptyView reveals it and hides the content.
            mEmptyView.setVisibility(View.GONE);
        }


        /**添加contentview 进行处理*/
        View contentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        mContentView = contentView;

        if (null != contentView) {
            mRealRootView.addView(contentView);
        }

    }

    @Override
    public void setContentView(View view) {
        // The frame is looked up in a freshly inflated layout, and that frame, mRealRootView, is
        // what is passed to super at the end.
        View root = LayoutInflater.from(mContext).inflate(R.layout.base_wrapper_activity,null,false);
        mRealRootView = root.findViewById(R.id.m_content_View);

        /**额外添加其它布局 进行处理*/
        mEmptyView = obtainEmptyView();
        if (null != mEmptyView) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mRealRootView.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
            mEmptyView.setVisibility(View.GONE);
        }


        /**添加contentview 进行处理*/
        mContentView = view;
        if (null != view) {
            mRealRootView.addView(mContentView);
        }
        // The frame is installed last, after the empty and content views are already its children.
        super.setContentView(mRealRootView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.base_wrapper_activity,null,false);
        mRealRootView = root.findViewById(R.id.m_content_View);

        /**额外添加其它布局 进行处理*/
        mEmptyView = obtainEmptyView();
        if (null != mEmptyView) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mRealRootView.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, layoutParams);
            mEmptyView.setVisibility(View.GONE);
        }


        /**添加contentview 进行处理*/
        mContentView = view;
        if (null != view) {
            mRealRootView.addView(mContentView);
        }
        // params apply to the frame installed as the activity content, not to view, which is added
        // with default params.
        super.setContentView(mRealRootView,params);
    }

    /**
     * Works only if obtainEmptyView returned a view during setContentView. Otherwise just a
     * warning is logged and the content stays visible.
     */
    protected void showEmptyView(){
        if (null == mEmptyView) {
            LogUtil.w(TAG,"ErrorView 为空");
            return;
        }

        mEmptyView.setVisibility(View.VISIBLE);
        if (null != mContentView) mContentView.setVisibility(View.GONE);

    }

    protected void hideEmptyView(){
        if (null != mContentView) mContentView.setVisibility(View.VISIBLE);
        if (null != mEmptyView) mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Called once per setContentView call. Override it to supply the view shown when there is no
     * data.
     */
    protected View obtainEmptyView(){
        return null;
    }
}
