/*
 * Shows one class's query screen: a header with the class name and head counts, a horizontal strip
 * of attendance figures, and a vertical list of per-project test summaries that can expand into
 * per-student rows. The adapters are built in onAttach, and the views are wired and the first load
 * started in onUserShouldInitViewInHere. After that, every redraw reads QueryFragmentVM's fields
 * when onDataChange fires. Global messages only raise flags, and onResume turns them into silent
 * reloads. A class popup reloads everything for the picked class id, and selectTab decides whether
 * the list shows skillData or healthData.
 */
package com.calvatia.physical.ui.query

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.AttendanceAdapter
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.beans.StudentTestRecord
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.ClassTestRecord
import com.calvatia.physical.beans.base.OriginalData
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.ui.attendance.ClassAttendanceListActivity
import com.calvatia.physical.ui.user.StudentDetailActivity
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.views.pop.ClassPop
import com.calvatia.physical.vm.QueryFragmentVM
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.core.Operation

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

import razerdp.basepopup.BasePopupWindow

/**
 * Holds no data of its own. Every list and header value is read from mViewModel, and the only
 * local state is the selected tab, the popup and two pending-reload flags.
 */
class QueryFragment : BaseFragment<Any,QueryFragmentVM>() {
    // 技能测试 0  , 健康测试 1
    private var selectTab: Int = 0

    //切换班级弹出窗口
    private var mPopupWindow: ClassPop? = null

    //考勤视图
    private lateinit var attendanceAdapter: AttendanceAdapter

    //列表内容 adapter
    private lateinit var contentAdapter: ContentAdapter

    /**
     * Set by onGlobalMessage when test data changes and consumed in onResume. Several events
     * arriving while the fragment is in the background still cause only one silent content reload
     * when it returns.
     */
    private var shouldLoadData: Boolean = false
    /**
     * Same pattern as shouldLoadData, but raised by attendance change or insert events and
     * answered with an attendance-only reload.
     */
    private var shouldLoadAttendance: Boolean = false

