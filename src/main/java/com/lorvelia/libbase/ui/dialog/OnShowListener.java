/*
 * Callback that BaseDialogFragment invokes from onResume with no arguments.
 */
package com.lorvelia.libbase.ui.dialog;

public interface OnShowListener {
    void onShow();
}
