/*
 * Shows, for one class, a card per test project with tested, untested and total head counts, each
 * card expandable into a list of that project's students and their recorded values. The class id
 * travels through the fragment arguments: getInstance writes it, onCreate and obtainViwModel read
 * it, and changeClassId rewrites it before asking the view model to reload. Loaded results reach
 * the screen through onDataChange, which refills the outer ContentAdapter. Expanding a card makes
 * the outer adapter attach or reuse an ItemChildAdapter inside that row and fill it with the
 * card's student records. A global test-data-change event reloads the current class.
 */
package com.calvatia.physical.ui.query

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.beans.StudentTestRecord
import com.calvatia.physical.beans.base.ClassTestRecord2
import com.calvatia.physical.beans.base.OriginalData
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.ui.user.StudentDetailActivity
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.vm.QueryChildMedicalFragmentVM
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.core.Operation

/**
 * 查询-> 儿童体质健康学生查询
 */
class QueryChildMedicalFragment:BaseFragment<Any, QueryChildMedicalFragmentVM>() {
    companion object {
        fun getInstance(classId: String?): QueryChildMedicalFragment {
            val fragment = QueryChildMedicalFragment()
            val b = Bundle()
            // A null id is stored as an empty string, so the arguments always hold the key and
            // onCreate finds a Bundle.
            b.putString("classId", classId ?: "")
            fragment.arguments = b
            return fragment
        }
    }

    private lateinit var mAdapter:ContentAdapter
    private var classId:String = ""
    /**
     * A null id and an empty id count as the same value, and an unchanged id returns early without
     * reloading. For example, if the current id is "A", passing "A" does nothing, while passing
     * null clears it to "" and reloads.
     */
    fun changeClassId(classId: String?) {
        if(TextUtils.isEmpty(classId)) {
            if(TextUtils.isEmpty(this.classId)) return
            else this.classId = ""
        }else{
            if(classId.equals(this.classId)) return
            else this.classId = classId?:""
        }
        // The new id is written back into the arguments so that obtainViwModel and any re-creation
        // of the fragment read the current class; a page not created yet loads it then.
        var bundle = arguments
        if(bundle == null) bundle = Bundle()
        bundle.putString("classId", this.classId)
        arguments = bundle
        // The safe call skips the reload while mViewModel is still null.
        mViewModel?.loadData(this.classId)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without arguments fails here at once; getInstance always supplies
        // them.
        arguments?.run {
            classId = getString("classId", "")
        }?:run{
            throw NullPointerException("参数不能为空")
        }
        // The adapter must exist before onUserShouldInitViewInHere attaches it, since reading an
        // unset lateinit property throws.
        mAdapter = ContentAdapter(mContext)
    }

    public override fun obtainViwModel(): QueryChildMedicalFragmentVM {
        // Reads the same key that changeClassId rewrites, so a view model created later starts
        // with the latest class.
        val classId = arguments!!.getString("classId", "")
        return QueryChildMedicalFragmentVM(classId)
    }

    override fun obtainContentViewResId():Int{
        return R.layout.fragment_recycler
    }

