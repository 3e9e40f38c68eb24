/*
 * Attaches child-view and whole-item event listeners to BaseViewHolder instances on behalf of a
 * BaseAdapter. Callers register callbacks and the view ids they apply to. bindListener then wires
 * one shared lambda per event kind onto each matching child of a holder, plus click and long-click
 * handlers on the item view. Each lambda rereads the current listener field and id set when an
 * event fires, so later setter, remove and release calls affect views already bound, but only for
 * event kinds that had both a listener and ids at bind time. All clicks and long clicks, on
 * children or on items, share one debounce timestamp.
 */
package com.lorvelia.libbase.adapter;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.libbase.adapter.listeners.OnChildClickListener;
import com.lorvelia.libbase.adapter.listeners.OnChildFocusListener;
import com.lorvelia.libbase.adapter.listeners.OnChildLayoutListener;
import com.lorvelia.libbase.adapter.listeners.OnChildLongClickListener;
import com.lorvelia.libbase.adapter.listeners.OnChildScrollListener;
import com.lorvelia.libbase.adapter.listeners.OnChildTouchListener;
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener;
import com.lorvelia.libbase.adapter.listeners.OnItemLongClickListener;
import com.lorvelia.libbase.log.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

class TouchEventHelper<T> {

    private static final String TAG = "TouchEventHelper";
    /**
     * One id set per event kind. bindListener wires only the ids present at bind time, and the
     * callbacks check membership again when an event fires.
     */
    private final Set<Integer> mClickIdSet;
    private final Set<Integer> mLongClickIdSet;
    private final Set<Integer> mTouchIdSet;
    private final Set<Integer> mFocusIdSet;
    private final Set<Integer> mLayoutIdSet;
    private final Set<Integer> mScrollIdSet;
    /**
     * Views that already carry the layout-change lambda. It is backed by a WeakHashMap, so views
     * no longer referenced elsewhere drop out without explicit removal.
     */
    private final Set<View> mLayoutBoundViews = Collections.newSetFromMap(new WeakHashMap<>());


    /**
     * Source of positions and data for every callback, queried when the event fires rather than at
     * bind time.
     */
    private BaseAdapter<T> adapter;

    /**
     * Minimum gap in milliseconds between accepted clicks or long clicks.
     */
    private int clickInterval = 800;


    /**
     * Time of the last accepted click or long click, shared by child and item handlers. Starting
     * at -1 lets the first click through.
     */
    private long lastClickTime = -1;

    private OnChildTouchListener<T> mTouchListener;
    private OnChildClickListener<T> mClickListener;
    private OnChildLongClickListener<T> mLongClickListener;
    private OnChildFocusListener<T> mFocusListener;
    private OnChildLayoutListener<T> mLayoutListener;
    private OnChildScrollListener<T> mScrollListener;
    private OnItemClickListener<T> mItemClickListener;
    private OnItemLongClickListener<T> mItemLongClickListener;

    TouchEventHelper(BaseAdapter<T> adapter) {
        this.mClickIdSet = new HashSet<>();
        this.mLongClickIdSet = new HashSet<>();
        this.mTouchIdSet = new HashSet<>();
        this.mFocusIdSet = new HashSet<>();
        this.mLayoutIdSet = new HashSet<>();
        this.mScrollIdSet = new HashSet<>();
        this.adapter = adapter;
    }


    /**
     * There is no range check. With 0, only a click in the same millisecond as the last accepted
     * one is dropped. A negative value drops none while the clock moves forward.
     */
    void setClickInterval(int clickInterval) {
        this.clickInterval = clickInterval;
    }

    void setChildTouchListener(OnChildTouchListener<T> listener) {
        this.mTouchListener = listener;
    }

    void setChildClickListener(OnChildClickListener<T> listener) {
        this.mClickListener = listener;
    }

    void setChildLongClickListener(OnChildLongClickListener<T> listener) {
        this.mLongClickListener = listener;
    }

    void setChildFocusListener(OnChildFocusListener<T> listener) {
        this.mFocusListener = listener;
    }

    void setChildLayoutListener(OnChildLayoutListener<T> listener) {
        this.mLayoutListener = listener;
    }

    void setChildScrollListener(OnChildScrollListener<T> listener) {
        this.mScrollListener = listener;
    }

    void setItemClickListener(OnItemClickListener<T> listener) {
        this.mItemClickListener = listener;
    }

