/*
 * Wraps a RecyclerView item view, caches child views by id so repeated binds avoid findViewById,
 * and offers chainable setters that each find a child through getView and return the holder. The
 * Context is held only through a WeakReference. Setters that need it read it at call time, and
 * where they check for null they log a warning and return without changes if it has been
 * collected. An item type is stored at construction and defaults to ITEM_TYPE_DEFAULT, for
 * adapters that mix header, footer, empty and normal rows.
 */
package com.lorvelia.libbase.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.ImageLoader;

import java.lang.ref.WeakReference;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "BaseViewHolder";
    public static final int ITEM_TYPE_DEFAULT = -1000;
    public static final int ITEM_TYPE_HEADER = -1001;
    public static final int ITEM_TYPE_FOOTER = -1002;
    public static final int ITEM_TYPE_EMPTY = -1003;

    private WeakReference<Context> mReference;
    /**
     * Cache of child views keyed by view id, filled lazily by getView and getViewOrNull. Ids with
     * no matching child are never stored, so a miss is looked up again on every call.
     */
    private SparseArray<View> mViews;
    private View mContentView;
    private int itemType;

    /**
     * Delegates with ITEM_TYPE_DEFAULT, so rows built through this constructor report -1000 from
     * getItemType.
     */
    public BaseViewHolder(Context context, View itemView) {
        this(context, itemView, ITEM_TYPE_DEFAULT);
    }

    public BaseViewHolder(Context context, View itemView, int itemType) {
        super(itemView);
        mContentView = itemView;
        mViews = new SparseArray<>();
        mReference = new WeakReference<>(context);
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Returns the cached child, or finds it under the item view and caches it. An id with no
     * matching child throws IllegalArgumentException instead of returning null. The cast is
     * unchecked, so asking for the wrong view type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T getView(int resId) {
        View v = mViews.get(resId);
        if (v == null) {
            v = mContentView.findViewById(resId);
            if (v == null) {
                throw new IllegalArgumentException("无法找到ID为 " + resId + " 的控件请检查viewID是否正确");
            }
            mViews.put(resId, v);
        }
        return (T) v;
    }

    /**
     * Same lookup as getView, but returns null for a missing id, which lets TouchEventHelper skip
     * ids that a given layout lacks.
     */
    public <T extends View> T getViewOrNull(int resId) {
        View v = mViews.get(resId);
        if (v == null) {
            v = mContentView.findViewById(resId);
            if (v == null) {
                return null;
            }
            mViews.put(resId, v);
        }
        return (T) v;
    }


    public View getItemView() {
        return mContentView;
    }

    public BaseViewHolder setText(int viewIndex, CharSequence text) {
        TextView textView = getView(viewIndex);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setText(int viewIndex, int stringResId) {
        TextView textView = getView(viewIndex);
        textView.setText(stringResId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewIndex, int textColor) {
        TextView textView = getView(viewIndex);
        textView.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setTextColor(int viewIndex, ColorStateList colorStateList) {
        TextView textView = getView(viewIndex);
        textView.setTextColor(colorStateList);
        return this;
    }

    /**
     * Converts the color resource to an int through the weakly held Context, read at call time.
     */
    public BaseViewHolder setTextColorRes(int viewIndex, @ColorRes int textColorId) {
        TextView textView = getView(viewIndex);
        textView.setTextColor(ContextCompat.getColor(mReference.get(), textColorId));
        return this;
    }

    /**
     * Uses TextView's single-argument setTextSize, which reads the value as scaled pixels. Use the
     * unit overload for any other unit.
     */
    public BaseViewHolder setTextSize(int viewIndex, float textSize) {
        TextView textView = getView(viewIndex);
        textView.setTextSize(textSize);
        return this;
    }

    public BaseViewHolder setTextSize(int viewIndex, int unit, float textSize) {
        TextView textView = getView(viewIndex);
        textView.setTextSize(unit, textSize);
        return this;
    }

    public BaseViewHolder setImage(int viewIndex, int drawRes) {
        ImageView imageView = getView(viewIndex);
        imageView.setImageResource(drawRes);
        return this;
    }

    /**
     * Hands loading to ImageLoader with the live Context. If the Context has been collected, it
     * logs and returns without touching the ImageView.
     */
    public BaseViewHolder setImage(int viewIndex, String url) {

        Context context = mReference.get();
        if (context == null) {
            LogUtil.w(TAG, "Context 为空 无法加载图片");
            return this;
        }
        ImageView imageView = getView(viewIndex);
        ImageLoader.loadImage(context, imageView, url);
        return this;
    }

    /**
     * Resolves the drawable and passes it to the Drawable overload, so it becomes the view's
     * background, not an ImageView source.
     */
    public BaseViewHolder setDrawable(int viewIndex, @DrawableRes int drawableId) {
        Context context = mReference.get();
        if (context == null) {
            LogUtil.w(TAG, "Context为空无法设置Drawable");
            return this;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return setDrawable(viewIndex, drawable);
    }

    /**
     * Sets the drawable as the background of any view type. The Context check only decides whether
     * to go on, because the drawable is already resolved.
     */
    public BaseViewHolder setDrawable(int viewIndex, Drawable drawable) {
        Context context = mReference.get();
        if (context == null) {
            LogUtil.w(TAG, "Context 为空 无法加载图片");
            return this;
        }
        View view = getView(viewIndex);
        view.setBackground(drawable);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewIndex, @ColorInt int color) {
        View view = getView(viewIndex);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Takes a color resource id, whereas setBackgroundColor takes an ARGB int that is already
     * resolved.
     */
    public BaseViewHolder setBackgroundColorForRes(int viewIndex, @ColorRes int color) {
        Context context = mReference.get();
        if (context == null) {
            LogUtil.w(TAG, "Context 为空 设置颜色");
            return this;
        }

        int colorInt = ContextCompat.getColor(context, color);
        View view = getView(viewIndex);
        view.setBackgroundColor(colorInt);
        return this;
    }


    /**
     * The target must be a CompoundButton, such as a CheckBox or Switch, or the unchecked cast
     * fails.
     */
    public BaseViewHolder setCheck(int viewIndex, boolean isCheck) {
        CompoundButton compoundButton = getView(viewIndex);
        compoundButton.setChecked(isCheck);
        return this;
    }

    public BaseViewHolder setSelect(int viewIndex, boolean isSelect) {
        View view = getView(viewIndex);
        view.setSelected(isSelect);
        return this;
    }

    public BaseViewHolder setClickAble(int viewIndex, boolean isClick) {
        View view = getView(viewIndex);
        view.setClickable(isClick);
        return this;
    }


    /**
     * Hiding uses GONE, so the view also gives up its layout space. Nothing here sets INVISIBLE.
     */
    public BaseViewHolder setVisibility(int viewIndex, boolean isShow) {
        if (isShow) {
            getView(viewIndex).setVisibility(View.VISIBLE);
        } else {
            getView(viewIndex).setVisibility(View.GONE);
        }

        return this;
    }


    public BaseViewHolder hide(int viewIndex) {
        getView(viewIndex).setVisibility(View.GONE);
        return this;
    }

    public BaseViewHolder show(int viewIndex) {
        getView(viewIndex).setVisibility(View.VISIBLE);
        return this;
    }

}