    override fun onUserShouldInitViewInHere(view: View) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(RvItemDecoration.marginV16NotTop())
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The view model's own classId is used, which is the id it was constructed with.
        mViewModel.loadData(mViewModel.classId)
    }

    override fun onDataChange(data: Any?, operation: Operation?) {
        super.onDataChange(data, operation)
        // The whole list is replaced from mViewModel.data whatever data or operation was passed
        // in.
        mAdapter.notifyClearAllAndInsertData((mViewModel.data))
    }

    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        // Every other event goes straight to the base class, and its result is returned unchanged.
        if(event.eventType() == EventCode.CODE_TEST_DATA_CHANGE){
            mViewModel.loadData(mViewModel.classId)
        }
        return super.onGlobalMessage(event)
    }

    /**
     * 外层适配器
     */
    private class ContentAdapter(context: Context):BaseEmptyAdapter<ClassTestRecord2>(context){
        override fun onCreateItemView(parent: ViewGroup, type: Int): View {
            return inflateItemView(R.layout.item_query_child_medical, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            super.onViewHolderCreateComplete(holder, type)
            holder.getView<View>(R.id.seeMoreLL).setOnClickListener {
                // The adapter position is mapped through getRelativePosition before indexing
                // mDataList, while notifyItemChanged below takes the raw adapter position.
                val position = getRelativePosition(holder.adapterPosition)
                // A card with a null or empty student list stays collapsed and only shows a toast.
                if (mDataList[position].studentList == null || mDataList[position].studentList.isEmpty()) {
                    ToastUtils.showLong("暂无更多数据,无法展开")
                } else {
                    mDataList[position].expanded = !mDataList[position].expanded
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: ClassTestRecord2) {
            holder.setText(R.id.typeNameTv, data.type.projectName)
            // The arrow and the divider both follow the expanded flag, and the divider is hidden
            // while the card is open.
            holder.setImage(R.id.ivDeliver, if (data.expanded) R.drawable.ic_up else R.drawable.ic_down)
            holder.setVisibility(R.id.deliver, !data.expanded)
            holder.getView<TextLinear>(R.id.testedTv).apply {
                setData(data.testedCount.toString())
                setUnitName("人")
                setDataTextSize(25f)
            }
            holder.getView<TextLinear>(R.id.unTestTv).apply {
                setData(data.unTestCount.toString())
                setUnitName("人")
                setDataTextSize(25f)
            }
            holder.getView<TextLinear>(R.id.totalTv).apply {
                setData(data.peopleCount.toString())
                setUnitName("人")
                setDataTextSize(25f)
            }
            holder.getView<RecyclerView>(R.id.mChildRv).also {
                // 未展开
                if (data.expanded.not()) {
                    // Emptying the child list stops a recycled holder from still showing another
                    // card's students. The return leaves onBindViewHolder2 entirely, because also
                    // is inline.
                    if (it.adapter is ItemChildAdapter) {
                        (it.adapter as ItemChildAdapter).notifyClearAllAndInsertData(null)
                    }
                    return  // 未展开不进行任何配置操作
                }
                // The layout manager and child adapter are created only once per holder and reused
                // on later binds.
                if(it.layoutManager == null || (it.layoutManager is LinearLayoutManager).not()) {
                    it.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                }
                if(it.adapter == null || (it.adapter as? ItemChildAdapter) == null){
                    it.adapter = ItemChildAdapter(mContext)
                }
                (it.adapter as ItemChildAdapter).testType = data.type
                (it.adapter as ItemChildAdapter).notifyClearAllAndInsertData(data.studentList)
            }

        }

        override fun onReloadData() {

        }

    }

    /**
     * 内层子列表适配器
     */
    private class ItemChildAdapter(context: Context) : BaseAdapter<StudentTestRecord>(context) {

        internal var testType:TestType? = null

        override fun onCreateItemView(parent: ViewGroup, type: Int): View {
            return inflateItemView(R.layout.item_query_child_medical_child, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            holder.itemView.setOnClickListener {
                // The student is looked up at click time through adapterPosition, so a listener
                // set once at creation follows whatever row the holder is currently bound to.
                StudentDetailActivity.gotoActivity(mContext, mDataList[holder.adapterPosition].student)
            }

        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: StudentTestRecord) {
            holder.setText(R.id.studentNameTv, data.student.name).setText(R.id.studentIdTv, "学号:${data.student.id}")
            // 1 表示男生
            if(data.student.gender == Constant.GENDER_MAN){
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_man)
            }else{
                // Any gender value other than Constant.GENDER_MAN gets the woman icon.
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_woman)
            }
            // 录入数据
            holder.getView<TextLinear>(R.id.originDataTv).run{
                // buildValue has to return at least two parts, the value text first and its unit
                // second, or the indexing below throws.
                val split = OriginalData.buildValue(data.data)
                setData(split[0])
                setUnitName(split[1])
                setDataTextSize(25f)
            }
        }

    }
}
