/*
 * Base custom view that records its layout bounds with and without padding after every layout
 * pass. Along any axis measured as AT_MOST (wrap_content), it sizes itself to defaultWidth or
 * defaultHeight.
 */
package com.lorvelia.libbase.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BaseView extends View {

    /**
     * Taken from the runtime class, so each subclass gets its own name.
     */
    protected String TAG = getClass().getSimpleName();

    /** 设置padding 后的可用范围*/
    protected Rect contentRect;

    /**
     * Same bounds as contentRect but without the padding. Both use the left, top, right and bottom
     * passed to onLayout, which are relative to the parent.
     */
    protected Rect realRect;

    /**
     * Both default to 0, so a subclass must set them before measuring, or a wrap_content axis
     * measures as zero.
     */
    protected int defaultWidth = 0;
    protected int defaultHeight = 0;


    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseView(Context context) {
        super(context);
        init();
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        contentRect = new Rect();
        realRect = new Rect();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        realRect.left = left;
        realRect.top = top;
        realRect.right = right;
        realRect.bottom = bottom;

        // Example: left 10 and right 110 with 5 padding on each side give a contentRect with left
        // 15 and right 105.
        contentRect.left = left + getPaddingLeft();
        contentRect.top = top + getPaddingTop();
        contentRect.right = right - getPaddingRight();
        contentRect.bottom = bottom - getPaddingBottom();
    }

    /**处理wrap——content*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a wrap_content width with a height of exactly 200 measures as defaultWidth by
        // 200. When neither axis is AT_MOST, the size from super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(defaultWidth,defaultHeight);
        }else if (widthMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(defaultWidth,viewHeight);
        }else if(heightMode == MeasureSpec.AT_MOST){
            setMeasuredDimension(viewWidth,defaultHeight);
        }
    }

}
