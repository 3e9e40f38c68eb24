/*
 * Shows a course's detail screen: a header with class and course info, a horizontal row of
 * attendance-type counts and three swipeable pages. Callers open it through gotoActivity, which
 * packs the course and class IDs and codes into the Intent. onCreate copies those extras into the
 * view model before building the pages and starting the first load. Results come back through
 * onDataChange, which fills the header once and refreshes the attendance row. Attendance-change
 * events from GlobalMessageManager trigger a reload of the attendance data only.
 */
package com.calvatia.physical.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.ui.attendance.CourseAttendanceActivity
import com.calvatia.physical.ui.attendance.CourseAttendanceListActivity
import com.calvatia.physical.views.other.TimeLinear
import com.calvatia.physical.vm.CourseDetailVM2
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.FragmentAdapter2
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

import org.joda.time.DateTime

class CourseDetailActivity2 : BaseActivity<Any, CourseDetailVM2>() {

    /**
     * Created in initView and used later by onDataChange, so initView must run before any data
     * arrives.
     */
    private lateinit var typeAdapter: TypeAdapter
    private lateinit var viewpagerAdapter: FragmentAdapter2

    companion object {
        /**
         * Throws NullPointerException when the course ID is null or the class ID is null or empty,
         * so onCreate can rely on those extras. A null semesterCode is sent as an empty string.
         * schoolYearCode and gradeCode are passed as they are, and onCreate fails on them if they
         * are null.
         */
        fun gotoActivity(context: Context, course: Course) {
            if (course.id == null) {
                throw NullPointerException("课程信息为空")
            }
            if (course.classInfo == null || TextUtils.isEmpty(course.classInfo!!.id)) {
                throw NullPointerException("课程信息中班级ID不存在")
            }
            val intent = Intent(context, CourseDetailActivity2::class.java)
            intent.putExtra("courseId", course.id)
            intent.putExtra("classId", course.classInfo!!.id)
            intent.putExtra("schoolYear", course.schoolYearCode)
            intent.putExtra("gradeCode", course.gradeCode)
            intent.putExtra("semesterCode", course.semesterCode ?: "")
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail_2)
        hideStatusBar()
        setStatusBarHeight(findViewById(R.id.mStatusBar))
        // Each extra goes into the view model before initViewpager and loadDataForFirst read it.
        // The `!!` calls throw if gotoActivity was bypassed and an extra is missing.
        val courseId = intent.getStringExtra("courseId")
        mViewModel.courseId = courseId!!
        val classId = intent.getStringExtra("classId")
        mViewModel.classId = classId!!
        val schoolYearCode = intent.getStringExtra("schoolYear")
        mViewModel.schoolYearCode = schoolYearCode!!
        val gradeCode = intent.getStringExtra("gradeCode")
        mViewModel.gradeCode = gradeCode!!
        val semesterCode = intent.getStringExtra("semesterCode")
        mViewModel.semesterCode = semesterCode ?: ""
        initView()
        initViewpager(
            mViewModel.courseId,
            mViewModel.classId,
            mViewModel.schoolYearCode,
            mViewModel.gradeCode,
            mViewModel.semesterCode
        )
        mViewModel.loadDataForFirst()
    }


