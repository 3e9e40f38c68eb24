/*
 * Callback that BaseDialogFragment invokes from onPause with no arguments.
 */
package com.lorvelia.libbase.ui.dialog;

public interface OnDismissListener {
    void onDismiss();
}
