/*
 * Shows a class's test results as a vertical list of records, each with a project name, a gender
 * label, a head count and four ratio values, and each able to expand into a nested list of student
 * results. A tapped student opens StudentDetailActivity. The class id comes from the arguments and
 * goes to the view model's loadData. onDataChange then replaces the outer adapter's contents with
 * mViewModel.data. changeClassId updates both the field and the arguments, and it reloads only
 * when the id changes. If the view model does not exist yet, it sets shouldLoad so that
 * lazyLoading runs the load later.
 */
package com.calvatia.physical.ui.query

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
import com.calvatia.physical.beans.StudentTestRecord
import com.calvatia.physical.beans.base.ClassTestRecord
import com.calvatia.physical.beans.base.OriginalData
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.ui.user.StudentDetailActivity
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.vm.QueryChildNormalFragmentVM
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.log.LogUtil
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.core.Operation
import kotlinx.android.synthetic.main.fragment_recycler.*
import kotlin.properties.Delegates

class QueryChildNormalFragment : BaseFragment<Any, QueryChildNormalFragmentVM>() {
    /**
     * An empty string means no class is selected. changeClassId keeps this field and the "classId"
     * argument equal.
     */
    private var classId: String = ""
    /**
     * Set only in onCreate, because reading a Delegates.notNull property before it is assigned
     * throws IllegalStateException.
     */
    private var isSkill by Delegates.notNull<Boolean>()
    private lateinit var mAdapter: ContentAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing keys fall back to an empty classId and to skill = true. A fragment with no
        // arguments bundle at all throws here, so getInstance is the way to build one.
        arguments?.apply {
            classId = getString("classId", "")!!
            isSkill = getBoolean("skill", true)
        } ?: throw NullPointerException("参数不能为空")

