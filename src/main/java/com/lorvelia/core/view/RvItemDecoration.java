/*
 * Spaces and paints separators between RecyclerView items in linear and grid layouts, in either
 * orientation. Static presets or setters set four outer margins, each gated by a show flag, plus a
 * separator thickness, deliverWidth. getItemOffsets turns these into per-item gaps: items on the
 * list's edges get the outer margins, and neighbouring items are separated by deliverWidth. onDraw
 * then paints into those inner gaps with the configured drawable, or with mPaint when no drawable
 * has been set. Nothing here asks for a new layout or redraw when a setter runs, so changes show
 * up on the RecyclerView's next layout or draw pass.
 */
package com.lorvelia.core.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

public class RvItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "RvItemDecoration";

    /**
     * Used only while drawable is null, which is the state before setColor or setDrawable has been
     * called.
     */
    private Paint mPaint;
    /**
     * Every static preset calls setColor, so decorations built by them always draw with a
     * ColorDrawable.
     */
    private Drawable drawable;

    //是否绘制上下左右分割线  只支持分割线的绘制
    private boolean showTop = false;
    /**
     * The show flags only gate the outer margins in getItemOffsets; onDraw ignores them and paints
     * inner separators only.
     */
    private boolean showLeft = false;
    private boolean showBottom = false;
    private boolean showRight = false;

    //分割线的厚度与距离的边距
    private int deliverWidth = 16;
    /**
     * Margins and deliverWidth are in pixels; the Dp setters convert at call time.
     */
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;

    private View mHeadView;

    public RvItemDecoration() {
        init();
    }

    /**
     * Sets up the fallback paint for onDraw; the constructor leaves drawable null.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 添加左右 8dp 的边距线
     */
    public static RvItemDecoration marginH8() {
        // deliverWidth is 0, so neighbouring items touch. In a vertical linear list every item
        // gets 8dp left and right, while in a vertical grid only the first and last columns get
        // them.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMargin(0);
        decoration.showTop = false;

        decoration.setRightMarginDp(8);
        decoration.showRight = true;

        decoration.setLeftMarginDp(8);
        decoration.showLeft = true;

        decoration.setBottomMargin(0);
        decoration.showBottom = false;

        decoration.setDeliverWidth(0);
        return decoration;
    }

    /**
     * 添加上下 8dp 的边距线
     */
    public static RvItemDecoration marginV8() {
        // For a vertical list of three items, every item gets an 8dp top offset (the first from
        // topMargin, the rest from deliverWidth), and the last one also gets 8dp at the bottom.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMarginDp(8);
        decoration.showTop = true;

        decoration.setRightMargin(0);
        decoration.showRight = false;

        decoration.setLeftMargin(0);
        decoration.showLeft = false;

        decoration.setBottomMarginDp(8);
        decoration.showBottom = true;

        decoration.setDeliverWidthDp(8);
        return decoration;
    }

    /**
     * 添加上下 16dp 的边距线，顶部不显示
     */
    public static RvItemDecoration marginV16NotTop() {
        // topMargin is set to 16dp, but showTop is false, so the first item still gets no top
        // offset; the gaps between items and below the last item are 16dp.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMarginDp(16);
        decoration.showTop = false;

        decoration.setRightMargin(0);
        decoration.showRight = false;

        decoration.setLeftMargin(0);
        decoration.showLeft = false;

        decoration.setBottomMarginDp(16);
        decoration.showBottom = true;

        decoration.setDeliverWidthDp(16);
        return decoration;
    }
    /**
     * 添加四周 8 dp 的边距线
     */
    public static RvItemDecoration marginH8V8() {
        // The same 8dp value is used for all four outer margins and for the gap between items.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMarginDp(8);
        decoration.showTop = true;

        decoration.setRightMarginDp(8);
        decoration.showRight = true;

        decoration.setLeftMarginDp(8);
        decoration.showLeft = true;

        decoration.setBottomMarginDp(8);
        decoration.showBottom = true;

        decoration.setDeliverWidthDp(8);
        return decoration;
    }

    /**
     * 添加左右 8 dp、上下 16 dp 的边距线
     */
    public static RvItemDecoration marginH8V16() {
        // Horizontal outer margins are 8dp, while the vertical outer margins and the gap between
        // items are 16dp.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMarginDp(16);
        decoration.showTop = true;

        decoration.setRightMarginDp(8);
        decoration.showRight = true;

        decoration.setLeftMarginDp(8);
        decoration.showLeft = true;

        decoration.setBottomMarginDp(16);
        decoration.showBottom = true;

        decoration.setDeliverWidthDp(16);
        return decoration;
    }

    /**
     * 添加左右 16 dp、上下 8 dp 的边距线
     */
    public static RvItemDecoration marginH16V8() {
        // Horizontal outer margins are 16dp, while the vertical outer margins and the gap between
        // items are 8dp.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(Color.TRANSPARENT);

        decoration.setTopMarginDp(8);
        decoration.showTop = true;

        decoration.setRightMarginDp(16);
        decoration.showRight = true;

        decoration.setLeftMarginDp(16);
        decoration.showLeft = true;

        decoration.setBottomMarginDp(8);
        decoration.showBottom = true;

        decoration.setDeliverWidthDp(8);
        return decoration;
    }


    /**
     * 添加自定义间隔线
     * @param left  左边距 (dp)
     * @param right 右边距 (dp)
     */
    public static RvItemDecoration marginDeliver(int left, int right) {
        // A light grey separator line with left and right insets given in dp. The top and bottom
        // outer margins are 0, so turning their show flags on adds no space.
        RvItemDecoration decoration = new RvItemDecoration();
        decoration.setColor(0xFFCCCCCC);

        decoration.setTopMarginDp(0);
        decoration.showTop = true;

        decoration.setRightMarginDp(right);
        decoration.showRight = true;

        decoration.setLeftMarginDp(left);
        decoration.showLeft = true;

        decoration.setBottomMarginDp(0);
        decoration.showBottom = true;

        // Set directly in pixels because setDeliverWidthDp takes an int and cannot express half a
        // dp; dp2px returns whole pixels.
        decoration.deliverWidth = ConvertUtils.dp2px(0.5f);
        return decoration;
    }

    public void setColor(int color) {
        drawable = new ColorDrawable(color);
    }

    /**
     * A null argument is replaced with a transparent ColorDrawable, so after this call drawable is
     * never null and mPaint is no longer used.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        this.drawable = drawable;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setShowLeft(boolean showLeft) {
        this.showLeft = showLeft;
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

    /**
     * Raw pixels; setDeliverWidthDp is the dp form.
     */
    public void setDeliverWidth(int deliverWidth) {
        this.deliverWidth = deliverWidth;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * The Dp setters convert with the display density at the time of the call, so the stored value
     * is in pixels.
     */
    public void setDeliverWidthDp(int deliverWidth) {
        this.deliverWidth = ConvertUtils.dp2px(deliverWidth);
    }

    public void setLeftMarginDp(int leftMargin) {
        this.leftMargin = ConvertUtils.dp2px(leftMargin);
    }

    public void setTopMarginDp(int topMargin) {
        this.topMargin = ConvertUtils.dp2px(topMargin);
    }

    public void setRightMarginDp(int rightMargin) {
        this.rightMargin = ConvertUtils.dp2px(rightMargin);
    }

    public void setBottomMarginDp(int bottomMargin) {
        this.bottomMargin = ConvertUtils.dp2px(bottomMargin);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean isGrid = layoutManager instanceof GridLayoutManager;
        // Requires a LinearLayoutManager or its subclass GridLayoutManager; the cast fails for any
        // other layout manager.
        boolean isVertical = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;

        int childCount = parent.getChildCount();

        // Stops before the last attached child. Separators lie below or to the right of an item,
        // and the final item has an outer margin there instead of a gap.
        for (int index = 0; index < childCount - 1; index++) {
            View child = parent.getChildAt(index);

            if (isGrid) {
                drawInGridLayout(c, child, (GridLayoutManager) layoutManager, parent);
            } else {
                drawInLinearLayout(c, child, parent, isVertical);
            }
        }
    }

    /**
     * In a vertical list, paints a strip under the child that spans its width including its layout
     * margins and is deliverWidth tall. This fills the top offset that getItemOffsets gave to the
     * next item. In a horizontal list it paints the matching strip to the child's right.
     */
    private void drawInLinearLayout(Canvas canvas, View child, RecyclerView parent, boolean isVertical) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int left;
        int right;
        int top;
        int bottom;
        if (isVertical) {
            left = child.getLeft() - params.leftMargin;
            right = child.getRight() + params.rightMargin;
            top = child.getBottom() + params.bottomMargin;
            bottom = top + deliverWidth;
        } else {
            left = child.getRight() + params.rightMargin;
            right = left + deliverWidth;
            top = child.getTop() - params.topMargin;
            bottom = child.getBottom() + params.bottomMargin;
        }
        // drawable takes priority; mPaint is the fallback only when no drawable has been set.
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        } else {
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }


    /**
     * Paints up to two strips per child, each matching an offset from getItemOffsets: a vertical
     * strip at its right edge and a horizontal strip below it.
     */
    private void drawInGridLayout(Canvas canvas, View child, GridLayoutManager layoutManager, RecyclerView parent) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        // The adapter must be set, or this call throws; the same holds in getItemOffsets.
        int itemCount = parent.getAdapter().getItemCount();
        int spanCount = layoutManager.getSpanCount();
        // Rounded-up line count, computed the same way as in getItemOffsets, so both agree on
        // which positions form the last line.
        int lineCount = (itemCount + spanCount - 1) / spanCount;
        int childPosition = layoutManager.getPosition(child);


        // The right-edge strip is skipped where getItemOffsets gave no deliverWidth on that side:
        // the last column of a vertical grid, or the last line of a horizontal grid.
        boolean drawRight = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL && (childPosition % spanCount) == (spanCount - 1);
        boolean drawBottom = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && childPosition >= (lineCount - 1) * spanCount;

        if (!(drawRight || drawBottom)) {
            int left = child.getRight() + params.rightMargin;
            int right = left + deliverWidth;

            int top = child.getTop() - params.topMargin;
            int bottom;
            // Extending the strip down by deliverWidth fills the corner square where a horizontal
            // gap crosses a vertical gap. It is not extended where there is no gap below the
            // child.
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (childPosition >= (lineCount - 1) * spanCount) {
                    bottom = child.getBottom() + params.bottomMargin;
                } else {
                    bottom = child.getBottom() + params.bottomMargin + deliverWidth;
                }
            } else {
                if ((childPosition % spanCount) == (spanCount - 1)) {
                    bottom = child.getBottom() + params.bottomMargin;
                } else {
                    bottom = child.getBottom() + params.bottomMargin + deliverWidth;
                }
            }
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }

        // The strip below is skipped for the last line of a vertical grid or the last span of a
        // horizontal grid. With 7 items in 3 spans (vertical), position 5 is in the last column
        // and gets no right strip, but 5 < 6, so it gets a strip below. Position 6 gets a right
        // strip that is not extended downward, and no strip below.
        drawRight = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL && childPosition >= (lineCount - 1) * spanCount;
        drawBottom = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && (childPosition % spanCount) == (spanCount -1);

        if (!(drawRight || drawBottom)) {
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + deliverWidth;

            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Uses the adapter's full item count, not the number of attached children, so edge checks
        // refer to the whole data set.
        int itemCount = parent.getAdapter().getItemCount();
        int itemPosition = parent.getChildAdapterPosition(view);
        // Returns early for an empty adapter or a view with no adapter position (-1, for example
        // while it is being removed). The offsets are then left as the super call set them.
        if (!(itemCount > 0 && itemPosition >= 0)) {
            return;
        } else if (itemCount == 1) {
            outRect.left = showLeft ? leftMargin : 0;
            outRect.top = showTop ? topMargin : 0;
            outRect.right = showRight ? rightMargin : 0;
            outRect.bottom = showBottom ? bottomMargin : 0;
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            int spanCount = gridLayoutManager.getSpanCount();
            // Rounds up. For example, 7 items over 3 spans gives 9 / 3 = 3, so every
            // position from (3 - 1) * 3 = 6 up is treated as the last line and takes the outer
            // bottom or right margin instead of deliverWidth.
            int lineCount = (itemCount + spanCount - 1) / spanCount;
            // In a vertical grid, position % spanCount is the column and each row starts every
            // spanCount positions. Only the right and bottom sides carry deliverWidth, so each
            // inner gap is added once. For 3 spans and 7 items, position 4 gets left 0, right
            // deliverWidth, top 0, and, since 4 < 6, bottom deliverWidth.
            if (gridLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (itemPosition % spanCount == 0) {
                    outRect.left = showLeft ? leftMargin : 0;
                } else {
                    outRect.left = 0;
                }

                if (itemPosition % spanCount == (spanCount -1)) {
                    outRect.right = showRight ? rightMargin : 0;
                } else {
                    outRect.right = deliverWidth;
                }

                if (itemPosition < spanCount) {
                    outRect.top = showTop ? topMargin : 0;
                } else {
                    outRect.top = 0;
                }

                if (itemPosition >= (lineCount - 1) * spanCount) {
                    outRect.bottom = showBottom ? bottomMargin : 0;
                } else {
                    outRect.bottom = deliverWidth;
                }
            } else {
                // A horizontal grid fills each column top to bottom with spanCount items, so the
                // roles swap. Positions below spanCount form the leftmost line, and position %
                // spanCount == 0 marks the top row.
                if (itemPosition < spanCount) {
                    outRect.left = showLeft ? leftMargin : 0;
                } else {
                    outRect.left = 0;
                }

                if (itemPosition >= (lineCount - 1) * spanCount) {
                    outRect.right = showRight ? rightMargin : 0;
                } else {
                    outRect.right = deliverWidth;
                }

                if (itemPosition % spanCount == 0) {
                    outRect.top = showTop ? topMargin : 0;
                } else {
                    outRect.top = 0;
                }

                if (itemPosition % spanCount == spanCount -1) {
                    outRect.bottom = showBottom ? bottomMargin : 0;
                } else {
                    outRect.bottom = deliverWidth;
                }
            }
        } else {
            // Same LinearLayoutManager precondition as in onDraw.
            boolean isHorizontal = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            // In a horizontal list, each item after the first carries the gap as a left offset, so
            // n items get n - 1 gaps. The outer left and right margins appear only at the two
            // ends, while the top and bottom margins apply to every item.
            if (isHorizontal) {
                if (itemPosition == 0) {
                    outRect.left = showLeft ? leftMargin : 0;
                } else {
                    outRect.left = deliverWidth;
                }

                if (itemPosition == itemCount - 1) {
                    outRect.right = showRight ? rightMargin : 0;
                } else {
                    outRect.right = 0;
                }

                outRect.top = showTop ? topMargin : 0;
                outRect.bottom = showBottom ? bottomMargin : 0;
            } else {
                // A vertical list mirrors the horizontal case. The gap is each later item's top
                // offset, and drawInLinearLayout paints it below the preceding child.
                if (itemPosition == 0) {
                    outRect.top = showTop ? topMargin : 0;
                } else {
                    outRect.top = deliverWidth;
                }

                if (itemPosition == itemCount - 1) {
                    outRect.bottom = showBottom ? bottomMargin : 0;
                } else {
                    outRect.bottom = 0;
                }

                outRect.left = showLeft ? leftMargin : 0;
                outRect.right = showRight ? rightMargin : 0;
            }
        }
    }
}
