/*
 * Gives empty bodies for every OnDialogListener callback, so subclasses override only the ones
 * they need.
 */
package com.lorvelia.core.listener;

public abstract class DialogListenerAdapter implements OnDialogListener {

    @Override
    public void onClickResult(boolean result) {

    }

    @Override
    public void onDialogShow() {

    }

    @Override
    public void onDialogDismiss() {

    }
}
