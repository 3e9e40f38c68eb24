/*
 * Shows one student's profile header, an attendance summary row and test records grouped by test
 * type. The Student comes in as the Parcelable extra "student", and gotoActivity is how that extra
 * gets set. After the views are bound, StudentDetailVM loads the data and reports back through
 * onDataChange, which refills the attendance adapter and the nested content adapters from the view
 * model's lists. Each record row can be edited (dialog, then changeData) or deleted (deleteData
 * with group and record positions). If any edit or delete succeeded, onDestroy broadcasts a
 * test-data-change event for the student's class.
 */
package com.calvatia.physical.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.AttendanceAdapter
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.StudentTestRecord
import com.calvatia.physical.beans.base.OriginalData
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.dialogs.adddialg.AddDialogManager
import com.calvatia.physical.toMonthDay
import com.calvatia.physical.ui.attendance.StudentAttendanceDetailActivity
import com.calvatia.physical.vm.StudentDetailVM
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

import de.hdodenhof.circleimageview.CircleImageView

class StudentDetailActivity  : BaseActivity<Any, StudentDetailVM>() {

    /**
     * Set only when an edit or delete reports success; onDestroy reads it to decide whether to
     * broadcast the change event.
     */
    private var dataHasChange = false

    private lateinit var student: Student

    private lateinit var attendanceAdapter: AttendanceAdapter

