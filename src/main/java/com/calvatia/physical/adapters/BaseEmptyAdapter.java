/*
 * Base list adapter that installs an empty-state view built from view_empty, where tapping either
 * the Lottie animation or the reload text calls onReloadData, a hook that subclasses override to
 * fetch their data again. While the empty-state item is attached, its animation repeats without
 * end. On detach the repeat count drops to zero, so the animation stops looping off screen.
 */
package com.calvatia.physical.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.calvatia.physical.R;
import com.lorvelia.libbase.adapter.BaseAdapter;
import com.lorvelia.libbase.adapter.BaseViewHolder;

/** Adapter with an empty view whose animation and reload button trigger a data reload */
public abstract class BaseEmptyAdapter<T> extends BaseAdapter<T> {

    public BaseEmptyAdapter(Context context) {
        super(context);
        View emptyView = obtainViewFromXml(R.layout.view_empty);
        LottieAnimationView emptyLottieView = emptyView.findViewById(R.id.mLottieView);
        // RESTART makes each loop begin again from the first frame instead of playing in reverse.
        emptyLottieView.setRepeatMode(ValueAnimator.RESTART);
        emptyLottieView.setOnClickListener(v -> onReloadData());
        emptyView
            .findViewById(R.id.mReloadTv)
            .setOnClickListener(v -> onReloadData());
        addEmptyView(emptyView);
    }


    /**
     * Does nothing by default, so taps on the empty view have no effect unless a subclass
     * overrides it.
     */
    protected void onReloadData() {

    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int itemType = holder.getItemType();
        // Only the empty-state holder carries the animation; other item types return after the
        // super call.
        if (itemType != BaseViewHolder.ITEM_TYPE_EMPTY) return;
        LottieAnimationView lottieView = holder.getViewOrNull(R.id.mLottieView);
        if (lottieView == null) return;
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int itemType = holder.getItemType();
        if (itemType != BaseViewHolder.ITEM_TYPE_EMPTY) return;
        LottieAnimationView lottieView = holder.getViewOrNull(R.id.mLottieView);
        if (lottieView == null) return;
        // A repeat count of zero lets the current pass finish without looping again.
        lottieView.setRepeatCount(0);
    }
}
