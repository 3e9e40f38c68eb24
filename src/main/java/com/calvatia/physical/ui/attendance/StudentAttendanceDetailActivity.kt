/*
 * Shows one student's attendance for a month: a calendar with coloured days, a horizontal strip of
 * per-type totals and a list of records for the selected day. The student arrives as a parcelable
 * extra. initView configures the views and asks the view model for the totals and the month's
 * records. Results come back through onDataChange, keyed by operation code, and are read from
 * mViewModel.attendanceRecordCache. curTime holds the month being viewed; day clicks change its
 * day, and the month picker moves it to day 1 of the picked month.
 */
package com.calvatia.physical.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.calvatia.physical.AppData
import com.calvatia.physical.R
import com.calvatia.physical.adapters.AttendanceAdapter
import com.calvatia.physical.adapters.AttendanceDetailAdapter
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.views.calendar.Calendar
import com.calvatia.physical.views.calendar.OnCalendarListener
import com.calvatia.physical.vm.StudentAttendanceDetailVM
import com.calvatia.physical.toYM
import com.calvatia.physical.toYMD
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

import de.hdodenhof.circleimageview.CircleImageView

import org.joda.time.DateTime

class StudentAttendanceDetailActivity : BaseActivity<List<AttendanceRecord>, StudentAttendanceDetailVM>() {
    companion object {
        /**
         * Puts the Student under the key "student", which onCreate reads back with !!, so starting
         * this screen any other way without that extra throws.
         */
        fun gotoActivity(context: Context, student: Student) {
            val attendanceIntent = Intent(context, StudentAttendanceDetailActivity::class.java)
            attendanceIntent.putExtra("student", student)
            context.startActivity(attendanceIntent)
        }
    }