    private lateinit var contentAdapter: MyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_detail)

        // The !! throws if the extra is missing, so the screen must be started with an intent
        // carrying a Student under "student", as gotoActivity does.
        student = intent.getParcelableExtra<Student>("student")!!

        // initView creates both adapters that onDataChange later fills, so it must run before
        // loadData.
        initView()

        mViewModel.loadData(student)
    }

    private fun initView() {

        findViewById<ImageView>(R.id.toolbarNav).setOnClickListener { finish() }

        // 头像
        ImageLoader.loadImage(mContext, findViewById<CircleImageView>(R.id.userHeadImage), student.headImage, R.drawable.ic_head)

        findViewById<TextView>(R.id.studentNameTv).text = student.name
        findViewById<TextView>(R.id.studentNumberTv).text = "学号:${student.id}"

        val gender = student.gender
        // Any gender other than GENDER_MAN, including null, gets the woman icon.
        val gendrawable = if (gender != null && gender == Constant.GENDER_MAN) getDrawable2(R.drawable.ic_gender_man) else getDrawable2(R.drawable.ic_gender_woman)
        findViewById<TextView>(R.id.studentNameTv).setCompoundDrawablesWithIntrinsicBounds(null, null, gendrawable, null)


        //点击出勤情况
        findViewById<LinearLayout>(R.id.infoLinear).setOnClickListener { StudentAttendanceDetailActivity.gotoActivity(mContext, student) }

        //attendance item
        attendanceAdapter = AttendanceAdapter(mContext)
        attendanceAdapter.setItemClickListener(object : OnItemClickListener<AttendanceTypeWrapper> {
            override fun onClick(holder: BaseViewHolder?, position: Int, item: AttendanceTypeWrapper?) {
                // A null item only shows a toast; any real item opens the same attendance detail
                // screen as the summary block, whichever type was tapped.
                item ?: let {
                    showLongToast("违法数据")
                    return
                }
                StudentAttendanceDetailActivity.gotoActivity(mContext, student)
            }
        })
        findViewById<RecyclerView>(R.id.mTypeRv).adapter = attendanceAdapter
        findViewById<RecyclerView>(R.id.mTypeRv).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

        // content item
        contentAdapter = MyAdapter(mContext)
        findViewById<RecyclerView>(R.id.mContentRv).adapter = contentAdapter
        findViewById<RecyclerView>(R.id.mContentRv).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
    }

    override fun obtainVM(): StudentDetailVM = StudentDetailVM()

    /**
     * A non-empty message is toasted whatever the code. Delete and edit refresh only the record
     * list and only when result is true; CODE_UPDATE refreshes both lists without checking result.
     */
    override fun onDataChange(data: Any?, operation: Operation) {
        operation.msg?.let { if(it.isNotEmpty()) showLongToast(operation.msg) }
        when(operation.operation) {
            StudentDetailVM.CODE_DELETE, StudentDetailVM.CODE_EDIT -> {
                if(operation.result) {
                    dataHasChange = true
                    contentAdapter.notifyClearAllAndInsertData(mViewModel.dataList)
                }
            }
            Operation.CODE_UPDATE -> {
                attendanceAdapter.notifyClearAllAndInsertData(mViewModel.attendanceData)
                contentAdapter.notifyClearAllAndInsertData(mViewModel.dataList)
            }
        }
    }

    /**
     * One row per test type, each hosting its own nested vertical list of that type's records.
     */
    private inner class MyAdapter(context: Context) : BaseAdapter<StudentDetailVM.ItemData>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_student_detail, parent)
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, item: StudentDetailVM.ItemData) {
            val type = item.testType
            holder.setText(R.id.typeNameTv, type.projectName)

            val recyclerView = holder.getView(R.id.mChildRv) as RecyclerView
            // Recycled holders keep their layout manager and ChildAdapter, so these are created
            // only on first bind and reused afterwards.
            if (recyclerView.layoutManager == null
                    || recyclerView.layoutManager !is LinearLayoutManager) {
                recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            }
            if (recyclerView.adapter == null
                    || recyclerView.adapter !is ChildAdapter) {
                recyclerView.adapter = ChildAdapter(mContext)
            }
            (recyclerView.adapter as ChildAdapter).parentPosition = position
            (recyclerView.adapter as ChildAdapter).notifyClearAllAndInsertData(item.list)
        }
    }

    inner class ChildAdapter(context: Context) : BaseAdapter<StudentTestRecord>(context) {
        var parentPosition = -1
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_student_detail_child, parent)
        }

        /**
         * Listeners are attached once per holder; adapterPosition is read at click time so they
         * act on whatever record the holder shows now.
         */
        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            holder.getView<View>(R.id.mEditTv).setOnClickListener {
                mDataList[holder.adapterPosition].apply {
                    // The final flag is true unless the score standard is SCORE_STANDARD_HEALTH,
                    // and null counts as not health.
                    showDialog(recordId, testType, data, this@StudentDetailActivity.student, testType.scoreStandard != Constant.SCORE_STANDARD_HEALTH)
                }
            }

            // Sends group index and record index, e.g. the third record under the second type is
            // (1, 2).
            holder.getView<View>(R.id.mDeleteTv).setOnClickListener { mViewModel.deleteData(parentPosition, holder.adapterPosition) }
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, item: StudentTestRecord) {
            // The first two entries of buildValue's result are joined with no separator in the
            // data text.
            val value = OriginalData.buildValue(item.data)
            holder.setText(R.id.timeTv, item.time.toMonthDay())
                .setText(R.id.projectNameTv, item.testType.projectName)
                .setText(R.id.dataTv, "${value[0]}${value[1]}")

            // Weight-standard records show "--" for both score and rank; every other standard,
            // including null, shows the converted score and rank.
            if (item.testType.scoreStandard != null
                    && item.testType.scoreStandard == Constant.SCORE_STANDARD_WEIGHT) {
                holder.setText(R.id.scoreTv, "--")
                    .setText(R.id.rankTv, "--")
            } else {
                holder.setText(R.id.scoreTv, item.score.convert())
                    .setText(R.id.rankTv, "${item.rank}")
            }
        }
    }

    override fun onDestroy() {
        // The class id may be null and is passed on as is.
        if(dataHasChange) {
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.obtainTestDataChangeEvent(student.classInfo?.id, null))
        }
        super.onDestroy()
    }

    /**
     * A null dialog result is ignored. Otherwise a new OriginalData keeps the old record's unit
     * type and detail type but takes data from the dialog, and changeData receives the record id,
     * the student id and the dialog's second value.
     */
    fun showDialog(recordId: String, type: TestType, originData: OriginalData, student: Student, showS: Boolean) {
        val dialog = AddDialogManager.obtainDialog(supportFragmentManager, student, type, showS)
        dialog.setCallback { t, s ->
            t ?: return@setCallback
            mViewModel.changeData(recordId, OriginalData().apply {
                unitType = originData.unitType
                unitDetailType = originData.unitDetailType
                data = t.data
            }, student.id, s)
        }
        dialog.show(supportFragmentManager, "attendanceDialog")
    }

    companion object {
        /**
         * Puts the student under the same "student" key that onCreate reads.
         */
        fun gotoActivity(context: Context, student: Student) {
            val intent = Intent(context, StudentDetailActivity::class.java).apply {
                putExtra("student", student)
            }
            context.startActivity(intent)
        }
    }
}
