/*
 * Draws one square calendar cell: a filled circle in the middle, the text centred on that circle,
 * and an optional small dot just below it. onMeasure settles the side length and derives the
 * centre and the circle radius from it. onDraw moves the canvas origin to that centre and draws in
 * order: circle, text, dot. Setters for text size, dot radius and vertical offset take dp and
 * store pixels, and every setter calls invalidate so the next draw uses the new value.
 */
package com.calvatia.physical.views.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

public class CalendarItemView extends View {
    /**
     * Side length in pixels used when a dimension is wrap content or unspecified.
     */
    private static final int DEFAULT_SIZE = ConvertUtils.dp2px(56);
    private static final String TAG = "CalendarItemView";

    /**
     * 文本颜色ARGB
     */
    private int textColor = 0xff000000;
    private Paint textPaint;
    /**
     * 字体大小 默认15dp
     */
    private int textSize = ConvertUtils.dp2px(15);
    /**
     * Measured side length in pixels; it is zero until onMeasure runs.
     */
    private int size;
    /**
     * 标记颜色 ARGB
     */
    private int pointColor = 0xff000000;
    /**
     * 点半径 dp
     */
    private float pointRadius = ConvertUtils.dp2px(2);
    /**
     * Half of size, set in onMeasure; onDraw translates by it on both axes, so it is zero before
     * the first measure.
     */
    private float center;
    /**
     * 背景色颜色占比
     */
    private float percent = 0.5f;
    /**
     * Canvas画笔
     */
    private Paint colorPaint;
    /**
     * 背景色颜色 ARGB
     */
    private int circleColor = 0xffffff00;
    /**
     * 垂直偏移量 dp
     */
    private float offsetY = 0;

    private boolean showPoint = true;

    public CalendarItemView(Context context) {
        super(context);
        init();
    }

    public CalendarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 圆的半径
     */
    private float circleRadius = 0f;

    private void init() {
        initPaint();
    }

    private void initPaint() {
        //文本画笔
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);

        //圆色
        colorPaint = new Paint();
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * @param textSize dp
     */
    public void setTextSize(int textSize) {
        // Stores the converted pixel value, so getTextSize returns pixels rather than the dp
        // passed here.
        this.textSize = ConvertUtils.dp2px(textSize);
        textPaint.setTextSize(this.textSize);
        invalidate();
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        invalidate();
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public void setPointRadius(float pointRadius) {
        this.pointRadius = ConvertUtils.dp2px(pointRadius);
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // The radius follows the last measured size; before the first measure size is 0, so the
        // radius stays 0 until onMeasure recomputes it.
        circleRadius = size * percent / 2.0f;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = ConvertUtils.dp2px(offsetY);
        invalidate();
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All later drawing uses coordinates relative to the cell centre.
        canvas.translate(center, center);

        //背景色
        colorPaint.setColor(circleColor);
        canvas.drawCircle(0, 0, circleRadius, colorPaint);
        if (!TextUtils.isEmpty(text)) {
            //文字 x偏移量
            float xOffset = textPaint.measureText(text) * 0.5f;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            //文字 y偏移量
            float yOffset = (metrics.ascent + metrics.descent) * 0.5f;
            // ascent is negative and descent positive, so half their sum is how far the glyph
            // middle sits from the baseline; e.g. ascent -14 and descent 4 give -5, so the
            // baseline goes at y = 5 and the text is vertically centred.
            canvas.drawText(text, -xOffset, -yOffset, textPaint);
        }

        //点
        if (showPoint && pointRadius > 0) {
            colorPaint.setColor(pointColor);
            // The dot sits on the circle's bottom edge, moved down by offsetY; a negative offset
            // lifts it inside the circle.
            canvas.drawCircle(0, circleRadius + offsetY, pointRadius, colorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        // Only an exact spec uses the given size; wrap content and unspecified start from
        // DEFAULT_SIZE.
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
        //较大值作为大小
        size = Math.max(width, height);
        // size holds the larger side here and is then clamped to each bounded limit; e.g. exact
        // width 120 and exact height 90 give 120, then 90 after the clamp, so radius 22.5 at
        // percent 0.5 and centre 45.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, widthSize);
        }
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, heightSize);
        }
        //圆的半径 = 整体大小 * 颜色百分比 / 2
        circleRadius = size * percent / 2.0f;
        center = size / 2.0f;
        setMeasuredDimension(size, size);
    }
}