    /**
     * Both adapters are created here, before any view exists, so the view setup and toggleTab can
     * rely on the lateinit fields being set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attendanceAdapter = AttendanceAdapter(mContext).apply {
            setTextSize(35f)
            setShowUnit(true)
            setUnitName("次")
            setNormalUnitName("次")
            // A null item only shows a toast. Any other item opens the attendance list for the
            // current class, whichever item was tapped, and classInfo!! throws if no class is
            // loaded yet.
            setItemClickListener { holder, position, data ->
                if (data == null) {
                    showLongToast("违法数据")
                    return@setItemClickListener
                }
                ClassAttendanceListActivity.gotoActivity(mContext, mViewModel.classInfo!!)
            }
        }
        contentAdapter = ContentAdapter(mContext)
    }

    override fun obtainContentViewResId(): Int? {
        return R.layout.fragment_query
    }

    override fun obtainViwModel(): QueryFragmentVM {
        return QueryFragmentVM()
    }

    override fun onUserShouldInitViewInHere(view: View?) {
        setStatusBarHeight(requireView().findViewById(R.id.mStatusBar))
        // Acts as a toggle: an open popup is dismissed and dropped, and otherwise showClassWindow
        // builds a new one.
        requireView().findViewById<ImageView>(R.id.toggleImage).setOnClickListener {
            if (mPopupWindow != null) {
                if (mPopupWindow!!.isShowing) {
                    mPopupWindow!!.dismiss(true)
                    mPopupWindow = null
                    return@setOnClickListener
                }
            }
            showClassWindow()
        }
        requireView().findViewById<RelativeLayout>(R.id.anchorView).setOnClickListener {
            // The elvis branch returns from the click lambda with the toast call, so a missing
            // class never reaches the student list screen.
            val classInfo = mViewModel.classInfo ?: return@setOnClickListener showLongToast("班级信息为空")
            ClassStudentListActivity.gotoActivity(mContext, classInfo)
        }

        // Tapping the tab that is already selected does nothing, which avoids clearing and
        // refilling the list for no change.
        requireView().findViewById<FrameLayout>(R.id.skillTestLayout).setOnClickListener {
            if (selectTab == 0) {
                return@setOnClickListener
            }
            toggleTab(0)
        }
        requireView().findViewById<FrameLayout>(R.id.healthFrameLayout).setOnClickListener {
            if (selectTab == 1) {
                return@setOnClickListener
            }
            toggleTab(1)
        }
        // Sets the tab selection states before any load is requested. The list is filled from
        // whatever skillData holds now and is refilled when onDataChange runs.
        toggleTab(0) // 默认选择中技能测试
        requireView().findViewById<RecyclerView>(R.id.mAttendanceRv).adapter = attendanceAdapter
        requireView().findViewById<RecyclerView>(R.id.mAttendanceRv).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.mContentRv).addItemDecoration(RvItemDecoration.marginV16NotTop())

        // Durations are in milliseconds: inserted rows slide up over 400, and removals, moves and
        // changes take 300. They play because each refresh clears and reinserts the rows.
        val animator = SlideInUpAnimator(AccelerateDecelerateInterpolator()).also {
            it.addDuration = 400L
            it.removeDuration = 300L
            it.moveDuration = 300L
            it.changeDuration = 300L
        }
        requireView().findViewById<RecyclerView>(R.id.mContentRv).itemAnimator = animator
        requireView().findViewById<RecyclerView>(R.id.mContentRv).apply {
            adapter = contentAdapter
            layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        }

        // The dialog is closed at the top of onDataChange. Passing null leaves the choice of class
        // to the view model.
        showLoadingDialog("数据正在加载中...")
        mViewModel.loadData(null)
    }

    override fun onResume() {
        super.onResume()
        // Each flag is cleared before its request is made, so a later resume without a new event
        // does not reload again.
        if (shouldLoadData) {
            shouldLoadData = false
            mViewModel.loadContentDataForSilence()
        }
        if (shouldLoadAttendance) {
            shouldLoadAttendance = false
            mViewModel.loadAttendanceDataForSilence()
        }
    }

    /**
     * Routes on the operation code. An attendance result refreshes only the strip, and a content
     * result refreshes only the list for the current tab. Any other code, or a null operate, is
     * treated as a full load that refreshes both adapters and the header. A non-empty message is
     * toasted whatever the code.
     */
    override fun onDataChange(data: Any?, operate: Operation?) {
        cancelLoadingDialog()
        if (operate != null && !TextUtils.isEmpty(operate.msg)) {
            showLongToast(operate.msg)
        }

        if (operate != null && operate.operation == QueryFragmentVM.CODE_ATTENDANCE) {
            attendanceAdapter.notifyClearAllAndInsertData(mViewModel.attendanceData)
            return
        }
        if (operate != null && operate.operation == QueryFragmentVM.CODE_CONTENT) {
            when (selectTab) {
                0 -> contentAdapter.notifyClearAllAndInsertData(mViewModel.skillData)
                else -> contentAdapter.notifyClearAllAndInsertData(mViewModel.healthData)
            }
            return
        }

        when (selectTab) {
            0 -> contentAdapter.notifyClearAllAndInsertData(mViewModel.skillData)
            else -> contentAdapter.notifyClearAllAndInsertData(mViewModel.healthData)
        }
        attendanceAdapter.notifyClearAllAndInsertData(mViewModel.attendanceData)
        //班级信息
        val classInfo = mViewModel.classInfo
        // With no class loaded, the name shows a dash and all three counts show zero.
        if (classInfo == null) {
            requireView().findViewById<TextView>(R.id.mClassNameTv).text = "--"
            requireView().findViewById<TextView>(R.id.peopleCountTv).text = "${0}人"
            requireView().findViewById<TextView>(R.id.manCountTv).text = "${0}人"
            requireView().findViewById<TextView>(R.id.womanCountTv).text = "${0}人"
            return
        }
        // Each null field falls back on its own, so a class with peopleCount null but manCount 12
        // shows 0 people and 12 men.
        requireView().findViewById<TextView>(R.id.mClassNameTv).text = classInfo.name ?: "--"
        requireView().findViewById<TextView>(R.id.peopleCountTv).text = "${classInfo.peopleCount ?: 0}人"
        requireView().findViewById<TextView>(R.id.manCountTv).text = "${classInfo.manCount ?: 0}人"
        requireView().findViewById<TextView>(R.id.womanCountTv).text = "${classInfo.womanCount ?: 0}人"
    }

