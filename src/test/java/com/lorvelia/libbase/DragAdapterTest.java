/*
 * Puts a BaseDragAdapter subclass into a RecyclerView inside a bare activity, with one header row
 * above a few names. The adapter's private ItemTouchCallback is read by reflection and called as
 * ItemTouchHelper would call it: selection change, move, clear and swipe. The tests check the
 * adapter's data list and the rows' selected state after each step. Adapter positions are one past
 * data positions because of the header, so row(1) is the first name. A second test checks the
 * movement flags for a grid and a horizontal list, and checks that drag and swipe stay off until
 * switched on.
 */
package com.lorvelia.libbase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.lorvelia.libbase.adapter.BaseViewHolder;
import com.lorvelia.libbase.adapter.drag.BaseDragAdapter;
import com.lorvelia.libbase.adapter.drag.ItemTouchCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Function;

import static androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * libbase.adapter.drag, which no screen of the app uses: a list under a header whose rows are dragged and swiped,
 * ItemTouchCallback called the way ItemTouchHelper calls it.
 */
public class DragAdapterTest extends AppTest {

    /** A list of names: a drag swaps two rows, a swipe removes one; the row held is shown selected. */
    static class Names extends BaseDragAdapter<String> {
        Names(Context context) {
            super(context);
        }

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            TextView view = new TextView(mContext);
            // A fixed 60 px height gives rows a size when laid out, so their holders can be found
            // by position.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return view;
        }

        @Override
        protected void onBindViewHolder2(BaseViewHolder holder, int position, String model) {
            ((TextView) holder.itemView).setText(model);
        }

        @Override
        public void onMove2(RecyclerView recyclerView, int fromPosition, int targetPosition) {
            // The base class reorders the data list. Here, moving the first name onto the second
            // is expected to swap them.
            notifyMovedData(fromPosition, targetPosition);
        }

        @Override
        public void onSwiped2(int position, int direction) {
            notifyRemovedData(position);
        }

        @Override
        public void onSelectedChange(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Marks the row selected for any action state, drag or swipe alike.
            viewHolder.itemView.setSelected(true);
        }

        @Override
        public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setSelected(false);
        }
    }

    private RecyclerView list;
    private Names adapter;

    /** The list in an activity: a header, then the names. */
    private ItemTouchCallback show(Function<Context, RecyclerView.LayoutManager> layout, String... names) throws Exception {
        // setup() takes the activity through create, start and resume, so views set on it are laid
        // out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(layout.apply(activity));
        adapter = new Names(activity);
        TextView header = new TextView(activity);
        header.setText("七年级一班");
        // The header is added before the data, so adapter position 0 is the header and the names
        // start at 1.
        adapter.addHeader(header);
        adapter.addDataForList(Arrays.asList(names));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending layout so that holders exist for findViewHolderForAdapterPosition.
        ShadowLooper.idleMainLooper();
        // Reads the private field itemTouchCallback by name; renaming that field breaks this
        // helper.
        Field callback = BaseDragAdapter.class.getDeclaredField("itemTouchCallback");
        callback.setAccessible(true);
        return (ItemTouchCallback) callback.get(adapter);
    }

    private RecyclerView.ViewHolder row(int adapterPosition) {
        // Returns null for a position that has not been laid out.
        return list.findViewHolderForAdapterPosition(adapterPosition);
    }

    @Test
    public void draggingReordersAndSwipingRemoves() throws Exception {
        ItemTouchCallback callback = show(LinearLayoutManager::new, "张三", "李四", "王五");
        adapter.setEnableDrag(true);
        adapter.setEnableSwipe(true);
        assertTrue(callback.isLongPressDragEnabled());
        assertTrue(callback.isItemViewSwipeEnabled());
        // A vertical list drags up and down and swipes left and right.
        assertEquals(makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                callback.getMovementFlags(list, row(1)));

        // 张三 held and dragged down over 李四, then let go
        RecyclerView.ViewHolder held = row(1);
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(held.itemView.isSelected());
        // 张三 at adapter position 1 is moved onto 李四 at position 2. True tells the caller the move
        // was accepted.
        assertTrue(callback.onMove(list, held, row(2)));
        ShadowLooper.idleMainLooper();
        callback.clearView(list, held);
        assertFalse(held.itemView.isSelected());
        assertEquals(Arrays.asList("李四", "张三", "王五"), adapter.getDataList());

        // 王五 swiped away
        callback.onSwiped(row(3), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("李四", "张三"), adapter.getDataList());
        assertEquals("七年级一班\n李四\n张三\n", texts(list));
    }

    @Test
    public void movementFollowsTheLayoutAndTheSwitches() throws Exception {
        ItemTouchCallback callback = show(context -> new GridLayoutManager(context, 2), "张三", "李四");
        // Adapter position 1 is the first name, after the header.
        RecyclerView.ViewHolder first = row(1);
        // nothing starts on a long press or a swipe until it is switched on
        assertFalse(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
        // a grid drags every way and never swipes; a horizontal list drags along and swipes across
        assertEquals(makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0),
                callback.getMovementFlags(list, first));
        // The same callback is asked again after the layout manager changes, so the flags must
        // follow the list's current layout.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.HORIZONTAL, false));
        assertEquals(makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN),
                callback.getMovementFlags(list, first));
    }
}
