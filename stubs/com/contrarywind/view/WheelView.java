// Stand-in for WheelView (com.contrarywind:wheelview): not served by any registry; a vertical wheel of text items, drawn and scrolled in code.
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Shows the adapter's items in a column, the selected one in the middle between two divider lines.
 * A drag moves the items, a fling carries on and settles on an item, a tap above or below the
 * middle moves that item to it. When it settles on a new item the listener is told its index
 * (setCurrentItem does not tell it). A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    private static final int CENTER_COLOR = 0xFF2A2A2A;
    private static final int OUTER_COLOR = 0xFFA8A8A8;
    /** Seconds of its speed a fling carries on for. */
    private static final float FLING_SECONDS = 0.3f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int visibleCount = 5;
    private float lineSpacingMultiplier = 2f;
    private int gravity = Gravity.CENTER;

    /** Scroll position in items: the item at this (possibly fractional) index is in the middle. */
    private float position;
    private int selected;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Accepts only an ArrayWheelAdapter in this stub, while the library's WheelView takes any
     * WheelAdapter.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        stopAnimation();
        int count = count();
        selected = count == 0 ? 0 : Math.min(Math.max(selected, 0), count - 1);
        position = selected;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        stopAnimation();
        int count = count();
        selected = count == 0 ? 0 : cyclic ? Math.floorMod(index, count) : Math.min(Math.max(index, 0), count - 1);
        position = selected;
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * @param count how many items tall the wheel is, when its height is not fixed by its layout
     */
    public void setItemsVisibleCount(int count) {
        visibleCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * @param width stroke width of the two divider lines, in pixels; 0 draws none
     */
    public void setDividerWidth(int width) {
        dividerPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * @param size item text size, in sp
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * @param gravity horizontal placement of the item text: Gravity.LEFT/START, RIGHT/END or
     *                CENTER
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * @param multiplier item height as a multiple of the text size
     */
    public void setLineSpacingMultiplier(float multiplier) {
        // This stub only enforces a lower bound of 1, whereas the library's WheelView also caps
        // the multiplier at 4.
        lineSpacingMultiplier = Math.max(1f, multiplier);
        requestLayout();
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < count(); i++) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        int width = (int) Math.ceil(textWidth + textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(visibleCount * itemHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Every item is drawn flat at one size, and the one nearest the middle gets the center color.
     * The library's WheelView instead draws the items on a curved wheel, squeezed toward the top
     * and bottom edges.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float h = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (count > 0) {
            float x;
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
            } else if (horizontal == Gravity.RIGHT) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            int reach = (int) Math.ceil(getHeight() / 2f / h) + 1;
            int first = (int) Math.floor(position) - reach;
            int last = (int) Math.ceil(position) + reach;
            for (int i = first; i <= last; i++) {
                if (!cyclic && (i < 0 || i >= count)) {
                    continue;
                }
                float y = centerY + (i - position) * h;
                textPaint.setColor(Math.abs(i - position) < 0.5f ? CENTER_COLOR : OUTER_COLOR);
                canvas.drawText(String.valueOf(adapter.getItem(Math.floorMod(i, count))), x, y + baselineShift, textPaint);
            }
        }
        if (dividerPaint.getStrokeWidth() > 0) {
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, dividerPaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    position = clamp(position - (event.getY() - lastY) / h);
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    float velocity = velocityTracker.getYVelocity();
                    float carry = Math.abs(velocity) > minFling ? -velocity * FLING_SECONDS / h : 0f;
                    scrollTo(Math.round(clamp(position + carry)));
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    scrollTo(Math.round(position) + Math.round((event.getY() - centerY) / h));
                    performClick();
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(Math.round(position));
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    /** Keeps a non-cyclic wheel between its first and last item. */
    private float clamp(float pos) {
        return cyclic ? pos : Math.min(Math.max(pos, 0f), count() - 1);
    }

    /** Animates to the item at this (unwrapped) index, then settles on it. */
    private void scrollTo(int target) {
        float to = clamp(target);
        if (Math.abs(to - position) < 0.001f) {
            settle();
            return;
        }
        ValueAnimator a = ValueAnimator.ofFloat(position, to);
        a.setDuration((long) Math.min(600, 150 + 60 * Math.abs(to - position)));
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(va -> {
            position = (float) va.getAnimatedValue();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    settle();
                }
            }
        });
        animator = a;
        a.start();
    }

    private void settle() {
        int count = count();
        if (count == 0) {
            return;
        }
        int index = Math.floorMod(Math.round(position), count);
        position = index;
        invalidate();
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    private void stopAnimation() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null) {
            a.cancel();
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
