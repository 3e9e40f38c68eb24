/*
 * Callbacks for a dialog's show, dismiss and button-click result events.
 */
package com.lorvelia.core.listener;

public interface OnDialogListener {
    void onClickResult(boolean isClickOk);

    void onDialogShow();

    void onDialogDismiss();
}
