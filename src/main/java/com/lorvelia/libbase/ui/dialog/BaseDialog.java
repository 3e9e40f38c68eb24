/*
 * Abstract IDialog base that holds a context, a bundle and show and dismiss listeners for
 * subclasses. updateDialog replaces the bundle, dismissDialog drops the context and bundle, and
 * release drops those plus both listeners.
 */
package com.lorvelia.libbase.ui.dialog;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseDialog implements IDialog {

    protected Context mContext;

    protected Bundle mBundle;

    protected OnShowListener mShowListener;
    protected OnDismissListener mDismissListener;

    /**
      控制弹窗显示关闭；
     */
    @Override
    public void showDialog() {

    }

    @Override
    public void dismissDialog() {
        // Listeners survive a dismiss; only release or removeDialogAllListener clears them.
        mContext = null;
        mBundle = null;
    }

    /**
     新数据传递
     */
    @Override
    public void updateDialog(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    public void setDialogDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void setDialogShowListener(OnShowListener showListener) {
        mShowListener = showListener;
    }

    @Override
    public void removeDialogAllListener() {
        mShowListener = null;
        mDismissListener = null;
    }

    /**
     释放
     */
    @Override
    public void release() {
        mContext = null;
        removeDialogAllListener();
        mBundle = null;
    }
}
