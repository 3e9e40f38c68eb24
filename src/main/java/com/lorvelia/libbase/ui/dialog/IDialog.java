/*
 * Contract for dialogs DialogHelper can stack: show, dismiss, receive a Bundle, hold show and
 * dismiss listeners, report display state and release.
 */
package com.lorvelia.libbase.ui.dialog;

import android.os.Bundle;

public interface IDialog {

    /**
     弹出弹窗
     */
    void showDialog();

    /**
     弹窗消失
     */
    void dismissDialog();

    void updateDialog(Bundle bundle);

    void setDialogDismissListener(OnDismissListener dismissListener);

    void setDialogShowListener(OnShowListener showListener);

    void removeDialogAllListener();

    boolean isShowing();

    /**
     释放
     */
    void release();

}