        // Created in onCreate so it already exists when onUserShouldInitViewInHere attaches it to
        // the RecyclerView.
        mAdapter = ContentAdapter(mContext)
    }

    override fun obtainViwModel(): QueryChildNormalFragmentVM {
        // The view model reads the skill flag straight from the arguments, not from isSkill, so
        // this needs arguments to be set before it is called.
        return QueryChildNormalFragmentVM(arguments!!.getBoolean("skill", true))
    }

    override fun obtainContentViewResId(): Int? {
        return R.layout.fragment_recycler
    }

    override fun onUserShouldInitViewInHere(view: View) {
        mRecyclerView.addItemDecoration(RvItemDecoration.marginV16NotTop())
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        // The first load uses the classId that onCreate took from the arguments.
        mViewModel.loadData(classId)
    }

    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        if (event.eventType() == EventCode.CODE_TEST_DATA_CHANGE) {
            // Reloads with the view model's own classId rather than this fragment's field.
            mViewModel.loadData(mViewModel.classId)
        }
        return super.onGlobalMessage(event)
    }

    /**
     * Any non-empty operation message is shown as a toast. The whole outer list is then replaced,
     * so each row's expanded state comes from the newly supplied records.
     */
    override fun onDataChange(data: Any?, operation: Operation?) {
        cancelLoadingDialog()
        operation?.apply {
            if (!TextUtils.isEmpty(msg)) {
                showLongToast(msg)
            }
        }
        mAdapter.notifyClearAllAndInsertData(mViewModel.data)
    }


    override fun lazyLoading(dataIsFirstLoad: Boolean) {
        super.lazyLoading(dataIsFirstLoad)
        // shouldLoad is set only by changeClassId when no view model existed yet. Clearing it
        // first makes the deferred load run a single time.
        if (shouldLoad && mViewModel != null) {
            shouldLoad = false
            mViewModel.loadData(classId)
        }
    }

    fun changeClassId(classId: String?) {
        LogUtil.w(TAG, "classId :$classId")
        // Example: field "A" and argument null gives field "" and a reload. Field "" and argument
        // null gives no reload. Field "A" and argument "B" gives field "B" and a reload. Field "A"
        // and argument "A" gives no reload.
        val trigger =
            if (TextUtils.isEmpty(classId)) {
                if (!TextUtils.isEmpty(this.classId)) {
                    this.classId = ""
                    true
                } else false
            } else if (classId != this.classId) {
                this.classId = classId!!
                true
            } else false

        // The argument is rewritten even when nothing changed, so a recreated fragment reads the
        // latest classId in onCreate.
        val bundle = (arguments ?: Bundle()).apply {
            putString("classId", this@QueryChildNormalFragment.classId)
        }

        arguments = bundle

        if (trigger) {
            if (mViewModel == null)
                shouldLoad = true
            else mViewModel.loadData(this.classId)
        }
    }

    private var shouldLoad = false

    /**
     * Outer list adapter. Each row's expanded flag lives on its ClassTestRecord, so the expanded
     * state survives rebinding and view recycling.
     */
    inner class ContentAdapter(context: Context) : BaseEmptyAdapter<ClassTestRecord>(context) {
        override fun onReloadData() {

        }

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_query_content, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            super.onViewHolderCreateComplete(holder, type)

            // The listener is attached once per holder. The position is read when the click
            // happens, so it follows any shifts in the list.
            holder.getView<View>(R.id.seeMoreLL).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val position = holder.adapterPosition
                    // The adapter position is mapped through getRelativePosition before indexing
                    // mDataList, while notifyItemChanged still gets the raw adapter position.
                    val pos = getRelativePosition(position)
                    if (mDataList[pos].studentList == null || mDataList[pos].studentList.isEmpty()) {
                        showLongToast("暂无更多数据,无法展开")
                    } else {
                        // Only records that have students can flip state. A null or empty
                        // studentList shows a toast and stays collapsed.
                        mDataList[pos].expanded = !mDataList[pos].expanded
                        notifyItemChanged(position)
                    }
                }
            })
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: ClassTestRecord) {
            val type = data.type
            holder.setText(R.id.typeNameTv, type.projectName)
                .setText(R.id.genderTv, if (1 == type.gender) "男生" else "女生")
            // The arrow icon and the divider both follow the expanded flag, and the divider is
            // hidden while the row is open.
            holder.setImage(R.id.icon, if (data.expanded) R.drawable.ic_up else R.drawable.ic_down)
            holder.setVisibility(R.id.deliver, !data.expanded)

            holder.getView<TextLinear>(R.id.peopleCountTv).apply {
                setData(data.peopleCount.toString())
                setUnitName("人")
                setDataTextSize(25f)
            }

            holder.getView<TextLinear>(R.id.superTv).apply {
                // Each ratio is formatted through convert and shown with a "%" unit. The other
                // three ratio views below use the same pattern.
                setData(data.superRatio.convert())
                setUnitName("%")
                setDataTextSize(25f)
            }

            holder.getView<TextLinear>(R.id.goodTv).apply {
                setData(data.goodRatio.convert())
                setUnitName("%")
                setDataTextSize(25f)
            }

            holder.getView<TextLinear>(R.id.passTv).apply {
                setData(data.passRatio.convert())
                setUnitName("%")
                setDataTextSize(25f)
            }

            holder.getView<TextLinear>(R.id.poorTv).apply {
                setData(data.poorRatio.convert())
                setUnitName("%")
                setDataTextSize(25f)
            }

            val recyclerView = holder.getView<RecyclerView>(R.id.mChildRv)
            // A collapsed row empties any nested adapter it already has and returns early, so a
            // recycled view never shows another record's students.
            if (!data.expanded) {
                (recyclerView.adapter as? ItemChildAdapter)?.notifyClearAllAndInsertData(null)
                return
            }

            // Recycled item views keep their nested layout manager and adapter. Each is created
            // only when it is missing or of another type.
            if (recyclerView.layoutManager == null || recyclerView.layoutManager !is LinearLayoutManager)
                recyclerView.layoutManager =
                    LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

            // testType is assigned before the data is inserted, so the nested rows bind with the
            // current record's unit type.
            if (recyclerView.adapter == null || recyclerView.adapter !is ItemChildAdapter)
                recyclerView.adapter = ItemChildAdapter(mContext)

            (recyclerView.adapter as ItemChildAdapter).testType = data.type
            (recyclerView.adapter as ItemChildAdapter).notifyClearAllAndInsertData(data.studentList)
        }
    }

    /**
     * Nested adapter for the students of one expanded record. A null testType is treated as a type
     * that has a score.
     */
    inner class ItemChildAdapter(context: Context) : BaseAdapter<StudentTestRecord>(context) {
        var testType: TestType? = null
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_query_child, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is read when the click happens and used directly as the index
                    // into mDataList.
                    StudentDetailActivity.gotoActivity(mContext, mDataList[holder.adapterPosition].student)
                }
            })
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: StudentTestRecord) {
            val student = data.student
            holder.setText(R.id.nameTv, student.name).setText(R.id.nameSereTv, "学号:${student.id}")
                .setText(R.id.levelTv, "等级:${Constant.levelToString(data.level)}")
            if (1 == student.gender) {
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_man)
            } else {
                holder.setImage(R.id.genderImage, R.drawable.ic_gender_woman)
            }

            holder.getView<TextLinear>(R.id.originDataTv).apply {
                // buildValue returns the value at index 0 and its unit at index 1.
                val values = OriginalData.buildValue(data.data)
                setData(values[0])
                setUnitName(values[1])
                setDataTextSize(25f)
            }

            // Unit type 6 has no score, so the score row is hidden
            testType?.apply {
                // Any unit type other than Constant.UNIT_TYPE_PERCENT shows the score row again.
                // Because views are recycled, the show branch is needed as well as the hide
                // branch.
                if (unitType == Constant.UNIT_TYPE_PERCENT)
                    holder.setVisibility(R.id.scoreLinear, false)
                else holder.setVisibility(R.id.scoreLinear, true)
            } ?: holder.setVisibility(R.id.scoreLinear, true)

            holder.getView<TextLinear>(R.id.scoreTv).apply {
                setData(data.score.convert())
                setUnitName("分")
                setDataTextSize(25f)
            }


            holder.getView<TextLinear>(R.id.rankTv).apply {
                setData(data.rank.toString())
                setUnitName("名")
                setDataTextSize(25f)
            }
        }
    }

    companion object {

        /**
         * A null classId is stored as "", which matches the fragment's meaning of no class
         * selected.
         */
        fun getInstance(classId: String?, skill: Boolean): QueryChildNormalFragment {
            val fragment = QueryChildNormalFragment()
            val bundle = Bundle()

            bundle.putString("classId", classId ?: "")
            bundle.putBoolean("skill", skill)
            fragment.arguments = bundle
            return fragment
        }
    }
}
