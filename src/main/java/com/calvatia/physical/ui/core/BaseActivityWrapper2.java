/*
 * Activity base that supplies an error/empty view with a reload action and a Lottie animation, and
 * manages one progress dialog. obtainEmptyView stores the animation view, which showEmptyView
 * starts and hideEmptyView stops. showProgressDialog creates the dialog field that
 * hideProgressDialog, updateProgressDialog and setProgressTips act on. Until a dialog is shown,
 * those methods only return, some after logging.
 */
package com.calvatia.physical.ui.core;

import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.calvatia.physical.R;
import com.calvatia.physical.dialogs.ProgressDialog;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.ui.BaseActivityWrapper;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

public abstract class BaseActivityWrapper2<D, VM extends BaseViewModel<D>> extends BaseActivityWrapper<D, VM> {
    @Override
    protected View obtainEmptyView() {
        View mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.view_error, null, false);
        mEmptyView.findViewById(R.id.mReloadTv).setOnClickListener(v -> onReloadData());
        // Kept so the show and hide overrides can play and stop it; it stays null until the empty
        // view is obtained.
        lottieAnimationView = mEmptyView.findViewById(R.id.mLottieView);
        return mEmptyView;
    }

    /**
     * Hook for the reload text's click; it does nothing unless a subclass overrides it.
     */
    protected void onReloadData() {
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
        // The animation is cancelled before the base hides the view, the reverse of the order used
        // when showing.
        LottieAnimationView lottieAnimationView = this.lottieAnimationView;
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        super.hideEmptyView();
    }

    private LottieAnimationView lottieAnimationView;

    private ProgressDialog mProgressDialog;

    public void showProgressDialog() {
        // A visible dialog is reused, so repeated calls don't stack dialogs; a dialog that is held
        // but not visible is dismissed and replaced.
        if (null != mProgressDialog && mProgressDialog.isVisible()) {
            return;
        }
        if (null != mProgressDialog) {
            mProgressDialog.dismissAllowingStateLoss();
        }
        mProgressDialog = new ProgressDialog(getSupportFragmentManager());
        //最后显示
        mProgressDialog.show(getSupportFragmentManager(), "progressDialog");
    }

    public void hideProgressDialog() {
        if (null == mProgressDialog) {
            return;
        }
        mProgressDialog.dismissAllowingStateLoss();
        // Clearing the field makes later update and tips calls log and return, and lets the next
        // show create a fresh dialog.
        mProgressDialog = null;
    }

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
