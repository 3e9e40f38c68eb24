/*
 * Shows one course's test projects in two groups, tested and untested, where each group is a row
 * holding a nested list of projects with tested and untested head counts. getInstance packs the
 * course, class, school-year, grade and semester codes and a skill flag into arguments, and
 * obtainViwModel reads them back to build the view model. View setup attaches the outer adapter
 * before requesting the first load, and each data change replaces the outer list with
 * pageData.testRecord. A test-data-change message triggers a content reload, and tapping a nested
 * project opens its detail screen with the view model's course and class info.
 */
package com.calvatia.physical.ui.course

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.ui.core.BaseFragmentWrapper
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.vm.CourseDetailNormalVM
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.bean.GlobalMessage
import com.lorvelia.libbase.log.LogUtil
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.core.Operation

// 课程所有已测，未测，都是普通的
class CourseDetailNormalFragment :
    BaseFragmentWrapper<Any, CourseDetailNormalVM>() {
    /**
     * courseId, classId, schoolYearCode and gradeCode must be in the arguments or the !! throws; a
     * missing semesterCode becomes an empty string, and a missing skill flag reads as true.
     */
    override fun obtainViwModel(): CourseDetailNormalVM {
        val bundle = arguments!!
        val vm = CourseDetailNormalVM(
            courseId = bundle.getString("courseId")!!,
            classId = bundle.getString("classId")!!,
            schoolYearCode = bundle.getString("schoolYearCode")!!,
            gradeCode = bundle.getString("gradeCode")!!,
            semesterCode = bundle.getString("semesterCode") ?: "",
            isSkill = bundle.getBoolean("skill", true)
        )
        LogUtil.w(TAG, "创建VM ${vm.isSkill}")
        return vm
    }

    companion object {
        /**
         * A null semesterCode is stored as an empty string, so the view model never receives null
         * for it from this path.
         */
        fun getInstance(
            courseId: String,
            classId: String,
            schoolYearCode: String,
            gradeCode: String,
            semesterCode: String?,
            skill: Boolean
        ):
                CourseDetailNormalFragment {
            val f = CourseDetailNormalFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            bundle.putString("classId", classId)
            bundle.putBoolean("skill", skill)
            bundle.putString("schoolYearCode", schoolYearCode)
            bundle.putString("gradeCode", gradeCode)
            bundle.putString("semesterCode", semesterCode ?: "")
            f.arguments = bundle
            return f
        }
    }

    override fun obtainContentViewResId(): Int? {
        return R.layout.fragment_course_detail_normal
    }

    private lateinit var mAdapter: ContentAdapter

    /**
     * onDataChange writes into the lateinit mAdapter, so the adapter is created and attached
     * before loadDataForFirst is called.
     */
    override fun onUserShouldInitViewInHere(view: View) {
        mAdapter = ContentAdapter(mContext)
        this.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            this.adapter = mAdapter
        }
        this.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            this.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        }
        mViewModel.loadDataForFirst()
    }

    /**
     * data and operation are ignored; every change rebuilds the whole list from the view model's
     * page data.
     */
    override fun onDataChange(data: Any?, operation: Operation?) {
        // 内容列表
        mAdapter.notifyClearAllAndInsertData(mViewModel.pageData.testRecord)
    }

    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        when (event.eventType()) {
            EventCode.CODE_TEST_DATA_CHANGE -> {
                val w = EventCode.parseTestDataChangeEvent(event as GlobalMessage)
                // An unparsable event, or one missing classId or courseId, reloads
                // unconditionally; otherwise only a matching courseId reloads, so an event for
                // course "A" while showing course "B" is skipped, and classId is not compared.
                if (w == null || TextUtils.isEmpty(w.classId) || TextUtils.isEmpty(w.courseId)) {
                    mViewModel.loadContentData()
                } else if (mViewModel.courseId == w.courseId) {
                    mViewModel.loadContentData()
                }
            }
            else -> {

            }
        }
        // The event is passed on to the base class whether or not it was handled here.
        return super.onGlobalMessage(event)
    }

    private class ContentChildAdapter(context: Context) :
        BaseAdapter<CourseDetailNormalVM.TestWrapper>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_detail_child, parent)
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int,
            data: CourseDetailNormalVM.TestWrapper
        ) {
            // A null gender is replaced by 3 before matching, and any value other than GENDER_MAN
            // or GENDER_WOMAN shows both sexes.
            val sex =
                when (data.testType!!.gender ?: 3) {
                    Constant.GENDER_MAN -> "男"
                    Constant.GENDER_WOMAN -> "女"
                    else -> "男女"
                }
            // testType is asserted non-null, and a missing projectName shows "--".
            holder.setText(R.id.projectNameTv, data.testType!!.projectName ?: "--")
                .setText(R.id.testGenderTv, sex)

            val testedCountTv = holder.getView<TextLinear>(R.id.testedCountTv)
            testedCountTv.setUnitName("人")
            testedCountTv.setData(data.testedCount.toString())

            val unTestCountTv = holder.getView<TextLinear>(R.id.unTestCountTv)
            unTestCountTv.setUnitName("人")
            unTestCountTv.setData(data.unTestCount.toString())
        }
    }

    private inner class ContentAdapter(context: Context) :
        BaseEmptyAdapter<CourseDetailNormalVM.TestTypeWrapper>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_detail, parent)
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int,
            data: CourseDetailNormalVM.TestTypeWrapper
        ) {
            // A null isTested is treated as untested.
            if (data.isTested ?: false) {
                holder.setText(
                    R.id.testedTypeTv,
                    "已测项目"
                ).setTextColorRes(R.id.testedTypeTv, R.color.subColor)
            } else {
                holder.setText(R.id.testedTypeTv, "未测项目")
                    .setTextColorRes(R.id.testedTypeTv, R.color.mainColor)
            }
            // Nested lists are reused when outer rows are recycled, so the layout manager and
            // adapter are replaced only when absent or of another type, and the click listener is
            // attached once per nested RecyclerView.
            val childRV = holder.getView(R.id.mChildRv) as RecyclerView
            if (childRV.layoutManager == null) {
                childRV.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            } else if (childRV.layoutManager !is LinearLayoutManager) {
                childRV.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            }
            if (childRV.adapter == null || childRV.adapter !is ContentChildAdapter) {
                val adapter = ContentChildAdapter(mContext)
                adapter.setItemClickListener(object :
                    OnItemClickListener<CourseDetailNormalVM.TestWrapper> {
                    override fun onClick(
                        itemHolder: BaseViewHolder,
                        uniquelyIdInList: Int,
                        listItemData: CourseDetailNormalVM.TestWrapper
                    ) {
                        // The tapped item is looked up from the nested adapter's list by the
                        // holder's current position, not taken from listItemData.
                        val items = adapter.dataList
                        val realItem = items[itemHolder.adapterPosition]
                        val _data = realItem.testType!!

                        // courseInfo and classInfo are asserted non-null, so the page data must
                        // already be loaded when a project is tapped.
                        CourseTestProjectDetailActivity.gotoActivity(
                            mContext,
                            mViewModel.pageData.courseInfo!!,
                            mViewModel.pageData.classInfo!!,
                            _data
                        )
                    }
                })
                childRV.adapter = adapter
            }
            (childRV.adapter as ContentChildAdapter).run {
                this.clearData()
                this.addDataForList(data.record)
                this.notifyDataSetChanged()
            }
        }

        /**
         * Only shows a "no more data" toast and does not request another load.
         */
        override fun onReloadData() {
            showLongToast("暂无更多数据")
        }
    }

}