    private lateinit var student: Student
    private lateinit var mAdapter: AttendanceDetailAdapter
    private lateinit var attendanceAdapter: AttendanceAdapter
    /**
     * Month and day in view; loadData and the picker derive their query ranges from it.
     */
    private lateinit var curTime: DateTime
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_attendance_detail)
        hideStatusBar()
        setStatusBarHeight(findViewById(R.id.mStatusBar))

        this.findViewById<View>(R.id.backIv).setOnClickListener { finishAfterTransition() }
        // Must run before initView, which reads student for the header and both queries.
        this.student = intent.getParcelableExtra("student")!!
        this.curTime = DateTime.now()
        initView()
        loadData()
    }

    override fun onDestroy() {
        // Clears the student record held on the AppData singleton as this screen goes away.
        AppData.instance().studentAttendanceRecord = null
        super.onDestroy()
    }

    private fun initView() {
        ImageLoader.loadImage(mContext, student.headImage, this.findViewById<CircleImageView>(R.id.userHeadImage), R.drawable.ic_head)
        this.findViewById<TextView>(R.id.studentNameTv).text = student.name ?: "--"
        this.findViewById<TextView>(R.id.studentNumberTv).text = "学号:${student.id}"

        this.findViewById<Calendar>(R.id.mCalendar).setTime(this.curTime)

        val subColor = getColor2(R.color.subTextColor)
        this.findViewById<Calendar>(R.id.mCalendar).setDefaultTextColor(subColor)
        this.findViewById<Calendar>(R.id.mCalendar).setWeekTextColor(subColor)
        // Kotlin types this hex literal as Long because it is above Int.MAX_VALUE, so toInt is
        // needed to get the ARGB colour int; the 0x80 alpha byte makes it half transparent.
        this.findViewById<Calendar>(R.id.mCalendar).setTodayBkColor(0x80337FFF.toInt())
        this.findViewById<Calendar>(R.id.mCalendar).setTodayTextColor(getColor2(R.color.white))
        this.findViewById<Calendar>(R.id.mCalendar).setSelectBkColor(getColor2(R.color.mainColor))
        this.findViewById<Calendar>(R.id.mCalendar).setSelectTextColor(getColor2(R.color.white))
        this.findViewById<Calendar>(R.id.mCalendar).addTipsView(AppData.instance().attendanceTypeList)
        this.findViewById<Calendar>(R.id.mCalendar).setCalendarListener(object : OnCalendarListener {
            override fun onClick(year: Int, month: Int, day: Int) {
                // The year and month parameters are ignored; the month stays curTime's. For
                // example, clicking 15 while viewing the third month sets curTime to the 15th of
                // that month at 01:00.
                curTime = DateTime(curTime.year, curTime.monthOfYear, day, 1, 0)
                val dayList = mutableListOf<AttendanceRecord>()
                // Matches on day of month only, so it relies on the cache holding a single month's
                // records.
                mViewModel.attendanceRecordCache.forEach {
                    if (it.time.dayOfMonth == day) {
                        dayList.add(it)
                    }
                }
                mAdapter.clearData()
                mAdapter.addDataForList(dayList);
                mAdapter.notifyDataSetChanged();
            }

        })
        this.findViewById<TextView>(R.id.monthTv).text = curTime.toYM()
        this.findViewById<LinearLayout>(R.id.timeLL).setOnClickListener { showTimeListDialog() }
        // Totals strip fed by the CODE_ATTENDANCE result; "次" and "天" are passed as unit labels.
        attendanceAdapter = AttendanceAdapter(mContext)
        attendanceAdapter.setTextSize(35f)
        attendanceAdapter.setUnitName("次")
        attendanceAdapter.setNormalUnitName("天")
        this.findViewById<RecyclerView>(R.id.mTypeRv).adapter = attendanceAdapter
        this.findViewById<RecyclerView>(R.id.mTypeRv).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        // Lists the records of the selected day; filled from onDataChange and the day click
        // listener.
        mAdapter = AttendanceDetailAdapter(mContext)
        this.findViewById<RecyclerView>(R.id.mListRv).addItemDecoration(RvItemDecoration().apply {
            this.setShowTop(false)
            this.setShowBottom(false)
            this.setDeliverWidthDp(1)
            this.setShowRight(true)
            this.setShowLeft(true)
            this.setLeftMarginDp(16)
            this.setRightMarginDp(16)
            this.setColor(getColor2(R.color.deliver))
        })
        this.findViewById<RecyclerView>(R.id.mListRv).adapter = mAdapter
        this.findViewById<RecyclerView>(R.id.mListRv).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The result comes back in onDataChange under CODE_ATTENDANCE and fills attendanceAdapter.
        mViewModel.getAttendanceCollectData(student.id)
        loadData()

    }

    private fun loadData() {
        // Covers the whole month of curTime, from the 1st at 00:00 to its last day at 23:59.
        // dayOfMonth().maximumValue gives the month length, so a 30-day month ends on the 30th.
        val startTime = DateTime(curTime.year, curTime.monthOfYear, 1, 0, 0)
        val endTime = DateTime(curTime.year, curTime.monthOfYear, curTime.dayOfMonth().maximumValue, 23, 59)
        mViewModel.loadDataForUser(student.id, startTime, endTime)
    }

    override fun obtainVM(): StudentAttendanceDetailVM = StudentAttendanceDetailVM()

    /**
     * CODE_ATTENDANCE refreshes only the totals strip; every other code is treated as a reload of
     * the month's records.
     */
    override fun onDataChange(obj: List<AttendanceRecord>?, operation: Operation) {
        when (operation.operation) {
            StudentAttendanceDetailVM.CODE_ATTENDANCE -> {
                this.attendanceAdapter.notifyClearAllAndInsertData(mViewModel.attendanceList)
            }
            else -> {
                // Cleared first so colours from a previously shown month do not survive when the
                // new cache is empty.
                this.findViewById<Calendar>(R.id.mCalendar).removeAllDataColorMap()
                if (mViewModel.attendanceRecordCache.size > 0) {
                    val list = mutableListOf<Calendar.DataColorMap>()
                    // Groups records by their toYMD string, giving one entry per calendar day.
                    val map = mutableMapOf<String, MutableList<AttendanceRecord>>()
                    mViewModel.attendanceRecordCache.forEach {
                        val ymd = it.time.toYMD()
                        if (map.containsKey(ymd)) {
                            map[ymd]!!.add(it)
                        } else {
                            map[ymd] = mutableListOf<AttendanceRecord>().apply { add(it) }
                        }
                    }
                    map.forEach { entry ->
                        if (entry.value.isNotEmpty()) {
                            if (entry.value.size > 1) {
                                // After sorting by operationTime, the last element is the most
                                // recently operated record, and its type colour marks the day. For
                                // example, with records operated at 09:00 and 10:00, the 10:00
                                // one's colour wins.
                                entry.value.sortBy { it.operationTime.millis }
                            }
                            val record = entry.value[entry.value.size - 1]
                            list.add(Calendar.DataColorMap(record.time, record.type.color))
                        }
                    }
                    // Day colours are handed to the calendar in chronological order.
                    if (list.size > 1) {
                        list.sortBy { it.time.millis }
                    }
                    this.findViewById<Calendar>(R.id.mCalendar).addDataColorMap(list)
                }
                // Runs even when the cache is empty, so the cleared colours are redrawn.
                this.findViewById<Calendar>(R.id.mCalendar).refreshUI()
                val dayList = mutableListOf<AttendanceRecord>()
                // Takes the day from the calendar, not from a click, so after a reload the list
                // matches whatever day the calendar holds.
                val curDay = this.findViewById<Calendar>(R.id.mCalendar).getTime().dayOfMonth
                mViewModel.attendanceRecordCache.forEach {
                    if (it.time.dayOfMonth == curDay) {
                        dayList.add(it)
                    }
                }
                this.mAdapter.notifyClearAllAndInsertData(dayList)

            }
        }

    }

    /**
     * Opens a year-and-month picker. The toggle arrow points up while it is open and goes back
     * down on confirm or cancel.
     */
    private fun showTimeListDialog() {
        this.findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_up)
        //时间选择器
        val startTime = java.util.Calendar.getInstance()
        // java.util.Calendar months are 0-based and Joda's are 1-based, hence the minus one; the
        // picker opens on curTime.
        startTime.set(curTime.year, curTime.monthOfYear - 1, curTime.dayOfMonth)
        val startDate = java.util.Calendar.getInstance()
        // Selectable range runs from January five years before curTime to December five years
        // after.
        startDate.set(curTime.year - 5, 0, 1)
        val endDate = java.util.Calendar.getInstance()
        endDate.set(curTime.year + 5, 11, 1)
        TimePickerBuilder(mContext, OnTimeSelectListener { date, _ ->
            val year = date.getYear() + 1900
            val month = date.month + 1
            this.findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_down)
            // Only a different year or month triggers a reload; confirming the month already shown
            // just closes the picker.
            if (year != this.findViewById<Calendar>(R.id.mCalendar).getTime().year || month != this.findViewById<Calendar>(R.id.mCalendar).getTime().monthOfYear) {
                // Empties the day list at once so the old month's records are not shown while the
                // new month loads.
                mAdapter.notifyClearAllAndInsertData(null)
                // The new month starts on day 1, and the end of the query range below uses that
                // month's own length.
                this.curTime = DateTime(year, month, 1, 1, 0)
                this.findViewById<TextView>(R.id.monthTv).text = curTime.toYM()
                this.findViewById<Calendar>(R.id.mCalendar).setTime(curTime)
                // Same first-to-last-day range as loadData; the result arrives in onDataChange
                // through its non-CODE_ATTENDANCE branch.
                mViewModel.loadDataForUser(student.id, DateTime(year, month, 1, 0, 0), DateTime(year, month, curTime.dayOfMonth().maximumValue, 23, 59))
            }
        }).isDialog(false)
                //年月日时分秒 的显示与否
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .addOnCancelClickListener({
                    //取消时恢复箭头图标
                    this.findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_down)
                })
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setCancelColor(getColor2(R.color.subTextColor))//取消按钮文字颜色

                .setSubmitColor(getColor2(R.color.mainColor))//确定按钮文字颜色
                .setTitleText("请选择日期")//标题
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setBgColor(getColor2(R.color.white))//滚轮背景颜色
                .setContentTextSize(19)//滚轮文字大小
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setGravity(Gravity.CENTER)
                .setLineSpacingMultiplier(1.8f)
                .setDate(startTime)
                .setRangDate(startDate, endDate)
                .build().show()
    }
}
