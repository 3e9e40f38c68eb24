/*
 * Adapter that fills in TextWatcher's before-change and on-change callbacks with empty bodies.
 * afterTextChanged is declared abstract again, so every concrete subclass must implement that one
 * method.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose before/on-change callbacks do nothing; subclasses handle afterTextChanged.
 */
public abstract class AbsTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Re-declaring it abstract makes the compiler reject any concrete subclass that does not
     * implement it.
     */
    @Override
    public abstract void afterTextChanged(Editable s);
}
