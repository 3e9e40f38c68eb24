/*
 * Lists the attendance records of one course filtered by a single attendance type. The course id
 * and type come from the launching Intent, and the toolbar is titled with the type's name. The
 * view model then loads the records. Each onDataChange replaces the adapter's whole contents, and
 * the Operation is ignored. The adapter's reload hook only shows a "no more data" toast.
 */
package com.calvatia.physical.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.toYMDHms
import com.calvatia.physical.vm.CourseAttendanceListVM
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

class CourseAttendanceListActivity : BaseActivity<List<AttendanceRecord>, CourseAttendanceListVM>() {

    companion object {
        fun gotoActivity(context: Context, courseId: String, type: AttendanceType?) {
            val intent = Intent(context, CourseAttendanceListActivity::class.java)
            intent.putExtra("courseId", courseId)
            // A null type becomes AttendanceType.obtainAll(), so the "type" extra is always
            // present for onCreate.
            intent.putExtra("type", type ?: AttendanceType.obtainAll())
            context.startActivity(intent)
        }
    }

    private lateinit var courseId: String
    private lateinit var type: AttendanceType

    private lateinit var mAdapter: MyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_attendance_list)
        // Both extras are force-unwrapped, so starting the screen other than through gotoActivity
        // crashes if either is missing.
        courseId = intent.getStringExtra("courseId")!!
        type = intent.getParcelableExtra<AttendanceType>("type")!!
        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).apply {
            // For the obtainAll() type the title shows whatever typeName that object carries.
            text = "考勤${type.typeName}名单"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
        }
        initView()
    }

    override fun obtainVM(): CourseAttendanceListVM {
        return CourseAttendanceListVM()
    }

    private fun initView() {
        mAdapter = MyAdapter(mContext)
        findViewById<RecyclerView>(R.id.mContentRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mContentRv).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // Results arrive asynchronously through onDataChange. Unlike the per-class attendance
        // screen, no message from the view model is shown.
        mViewModel.loadData(courseId, type)
    }

    override fun onDataChange(data: List<AttendanceRecord>?, operation: Operation?) {
        // A null list is passed straight to the adapter, which decides what an empty result looks
        // like.
        mAdapter.notifyClearAllAndInsertData(data)
    }

    private class MyAdapter(context: Context) : BaseEmptyAdapter<AttendanceRecord>(context) {

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_course_attendance_list, parent)
        }

        /**
         * remarkTv is written twice. The chained call only replaces null with "暂无". The check
         * below also treats an empty remark as missing, so a remark of "" ends as "备注:暂无" instead
         * of "备注:".
         */
        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: AttendanceRecord) {
            holder.setText(R.id.nameTv, data.student.name)
                    .setText(R.id.timeTv, "日期:${data.time.toYMDHms()}")
                    .setText(R.id.remarkTv, "备注:${data.remark ?: "暂无"}")
                    .setText(R.id.typeNameTv, data.type.typeName)

            if (TextUtils.isEmpty(data.remark)) {
                holder.setText(R.id.remarkTv, "备注:暂无")
            } else {
                holder.setText(R.id.remarkTv, "备注:${data.remark}")
            }
            ImageLoader.loadImage(mContext, data.student.headImage, holder.getView(R.id.headImageRiv) as ImageView, R.drawable.ic_head)
        }

        /**
         * This hook shows a toast and nothing more; no new request reaches the view model.
         */
        override fun onReloadData() {
            ToastUtils.showLong("暂无更多数据")
        }
    }
}
