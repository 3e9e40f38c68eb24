/*
 * Compound view that shows a value and its unit in two TextViews inflated from view_text_linear
 * into this LinearLayout. Every constructor calls initView, so both views are found before any
 * accessor runs, and the accessors just read or write their text and size.
 */
package com.calvatia.physical.views.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatia.physical.R;

public class TextLinear extends LinearLayout {

    private TextView dataTv;

    private TextView unitTv;


    public TextLinear(Context context) {
        super(context);

        initView();
    }

    public TextLinear(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public TextLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_text_linear, this, true);
        dataTv = findViewById(R.id.tlDataTv);
        unitTv = findViewById(R.id.tlUnitNameTv);
    }


    public CharSequence getData() {
        return dataTv.getText();
    }

    public CharSequence getUnitName() {
        return unitTv.getText();
    }

    /**
     * In pixels, as TextView.getTextSize() gives it.
     */
    public float getDataTextSize() {
        return dataTv.getTextSize();
    }

    public void setData(CharSequence cs) {
        dataTv.setText(cs);
    }

    public void setUnitName(CharSequence cs) {
        unitTv.setText(cs);
    }

    /**
     * TextView.setTextSize(float) takes scaled-pixel units, while getDataTextSize returns pixels,
     * so passing a read value back here can change the size.
     */
    public void setDataTextSize(float textSize) {
        dataTv.setTextSize(textSize);
    }

    public void setUnitTextSize(float textSize) {
        unitTv.setTextSize(textSize);
    }
}
