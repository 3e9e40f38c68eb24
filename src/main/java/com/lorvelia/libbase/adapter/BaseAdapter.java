/*
 * Wraps a RecyclerView adapter around a list of T and adds one optional header row, one optional
 * footer row and one optional empty-view row around the data rows. getItemCount, getItemViewType
 * and the position helpers turn adapter positions into data positions by subtracting one whenever
 * the header container exists. Subclasses inflate item views and bind models, and TouchEventHelper
 * attaches listeners to each data holder. Attaching to a RecyclerView adds a load-more scroll
 * listener, and detaching calls release. The add and remove data methods only change mDataList,
 * while the notify methods also send the matching RecyclerView change events.
 */
package com.lorvelia.libbase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvelia.libbase.adapter.listeners.OnChildClickListener;
import com.lorvelia.libbase.adapter.listeners.OnChildFocusListener;
import com.lorvelia.libbase.adapter.listeners.OnChildLayoutListener;
import com.lorvelia.libbase.adapter.listeners.OnChildLongClickListener;
import com.lorvelia.libbase.adapter.listeners.OnChildScrollListener;
import com.lorvelia.libbase.adapter.listeners.OnChildTouchListener;
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener;
import com.lorvelia.libbase.adapter.listeners.OnItemLongClickListener;
import com.lorvelia.libbase.adapter.listeners.OnLoadMoreListener;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.util.BaseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description: RecyclerView Adapter 基类
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue", "Since15"})
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    // Built from the runtime subclass name, so log lines show the concrete adapter.
    protected String TAG = getClass().getSimpleName();

    // Used for inflation, resources and new header or footer containers. release() sets it to
    // null.
    public Context mContext;
    // 特殊的ItemViewType
    private static final int ITEM_TYPE_DEFAULT = -1000;
    // Reserved view types are negative so they do not clash with the types returned by
    // getItemViewType2. Subclass types must not use -1001 to -1003.
    private static final int ITEM_TYPE_HEADER = -1001;
    private static final int ITEM_TYPE_FOOTER = -1002;
    private static final int ITEM_TYPE_EMPTY = -1003;

    // LinearLayout
    private LinearLayout mHeadView;
    // All header views sit in mHeadView and all footer views sit in mFootView, so each container
    // fills exactly one adapter row whatever its child count. A null container means that row is
    // absent.
    private LinearLayout mFootView;
    // Shown only while the data count is zero and allowShowEmptyView is true.
    private View mEmptyView;

    // Indexed by data position, which excludes the header row.
    public final List<T> mDataList;
    // Reusable buffer that wraps single items or arrays as a List for addDataForList. Each use
    // clears it before and after.
    private final List<T> tempList = new ArrayList<>();

    // Adds and removes the click, touch and other child listeners on data holders. It is created
    // in the constructor and set to null by release().
    private TouchEventHelper<T> mTouchEventHelper;
    private RecyclerView.OnScrollListener mScrollListener;
    private OnLoadMoreListener mLoadMoreListener;
    // Controls whether an attached empty view takes a row. addEmptyView sets it, the insert paths
    // clear it when data arrives, and the remove paths set it again when data runs out.
    private boolean allowShowEmptyView = false;

    // 为了获取 R.layout.XXX 资源
    private FrameLayout mTempFrameLayout;

    // Comes from the layout manager at attach time. A header container created later reads it to
    // choose its orientation and size.
    private int scrollOrientation = RecyclerView.VERTICAL;

    // Load-more state. LOAD_LOADING blocks new callbacks until finishLoadMore resets it to
    // LOAD_NONE.
    private static final int LOAD_NONE = 1;
    private static final int LOAD_LOADING = 2;
    private int currentStatus = LOAD_NONE;
    // A callback fires once the last visible position comes within this many rows of the item
    // count.
    private int loadMoreThreshold = 2;
    private boolean enableLoadMore = false;

    // Held weakly so the adapter does not keep the RecyclerView alive. Only scrollToPosition and
    // release read it.
    private WeakReference<RecyclerView> mWeakRecyclerView;

    // The list, touch helper and temporary inflation parent are created here, so subclasses can
    // use them in their own constructors.
    public BaseAdapter(Context context) {
        this.mContext = context;
        mDataList = new ArrayList<>();
        mTouchEventHelper = new TouchEventHelper<>(BaseAdapter.this);
        // Never shown on screen. obtainViewFromXml uses it as the inflation parent so the root
        // layout attributes of the XML are turned into layout params without attaching the view.
        mTempFrameLayout = new FrameLayout(context);
        mTempFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    // Empty data gives header, footer and an optional empty row. For example, a header, a footer
    // and an allowed empty view give 3, and with 5 items the same adapter gives 7. The empty row
    // is never counted together with data rows.
    @Override
    public final int getItemCount() {
        int headSize = mHeadView != null ? 1 : 0;
        int footSize = mFootView != null ? 1 : 0;
        int dataSize = getItemCount2();
        // Uses getItemCount2 rather than mDataList, so a subclass that overrides the count changes
        // this total as well.
        if (dataSize <= 0) {
            int emptySize = (mEmptyView != null && allowShowEmptyView) ? 1 : 0;
            return headSize + footSize + emptySize;
        }
        return headSize + footSize + dataSize;
    }

    // Header and footer are checked first. Any other position counts as the empty row when there
    // is no data, and otherwise it is shifted by one past the header before it goes to the
    // subclass.
    @Override
    public final int getItemViewType(int position) {
        if (position == 0 && mHeadView != null) { // 如果当前position是0 并且 Header不为空
            return ITEM_TYPE_HEADER;
        }
        // The footer is always the last row. With a header, a footer and no data or empty row, the
        // count is 2 and position 1 is the footer.
        if (position == getItemCount() - 1 && mFootView != null) {
            return ITEM_TYPE_FOOTER;
        }
        int dataSize = getItemCount2();
        if (dataSize <= 0) {
            return ITEM_TYPE_EMPTY;
        }
        return getItemViewType2(mHeadView != null ? position - 1 : position);
    }

    // Receives a data position. The default shares one type for all data rows, and an override
    // must avoid the reserved negative values.
    protected int getItemViewType2(int position) {
        return ITEM_TYPE_DEFAULT;
    }

    // Header, footer and empty rows reuse the single stored view instance. removeViewParent
    // detaches it from any earlier parent first, because a view can only have one parent.
    @NonNull
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = mContext;
        if (viewType == ITEM_TYPE_HEADER) {
            return new BaseViewHolder(context, removeViewParent(mHeadView), viewType);
        }
        if (viewType == ITEM_TYPE_FOOTER) {
            return new BaseViewHolder(context, removeViewParent(mFootView), viewType);
        }
        if (viewType == ITEM_TYPE_EMPTY) {
            return new BaseViewHolder(context, removeViewParent(mEmptyView), viewType);
        }
        // Only data holders get touch listeners and the post-create hook. Special rows are
        // returned above before this point.
        View itemView = onCreateItemView(parent, viewType);
        BaseViewHolder holder = new BaseViewHolder(context, itemView, viewType);
        mTouchEventHelper.bindListener(holder);
        onViewHolderCreateComplete(holder, viewType);
        return holder;
    }

    // Runs after the touch listeners are bound, so a subclass can rely on them when it adjusts a
    // new data holder.
    protected void onViewHolderCreateComplete(BaseViewHolder holder, int viewType) {
    }

    protected abstract View onCreateItemView(ViewGroup parent, int viewType);

    // An empty payload list means a full bind. Otherwise the partial bind gets the data position
    // and model. Payloads must target data rows, because getRealData throws for header and footer
    // positions.
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        holder.getItemType();
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        onBindViewHolder2(holder, getRelativePosition(position), getRealData(position), payloads);
    }

    // Special rows are bound by their stored views, so nothing is passed on to the subclass for
    // them.
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewHolderType = holder.getItemType();
        if (viewHolderType == ITEM_TYPE_FOOTER
                || viewHolderType == ITEM_TYPE_HEADER
                || viewHolderType == ITEM_TYPE_EMPTY) {
            return;
        }
        onBindViewHolder2(holder, getRelativePosition(position), getRealData(position));
    }

    // By default a payload bind falls back to a full bind and ignores the payloads. Override it to
    // apply partial updates.
    protected void onBindViewHolder2(BaseViewHolder holder, int position, T model, List<Object> payloads) {
        onBindViewHolder2(holder, position, model);
    }

    protected abstract void onBindViewHolder2(BaseViewHolder holder, int position, T model);

    // Load-more is supported only for LinearLayoutManager, which includes GridLayoutManager as a
    // subclass, and for StaggeredGridLayoutManager. Any other manager gets vertical orientation
    // and no scroll listener.
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mWeakRecyclerView = new WeakReference<>(recyclerView);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollOrientation = manager.getOrientation();
            // The listener is built once and captures the layout manager seen at that time. A
            // later attach reuses it until release() sets it to null.
            if (mScrollListener == null) {
                mScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (!enableLoadMore) {
                            return;
                        }
                        if (mLoadMoreListener == null) {
                            return;
                        }
                        // The status is switched to loading before the callback, so scrolls that
                        // arrive during the load do not fire the callback again.
                        if (currentStatus == LOAD_LOADING) {
                            return;
                        }
                        int itemCount = manager.getItemCount();
                        int lastVisiblePosition = manager.findLastVisibleItemPosition();
                        // Example: with 20 rows, a threshold of 2 and last visible position 18,
                        // the check 20 <= 20 is true, so loading starts. The count includes the
                        // header and footer rows.
                        if (itemCount <= lastVisiblePosition + loadMoreThreshold) {
                            startLoadMore();
                            mLoadMoreListener.onLoadMore();
                        }
                    }
                };
            }
            recyclerView.addOnScrollListener(mScrollListener);
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            scrollOrientation = layoutManager.getOrientation();
            if (mScrollListener == null) {
                mScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (!enableLoadMore) {
                            return;
                        }
                        if (mLoadMoreListener == null) {
                            return;
                        }
                        if (currentStatus == LOAD_LOADING) {
                            return;
                        }
                        // Each span reports its own last completely visible position. The largest
                        // one is used, and it stays -1 when no span has a fully visible item.
                        int[] lastVisiblePositions = new int[layoutManager.getSpanCount()];
                        int[] into = layoutManager.findLastCompletelyVisibleItemPositions(lastVisiblePositions);
                        int lastVisiblePosition = -1;
                        for (int e : into) {
                            if (e > lastVisiblePosition) {
                                lastVisiblePosition = e;
                            }
                        }
                        int itemCount = layoutManager.getItemCount();
                        if (itemCount <= lastVisiblePosition + loadMoreThreshold) {
                            startLoadMore();
                            mLoadMoreListener.onLoadMore();
                        }
                    }
                };
            }
            recyclerView.addOnScrollListener(mScrollListener);
        } else {
            scrollOrientation = RecyclerView.VERTICAL;
        }
    }

    // The scroll listener is removed and the loading state reset before release() clears the
    // context, header, footer, touch helper and data.
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the reference here makes get() return null inside release(), so release skips
        // its own listener removal because it was already done above.
        mWeakRecyclerView.clear();
        if (mScrollListener != null) {
            recyclerView.removeOnScrollListener(mScrollListener);
            finishLoadMore();
        }
        release();
    }

    // Takes a data position and adds one when a header exists. It returns false when the adapter
    // is not attached or the RecyclerView has been collected.
    public boolean scrollToPosition(int position) {
        if (mWeakRecyclerView == null
                || mWeakRecyclerView.get() == null) {
            return false;
        }
        mWeakRecyclerView.get().scrollToPosition(mHeadView == null ? position : position + 1);
        return true;
    }

    // Drops all held views, listeners and data. After this call, methods that use mContext,
    // mTouchEventHelper or mTempFrameLayout have nothing to work with.
    public void release() {
        if (mContext != null) {
            mContext = null;
        }

        if (mWeakRecyclerView != null) {
            if (mWeakRecyclerView.get() != null) {
                mWeakRecyclerView.get().removeOnScrollListener(mScrollListener);
                mWeakRecyclerView.clear();
                mWeakRecyclerView = null;
            }
        }

        if (mHeadView != null) {
            mHeadView.removeAllViews();
            mHeadView = null;
        }

        if (mFootView != null) {
            mFootView.removeAllViews();
            mFootView = null;
        }

        if (mTouchEventHelper != null) {
            mTouchEventHelper.release();
            mTouchEventHelper = null;
        }

        if (mTempFrameLayout != null) {
            mTempFrameLayout.removeAllViews();
            mTempFrameLayout = null;
        }

        if (tempList != null) {
            tempList.clear();
        }

        mDataList.clear();

        mLoadMoreListener = null;
        mScrollListener = null;
    }

    // Both overloads inflate with the parent for layout params and attachToRoot false, as
    // onCreateItemView needs, because RecyclerView attaches item views itself.
    protected View inflateItemView(int itemLayoutResId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(itemLayoutResId, parent, false);
    }

    protected View inflateItemView(ViewGroup parent, int resID) {
        return LayoutInflater.from(mContext).inflate(resID, parent, false);
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    protected Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(mContext, resId);
    }

    protected int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    // Data row count behind getItemCount and getItemViewType. Overriding it changes how many data
    // rows are shown, while getRealData still reads from mDataList.
    protected int getItemCount2() {
        return mDataList.size();
    }

    /**
     * 设置 LoadMore加载更多生效
     *
     * @param enable 是否允许开启
     */
    public void enableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /**
     * 设置 LoadMore 监听器，需同时调用 {@link BaseAdapter#enableLoadMore(boolean)} 并传true 才会回调
     *
     * @param loadMoreListener LoadMore监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // Callbacks also need enableLoadMore(true), an attach with a supported layout manager, and
        // a finishLoadMore call after each load.
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * 停止加载更多，将状态重置为未加载，之后滚动到底部时可再次触发 LoadMore 回调
     */
    public void finishLoadMore() {
        currentStatus = LOAD_NONE;
    }

    private void startLoadMore() {
        currentStatus = LOAD_LOADING;
    }

    private boolean dataIsFullScreen(RecyclerView recyclerView) {
        if (mDataList.isEmpty()) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager managerStg = (StaggeredGridLayoutManager) layoutManager;
            int[] last = new int[managerStg.getSpanCount()];
            last = managerStg.findLastCompletelyVisibleItemPositions(last);
            int lastVisibleItemPosition = -1;
            for (int lastItem : last) {
                if (lastItem > lastVisibleItemPosition) {
                    lastVisibleItemPosition = lastItem;
                }
            }
            if (lastVisibleItemPosition < 0) {
                return false;
            } else {
                return lastVisibleItemPosition >= getItemCount();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager managerLn = (LinearLayoutManager) layoutManager;
            return managerLn.findLastVisibleItemPosition() + 1 >= getItemCount();
        }
        return false;
    }

    // Each listener setter and child-id method below forwards to mTouchEventHelper, which binds
    // them to holders in onCreateViewHolder. Holders created before a change may keep the old
    // setup.
    public void setChildTouchListener(OnChildTouchListener<T> onChildTouchListener) {
        mTouchEventHelper.setChildTouchListener(onChildTouchListener);
    }

    public void setChildClickListener(OnChildClickListener<T> onChildClickListener) {
        mTouchEventHelper.setChildClickListener(onChildClickListener);
    }

    public void setChildLongClickListener(OnChildLongClickListener<T> childLongClickListener) {
        mTouchEventHelper.setChildLongClickListener(childLongClickListener);
    }

    public void setChildFocusListener(OnChildFocusListener<T> childFocusListener) {
        mTouchEventHelper.setChildFocusListener(childFocusListener);
    }

    public void setChildLayoutListener(OnChildLayoutListener<T> childLayoutListener) {
        mTouchEventHelper.setChildLayoutListener(childLayoutListener);
    }

    public void setChildScrollListener(OnChildScrollListener<T> childLayoutListener) {
        mTouchEventHelper.setChildScrollListener(childLayoutListener);
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        mTouchEventHelper.setItemClickListener(itemClickListener);
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        mTouchEventHelper.setItemLongClickListener(itemLongClickListener);
    }

    public void removeItemClickListener() {
        mTouchEventHelper.removeItemClickListener();
    }

    public void removeItemLongClickListener() {
        mTouchEventHelper.removeItemLongClickListener();
    }

    public void addTouchChildView(int... viewIds) {
        mTouchEventHelper.addTouchChildView(viewIds);
    }

    public void addClickChildView(int... clickChildList) {
        mTouchEventHelper.addClickChildView(clickChildList);
    }

    public void addLongClickChildView(int... longClickChildList) {
        mTouchEventHelper.addLongClickChildView(longClickChildList);
    }

    public void addFocusChildView(int... focusChildList) {
        mTouchEventHelper.addFocusChildView(focusChildList);
    }

    public void addLayoutChildView(int... layoutChildList) {
        mTouchEventHelper.addLayoutChildView(layoutChildList);
    }

    public void addScrollChildView(int... scrollChildList) {
        mTouchEventHelper.addScrollChildView(scrollChildList);
    }

    public void removeTouchChildView(int id) {
        mTouchEventHelper.removeTouchChildView(id);
    }

    public void removeClickChildView(int id) {
        mTouchEventHelper.removeClickChildView(id);
    }

    public void removeLongClickChildView(int id) {
        mTouchEventHelper.removeLongClickChildView(id);
    }

    public void removeFocusChildView(int id) {
        mTouchEventHelper.removeFocusChildView(id);
    }

    public void removeLayoutChildView(int id) {
        mTouchEventHelper.removeLayoutChildView(id);
    }

    public void removeScrollChildView(int id) {
        mTouchEventHelper.removeScrollChildView(id);
    }

    // Sets the click listener and registers the given child view ids in one call.
    public void addChildClickListener(OnChildClickListener<T> clickListener, int... viewIds) {
        setChildClickListener(clickListener);
        addClickChildView(viewIds);
    }

    public void removeAllListener() {
        mTouchEventHelper.removeAllListener();
    }

    // The inflated view is returned unattached, with layout params generated from
    // mTempFrameLayout, and removeViewParent ensures it has no parent.
    public final View obtainViewFromXml(int layoutResID) {
        return removeViewParent(LayoutInflater.from(mContext)
                .inflate(layoutResID, mTempFrameLayout, false));
    }

    public void addEmptyView(int layoutResID) {
        addEmptyView(obtainViewFromXml(layoutResID));
    }

    // Replaces any earlier empty view and allows it to show. A full refresh is needed only when
    // the list is empty, because only then does the row count or content change.
    public void addEmptyView(View view) {
        if (view == null) {
            throw new NullPointerException("添加的空视图不能为空");
        }
        mEmptyView = removeViewParent(view);
        allowShowEmptyView = true;
        if (mDataList.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    // Disables the empty row and refreshes only if that row was actually showing, which happens
    // when the data is empty.
    public void removeEmptyView() {
        if (mEmptyView != null) {
            mEmptyView = null;
            allowShowEmptyView = false;
            if (mDataList.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    public boolean hasHeader() {
        return mHeadView != null;
    }

    public boolean hasFooter() {
        return mFootView != null;
    }

    // The index selects a child view inside the header container, not an adapter position. It
    // returns null when there is no header or the index is too large.
    public View getHeaderView(int position) {
        if (mHeadView != null && mHeadView.getChildCount() > position) {
            return mHeadView.getChildAt(position);
        }
        return null;
    }

    public void addHeader(int layoutResID) {
        addHeader(obtainViewFromXml(layoutResID));
    }

    // An index of -1 makes LinearLayout.addView append the view after the existing headers.
    public void addHeader(View headView) {
        addHeader(headView, -1);
    }

    public void addHeader(View headView, int index) {
        addHeader(headView, index, null);
    }

    // The first header creates the container and adds a row at position 0, which shifts every data
    // position, so the whole adapter is refreshed. Later headers only change row 0.
    public void addHeader(View headView, int index, LinearLayout.LayoutParams layoutParams) {
        boolean headIsEmpty = mHeadView == null;
        initHeadViewIfNeed();
        headView = removeViewParent(headView);
        if (layoutParams != null) {
            headView.setLayoutParams(layoutParams);
        }
        mHeadView.addView(headView, index);

        if (headIsEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(0);
        }
    }

    public void removeHeader() {
        if (mHeadView == null) {
            return;
        }
        // Removes the last header view added to the container.
        removeHeader(mHeadView.getChildCount() - 1);
    }

    public void removeHeader(View header) {
        if (mHeadView == null) {
            return;
        }
        mHeadView.removeView(header);
        checkRemoveHeadView();
    }

    // Indexes at or above the child count are logged and ignored. When the last child goes,
    // checkRemoveHeadView drops the header row.
    public void removeHeader(int index) {
        if (mHeadView == null) {
            return;
        }
        if (index >= mHeadView.getChildCount()) {
            LogUtil.w(TAG, "index 越界");
            return;
        }
        mHeadView.removeView(mHeadView.getChildAt(index));
        checkRemoveHeadView();
    }

    public void removeAllHeader() {
        if (mHeadView == null) {
            return;
        }
        mHeadView.removeAllViews();
        checkRemoveHeadView();
    }

    public View getFooterView(int position) {
        if (mFootView != null && mFootView.getChildCount() > position) {
            return mFootView.getChildAt(position);
        }
        return null;
    }

    public void addFooter(int layoutResID) {
        addFooter(obtainViewFromXml(layoutResID));
    }

    public void addFooter(View view) {
        addFooter(view, -1);
    }

    public void addFooter(View footView, int index) {
        addFooter(footView, index, null);
    }

    // The first footer creates the container and inserts a new last row. Later footers only change
    // the existing last row.
    public void addFooter(View footView, int index, LinearLayout.LayoutParams layoutParams) {
        boolean netEmpty = mFootView == null;
        initFootViewIfNeed();
        footView = removeViewParent(footView);
        if (layoutParams != null) {
            footView.setLayoutParams(layoutParams);
        }
        mFootView.addView(footView, index);
        if (netEmpty) {
            // getItemCount() already includes the new footer here, so count minus one is its
            // position.
            notifyItemInserted(getItemCount() - 1);
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (mFootView == null) {
            return;
        }
        mFootView.removeView(footer);
        checkRemoveFootView();
    }

    public void removeFooter(int index) {
        if (mFootView == null) {
            return;
        }
        if (index >= mFootView.getChildCount()) {
            LogUtil.w(TAG, "index 越界");
            return;
        }
        mFootView.removeView(mFootView.getChildAt(index));
        checkRemoveFootView();
    }

    // Removes the last footer view added to the container.
    public void removeFooter() {
        if (mFootView == null) {
            return;
        }
        removeFooter(mFootView.getChildCount() - 1);
    }

    public void removeAllFooter() {
        if (mFootView == null) {
            return;
        }
        mFootView.removeAllViews();
        checkRemoveFootView();
    }

    // The header container follows the scroll direction. A vertical list gives a vertical
    // container that fills the width, and a horizontal list gives a horizontal container that
    // fills the height. A header created before attach uses the default vertical value.
    private void initHeadViewIfNeed() {
        if (mHeadView != null) {
            return;
        }
        mHeadView = new LinearLayout(mContext);

        int orientation = scrollOrientation == RecyclerView.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        mHeadView.setOrientation(orientation);

        int width = scrollOrientation == RecyclerView.VERTICAL
                ? RecyclerView.LayoutParams.MATCH_PARENT : RecyclerView.LayoutParams.WRAP_CONTENT;
        int height = scrollOrientation == RecyclerView.VERTICAL
                ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
        mHeadView.setLayoutParams(layoutParams);
    }

    // The footer container is always vertical and gets no layout params of its own, whatever the
    // scroll direction.
    private void initFootViewIfNeed() {
        if (mFootView != null) {
            return;
        }
        mFootView = new LinearLayout(mContext);
        mFootView.setOrientation(LinearLayout.VERTICAL);
    }

    // The count is read while mFootView is still set, so itemCount - 1 is the old footer position
    // that gets removed or refreshed.
    private void checkRemoveFootView() {
        if (mFootView == null) {
            return;
        }
        int itemCount = getItemCount();
        if (mFootView.getChildCount() <= 0) {// 说明没有 Foot视图了
            mFootView = null;
            notifyItemRemoved(itemCount - 1);
        } else {
            notifyItemChanged(itemCount - 1);
        }
    }

    // The count is read before the header is dropped. After row 0 is removed, one fewer row
    // remains, and the range change of itemCount - 1 rows from 0 covers all of them so their bound
    // positions shift down by one.
    private void checkRemoveHeadView() {
        int itemCount = getItemCount();
        if (mHeadView.getChildCount() <= 0) {// 说明没有 Head视图了
            mHeadView = null;
            notifyItemRemoved(0);
            notifyItemRangeChanged(0, itemCount - 1);
        } else {
            notifyItemChanged(0);
        }
    }

    // Throws on null. Otherwise it detaches the view from any ViewGroup parent so it can be added
    // to a new container or holder.
    protected View removeViewParent(View view) {
        if (view == null) {
            throw new NullPointerException("item View 不能为空");
        }
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }
        return view;
    }

    // Converts an adapter position into a data position. With a header, adapter 3 becomes data 2.
    // reductionPosition does the reverse conversion.
    public final int getRelativePosition(int position) {
        return mHeadView == null ? position : position - 1;
    }

    protected final int reductionPosition(int relativePosition) {
        return mHeadView == null ? relativePosition : relativePosition + 1;
    }

    // Rejects header and footer rows, then turns the adapter position into a list index. With a
    // header, adapter position 1 reads mDataList.get(0).
    private T getRealData(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_TYPE_FOOTER || itemViewType == ITEM_TYPE_HEADER) {
            throw new IllegalArgumentException("不能够获取Head或Foot的数据");
        }
        return mHeadView == null ? mDataList.get(position) : mDataList.get(position - 1);
    }

    public int getHeadViewCount() {
        if (mHeadView == null) {
            return 0;
        }
        return mHeadView.getChildCount();
    }

    public int getFootViewCount() {
        if (mFootView == null) {
            return 0;
        }
        return mFootView.getChildCount();
    }

    // Returns the adapter's own list. Changing it directly skips every notify call.
    public List<T> getDataList() {
        return mDataList;
    }

    // Takes a data position, not an adapter position.
    public T getData(int position) {
        return mDataList.get(position);
    }

    // The add methods change mDataList only and send no notifications, so the caller must notify
    // the RecyclerView or use the notifyInsertData methods.
    public void addDataForList(List<T> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        addDataForList(mDataList.size(), dataList);
    }

    public void addData(T data) {
        if (data == null) {
            return;
        }
        // Wraps the single item in the shared buffer so the list path handles it. The buffer is
        // cleared afterwards so it does not keep a reference to the item.
        tempList.clear();
        tempList.add(data);
        addDataForList(mDataList.size(), tempList);
        tempList.clear();
    }

    public void addData(T[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        addData(mDataList.size(), data);
    }

    public void addData(int position, T data) {
        if (data == null) {
            return;
        }
        tempList.clear();
        tempList.add(data);
        addDataForList(position, tempList);
        tempList.clear();
    }

    public void addData(int position, T[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        tempList.clear();
        Collections.addAll(tempList, data);
        addDataForList(position, tempList);
        tempList.clear();
    }

    // Passes the position straight to List.addAll, which throws when it is negative or above the
    // current size.
    public void addDataForList(int position, List<T> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            LogUtil.i(TAG, "数据插入为空");
            return;
        }
        mDataList.addAll(position, dataList);
    }

    public void removeData(int position) {
        removeData(position, 1);
    }

    // Removal is delegated to BaseUtil, with no notifications.
    public void removeData(int position, int itemCount) {
        BaseUtil.removeData(mDataList, position, itemCount);
    }

    public void clearData() {
        mDataList.clear();
    }

    public void notifyInsertData(T data) {
        notifyInsertData(-1, data);
    }

    /**
     * 插入单条数据示例 更新界面
     * 插入之后该位置的原数据在DataList中下标会被挤压至index+1，index越界时插入到末尾
     *
     * @param index 插入位置
     * @param data  插入数据
     */
    public void notifyInsertData(int index, T data) {
        if (data == null) {
            return;
        }
        tempList.clear();
        tempList.add(data);
        notifyInsertDataForList(index, tempList);
        tempList.clear();
    }

    /**
     * 插入单个数据集合示例 更新界面
     *
     * @param dataArrayList 插入数据集合
     */
    public void notifyInsertDataForList(List<T> dataArrayList) {
        notifyInsertDataForList(mDataList.size(), dataArrayList);
    }

    public void notifyInsertDataForList(int position, List<T> dataArrayList) {
        if (dataArrayList == null || dataArrayList.isEmpty()) {
            return;
        }
        // Out-of-range positions append to the end. For example, -1 with 4 items becomes 4, which
        // is how notifyInsertData(data) appends.
        if (position < 0 || position > mDataList.size()) {
            position = mDataList.size();
        }
        // When the list was empty and an empty view exists, that row is hidden and the adapter
        // refreshed before data rows are inserted, so the empty row is not mixed with the
        // insertion events.
        boolean clearEmptyView = mDataList.size() <= 0 && mEmptyView != null;
        if (clearEmptyView) {
            allowShowEmptyView = false;
            notifyDataSetChanged();
        }
        addDataForList(position, dataArrayList);
        // Inserts the new range, then refreshes every row from the insertion point to the end so
        // their positions rebind. Example: with a header, 3 items, no footer and 2 inserted at 1,
        // rows 2-3 are inserted and rows 2-5 change, since 6 - 1 - 1 = 4.
        if (mHeadView == null) {
            notifyItemRangeInserted(position, dataArrayList.size());
            notifyItemRangeChanged(position, getItemCount() - position);
        } else {
            notifyItemRangeInserted(position + 1, dataArrayList.size());
            notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
        }
    }

    public void notifyRemovedData(int position) {
        notifyRemovedData(position, 1);
    }

    public void notifyRemovedData(int position, Object payload) {
        notifyRemovedData(position, 1, payload);
    }

    public void notifyRemovedData(int position, int itemCount) {
        notifyRemovedData(position, itemCount, null);
    }

    // Returns quietly on an empty list, but throws when the count is not positive or the range
    // falls outside the list. For example, position 3 with count 2 on 4 items throws because 5 >
    // 4.
    public void notifyRemovedData(int position, int itemCount, Object payload) {
        if (mDataList.isEmpty()) {
            return;
        }
        if (itemCount <= 0) {
            throw new IllegalArgumentException("被移除的数量必须大于等于1");
        }
        if (position < 0 || position >= mDataList.size() || position + itemCount > mDataList.size()) {
            throw new IllegalArgumentException("参数越界 startPosition:" + position + " List Size:" + mDataList.size());
        }
        BaseUtil.removeData(mDataList, position, itemCount);
        final int adapterPosition = mHeadView == null ? position : position + 1;
        // Read after removal, so it counts the rows that remain. Rows from adapterPosition onward
        // shift up and are rebound with the payload.
        final int remainItemCount = getItemCount();
        notifyItemRangeRemoved(adapterPosition, itemCount);
        if (adapterPosition < remainItemCount) {
            notifyItemRangeChanged(adapterPosition, remainItemCount - adapterPosition, payload);
        }
        // The assignment sets allowShowEmptyView to whether the list is now empty. A full refresh
        // happens only when the list is empty and an empty view exists.
        if ((allowShowEmptyView = mDataList.isEmpty()) && mEmptyView != null) {
            notifyDataSetChanged();
        }
    }

    public void notifyChange(int position) {
        notifyChange(position, 1, null);
    }

    public void notifyChange(int position, Object payload) {
        notifyChange(position, 1, payload);
    }

    public void notifyChange(int position, int itemCount) {
        notifyChange(position, itemCount, null);
    }

    // Takes data positions and shifts by one past the header, so callers never count the header
    // row.
    public void notifyChange(int position, int itemCount, Object payload) {
        if (mHeadView == null) {
            notifyItemRangeChanged(position, itemCount, payload);
        } else {
            notifyItemRangeChanged(position + 1, itemCount, payload);
        }
    }

    // Swaps two data items, which RecyclerView has to see as two moves. Example: swapping 1 and 4
    // moves row 1 to 4, which slides old rows 2-4 up to 1-3. Old row 4 now sits at 3, so it is
    // moved to 1. The reverse direction uses end + 1 instead.
    public void notifyMovedData(int starPosition, int endPosition) {
        Collections.swap(mDataList, starPosition, endPosition);
        if (mHeadView != null) {
            starPosition++;
            endPosition++;
        }
        notifyItemMoved(starPosition, endPosition);
        if (Math.abs(endPosition - starPosition) > 1) {
            notifyItemMoved(endPosition + (starPosition < endPosition ? -1 : 1), starPosition);
        }
        // Both swapped rows are rebound so views that show their position update.
        notifyItemChanged(starPosition);
        notifyItemChanged(endPosition);
    }

    // Replaces the whole list with range events instead of a full refresh whenever possible. A
    // null or empty input means clear all, and a list that is already empty makes that a no-op.
    public void notifyClearAllAndInsertData(List<T> insertDataList) {
        if (insertDataList == null || insertDataList.isEmpty()) {
            if (mDataList.isEmpty()) {
                return;
            }
            final int originSize = mDataList.size();
            mDataList.clear();
            // After clearing, the footer moves to the first row after the header, which is 1 with
            // a header and 0 without, so that row is refreshed.
            if (mHeadView != null) {
                notifyItemRangeRemoved(1, originSize);
                if (mFootView != null) {
                    notifyItemChanged(1);
                }
            } else {
                notifyItemRangeRemoved(0, originSize);
                if (mFootView != null) {
                    notifyItemChanged(0);
                }
            }
            allowShowEmptyView = true;
            if (mEmptyView != null) {
                notifyDataSetChanged();
            }
        } else {
            // Starting from an empty list, the empty row is hidden with a full refresh and the new
            // data is then inserted after the header, with no removal step.
            if (mDataList.isEmpty()) {
                allowShowEmptyView = false;
                if (mEmptyView != null) {
                    notifyDataSetChanged();
                }
                mDataList.addAll(insertDataList);
                if (mHeadView != null) {
                    notifyItemRangeInserted(1, insertDataList.size());
                } else {
                    notifyItemRangeInserted(0, insertDataList.size());
                }
                return;
            }
            // Otherwise all old rows are removed and the new ones inserted at the same start, and
            // the footer, now the last row, is refreshed.
            final int originSize = mDataList.size();
            mDataList.clear();
            if (mHeadView != null) {
                notifyItemRangeRemoved(1, originSize);
            } else {
                notifyItemRangeRemoved(0, originSize);
            }
            mDataList.addAll(insertDataList);
            if (mHeadView != null) {
                notifyItemRangeInserted(1, insertDataList.size());
            } else {
                notifyItemRangeInserted(0, insertDataList.size());
            }
            if (mFootView != null) {
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }
}