    /**
     * The popup is released and the reference cleared together with the view, so the next toggle
     * tap builds a fresh popup against the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mPopupWindow != null) {
            mPopupWindow!!.release()
            mPopupWindow = null
        }
    }

    /**
     * A null event throws at event!!. The method only raises flags and then returns the base
     * result, so base handling still runs.
     */
    override fun onGlobalMessage(event: GlobalMessageManager.Event?): Boolean {
        //通知更新数据
        if (event!!.eventType() == EventCode.CODE_TEST_DATA_CHANGE) {
            shouldLoadData = true
        } else if (event.eventType() == EventCode.CODE_ATTENDANCE_CHANGE
            || event.eventType() == EventCode.CODE_ATTENDANCE_INSERT
        ) {
            shouldLoadAttendance = true
        }
        return super.onGlobalMessage(event)
    }

    /**
     * selectTab is written first so later onDataChange calls refill from the matching list. The
     * two layouts always get opposite selected states.
     */
    private fun toggleTab(tab: Int) {
        this.selectTab = tab
        val skillSelect = (tab == 0)
        requireView().findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = skillSelect
        requireView().findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = !skillSelect

        if (selectTab == 0) {
            contentAdapter.notifyClearAllAndInsertData(mViewModel.skillData)
        } else {
            contentAdapter.notifyClearAllAndInsertData(mViewModel.healthData)
        }
    }