    private fun initView() {
        findViewById<ImageView>(R.id.toolbarNav).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.attendanceRL).setOnClickListener {
            // Both classInfo and courseInfo must already be loaded, because the course start time
            // in millis comes from courseInfo. Until then a click only shows a toast.
            if (mViewModel.pageData.classInfo != null && mViewModel.pageData.courseInfo != null) {
                CourseAttendanceActivity.gotoActivity(
                    this@CourseDetailActivity2,
                    mViewModel.pageData.classInfo!!,
                    mViewModel.courseId,
                    mViewModel.pageData.courseInfo!!.startTime.millis
                )
            } else {
                showLongToast("无法获取相关数据")
            }
        }
        typeAdapter = TypeAdapter(mContext)
        typeAdapter.setItemClickListener(object : OnItemClickListener<AttendanceTypeWrapper> {
            override fun onClick(
                holder: BaseViewHolder,
                pos: Int,
                bean: AttendanceTypeWrapper?
            ) {
                // A null item shows a toast. An item whose count is zero or negative also stops
                // here, so the list screen opens only for types that have records.
                if (bean == null) {
                    showLongToast("违规数据")
                    return
                }
                if (bean.count <= 0) {
                    ToastUtils.showLong("暂无数据")
                    return
                }
                CourseAttendanceListActivity.gotoActivity(
                    mContext,
                    mViewModel.courseId,
                    bean.attendanceType
                )
            }
        })
        findViewById<RecyclerView>(R.id.mTypeRv).adapter = typeAdapter
        // Lays the attendance types out as a single horizontal row.
        findViewById<RecyclerView>(R.id.mTypeRv).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
    }

    private fun initViewpager(
        courseId: String, classId: String, schoolYearCode: String, gradeCode: String,
        semesterCode: String
    ) {
        // Page order sets the tab indexes. 0 and 1 are the same fragment type, with the last flag
        // set to true and then false. 2 is the medical page, which takes only the course and class
        // IDs.
        viewpagerAdapter = FragmentAdapter2(this)
        viewpagerAdapter.addFragment(
            CourseDetailNormalFragment.getInstance(
                courseId, classId, schoolYearCode, gradeCode, semesterCode, true
            )
        )
        viewpagerAdapter.addFragment(
            CourseDetailNormalFragment.getInstance(
                courseId, classId, schoolYearCode, gradeCode, semesterCode, false
            )
        )
        viewpagerAdapter.addFragment(CourseDetailMedicalFragment.getInstance(courseId, classId))
        findViewById<ViewPager2>(R.id.mViewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Keeps the three tab frames in sync when the user swipes. Exactly one frame is
            // selected for positions 0 to 2.
            override fun onPageSelected(position: Int) {
                findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = position == 0
                findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = position == 1
                findViewById<FrameLayout>(R.id.medicalFrameLayout).isSelected = position == 2
            }
        })
        // A limit of 3 keeps every page attached around the current one, so switching tabs does
        // not rebuild fragments.
        findViewById<ViewPager2>(R.id.mViewpager).offscreenPageLimit = 3
        findViewById<ViewPager2>(R.id.mViewpager).adapter = viewpagerAdapter
        findViewById<FrameLayout>(R.id.skillTestLayout).setOnClickListener {
            toggleTab(0)
        }
        findViewById<FrameLayout>(R.id.healthFrameLayout).setOnClickListener {
            toggleTab(1)
        }
        findViewById<FrameLayout>(R.id.medicalFrameLayout).setOnClickListener {
            toggleTab(2)
        }
    }

    /**
     * Handles tab clicks. It marks the clicked frame as selected and moves the pager to that
     * index. The move also fires onPageSelected, which sets the same states again.
     */
    private fun toggleTab(position: Int) {
        findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = position == 0
        findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = position == 1
        findViewById<FrameLayout>(R.id.medicalFrameLayout).isSelected = position == 2
        findViewById<ViewPager2>(R.id.mViewpager).currentItem = position
    }

    override fun onGlobMessage(event: GlobalMessageManager.Event): Boolean {
        // Only the attendance counts are reloaded here. The header and pages are left alone, and
        // the event still goes on to the base class.
        if (event.eventType() == EventCode.CODE_ATTENDANCE_CHANGE) {
            mViewModel.loadAttendanceData()
        }
        return super.onGlobMessage(event)
    }


    override fun obtainVM(): CourseDetailVM2? {
        return CourseDetailVM2()
    }

    /**
     * 数据层状态改变触发的UI变化
     */
    override fun onDataChange(data: Any?, operation: Operation) {
        // Each result, whatever its code, closes the loading dialog and shows any message. It then
        // calls bindUI, which acts only on its first call.
        cancelLoadingDialog()
        if (operation.msg != null) {
            showLongToast(operation.msg)
        }
        bindUI(
            mViewModel.pageData.classInfo,
            mViewModel.pageData.courseInfo?.startTime
        )
        // CODE_CONTENT changes nothing in the attendance row. CODE_ALL and CODE_LOAD_ATTENDANCE
        // both replace the row with the view model's current list. Any other code only gets the
        // dialog, toast and bindUI steps above.
        if (operation.operation == CourseDetailVM2.CODE_CONTENT) {
            return
        }
        if (operation.operation == CourseDetailVM2.CODE_ALL) {
            typeAdapter.notifyClearAllAndInsertData(mViewModel.getAttendanceData())
            return
        }
        if (operation.operation == CourseDetailVM2.CODE_LOAD_ATTENDANCE) {
            typeAdapter.notifyClearAllAndInsertData(mViewModel.getAttendanceData())
            return
        }
    }


    /**
     * Set on the first bindUI call, so the header is filled once per activity instance. If that
     * first call had null classInfo, the placeholder texts stay.
     */
    private var hasBind = false
    private fun bindUI(classInfo: ClassInfo?, time: DateTime?) {
        if (hasBind) {
            return
        }
        hasBind = true
        // The title needs both objects. For class "A" and course "B" it reads "A-B", and if either
        // is missing it is left empty.
        if (classInfo == null || mViewModel.pageData.courseInfo == null) {
            findViewById<TextView>(R.id.toolbarTitle).text = ""
        } else {
            findViewById<TextView>(R.id.toolbarTitle).text =
                "${classInfo.name}-${mViewModel.pageData.courseInfo!!.name}"
        }

        // Missing class data falls back to "--" for the name and 0 for each count. For example, a
        // null classInfo shows "0人" in all three count fields.
        findViewById<TextView>(R.id.mClassNameTv).text = classInfo?.name ?: "--"
        findViewById<TextView>(R.id.peopleCountTv).text = "${(classInfo?.peopleCount ?: 0)}人"
        findViewById<TextView>(R.id.manCountTv).text = "${(classInfo?.manCount ?: 0)}人"
        findViewById<TextView>(R.id.womanCountTv).text =
            "${(classInfo?.womanCount ?: 0)}人"
        // A null time is passed straight to TimeLinear.
        findViewById<TimeLinear>(R.id.timeLinear).setDateTime(time)
    }


    /**
     * Each row shows the attendance type's name and its prebuilt count text. The click handling is
     * set from initView.
     */
    private class TypeAdapter(context: Context) :
        BaseAdapter<AttendanceTypeWrapper>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_detail_type, parent)
        }

        override fun onBindViewHolder2(
            vh: BaseViewHolder,
            position: Int,
            item: AttendanceTypeWrapper
        ) {
            val type = item.attendanceType
            vh.setText(R.id.attendanceTypeNameTv, type.typeName)
            vh.getView<TextView>(R.id.countTv).text = item.countSpannable
        }

    }
}
