/*
 * Draws a filled dot filling a square view. onMeasure stores the square's side in size, using the
 * smaller of the two resolved dimensions, and onDraw uses that side as the circle's diameter.
 */
package com.calvatia.physical.views.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

public class CircleView extends View {
    private Paint mPaint;
    /**
     * Side in pixels used for a dimension that is wrap content or unspecified.
     */
    private final int DEFAULT_SIZE = ConvertUtils.dp2px(2);
    private int color = Color.RED;
    private int size;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2.0f;
        // Centre and radius are both half the side, so the dot touches all four edges.
        canvas.drawCircle(radius, radius, radius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        // AT_MOST and UNSPECIFIED both give DEFAULT_SIZE whatever their limit; only EXACTLY uses
        // the given size.
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            width = DEFAULT_SIZE;
        } else {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            height = DEFAULT_SIZE;
        } else {
            height = heightSize;
        }
        //较小值作为大小
        size = Math.min(width, height);

        // super.onMeasure is not called, so this call alone records the size; e.g. exact width 30
        // with wrap-content height gives a side of min(30, DEFAULT_SIZE).
        setMeasuredDimension(size, size);
    }
}