    /**
     * With an empty class list, only a toast is shown: no popup is created and the arrow icon
     * stays unchanged. Otherwise the arrow points up here and is turned back down by the dismiss
     * listener.
     */
    private fun showClassWindow() {
        if (mViewModel.classInfoList.isEmpty()) {
            return showLongToast("班级列表数据为空")
        }
        requireView().findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_up)
        mPopupWindow = ClassPop(mContext)
        mPopupWindow!!.setListener(object : ClassPop.OnItemClickListener {
            // Picking a class shows the loading dialog and reloads by that id. classInfo!! throws
            // if the popup reports null.
            override fun onClick(classInfo: ClassInfo?) {
                //加载班级数据
                showLoadingDialog("数据正在加载中...")
                mViewModel.loadData(classInfo!!.id)
            }
        })
        mPopupWindow!!.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                requireView().findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_down)
            }
        })

        mPopupWindow!!.setData(mViewModel.classInfoList)
        mPopupWindow!!.setBackgroundColor(0)
        mPopupWindow!!.setPopupGravity(
            BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE,
            7
        )
        mPopupWindow!!.showPopupWindow(requireView().findViewById<RelativeLayout>(R.id.anchorView))
    }

    /**
     * Lists the students of one project inside an expanded summary row. ContentAdapter creates it
     * and sets testType before each data refill, so that binding can decide whether to show the
     * score.
     */
    inner class ItemChildAdapter(context: Context) : BaseAdapter<StudentTestRecord>(context) {
        var testType: TestType? = null
        override fun onCreateItemView(parent: ViewGroup?, viewType: Int): View {
            return inflateItemView(R.layout.item_query_child, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            holder.itemView.setOnClickListener {
                // The position is read at click time, so the tap opens the student the row shows
                // now, even after the list has changed.
                StudentDetailActivity.gotoActivity(mContext, mDataList[holder.adapterPosition].student)
            }
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: StudentTestRecord) {
            holder.setText(R.id.nameTv, data.student.name)
                .setText(R.id.numberTv, "学号:${data.student.id}")
                .setText(R.id.levelTv, "等级:${Constant.levelToString(data.level)}")
            if (data.student.gender == Constant.GENDER_MAN) {
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_man)
            } else {
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_woman)
            }

            holder.itemView.findViewById<TextLinear>(R.id.originDataTv).apply {
                val value = OriginalData.buildValue(data.data) // 0 数值，1 单位
                this.data = value[0]
                this.unitName = value[1]
                this.dataTextSize = 25f
            }
            //评分类型
            if (testType != null && testType!!.unitType == Constant.UNIT_TYPE_PERCENT) {
                holder.setVisibility(R.id.scoreLinear, false)
            } else {
                holder.setVisibility(R.id.scoreLinear, true)
            }
            holder.itemView.findViewById<TextLinear>(R.id.scoreTv).apply {
                this.data = data.score.convert().toString()
                this.unitName = "分"
                this.dataTextSize = 25f
            }
            holder.itemView.findViewById<TextLinear>(R.id.rankTv).apply {
                this.data = data.rank.toString()
                this.unitName = "名"
                this.dataTextSize = 25f
            }
        }

    }

    /**
     * One row per ClassTestRecord. The expanded flag lives on the record itself, so it survives
     * rebinding and view recycling.
     */
    inner class ContentAdapter(context: Context) : BaseEmptyAdapter<ClassTestRecord>(context) {
        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            super.onViewHolderCreateComplete(holder, type)

            holder.itemView.findViewById<View>(R.id.seeMoreLL).setOnClickListener {
                // Converts the holder's adapter position into an index into mDataList. A null or
                // empty student list shows a toast and does not toggle. Otherwise the flag flips
                // and only this row is rebound.
                val position = getRelativePosition(holder.adapterPosition)
                if (mDataList[position].studentList == null || mDataList[position].studentList.isEmpty()) {
                    showLongToast("暂无更多数据,无法展开")
                    return@setOnClickListener
                }
                mDataList[position].expanded = !mDataList[position].expanded
                notifyItemChanged(holder.adapterPosition)
            }
        }

        /**
         * Reloads the class currently held by the view model. If there is none, or its id is null,
         * it falls back to the default load with null.
         */
        override fun onReloadData() {
            if (mViewModel.classInfo == null || mViewModel.classInfo!!.id == null) {
                mViewModel.loadData(null)
            } else {
                mViewModel.loadData(mViewModel.classInfo!!.id)
            }
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: ClassTestRecord) {
            holder.setText(R.id.typeNameTv, data.type.projectName)
                .setText(R.id.typeGenderTv, if (data.type.gender == Constant.GENDER_MAN) "男生" else "女生")

            // The arrow points up while the row is expanded, and the divider shows only while it
            // is collapsed.
            holder.setImage(R.id.expandImg, if (data.expanded) R.drawable.ic_up else R.drawable.ic_down)
            holder.setVisibility(R.id.deliver, !data.expanded)
            //人数
            holder.itemView.findViewById<TextLinear>(R.id.peopleTv).apply {
                this.data = "${data.peopleCount}"
                this.unitName = "人"
                this.dataTextSize = 25f
            }
            //优秀
            holder.itemView.findViewById<TextLinear>(R.id.superTv).apply {
                this.data = data.superRatio.convert().toString()
                this.unitName = "%"
                this.dataTextSize = 25f
            }
            //良好
            holder.itemView.findViewById<TextLinear>(R.id.goodTv).apply {
                this.data = data.goodRatio.convert().toString()
                this.unitName = "%"
                this.dataTextSize = 25f
            }
            //及格
            holder.itemView.findViewById<TextLinear>(R.id.passTv).apply {
                this.data = data.passRatio.convert().toString()
                this.unitName = "%"
                this.dataTextSize = 25f
            }
            //不及格
            holder.itemView.findViewById<TextLinear>(R.id.poorTv).apply {
                this.data = data.poorRatio.convert().toString()
                this.unitName = "%"
                this.dataTextSize = 25f
            }
            // On the first expand, the child list gets its layout manager and adapter. Both are
            // reused on later binds of the same view.
            val rv: RecyclerView = holder.itemView.findViewById(R.id.mChildRv)
            if (data.expanded) {
                if (rv.layoutManager == null || rv.layoutManager !is LinearLayoutManager) {
                    rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                }
                if (rv.adapter == null || rv.adapter !is ItemChildAdapter) {
                    rv.adapter = ItemChildAdapter(mContext)
                }
                (rv.adapter as ItemChildAdapter).testType = data.type
                (rv.adapter as ItemChildAdapter).notifyClearAllAndInsertData(data.studentList)
            } else {
                // A child list that never got an adapter has nothing to clear. Otherwise passing
                // null empties it, so a reused view does not show another project's students while
                // collapsed.
                val isNull = (rv.adapter == null) || (rv.adapter !is ItemChildAdapter)
                if (isNull) {
                    return
                }
                (rv.adapter as ItemChildAdapter).notifyClearAllAndInsertData(null)
            }
        }

        /**
         * Every summary row uses the same layout, whatever the viewType.
         */
        override fun onCreateItemView(parent: ViewGroup?, viewType: Int): View {
            return inflateItemView(R.layout.item_query_content, parent)
        }

    }

}
