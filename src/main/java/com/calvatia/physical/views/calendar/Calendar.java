/*
 * Month calendar view made of weekday headings above a seven-column grid of day cells, plus a row
 * of coloured legend dots and any extra views appended below. The inner adapter builds the cells
 * for the month of the given time and pads it with hidden cells from the months on either side. It
 * tracks one selected day in timeData and marks days with a point colour from colorMapData. Colour
 * setters and addDataColorMap only change adapter state, so refreshUI must follow them, whereas
 * setTime rebuilds and redraws by itself.
 */
package com.calvatia.physical.views.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.AttendanceType;
import com.lorvelia.libbase.adapter.BaseViewHolder;
import com.lorvelia.libbase.util.BaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

public class Calendar extends LinearLayout {
    private TextView week1;
    private TextView week2;
    private TextView week3;
    private TextView week4;
    private TextView week5;
    private TextView week6;
    private TextView week7;
    private RecyclerView mRecyclerView;
    private LinearLayout mTipsLL;

    private ContentAdapter mAdapter;

    public Calendar(Context context) {
        super(context);
        init(context);
    }

    public Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Calendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Calendar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout into this view and wires up the grid; the adapter starts on the current
     * month because it is given a null time.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true);
        week1 = findViewById(R.id.week1);
        week2 = findViewById(R.id.week2);
        week3 = findViewById(R.id.week3);
        week4 = findViewById(R.id.week4);
        week5 = findViewById(R.id.week5);
        week6 = findViewById(R.id.week6);
        week7 = findViewById(R.id.week7);
        mTipsLL = findViewById(R.id.tipsLL);

        mRecyclerView = findViewById(R.id.contentRecyclerView);
        // Seven spans give one column per weekday from Monday to Sunday, matching the 1..7
        // weekIndex numbering.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new ContentAdapter(context, null);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setCalendarListener(OnCalendarListener listener) {
        mAdapter.setCalendarListener(listener);
    }

    public void addExtraView(View v) {
        LinearLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        // Index -1 appends the view after the calendar's existing children.
        addView(v, -1, lp);
    }

    /**
     * The selection is reset to today if today falls in the new month and to the 1st otherwise, so
     * the day of the passed time is not kept; getTime then returns that selected day at 01:00.
     */
    public void setTime(DateTime time) {
        mAdapter.setTime(time);
        mAdapter.notifyDataSetChanged();
    }

    public DateTime getTime() {
        return mAdapter.getTime();
    }

    public void setTitleColor(@ColorInt int color) {
        week1.setTextColor(color);
        week2.setTextColor(color);
        week3.setTextColor(color);
        week4.setTextColor(color);
        week5.setTextColor(color);
        week6.setTextColor(color);
        week7.setTextColor(color);
    }

    /**
     * 设置选中的时间背景色
     */
    public void setSelectBkColor(@ColorInt Integer color) {
        // A null colour becomes transparent, so the selected day gets no circle.
        mAdapter.setSelectBkColor(color == null ? Color.TRANSPARENT : color);
    }

    /**
     * 设置选中的时间文本颜色
     */
    public void setSelectTextColor(@ColorInt int color) {
        mAdapter.setSelectTextColor(color);
    }

    /**
     * 设置默认的时间文本颜色
     */
    public void setDefaultTextColor(@ColorInt int color) {
        mAdapter.setDefaultTextColor(color);
    }

    /**
     * 设置今天时间背景色
     */
    public void setTodayBkColor(@ColorInt Integer color) {
        mAdapter.setTodayBkColor(color == null ? Color.TRANSPARENT : color);
    }

    /**
     * 设置今天时间文本颜色
     */
    public void setTodayTextColor(@ColorInt int color) {
        mAdapter.setTodayTextColor(color);
    }

    /**
     * 设置星期文本颜色
     */
    public void setWeekTextColor(@ColorInt int color) {
        mAdapter.setWeekTextColor(color);
    }

    /**
     * 添加数据颜色显示
     */
    public void addDataColorMap(DataColorMap... colorMaps) {
        addDataColorMap(BaseUtil.arrayToList(colorMaps));
    }

    /**
     * 添加数据颜色显示
     */
    public void addDataColorMap(List<DataColorMap> colorMaps) {
        mAdapter.addDataColorMap(colorMaps);
    }

    /**
     * 添加提示view
     *
     * @param list 数据
     */
    public void addTipsView(List<AttendanceType> list) {
        // Earlier legend entries are cleared first, so a null or empty list leaves the legend
        // empty.
        if (null != mTipsLL) {
            mTipsLL.removeAllViews();
        }

        if (null == list || list.isEmpty()) {
            return;
        }

        int dotWidth = ConvertUtils.dp2px(4);
        int dotMargin = ConvertUtils.dp2px(8);

        int index = 0;
        for (AttendanceType type : list) {
            LayoutParams lp1 = new LayoutParams(dotWidth, dotWidth);
            lp1.gravity = Gravity.CENTER_VERTICAL;
            // Only entries after the first get the 8dp gap, so the row starts flush; each label
            // sits 4dp from its dot.
            if (index != 0) {
                lp1.leftMargin = dotMargin;
            }
            CircleView view = new CircleView(getContext());
            view.setColor(type.getColor());
            view.setLayoutParams(lp1);
            mTipsLL.addView(view);

            LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = dotWidth;
            lp2.gravity = Gravity.CENTER_VERTICAL;

            TextView tv = new TextView(getContext());
            tv.setText(type.getTypeName());
            tv.setTextColor(type.getColor());
            tv.setTextSize(11);
            tv.setLayoutParams(lp2);
            mTipsLL.addView(tv);
            index++;
        }
    }

    /**
     * The change shows on screen only after refreshUI.
     */
    public void removeAllDataColorMap() {
        mAdapter.removeAllDataColorMap();
    }

    public void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }

    private static final class ContentAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private Context mContext;

        /**
         * Captured once at construction, so isToday is judged against that moment even if the view
         * outlives the day.
         */
        private DateTime todayTime;
        /**
         * The selected date, set to 01:00 of the selected day by calculateTimeList and by clicks.
         */
        private DateTime timeData;

        private OnCalendarListener calendarListener;

        /**
         * Cells in grid order; the size is a multiple of seven because the padding before and
         * after fills out the first and last weeks.
         */
        private final List<ItemTime> itemTimeList = new ArrayList<>();
        /**
         * Point colour for each cell, looked up with the same ItemTime keys the cells use, so a
         * match depends on ItemTime equality.
         */
        private final Map<ItemTime, Integer> colorMapData = new HashMap<>();

        @ColorInt
        private Integer selectBkColor = Color.TRANSPARENT;
        @ColorInt
        private int selectTextColor = 0xDDFF0000;
        @ColorInt
        private int defaultTextColor = 0xDD000000;
        @ColorInt
        private Integer todayBkColor = Color.TRANSPARENT;
        @ColorInt
        private int todayTextColor = 0xDDFFFFFF;

        @ColorInt
        private int weekTextColor = 0xDD000000;

        ContentAdapter(Context context) {
            this.mContext = context;
            this.todayTime = DateTime.now();
            this.timeData = DateTime.now();
            calculateTimeList(this.timeData);
        }

        ContentAdapter(Context context, DateTime time) {
            this.mContext = context;
            this.todayTime = DateTime.now();
            this.timeData = time == null ? DateTime.now() : time;
            calculateTimeList(this.timeData);
        }

        void setCalendarListener(OnCalendarListener listener) {
            this.calendarListener = listener;
        }

        void setTime(DateTime time) {
            this.timeData = time == null ? DateTime.now() : time;
            calculateTimeList(this.timeData);
        }

        DateTime getTime() {
            return this.timeData;
        }

        /**
         * Groups the entries by the key ItemTime.convert gives for their time and keeps the colour
         * of the latest entry in each group; for example, red at 08:00 and blue at 18:00 under the
         * same key leave blue. A later call overwrites the colours for the keys it contains and
         * keeps all other keys.
         */
        void addDataColorMap(List<DataColorMap> colorMaps) {
            if (null == colorMaps || colorMaps.size() == 0) {
                return;
            }

            //key=日期时间，同一天的数据颜色
            Map<ItemTime, List<DataColorMap>> listMap = new HashMap<>();

            for (DataColorMap colorMap : colorMaps) {
                ItemTime itemTime = ItemTime.convert(colorMap.time);
                if (listMap.containsKey(itemTime)) {
                    Objects.requireNonNull(listMap.get(itemTime)).add(colorMap);
                } else {
                    List<DataColorMap> list = new ArrayList<>();
                    list.add(colorMap);
                    listMap.put(itemTime, list);
                }
            }

            //从早到晚排序
            Comparator<DataColorMap> comparator =
                    (o1, o2) -> Long.compare(o1.time.getMillis(), o2.time.getMillis());

            for (Map.Entry<ItemTime, List<DataColorMap>> entry : listMap.entrySet()) {
                List<DataColorMap> list = entry.getValue();
                if (null == list || list.isEmpty()) {
                    continue;
                }
                Collections.sort(list, comparator);
                colorMapData.put(entry.getKey(),
                        list.get(list.size() - 1).color);
            }
        }

        void removeAllDataColorMap() {
            // Nothing is redrawn here; the caller has to refresh.
            if (colorMapData.isEmpty()) {
                return;
            }
            colorMapData.clear();
        }

        void setSelectBkColor(@ColorInt Integer selectBkColor) {
            this.selectBkColor = selectBkColor;
        }

        void setSelectTextColor(@ColorInt int selectTextColor) {
            this.selectTextColor = selectTextColor;
        }

        void setDefaultTextColor(@ColorInt int defaultTextColor) {
            this.defaultTextColor = defaultTextColor;
        }

        void setTodayBkColor(@ColorInt Integer todayBkColor) {
            this.todayBkColor = todayBkColor;
        }

        void setTodayTextColor(@ColorInt int todayTextColor) {
            this.todayTextColor = todayTextColor;
        }

        void setWeekTextColor(@ColorInt int weekTextColor) {
            this.weekTextColor = weekTextColor;
        }

        @Override
        public int getItemCount() {
            return itemTimeList.size();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_calendar_time, parent, false);
            BaseViewHolder holder = new BaseViewHolder(mContext, itemView);
            // With no listener set, the click is ignored entirely and the selection stays where it
            // is.
            itemView.setOnClickListener(v -> {
                if (calendarListener != null) {
                    int position = holder.getAdapterPosition();
                    // getAdapterPosition reports NO_POSITION when the holder no longer maps to an
                    // item, and indexing the list with it would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ItemTime itemTime = itemTimeList.get(position);
                    //选择了同一天
                    if (itemTime.isSelect) {
                        return;
                    }

                    // Marks only the clicked cell as selected and moves timeData to the clicked
                    // day at 01:00.
                    for (int i = 0; i < itemTimeList.size(); i++) {
                        itemTimeList.get(i).isSelect = (position == i);
                        if (position == i) {
                            ItemTime selectedItemTime = itemTimeList.get(i);
                            timeData = new DateTime(selectedItemTime.year, selectedItemTime.monthOfYear,
                                    selectedItemTime.dayOfMonth, 1, 0);
                        }
                    }
                    notifyDataSetChanged();

                    // The listener is called after the selection state has been updated and a
                    // redraw requested.
                    calendarListener.onClick(itemTime.year, itemTime.monthOfYear, itemTime.dayOfMonth);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            final ItemTime itemTime = itemTimeList.get(position);

            final CalendarItemView itemView = (CalendarItemView) holder.getView(R.id.itemView);
            itemView.setTextSize(19);
            itemView.setOffsetY(8);
            itemView.setPercent(0.65F);
            itemView.setPointRadius(2F);

            // Cells from the previous and next month keep their grid slot but hide their frame, so
            // day 1 lands under its own weekday.
            if (itemTime.type == ItemTime.Type.LAST || itemTime.type == ItemTime.Type.NEXT) {
                holder.setVisibility(R.id.itemFrame, false);
            } else {
                holder.setVisibility(R.id.itemFrame, true);
                itemView.setText(itemTime.dayOfMonth + "");
                // The selected colours take precedence over today's colours, and today's colours
                // take precedence over the defaults.
                if (itemTime.isSelect) {
                    itemView.setCircleColor(selectBkColor);
                    itemView.setTextColor(selectTextColor);
                } else if (itemTime.isToday) {
                    itemView.setCircleColor(todayBkColor);
                    itemView.setTextColor(todayTextColor);
                } else {
                    itemView.setTextColor(defaultTextColor);
                    itemView.setCircleColor(Color.TRANSPARENT);
                }

                // A dot is shown only for cells that have an entry in colorMapData.
                Integer color = colorMapData.get(itemTime);
                if (null != color) {
                    itemView.setShowPoint(true);
                    itemView.setPointColor(color);
                } else {
                    itemView.setShowPoint(false);
                }

                //周六周日默认显示颜色
                if (itemTime.weekIndex == 6 || itemTime.weekIndex == 7) {
                    // This is applied last, so weekend text takes weekTextColor even when the day
                    // is selected or is today.
                    itemView.setTextColor(weekTextColor);
                }
            }
        }

        /**
         * Rebuilds itemTimeList for the month of time and resets the selection, writing the chosen
         * day back to timeData.
         */
        private void calculateTimeList(DateTime time) {
            itemTimeList.clear();

            //今天的年月日
            int todayYear = todayTime.getYear();
            int todayMonth = todayTime.getMonthOfYear();
            int todayDay = todayTime.getDayOfMonth();

            DateTime monthFirstTime = new DateTime(time.getYear(), time.getMonthOfYear(), 1, 0, 0);
            //当月第一天是星期几
            int monthFirstDayWeek = monthFirstTime.getDayOfWeek();

            //在周一周二周三周四周五周六周日
            //1 2 3 4 5 6 7

            //上个月有几天显示 比如1号是星期二，则上个月有1天显示
            int lastTimeDayCount = monthFirstDayWeek - 1;
            // Used only for the year, month and length of the previous month.
            DateTime lastTime = time.minusMonths(1);

            //上个月的日子
            for (int i = 1; i <= lastTimeDayCount; i++) {
                ItemTime itemTime = new ItemTime();
                // Takes the last days of the previous month; for example, two padding cells before
                // a month whose previous month has 30 days give days 29 and 30.
                int dayOfMonth = lastTime.dayOfMonth().getMaximumValue() - lastTimeDayCount + i;
                itemTime.dayOfMonth = dayOfMonth;
                itemTime.year = lastTime.getYear();
                itemTime.monthOfYear = lastTime.getMonthOfYear();
                itemTime.weekIndex = computeWeekIndex(monthFirstDayWeek, i - lastTimeDayCount);
                itemTime.type = ItemTime.Type.LAST;
                itemTime.isToday = false;
                itemTimeList.add(itemTime);
            }

            //当前月的日子
            int count = time.dayOfMonth().getMaximumValue();
            boolean hasSelect = false;
            for (int i = 1; i <= count; i++) {
                ItemTime itemTime = new ItemTime();
                itemTime.dayOfMonth = i;
                // Year and month are read from timeData, which setTime and the constructors assign
                // from time before calling this; the loop only changes its day, so they match
                // time's month.
                itemTime.year = timeData.getYear();
                itemTime.monthOfYear = timeData.getMonthOfYear();
                itemTime.weekIndex = computeWeekIndex(monthFirstDayWeek, i - 1);
                itemTime.type = ItemTime.Type.CURRENT;
                itemTime.isToday = todayDay == itemTime.dayOfMonth && todayMonth == itemTime.monthOfYear && todayYear == itemTime.year;
                itemTime.isSelect = itemTime.isToday;
                // Until today is found, timeData follows the loop's day; once today is found, it
                // stays on today.
                if (!hasSelect) {
                    hasSelect = itemTime.isSelect;
                    //设置数据
                    this.timeData = new DateTime(timeData.getYear(), timeData.getMonthOfYear(), i, 1, 0);
                }
                itemTimeList.add(itemTime);
            }

            //如果未选中任何一天
            if (!hasSelect) {
                // When today is not in this month, the 1st is selected, and index lastTimeDayCount
                // skips the padding cells to reach it.
                ItemTime itemTime = itemTimeList.get(lastTimeDayCount);
                itemTime.isSelect = true;
                this.timeData = new DateTime(itemTime.year, itemTime.monthOfYear, itemTime.dayOfMonth, 1, 0);
            }

            //下个月的日子 7列 最后一行当月最后一天周日
            DateTime monthLastTime = new DateTime(time.getYear(), time.getMonthOfYear(), count, 0, 0);
            int monthLastTimeDayWeek = monthLastTime.getDayOfWeek();
            // A month ending on Sunday (7) needs no trailing cells, while one ending on Friday (5)
            // gets two.
            int nextTimeDayCount = 7 - monthLastTimeDayWeek;

            DateTime nexTime = time.plusMonths(1);
            for (int i = 1; i <= nextTimeDayCount; i++) {
                ItemTime itemTime = new ItemTime();
                itemTime.dayOfMonth = i;
                itemTime.year = nexTime.getYear();
                itemTime.monthOfYear = nexTime.getMonthOfYear();
                itemTime.weekIndex = computeWeekIndex(monthFirstDayWeek, i - 1);
                itemTime.type = ItemTime.Type.NEXT;
                itemTime.isToday = false;

                itemTimeList.add(itemTime);
            }
        }

    }

    /**
     * 计算出这天是周几
     *
     * @param monthFirstWeek 当月一号是周几
     * @param dayCount       当月的第几天-1
     */
    private static int computeWeekIndex(int monthFirstWeek, int dayCount) {
        // A negative dayCount, meaning a day before the 1st, is mapped into 0..6 so that -1
        // becomes 6, one step back modulo 7.
        if (dayCount < 0) {
            dayCount = 7 + (dayCount % 7);
        }
        // The result is in 1..7 with 7 for Sunday; for example, in a month starting on Wednesday
        // (3), day 5 has dayCount 4, (3+4)%7 is 0, and 7 is returned.
        int index = (monthFirstWeek + (dayCount % 7)) % 7;
        return index == 0 ? 7 : index;
    }

    /**
     * Pairs a time with the point colour for its cell; entries are grouped per cell key, and the
     * latest time wins.
     */
    public static class DataColorMap {
        public final DateTime time;
        public final @ColorInt
        int color;

        public DataColorMap(DateTime time, int color) {
            this.time = time;
            this.color = color;
        }
    }
}
