/*
 * Shows a course's test projects, grouped by tested or untested status, as a list of groups with a
 * nested list in each. The fragment builds its view model from the courseId and classId arguments
 * and starts the first load once the view is set up. Each data change refills the outer list from
 * pageData.testRecord. Each outer row binds its group's records into a child RecyclerView whose
 * adapter is created once and refilled on every bind. A test-data-change global message triggers a
 * reload of the content.
 */
package com.calvatia.physical.ui.course

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.ui.core.BaseFragmentWrapper
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.vm.CourseDetailMedicalVM
import com.calvatia.physical.vm.CourseDetailMedicalVM.TestTypeWrapper
import com.calvatia.physical.vm.CourseDetailMedicalVM.TestWrapper
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.core.Operation

/**
 * 课程详情 - 项目列表
 */
class CourseDetailMedicalFragment : BaseFragmentWrapper<Any, CourseDetailMedicalVM>() {

    /**
     * Assigned in onUserShouldInitViewInHere, so onDataChange must not run before the view is
     * initialised, or reading it throws.
     */
    private lateinit var mAdapter: ContentAdapter

    companion object {
        /**
         * The two keys must match the ones read back in obtainViwModel.
         */
        fun getInstance(courseId: String, classId: String): CourseDetailMedicalFragment {
            val fragment = CourseDetailMedicalFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            bundle.putString("classId", classId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Needs arguments holding both keys: missing arguments throw IllegalStateException, and a
     * missing key throws NullPointerException from the !! check.
     */
    override fun obtainViwModel(): CourseDetailMedicalVM {
        val model = CourseDetailMedicalVM()
        model.courseId =
            checkNotNull(arguments).getString("courseId")!!
        model.classId = checkNotNull(arguments).getString("classId")!!
        return model
    }

    override fun obtainContentViewResId(): Int? = R.layout.fragment_course_detail_medical

    override fun onUserShouldInitViewInHere(view: View) {
        // The adapter is set before loadDataForFirst, so it already exists when loaded data
        // reaches onDataChange.
        mAdapter = ContentAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mViewModel.loadDataForFirst()
    }

    /**
     * 数据变化
     */
    override fun onDataChange(data: Any?, operation: Operation?) {
        super.onDataChange(data, operation)
        // The whole list is replaced whatever the operation, so the outer list always mirrors
        // pageData.testRecord.
        mAdapter.notifyClearAllAndInsertData(mViewModel.pageData.testRecord)
    }

    /**
     * 数据更新
     */
    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        when (event.eventType()) {
            EventCode.CODE_TEST_DATA_CHANGE -> {
                // Only the content is reloaded here, not the first-load path. The event still goes
                // on to super, and super's result is returned.
                mViewModel.loadContentData()
            }
        }
        return super.onGlobalMessage(event)
    }

    // 数据列表
    inner class ContentAdapter(context: Context) :
        BaseEmptyAdapter<TestTypeWrapper>(context) {

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_detail, parent)
        }

        override fun onReloadData() {
            // Shows a "no more data" toast rather than loading again.
            showLongToast("暂无更多数据")
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int,
            data: TestTypeWrapper
        ) {
            // A null isTested counts as untested, so the group gets the untested label and main
            // colour.
            if (data.isTested ?: false) {
                holder.setText(R.id.testedTypeTv, "已测项目")
                    .setTextColorRes(R.id.testedTypeTv, R.color.subColor)
            } else {
                holder.setText(R.id.testedTypeTv, "未测项目")
                    .setTextColorRes(R.id.testedTypeTv, R.color.mainColor)
            }
            val childRv = holder.getView<RecyclerView>(R.id.mChildRv)
            // The layout manager is replaced only when it is missing or not linear, so a recycled
            // row keeps its existing one.
            if (childRv.layoutManager == null) {
                childRv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            } else if (childRv.layoutManager !is LinearLayoutManager) {
                childRv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            }
            // The child adapter and its click listener are built once per child RecyclerView;
            // later binds of a recycled row reuse them.
            if (childRv.adapter == null || childRv.adapter !is ContentChildAdapter) {
                val adapter = ContentChildAdapter(mContext)
                adapter.setItemClickListener(object : OnItemClickListener<TestWrapper> {
                    override fun onClick(holder: BaseViewHolder, position: Int, item: TestWrapper) {
                        // The item is read from the adapter's current list at
                        // holder.adapterPosition, because the reused adapter may hold another
                        // group's records. courseInfo, classInfo and testType must all be non-null
                        // here, or the !! checks throw.
                        CourseTestProjectDetailActivity.gotoActivity(
                            mContext,
                            mViewModel.pageData.courseInfo!!,
                            mViewModel.pageData.classInfo!!,
                            adapter.getDataList()[holder.adapterPosition].testType!!
                        )
                    }
                })
                childRv.adapter = adapter
            }
            val adapter = childRv.adapter as ContentChildAdapter
            // Clearing before adding keeps a recycled row from mixing the previous group's records
            // with this group's.
            adapter.clearData()
            adapter.addDataForList(data.record)
            adapter.notifyDataSetChanged()
        }

    }

    // 子数据列表
    class ContentChildAdapter(context: Context) :
        BaseAdapter<TestWrapper>(context) {

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_detail_child, parent)
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int,
            data: TestWrapper
        ) {
            // 项目名称
            holder.setText(R.id.projectNameTv, data.testType!!.projectName ?: "--")
                .setText(R.id.classesTv, "")
            // 已测人数
            holder.getView<TextLinear>(R.id.testedCountTv).apply {
                // Both count views get the same unit and show the count as its string form.
                setUnitName("人")
                setData(data.testedCount.toString())
            }
            // 未测人数
            holder.getView<TextLinear>(R.id.unTestCountTv).apply {
                setUnitName("人")
                setData(data.unTestCount.toString())
            }
        }

    }

}
