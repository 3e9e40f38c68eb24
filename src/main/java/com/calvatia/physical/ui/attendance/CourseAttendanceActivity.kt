/*
 * Shows one class's attendance for a course and lets the user record a new entry for any student
 * in it. The class, course id and time come from the launching Intent, and the header views are
 * filled from them. The view model loads the records, which arrive in onDataChange and replace the
 * list. Tapping a row opens AttendanceDialog, and a confirmed dialog makes the view model insert a
 * record and sets dataHasChange. When that flag is set, onDestroy broadcasts an attendance-change
 * event.
 */
package com.calvatia.physical.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.dialogs.AttendanceDialog
import com.calvatia.physical.views.other.TimeLinear
import com.calvatia.physical.vm.ClassAttendanceDetailVM
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

import kotlin.properties.Delegates

import org.joda.time.DateTime

class CourseAttendanceActivity : BaseActivity<List<AttendanceRecord>, ClassAttendanceDetailVM>() {

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads. time is later passed to
         * Joda's DateTime(long), so it is taken as epoch milliseconds; any value of 0 or less
         * shows no date.
         */
        fun gotoActivity(context: Context, classInfo: ClassInfo, courseId: String, time: Long) {
            val intent = Intent(context, CourseAttendanceActivity::class.java)
            intent.putExtra("classInfo", classInfo)
            intent.putExtra("courseId", courseId)
            intent.putExtra("time", time)
            context.startActivity(intent)
        }
    }

    private lateinit var classInfo: ClassInfo
    private lateinit var courseId: String
    /**
     * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException
     * instead of silently yielding 0.
     */
    private var time: Long by Delegates.notNull()
    /**
     * Set only by a confirmed dialog and read only in onDestroy, so at most one change event is
     * sent per screen, however many records were added.
     */
    private var dataHasChange = false

    private lateinit var mAdapter: MyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_attendance)
        hideStatusBar()
        // The !! means a start without these extras crashes with NullPointerException, so the
        // screen must be opened through gotoActivity.
        classInfo = intent.getParcelableExtra<ClassInfo>("classInfo")!!
        courseId = intent.getStringExtra("courseId")!!
        // A missing time extra becomes -1.
        time = intent.getLongExtra("time", -1)
        setStatusBarHeight(findViewById(R.id.content))
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finish()
        }
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.mClassNameTv).text = classInfo.name
        findViewById<TextView>(R.id.peopleCountTv).text = classInfo.peopleCount.toString() + "人"
        findViewById<TextView>(R.id.manCountTv).text = classInfo.manCount.toString() + "人"
        findViewById<TextView>(R.id.womanCountTv).text = classInfo.womanCount.toString() + "人"
        // This branch covers both a missing extra (-1) and an explicit 0, and TimeLinear then gets
        // null instead of a date at or before the epoch.
        if (time <= 0) {
            findViewById<TimeLinear>(R.id.timeLinear).setDateTime(null)
        } else {
            findViewById<TimeLinear>(R.id.timeLinear).setDateTime(DateTime(time))
        }
        mAdapter = MyAdapter(mContext)
        mAdapter.setItemClickListener(object : OnItemClickListener<AttendanceRecord> {
            override fun onClick(holder: BaseViewHolder, pos: Int, data: AttendanceRecord?) {
                if (data==null){
                    showLongToast("违法操作")
                    return
                }
                // A record with no type passes an empty string as the dialog's default type.
                showAttendanceDialog(data.dbId, data.remark, data.student, data.type?.typeId?:"")
            }
        })
        findViewById<RecyclerView>(R.id.mContentRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mContentRv).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // Results are not returned here; they come back asynchronously through onDataChange.
        mViewModel.loadData(classInfo.id, courseId)
    }

    override fun obtainVM(): ClassAttendanceDetailVM {
        return ClassAttendanceDetailVM()
    }

    override fun onDestroy() {
        // The broadcast is sent before super.onDestroy(), while the activity is still being torn
        // down, so listeners on other screens can refresh their attendance data.
        if (dataHasChange) {
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_ATTENDANCE_CHANGE)
        }
        super.onDestroy()
    }

    /**
     * Any message in operation is shown as a toast. The list is still fully replaced, including
     * when data is null.
     */
    override fun onDataChange(data: List<AttendanceRecord>?, operation: Operation) {
        if (operation.msg != null) {
            showLongToast(operation.msg)
        }
        mAdapter.notifyClearAllAndInsertData(data)
    }

    private fun showAttendanceDialog(recordId: String, remark: String?, student: Student, defaultType: String) {
        // The dialog gets the student and current remark of the tapped row, with this screen's
        // time as its DateTime.
        AttendanceDialog.getInstance(supportFragmentManager, student, DateTime(time), null, defaultType, remark).apply {
            setEventListener(object : AttendanceDialog.OnEventListener {
                override fun onConfirm(record: AttendanceRecord) {
                    dataHasChange = true
                    // The type, time and remark come from the dialog's record. The student, class
                    // id and course id come from this screen. A fresh list is expected to arrive
                    // again through onDataChange.
                    mViewModel.insertAttendanceRecord(record.type, student, record.time, classInfo.id, courseId, record.remark)
                }

                override fun onCancel() {

                }

            })
            // Shown with the tag "attendance" on the activity's fragment manager.
            show(supportFragmentManager, "attendance")
        }
    }

    private class MyAdapter(context: Context) : BaseAdapter<AttendanceRecord>(context) {

        /**
         * Both gender icons are loaded once per adapter and shared by every row.
         */
        private val manGender = getDrawable(R.drawable.ic_gender_man)
        private val womanGender = getDrawable(R.drawable.ic_gender_woman)

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_attendance, parent)
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: AttendanceRecord) {
            //签到名字
            holder.setImage(R.id.headImageRiv, data.student.headImage)
                    .setText(R.id.nameTv, data.student.name)
                    .setText(R.id.userIdTv, "学号:" + data.student.id)
            // A record with no type is labelled "出勤". The colour check below then gives it the
            // mainColor background.
            if (data.type == null) {
                holder.setText(R.id.attendanceTypeNameTv, "出勤")
            } else {
                holder.setText(R.id.attendanceTypeNameTv, data.type.typeName)
            }

            if (data.type?.color != null) {
                holder.setBackgroundColor(R.id.attendanceTypeNameTv, data.type.color)
            } else {
                holder.setBackgroundColorForRes(R.id.attendanceTypeNameTv, R.color.mainColor)
            }

            ImageLoader.loadImage(mContext, data.student.headImage, holder.getView(R.id.headImageRiv) as ImageView, R.drawable.ic_head)
            val tv = holder.getView(R.id.nameTv) as TextView
            // Any gender value other than Constant.GENDER_MAN, including null, shows the woman
            // icon.
            if (data.student.gender == null || data.student.gender != Constant.GENDER_MAN) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, womanGender, null)
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, manGender, null)
            }
        }
    }
}
