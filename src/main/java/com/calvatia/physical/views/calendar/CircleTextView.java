/*
 * Text view that paints a filled circle behind its text and forces itself square by keeping the
 * smaller measured side; setColor changes the circle colour and redraws.
 */
package com.calvatia.physical.views.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircleTextView extends AppCompatTextView {
    private Paint mPaint;
    private int color = Color.WHITE;

    public CircleTextView(Context context) {
        super(context);
        init();
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    public void setColor(int color) {
        this.color = color;
        mPaint.setColor(color);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until a positive size has been measured.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }
        canvas.translate(0, 0);
        // The radius comes from the width alone, which equals the height after onMeasure; the
        // circle is inset 2 pixels and drawn before super.onDraw so the text lands on top.
        float radius = getMeasuredWidth() / 2.0f;
        canvas.drawCircle(radius, radius, radius - 2, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //较小值作为大小
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // e.g. a measured 120 by 80 becomes 80 by 80.
        setMeasuredDimension(size, size);
    }

}
