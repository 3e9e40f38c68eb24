/*
 * An AppCompatEditText that always reports itself as focused and focusable, whatever its real
 * focus state, by returning true from three focus queries; the constructors only pass their
 * arguments to the superclass.
 */
package com.calvatia.physical.views.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {


    public MyEditText(Context context) {
        super(context);

    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean hasExplicitFocusable() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

    @Override
    public boolean hasFocusable() {
        return true;
    }
}