    void setItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.mItemLongClickListener = listener;
    }

    void removeItemClickListener() {
        this.mItemClickListener = null;
    }

    void removeItemLongClickListener() {
        this.mItemLongClickListener = null;
    }


    /**
     * Null or empty input is ignored, and duplicate ids collapse because the store is a set. The
     * other add methods below follow the same rule.
     */
    void addTouchChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mTouchIdSet.add(id);
        }
    }

    void addClickChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mClickIdSet.add(id);
        }
    }

    void addLongClickChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mLongClickIdSet.add(id);
        }
    }

    void addFocusChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mFocusIdSet.add(id);
        }
    }

    void addLayoutChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mLayoutIdSet.add(id);
        }
    }

    void addScrollChildView(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            mScrollIdSet.add(id);
        }
    }


    /**
     * Removing an id also silences views already bound, because each callback rechecks the set.
     * The null and empty guards only skip the call itself.
     */
    void removeTouchChildView(int id) {
        if (mTouchIdSet != null && !mTouchIdSet.isEmpty()) {
            mTouchIdSet.remove(id);
        }
    }

    void removeClickChildView(int id) {
        if (mClickIdSet != null && !mClickIdSet.isEmpty()) {
            mClickIdSet.remove(id);
        }
    }

    void removeLongClickChildView(int id) {
        if (mLongClickIdSet != null && !mLongClickIdSet.isEmpty()) {
            mLongClickIdSet.remove(id);
        }
    }

    void removeFocusChildView(int id) {
        if (mFocusIdSet != null && !mFocusIdSet.isEmpty()) {
            mFocusIdSet.remove(id);
        }
    }

    void removeLayoutChildView(int id) {
        if (mLayoutIdSet != null && !mLayoutIdSet.isEmpty()) {
            mLayoutIdSet.remove(id);
        }
    }

    void removeScrollChildView(int id) {
        if (mScrollIdSet != null && !mScrollIdSet.isEmpty()) {
            mScrollIdSet.remove(id);
        }
    }

    /**
     * Same effect as release: all ids and listeners are dropped together.
     */
    void removeAllListener() {
        release();
    }


    /**
     * Call from the adapter's bind step for each holder. Each block runs only if its listener is
     * set and its id set is not empty. Ids that the holder's layout lacks are skipped through
     * getViewOrNull.
     */
    void bindListener(final BaseViewHolder holder) {

        if (!(mTouchListener == null) && !mTouchIdSet.isEmpty()) {
            View.OnTouchListener listener = (view, motionEvent) -> {
                if (mTouchListener == null) return false;
                int viewId = view.getId();
                if (!mTouchIdSet.contains(viewId)) return false;
                // The position is read from getAdapterPosition when the event fires, so the
                // callback sees the row's current position and data, not those from bind time.
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                return mTouchListener.onChildTouch(holder, view, position, data, motionEvent);
            };

            for (Integer id : mTouchIdSet) {
                View view = holder.getViewOrNull(id);
                if (view == null) continue;
                view.setOnTouchListener(listener);
            }
        }

        if (!(mClickListener == null) && !mClickIdSet.isEmpty()) {
            View.OnClickListener listener = view -> {
                if (mClickListener == null) return;
                int viewId = view.getId();
                if (!mClickIdSet.contains(viewId)) return;
                // Debounce example: with the default 800 ms, an accepted click at 1000 ms sets
                // lastClickTime to 1000. A click at 1700 ms is then dropped (700 <= 800), and one
                // at 1801 ms passes. Dropped clicks do not move the timestamp.
                if (System.currentTimeMillis() - lastClickTime <= clickInterval) return;
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                lastClickTime = System.currentTimeMillis();
                mClickListener.onClick(holder, view, position, data);
            };
            for (Integer id : mClickIdSet) {
                View view = holder.getViewOrNull(id);
                if (view == null) continue;
                view.setOnClickListener(listener);
            }
        }

        if (!(mLongClickListener == null) && !mLongClickIdSet.isEmpty()) {
            View.OnLongClickListener listener = view -> {
                if (mLongClickListener == null) return false;
                int viewId = view.getId();
                if (!mLongClickIdSet.contains(viewId)) return false;
                // Shares the click timestamp, so a long press within the interval after any
                // accepted click returns false, which reports the press as unhandled, and never
                // reaches the listener.
                if (System.currentTimeMillis() - lastClickTime <= clickInterval) return false;
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                lastClickTime = System.currentTimeMillis();
                return mLongClickListener.onLongClick(holder, view, position, data);
            };
            for (Integer id : mLongClickIdSet) {
                View view = holder.getViewOrNull(id);
                if (view == null) continue;
                view.setOnLongClickListener(listener);
            }
        }


        if (!(mFocusListener == null) && !mFocusIdSet.isEmpty()) {
            View.OnFocusChangeListener listener = (view, hasFocus) -> {
                if (mFocusListener == null) return;
                int viewId = view.getId();
                if (!mFocusIdSet.contains(viewId)) return;
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                mFocusListener.onFocusChange(holder, view, position, data, hasFocus);
            };
            for (Integer id : mFocusIdSet) {
                View view = holder.getViewOrNull(id);
                if (view == null) continue;
                view.setOnFocusChangeListener(listener);
            }
        }


        if (!(mLayoutListener == null) && !mLayoutIdSet.isEmpty()) {
            View.OnLayoutChangeListener listener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (mLayoutListener == null) return;
                int viewId = view.getId();
                if (!mLayoutIdSet.contains(viewId)) return;
                // Passes the new and old bounds to the callback as two Rects built from the layout
                // coordinates.
                Rect rect = new Rect(left, top, right, bottom);
                Rect oldRect = new Rect(oldLeft, oldTop, oldRight, oldBottom);
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                mLayoutListener.onLayoutChange(holder, view, position, data, rect, oldRect);
            };
            for (Integer id : mLayoutIdSet) {
                View view = holder.getViewOrNull(id);
                if (view == null) continue;
                // Adds rather than replaces, so each view is registered only once across rebinds.
                if (!mLayoutBoundViews.add(view)) continue;
                // The view keeps the lambda from its first bind, and that lambda holds the holder
                // captured at that bind.
                view.addOnLayoutChangeListener(listener);
            }
        }


        // View.OnScrollChangeListener exists only from API 23 (M), so scroll callbacks are not
        // wired on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mScrollListener != null) {
            if (!(mScrollIdSet == null) && !mScrollIdSet.isEmpty()) {
                View.OnScrollChangeListener listener = (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (mScrollListener == null) return;
                    int viewId = view.getId();
                    if (!mScrollIdSet.contains(viewId)) return;
                    int position = adapter.getRelativePosition(holder.getAdapterPosition());
                    T data = adapter.getData(position);
                    mScrollListener.onScroll(holder, view, position, data, scrollX, scrollY, oldScrollX, oldScrollY);
                };
                for (Integer id : mScrollIdSet) {
                    View view = holder.getViewOrNull(id);
                    if (view == null) continue;
                    view.setOnScrollChangeListener(listener);
                }
            }
        }

        // Item handlers are bound after the child ones and replace any click or long-click
        // listener already on the item view.
        bindItemClickListener(holder);
        bindItemLongClickListener(holder);
    }

    /**
     * Unlike the child handlers, this one drops events while the holder has no adapter position
     * (NO_POSITION), for example while a layout pass is pending.
     */
    private void bindItemClickListener(final BaseViewHolder holder) {
        if (holder == null) {
            return;
        }
        View itemView = holder.itemView;
        if (mItemClickListener != null) {
            itemView.setOnClickListener(v -> {
                if (mItemClickListener == null) return;
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    LogUtil.w(TAG, "正在布局中");
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime <= clickInterval) return;
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                lastClickTime = System.currentTimeMillis();
                mItemClickListener.onClick(holder, position, data);
            });
        }
    }

    /**
     * Uses the same guards as the item click handler. Returning false for dropped presses reports
     * them as unhandled.
     */
    private void bindItemLongClickListener(final BaseViewHolder holder) {
        View itemView = holder.itemView;
        if (mItemLongClickListener != null) {
            itemView.setOnLongClickListener(view -> {
                if (mItemLongClickListener == null) {
                    return false;
                }
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    LogUtil.w(TAG, "正在布局中");
                    return false;
                }
                if (System.currentTimeMillis() - lastClickTime <= clickInterval) return false;
                int position = adapter.getRelativePosition(holder.getAdapterPosition());
                T data = adapter.getData(position);
                lastClickTime = System.currentTimeMillis();
                return mItemLongClickListener.onLongClick(holder, position, data);
            });
        }
    }


    /**
     * Clears all id sets and listeners. Lambdas already on views stay there but do nothing,
     * because they find a null listener. mLayoutBoundViews is not cleared, so a view that already
     * holds the layout lambda is not registered again on a later bind.
     */
    void release() {
        this.mClickIdSet.clear();
        this.mLayoutIdSet.clear();
        this.mLongClickIdSet.clear();
        this.mScrollIdSet.clear();
        this.mTouchIdSet.clear();
        this.mFocusIdSet.clear();

        this.mClickListener = null;
        this.mLongClickListener = null;
        this.mLayoutListener = null;
        this.mScrollListener = null;
        this.mTouchListener = null;
        this.mFocusListener = null;
        this.mItemClickListener = null;
        this.mItemLongClickListener = null;

    }

}
