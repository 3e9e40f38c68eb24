/*
 * Shows one month as a horizontal strip of day cells under a year-month header, and reports the
 * chosen day through OnCalendarListener. The selected date is held in currentTime here and in the
 * adapter's dateTime. Whenever that date moves to another day, TimeAdapter rebuilds one ItemTime
 * per day of the month and marks the matching day as selected. Tapping a cell moves the selection
 * within the month and updates the header. Tapping the header opens a year-month picker that jumps
 * to day 1 of the chosen month. Both paths can notify the listener held by the adapter.
 */
package com.calvatia.physical.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.R;
import com.lorvelia.libbase.adapter.BaseAdapter;
import com.lorvelia.libbase.adapter.BaseViewHolder;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * 横向日历view
 */
public class HorizontalCalendar extends LinearLayout {

    private static final String TAG = "HorizontalCalendar";
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TimeAdapter timeAdapter;
    private ImageView selectImage;
    private TextView timeTv;

    /**
     * Selected date shown in the header; it mirrors the adapter's dateTime.
     */
    private DateTime currentTime;

    public HorizontalCalendar(Context context) {
        super(context);
        init(context);
    }

    public HorizontalCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        currentTime = DateTime.now();

        LayoutInflater.from(context).inflate(R.layout.view_horizontal_calendar, this, true);
        selectImage = findViewById(R.id.selectImage);
        timeTv = findViewById(R.id.timeTv);

        mRecyclerView = findViewById(R.id.timeRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        timeAdapter = new TimeAdapter(context);
        // false keeps the listener from being called here; none is set yet in any case.
        timeAdapter.setTime(currentTime, false);

        timeAdapter.setItemClickListener((view, position, data) -> {
            if (data == null) return;
            //当前选择位置
            int currentPosition = -1;
            for (int i = 0, len = timeAdapter.getDataList().size(); i < len; i++) {
                if (timeAdapter.getData(i).isSelect) {
                    currentPosition = i;
                    break;
                }
            }
            // Tapping the already selected cell, or finding no selected cell, does nothing.
            if (currentPosition == position) return;
            if (currentPosition < 0) return;
            // Builds the tapped date at 12:01:01 and sets the adapter's dateTime directly rather
            // than through setTime, so the list is not rebuilt and only the two changed cells are
            // refreshed below.
            currentTime = new DateTime(data.year, data.monthOfYear, data.dayOfMonth, 12, 1, 1);
            timeAdapter.dateTime = currentTime;

            timeAdapter.getData(position).isSelect = true;
            timeAdapter.notifyItemChanged(position);

            timeAdapter.getData(currentPosition).isSelect = false;
            timeAdapter.notifyItemChanged(currentPosition);


            // Header shows the year, 年, the month and 月, for example month 3 gives "…年3月".
            String timeStr = "";
            int year = data.year;
            int month = data.monthOfYear;
            timeStr += (year + "年");
            timeStr += month;

            timeTv.setText(timeStr + "月");

            // mListener is read straight from the nested adapter and stays null until
            // setCalendarListener is called.
            if (timeAdapter.mListener != null) {
                timeAdapter.mListener.onClick(data.year, data.monthOfYear, data.dayOfMonth);
            }
        });

        mRecyclerView.setAdapter(timeAdapter);
        // The toggle is hidden here, so its click handler can run only after something makes it
        // visible again.
        selectImage.setVisibility(View.GONE);

        selectImage.setOnClickListener(v -> {
            // Switches between the horizontal strip and a seven-column vertical grid; returning to
            // the strip scrolls again with scrollCurrentDayLast.
            if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

                scrollCurrentDayLast();
            } else {

                mRecyclerView.setLayoutManager(new GridLayoutManager(context, 7, RecyclerView.VERTICAL, false));
            }
        });

        timeTv.setOnClickListener(v -> showTimeListDialog());

        timeTv.setText(currentTime.getYear() + "年" + currentTime.getMonthOfYear() + "月");


