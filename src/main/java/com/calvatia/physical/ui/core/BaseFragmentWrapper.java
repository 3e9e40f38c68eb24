/*
 * Fragment base with the same empty-view and progress-dialog handling as the activity wrapper,
 * except that the dialog lives in the child fragment manager and the empty-view animation runs at
 * 0.8 speed. obtainEmptyView records the Lottie view, which showEmptyView plays and hideEmptyView
 * cancels. The dialog field set by showProgressDialog is what the hide, percent and tips methods
 * work on.
 */
package com.calvatia.physical.ui.core;

import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.calvatia.physical.R;
import com.calvatia.physical.dialogs.ProgressDialog;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.ui.BaseFragment;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

public abstract class BaseFragmentWrapper<D, VM extends BaseViewModel<D>> extends BaseFragment<D, VM> {
    private ProgressDialog mProgressDialog;
    /**
     * This stays null until obtainEmptyView runs, which is why the show and hide overrides check
     * it first.
     */
    private LottieAnimationView lottieAnimationView;

    @Override
    protected View obtainEmptyView(LayoutInflater inflater) {
        View mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.view_error, null, false);
        mEmptyView.findViewById(R.id.mReloadTv).setOnClickListener(v -> onReloadData());
        lottieAnimationView = mEmptyView.findViewById(R.id.mLottieView);
        // A speed of 0.8 plays the animation at 80% of its normal rate.
        lottieAnimationView.setSpeed(0.8F);
        return mEmptyView;
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        LottieAnimationView lottieAnimationView = this.lottieAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.playAnimation();
        }
    }

    @Override
    protected void hideEmptyView() {
        LottieAnimationView lottieAnimationView = this.lottieAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        super.hideEmptyView();
    }

    protected void onReloadData() {
    }

    public void showProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isVisible()) {
            return;
        }
        if (null != mProgressDialog) {
            mProgressDialog.dismissAllowingStateLoss();
        }
        // Using the child fragment manager ties the dialog to this fragment rather than to the
        // host activity.
        mProgressDialog = new ProgressDialog(getChildFragmentManager());
        //最后显示
        mProgressDialog.show(getChildFragmentManager(), "progressDialog");
    }

    public void hideProgressDialog() {
        if (null == mProgressDialog) {
            return;
        }
        mProgressDialog.dismissAllowingStateLoss();
        mProgressDialog = null;
    }

    /**
     * When no dialog is held, this only writes a log line; otherwise the percent is forwarded
     * unchanged to the dialog's circle progress bar.
     */
    public void updateProgressDialog(float percent) {
        if (mProgressDialog == null) {
            LogUtil.i(TAG, "ProgressDialog is NULL");
            return;
        }

        if (mProgressDialog.getCircleProgressBar() != null) {
            mProgressDialog.getCircleProgressBar().setPercent(percent);
        }
    }

    public void setProgressTips(String tips) {
        if (mProgressDialog == null) {
            LogUtil.i(TAG, "ProgressDialog is NULL");
            return;
        }

        mProgressDialog.setTips(tips);
    }

}
