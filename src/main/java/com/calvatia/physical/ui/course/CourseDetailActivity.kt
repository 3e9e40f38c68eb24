/*
 * Shows one course's detail screen. The companion launcher packs course and class identifiers into
 * the Intent, onCreate copies them into CourseDetailVM and starts the first load, and onDataChange
 * redraws parts of the screen according to the Operation code it receives. A horizontal list shows
 * attendance type counts, each opening an attendance list. A vertical list shows grouped test
 * records for the skill or health tab, each group nesting a child list whose rows open a project
 * detail screen. tabPosition is the shared state that decides which record list fills the content
 * list, and global events trigger partial reloads.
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

import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.ui.attendance.CourseAttendanceActivity
import com.calvatia.physical.ui.attendance.CourseAttendanceListActivity
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.views.other.TimeLinear
import com.calvatia.physical.vm.CourseDetailVM
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

import org.joda.time.DateTime

class CourseDetailActivity : BaseActivity<Any, CourseDetailVM>() {
    companion object {
        @Throws(Throwable::class)
        fun gotoActivity(context: Context, course: Course){
            if (course.id == null) throw NullPointerException("课程信息为空")
            if (course.classInfo == null || TextUtils.isEmpty(course.classInfo.id)) throw NullPointerException("课程信息中班级ID不存在")
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("courseId", course.id)
            intent.putExtra("classId", course.classInfo.id)
            intent.putExtra("schoolYear", course.schoolYearCode)
            intent.putExtra("gradeCode", course.gradeCode)
            intent.putExtra("semesterCode", course.semesterCode?: "")

            context.startActivity(intent)
        }
    }

    /**
     * 0 means the skill tab is selected and 1 means the health tab. Tab clicks and onDataChange
     * read it to choose between skillTestRecord and healthTestRecord.
     */
    private var tabPosition = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        hideStatusBar()
        setStatusBarHeight(findViewById(R.id.mStatusBar))

        // Each extra except semesterCode is read with !!, so a launch that skips gotoActivity and
        // omits one of them throws here. The view model fields are set before loadDataForFirst is
        // called.
        mViewModel.courseId = intent.getStringExtra("courseId")!!
        mViewModel.classId = intent.getStringExtra("classId")!!
        mViewModel.schoolYearCode = intent.getStringExtra("schoolYear")!!
        mViewModel.gradeCode = intent.getStringExtra("gradeCode")!!
        mViewModel.semesterCode = intent.getStringExtra("semesterCode")?: ""

        // initView has to run before any data callback, because onDataChange uses the lateinit
        // adapters, and reading one before it is assigned throws.
        initView()
        mViewModel.loadDataForFirst()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.toolbarNav).setOnClickListener { finish() }

        findViewById<RelativeLayout>(R.id.attendanceRL).setOnClickListener {
            val viewData = mViewModel.pageData
            // The attendance screen needs both the class and the course from the loaded page data,
            // plus the course start time in milliseconds, so a click made before loading finishes
            // only shows a toast.
            if (viewData.classInfo == null || viewData.courseInfo == null){
                showLongToast("无法获取相关数据")
            } else {
                CourseAttendanceActivity.gotoActivity(this, viewData.classInfo!!, mViewModel.courseId, viewData.courseInfo!!.startTime.millis)
            }
        }

        typeAdapter = TypeAdapter(mContext)
        typeAdapter.setItemClickListener(object : OnItemClickListener<AttendanceTypeWrapper>{
            override fun onClick(holder: BaseViewHolder?, position: Int, data: AttendanceTypeWrapper?) {
                if (data == null){
                    showLongToast("违规数据")
                } else {
                    // A count of zero or less shows a toast instead of opening an empty attendance
                    // list.
                    if (data.count <= 0){
                        ToastUtils.showLong("暂无数据")
                    } else {
                        CourseAttendanceListActivity.gotoActivity(mContext, mViewModel.courseId, data.attendanceType)
                    }
                }

            }

        })
        findViewById<RecyclerView>(R.id.mTypeRv).run {
            adapter = typeAdapter
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        }

        contentAdapter = ContentAdapter(mContext)
        findViewById<RecyclerView>(R.id.mContentRv).run {
            adapter = contentAdapter
            addItemDecoration(RvItemDecoration.marginV8())
            layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        }

        findViewById<FrameLayout>(R.id.skillTestLayout).setOnClickListener {
            // Clicking the tab that is already selected returns early, so the content list is not
            // cleared and refilled with the same records.
            if (tabPosition == 0) return@setOnClickListener
            toggleTab(0)
            contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.skillTestRecord)
        }

        findViewById<FrameLayout>(R.id.healthFrameLayout).setOnClickListener {
            if (tabPosition == 1) return@setOnClickListener
            toggleTab(1)
            contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.healthTestRecord)
        }

        // Marks the skill tab as selected to match the default tabPosition of 0. The content list
        // stays empty until the view model delivers data.
        toggleTab(0)

    }

    /**
     * Updates only the stored position and the selection state of both tab views. Each caller must
     * refill contentAdapter itself.
     */
    private fun toggleTab(position: Int){
        tabPosition = position
        val skillTabSelected = position == 0
        findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = skillTabSelected
        findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = !skillTabSelected
    }

    private lateinit var typeAdapter: TypeAdapter
    private class TypeAdapter(context: Context) : BaseAdapter<AttendanceTypeWrapper>(context){
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View = inflateItemView(R.layout.item_course_detail_type, parent)

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: AttendanceTypeWrapper) {
            // Every item must carry an attendanceType. The count text is the spannable the wrapper
            // already holds, shown as it is.
            val attendanceType = data.attendanceType!!
            holder.setText(R.id.attendanceTypeNameTv, attendanceType.typeName)
            val countTv = holder.getView<TextView>(R.id.countTv)
            countTv.text = data.countSpannable
        }
    }

    private lateinit var contentAdapter: ContentAdapter
    /**
     * An inner class, unlike the two nested adapters, because its bind and reload code uses
     * mViewModel, mContext and showLongToast from the activity.
     */
    private inner class ContentAdapter(context: Context) : BaseEmptyAdapter<CourseDetailVM.TestTypeWrapper>(context){
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View = inflateItemView(R.layout.item_course_detail, parent)

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: CourseDetailVM.TestTypeWrapper) {
            // True gives the tested label in subColor. False, and any other value, gives the
            // untested label in mainColor.
            when(data.isTested) {
                true -> {
                    holder.setText(R.id.testedTypeTv, "已测项目")
                            .setTextColorRes(R.id.testedTypeTv, R.color.subColor)
                }
                else -> {
                    holder.setText(R.id.testedTypeTv, "未测项目")
                            .setTextColorRes(R.id.testedTypeTv, R.color.mainColor)
                }
            }

            // Row views are recycled between groups, so the child list keeps its layout manager
            // and adapter. A new manager is created only when none is set or the current one is
            // not a LinearLayoutManager.
            holder.getView<RecyclerView>(R.id.mChildRv).run {
                if (layoutManager == null){
                    layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                } else {
                    when(layoutManager) {
                        is LinearLayoutManager -> {

                        }
                        else -> layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                    }
                }
                if (adapter == null || adapter !is ContentChildAdapter){
                    val itemAdapter = ContentChildAdapter(mContext)
                    itemAdapter.setItemClickListener(object : OnItemClickListener<CourseDetailVM.TestWrapper>{
                        override fun onClick(holder: BaseViewHolder?, position: Int, data: CourseDetailVM.TestWrapper?) {
                            // Reads the row from the child adapter through the holder's
                            // adapterPosition rather than from the data argument. It requires a
                            // non-null holder, a testType, and loaded course and class info,
                            // otherwise !! throws.
                            val child = itemAdapter.dataList[holder!!.adapterPosition]
                            val testType = child.testType!!
                            val courseInfo = mViewModel.pageData.courseInfo!!
                            val classInfo = mViewModel.pageData.classInfo!!
                            CourseTestProjectDetailActivity.gotoActivity(mContext, courseInfo, classInfo, testType)
                        }

                    })
                    adapter = itemAdapter
                }

                // Clearing the list, adding this group's records and then notifying ensures that a
                // recycled child list shows only the current group's projects.
                val itemAdapter = adapter as ContentChildAdapter
                itemAdapter.clearData()
                itemAdapter.addDataForList(data.record)
                itemAdapter.notifyDataSetChanged()
            }

        }

        /**
         * Only shows a toast; no new request is made from here.
         */
        override fun onReloadData() {
            showLongToast("暂无更多数据")
        }

    }

    private class ContentChildAdapter(context: Context) : BaseAdapter<CourseDetailVM.TestWrapper>(context){
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View = inflateItemView(R.layout.item_course_detail_child, parent)
        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: CourseDetailVM.TestWrapper) {
            // Every child row must carry a testType.
            val testTypeBean = data.testType!!
            // gender 1 and 2 are single-gender projects, anything else (default 3) is for both
            val genderStr = when(testTypeBean.gender?: 3) {
                Constant.GENDER_MAN -> "男"
                Constant.GENDER_WOMAN -> "女"
                else -> "男女"
            }

            // A missing project name is shown as "--".
            holder.setText(R.id.projectNameTv, testTypeBean.projectName?: "--")
                    .setText(R.id.genderTv, genderStr)

            // The unit label is set again on every bind, and each count is turned into text with
            // toString.
            holder.getView<TextLinear>(R.id.testedCountTv).run {
                setUnitName("人")
                setData(data.testedCount.toString())
            }

            holder.getView<TextLinear>(R.id.unTestCountTv).run {
                setUnitName("人")
                setData(data.unTestCount.toString())
            }
        }

    }

    override fun obtainVM(): CourseDetailVM = CourseDetailVM()

    override fun onDataChange(data: Any?, operation: Operation) {
        // Every callback first closes the loading dialog and shows the operation's message when
        // there is one.
        cancelLoadingDialog()

        if (operation.msg != null) showLongToast(operation.msg)
        val c = mViewModel.pageData.classInfo
        val course = mViewModel.pageData.courseInfo
        // bindUI is called on every callback but does its work only once, so the header keeps the
        // class and time from the first callback.
        bindUI(c, course?.startTime)

        // operation 3 refreshes only the test records of the current tab
        if (operation.operation == CourseDetailVM.CODE_CONTENT) {
            if (tabPosition == 0){
                contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.skillTestRecord)
            } else {
                contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.healthTestRecord)
            }
            // Returning here keeps a content-only update from also reaching the attendance
            // branches below.
            return
        }

        // operation 2 refreshes attendance and test records, operation 1 only attendance
        if (operation.operation == CourseDetailVM.CODE_ALL) {
            typeAdapter.notifyClearAllAndInsertData(mViewModel.getAttendanceData())
            if (tabPosition == 0){
                contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.skillTestRecord)
            } else {
                contentAdapter.notifyClearAllAndInsertData(mViewModel.pageData.healthTestRecord)
            }
        } else if (operation.operation == CourseDetailVM.CODE_LOAD_ATTENDANCE){
            typeAdapter.notifyClearAllAndInsertData(mViewModel.getAttendanceData())
        }
    }

    /**
     * Set by the first bindUI call and never reset, so the header is filled once per activity
     * instance.
     */
    private var hasBind = false
    private fun bindUI(classInfo: ClassInfo?, time: DateTime?){
        if (hasBind) return
        hasBind = true

        // The title is "class-course" only when both are loaded. For example, class name "A" and
        // course name "B" give "A-B"; otherwise the title is empty.
        if (classInfo != null && mViewModel.pageData.courseInfo != null) {
            findViewById<TextView>(R.id.toolbarTitle).text = "${classInfo.name}-" + mViewModel.pageData.courseInfo!!.name
        } else {
            findViewById<TextView>(R.id.toolbarTitle).text = ""
        }

        findViewById<TextView>(R.id.mClassNameTv).text = classInfo?.name ?: "--"
        // Missing class info or missing counts show as 0 followed by the unit.
        findViewById<TextView>(R.id.peopleCountTv).text = "${classInfo?.peopleCount?: 0}人"
        findViewById<TextView>(R.id.manCountTv).text = "${classInfo?.manCount?: 0}人"
        findViewById<TextView>(R.id.womanCountTv).text = "${classInfo?.womanCount?: 0}人"

        val timeLinear = findViewById<TimeLinear>(R.id.timeLinear)
        // The course start time may be null here and is handed to TimeLinear as it is.
        timeLinear.setDateTime(time)
    }

    override fun onGlobMessage(event: GlobalMessageManager.Event): Boolean {
        // 101 reloads attendance data, 102 reloads test records
        if (event.eventType() == EventCode.CODE_ATTENDANCE_CHANGE){
            mViewModel.loadAttendanceData()
        } else if (event.eventType() == EventCode.CODE_TEST_DATA_CHANGE){
            mViewModel.loadContentData()
        }
        // After asking the view model to reload, the event is still passed to the base class, and
        // its result is returned.
        return super.onGlobMessage(event)
    }
}