        // The adapter's date is today at this point, so this targets the day before today.
        scrollCurrentDayLast();
    }

    /**
     * currentTime changes even when the adapter returns early for the same day; the header text
     * and scroll position are left as they are, and isCallbackClick decides whether the listener
     * hears of the new selection.
     */
    public void setTime(DateTime dateTime, boolean isCallbackClick) {
        currentTime = dateTime;
        timeAdapter.setTime(dateTime, isCallbackClick);
    }

    public DateTime getTime() {
        return currentTime;
    }

    private void showTimeListDialog() {
        // The header arrow points up while the picker is open and is set back down on confirm or
        // cancel.
        timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_up), null);
        Calendar selectedDate = Calendar.getInstance();
        // java.util.Calendar months are 0-based while Joda months are 1-based, hence the minus
        // one.
        selectedDate.set(currentTime.getYear(), currentTime.getMonthOfYear() - 1, currentTime.getDayOfMonth());
        Calendar starDate = Calendar.getInstance();
        // The pickable range runs from January 1 five years before the selected year to December 1
        // five years after it.
        starDate.set(currentTime.getYear() - 5, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(currentTime.getYear() + 5, 11, 1);
        new TimePickerBuilder(mContext, (date, v) -> {
            //选中事件回调
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Converted back to a 1-based month; the new date always uses day 1, so the first day
            // of the chosen month becomes the selection.
            int month = calendar.get(Calendar.MONTH) + 1;
            DateTime dateTime = new DateTime(year, month, 1, 1, 1, 1);
            timeTv.setText(year + "年" + month + "月");
            timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_down), null);
            currentTime = dateTime;
            // true makes the adapter report the newly selected day, unless isDayEquals finds it
            // matches the day already held, in which case setTime returns without rebuilding.
            timeAdapter.setTime(dateTime, true);
            scrollCurrentDayLast();
        })
                .isDialog(false)
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, false, false, false, false})
                .addOnCancelClickListener(v -> {
                    timeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_down), null);
                })
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setCancelColor(0x42000000)//取消按钮文字颜色
                .setSubmitColor(0xff439aea)//确定按钮文字颜色
                .setTitleText("请选择日期")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(19)
                .isCenterLabel(false)
                .setGravity(Gravity.CENTER)
                .setLineSpacingMultiplier(1.8f)//设置两横线之间的间隔倍数
                .setDate(selectedDate)//设置选中时间
                .setRangDate(starDate, endDate)//设置可选日期范围
                .build().show();
    }

    public void setCalendarListener(OnCalendarListener listener) {
        timeAdapter.setCalendarListener(listener);
    }

    public void scrollDay(int dayOfMonth) {
        // Day numbers start at 1 and positions at 0, e.g. day 5 scrolls to position 4.
        mRecyclerView.scrollToPosition(dayOfMonth - 1);
    }

    /**
     * 滚动当前天
     *
     * @return true 成功滚动 false 当前所选的年月日和当前年月日不一致
     */
    public boolean scrollCurrentDay() {
        DateTime currentTime = timeAdapter.getTime();
        DateTime now = DateTime.now();
        if (
                currentTime.getYear() == now.getYear() &&
                        currentTime.getMonthOfYear() == now.getMonthOfYear() &&
                        currentTime.getDayOfMonth() == now.getDayOfMonth()
        ) {
            scrollDay(now.getDayOfMonth());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 滚动到当前天的前一天，所选日期不是今天时滚到第一天
     */
    public void scrollCurrentDayLast() {
        DateTime currentTime = timeAdapter.getTime();
        DateTime now = DateTime.now();
        if (
                currentTime.getYear() == now.getYear() &&
                        currentTime.getMonthOfYear() == now.getMonthOfYear() &&
                        currentTime.getDayOfMonth() == now.getDayOfMonth()
        ) {

            // Targets the day before today; e.g. the 15th scrolls to position 13, while the 1st
            // has no earlier day and uses position 0.
            if (now.getDayOfMonth() <= 1) {
                mRecyclerView.scrollToPosition(now.getDayOfMonth() - 1);
            } else
                mRecyclerView.scrollToPosition(now.getDayOfMonth() - 2);
        } else {
            // Any selected day other than today, even another day of the current month, resets the
            // strip to its first day.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 时间适配器
     */
    private final static class TimeAdapter extends BaseAdapter<ItemTime> {
        /**
         * Date whose month the list shows; its day of month picks the selected cell.
         */
        private DateTime dateTime;
        private OnCalendarListener mListener;

        TimeAdapter(Context context) {
            super(context);
            this.dateTime = DateTime.now();
            computeTime();
        }

        void setTime(DateTime dateTime, boolean isCallbackClick) {

            // A null date falls back to now; a date on the same day as the one held leaves the
            // list and the listener untouched.
            if (dateTime == null) dateTime = DateTime.now();
            if (ExpandUtilKt.isDayEquals(dateTime, this.dateTime)) return;
            this.dateTime = dateTime;
            computeTime();
            notifyDataSetChanged();
            if (mListener != null && isCallbackClick) {
                // Reports the first selected item, which after computeTime is the cell for
                // dateTime's day.
                for (ItemTime item : mDataList) {
                    if (item.isSelect) {
                        mListener.onClick(item.year, item.monthOfYear, item.dayOfMonth);
                        break;
                    }
                }
            }
        }

        DateTime getTime() {
            return dateTime;
        }

        void setCalendarListener(OnCalendarListener listener) {
            this.mListener = listener;
        }

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            return inflateItemView(R.layout.item_horizontal_calendar, parent);
        }

        @Override
        protected void onBindViewHolder2(BaseViewHolder holder, int position, ItemTime data) {
            String dateStr = "";

            // Days below 10 get a leading zero, e.g. 7 shows as 07.
            if (data.dayOfMonth <= 9) {
                dateStr += "0" + data.dayOfMonth;
            } else {
                dateStr += data.dayOfMonth + "";
            }
            holder.setText(R.id.weekNameTv, weekToString(data.weekIndex))
                    .setTextColorRes(R.id.weekNameTv, R.color.black45)
                    .setText(R.id.dayNameTv, dateStr);

            // Selected cells get the highlight background and white text; the else branch clears
            // the background so a recycled holder does not keep an old highlight.
            if (data.isSelect) {
                holder.setDrawable(R.id.dayNameTv, R.drawable.sp_bk_text_sl)
                        .setTextColorRes(R.id.dayNameTv, R.color.white);
            } else {
                holder.setDrawable(R.id.dayNameTv, null)
                        .setTextColorRes(R.id.dayNameTv, R.color.subTextColor);
            }
        }

        private void computeTime() {
            mDataList.clear();
            // Number of days in the month, 28 to 31; e.g. February 2024 gives 29.
            int dayCount = dateTime.dayOfMonth().getMaximumValue();
            int year = dateTime.getYear(), month = dateTime.getMonthOfYear();
            DateTime firstDate = new DateTime(year, month, 1, 1, 1);
            // Joda day of week for the month's first day, 1 for Monday through 7 for Sunday.
            int firstWeek = firstDate.getDayOfWeek();

            for (int i = 1; i <= dayCount; i++) {
                ItemTime data = new ItemTime();
                data.year = year;
                data.monthOfYear = month;
                data.dayOfMonth = i;
                data.weekIndex = computeWeekIndex(firstWeek, i - 1);
                // The cell for dateTime's day is flagged both isToday and isSelect, whether or not
                // that date is the real current day.
                if (i == dateTime.getDayOfMonth()) {
                    data.isToday = true;
                    data.isSelect = true;
                } else {
                    data.isSelect = false;
                    data.isToday = false;
                }
                mDataList.add(data);
            }
        }

        /**
         * Turns the first day's weekday and a 0-based day offset into that day's weekday, with a
         * remainder of 0 mapped to 7; e.g. a month starting on Friday (5) with offset 9 gives (5 +
         * 2) % 7 = 0, returned as 7, so the 10th is a Sunday.
         */
        private static int computeWeekIndex(int weekOfFirstDay, int offset) {
            //1 2 3 4 5 6 7
            //0 1 2 3 4 5 6
            offset = offset % 7;
            // Moves a negative remainder into the range 0 to 6.
            if (offset < 0) {
                offset += 7;
            }
            int value = (weekOfFirstDay + offset) % 7;
            if (value == 0) value = 7;
            return value;
        }

        private String weekToString(int weekIndex) {
            // Any value outside 1 to 7 gives an empty label.
            if (weekIndex == 1) {
                return "周一";
            } else if (weekIndex == 2) {
                return "周二";
            } else if (weekIndex == 3) {
                return "周三";
            } else if (weekIndex == 4) {
                return "周四";
            } else if (weekIndex == 5) {
                return "周五";
            } else if (weekIndex == 6) {
                return "周六";
            } else if (weekIndex == 7) {
                return "周日";
            }
            return "";
        }
    }
}
