/*
 * Shows, for one class and attendance type, every student who has attendance records in the range
 * from time.first() to time.end(). Each student is one row that can expand into a nested list of
 * type groups and their records. Class id, type and time come from the arguments or the saved
 * state, and onUserShouldInitViewInHere attaches the adapter and starts the first load. loadData
 * calls loadData2 on an IO thread. loadData2 groups cursor rows by student, and convertData then
 * groups each student's records by type. When refreshUI changes the time while the fragment is
 * hidden, the timeChange flag defers the reload to onResume.
 */
package com.calvatia.physical.ui.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.R
import com.calvatia.physical.adapters.BaseEmptyAdapter
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.calvatia.physical.room.entiy.DbStudent
import com.calvatia.physical.convert
import com.calvatia.physical.dbFormat
import com.calvatia.physical.end
import com.calvatia.physical.first
import com.calvatia.physical.isDayEquals
import com.calvatia.physical.toYMDHm
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.expand.BaseExpandableAdapter
import com.lorvelia.libbase.adapter.expand.Group
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.DateTime

class ClassAttendanceListFragment : BaseFragment<Any, BaseViewModel<Any>>() {
    private lateinit var mAdapter: MyAdapter
    /**
     * The reference time that sets the query range; onCreate, onUserShouldInitViewInHere and
     * refreshUI replace it.
     */
    private var time: DateTime = DateTime.now()
    /**
     * Set when refreshUI gets a new time while the fragment is not visible; onResume clears it and
     * reloads once.
     */
    private var timeChange: Boolean = false

    private lateinit var classId: String
    private lateinit var attendanceType: String

    companion object {
        /**
         * Writes its arguments under the same keys that onCreate and onUserShouldInitViewInHere
         * read back; time is in epoch milliseconds.
         */
        fun getInstance(classId: String, attendanceType: String, time: Long): ClassAttendanceListFragment {
            val bundle = Bundle()
            bundle.putString("classId", classId)
            bundle.putString("attendanceType", attendanceType)
            bundle.putLong("time", time)
            val fragment = ClassAttendanceListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, and its keys match onSaveInstanceState; an
        // exception here is swallowed and can leave the lateinit fields unset.
        if (savedInstanceState != null) {
            try {
                // A restored time is loaded during the first view setup, so a pending deferred
                // reload is dropped.
                timeChange = false
                time = DateTime(savedInstanceState.getLong("time", System.currentTimeMillis()))
                classId = savedInstanceState.getString("classId")!!
                attendanceType = savedInstanceState.getString("attendanceType", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            classId = arguments!!.getString("classId")!!
            attendanceType = arguments!!.getString("attendanceType", "")
            time = DateTime(arguments!!.getLong("time", System.currentTimeMillis()))
        }
        // The adapter is created before the view exists so onUserShouldInitViewInHere can attach
        // it straight away.
        mAdapter = MyAdapter(mContext)
    }

    override fun obtainContentViewResId(): Int? {
        return R.layout.fragment_class_attendance_list
    }

    override fun onUserShouldInitViewInHere(view: View) {
        // Refills the fields from the arguments when they are unset, for example after the restore
        // in onCreate threw before assigning them.
        if (!::classId.isInitialized || !::attendanceType.isInitialized) {
            classId = arguments!!.getString("classId")!!
            attendanceType = arguments!!.getString("attendanceType", "")
            time = DateTime(arguments!!.getLong("time", System.currentTimeMillis()))
        }
        if (requireView().findViewById<SmartRefreshLayout?>(R.id.mRefreshView) != null) {
            requireView().findViewById<SmartRefreshLayout?>(R.id.mRefreshView)?.let {
                it.setEnableAutoLoadMore(false)
                it.setEnableLoadMore(false)
                it.setEnableRefresh(true)
                // Pull-to-refresh reloads with the current fields, and the loadData subscriber
                // calls finishRefresh when the data arrives.
                it.setOnRefreshListener {
                    loadData(classId, attendanceType, time)
                }
            }
        }

        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.let {
            it.adapter = mAdapter
            it.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            // The first load runs only when the recycler view is found.
            loadData(classId, attendanceType, time)
        }
    }

    /**
     * One row per student; the wrapper's expand flag decides whether the nested type list is bound
     * and shown.
     */
    private class MyAdapter(context: Context) : BaseEmptyAdapter<StudentAttendanceWrapper>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_class_attendance_list, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            super.onViewHolderCreateComplete(holder, type)
            holder.getView<View>(R.id.expandLL).setOnClickListener {
                // The position is read when the click happens, so it matches the row's current
                // index rather than the index at creation.
                val adapterPosition = holder.adapterPosition
                //展开与关闭逻辑
                mDataList[adapterPosition].expand = !mDataList[adapterPosition].expand
                // Rebinding the single row lets onBindViewHolder2 swap the label, the arrow and
                // the child list visibility.
                notifyItemChanged(adapterPosition)
            }
            holder.getView<View>(R.id.infoLL).setOnClickListener {
                val adapterPosition = holder.adapterPosition
                val data = mDataList[adapterPosition]
                // A row without a student shows a toast and does not open the detail screen.
                if (data.student == null) {
                    ToastUtils.showLong("数据异常")
                    return@setOnClickListener
                }
                StudentAttendanceDetailActivity.gotoActivity(mContext, data.student!!)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: StudentAttendanceWrapper) {
            holder.setText(R.id.mNameTv, data.student?.name ?: "--")
                    .setText(R.id.mCodeTv, "学号:${data.student?.id ?: "--"}")
            ImageLoader.loadImage(mContext, data.student?.headImage, holder.getView<View>(R.id.mImage) as ImageView?, R.drawable.ic_head)

            // Collapsed rows hide the child list and skip binding it.
            if (!data.expand) {
                holder.setText(R.id.expandTv, "展开")
                        .setImage(R.id.expandImage, R.drawable.ic_down)
                holder.setVisibility(R.id.mChildRv, false)
            } else {
                holder.setText(R.id.expandTv, "收起")
                        .setImage(R.id.expandImage, R.drawable.ic_up)
                holder.setVisibility(R.id.mChildRv, true)
                val rv = holder.getView<View>(R.id.mChildRv) as RecyclerView
                // The nested layout manager and adapter are created once per recycled view and
                // then reused; each bind replaces the adapter data with this student's groups.
                if (rv.layoutManager == null || rv.layoutManager !is LinearLayoutManager) {
                    rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                }
                if (rv.adapter == null || rv.adapter !is ChildAdapter) {
                    rv.adapter = ChildAdapter(mContext)
                }
                (rv.adapter as ChildAdapter).notifyClearAllAndInsertData(data.dataList)
            }
        }
    }

    /**
     * Row model for one student; loadData2 builds fresh wrappers with expand false, so every
     * reload collapses all rows.
     */
    class StudentAttendanceWrapper {
        var expand: Boolean = false
        var student: Student? = null
        var dataList: List<GroupData> = ArrayList()
    }


    /**
     * Nested list for one student: group headers are attendance types with a record count, and
     * children are the individual records.
     */
    private class ChildAdapter(context: Context) : BaseExpandableAdapter<AttendanceTypeWrapper, AttendanceRecord>(context) {
        override fun onCreateGroupView(parent: ViewGroup): View {
            return inflateItemView(R.layout.item_class_attendance_list_group, parent)
        }

        override fun onCreateChildView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_class_attendance_list_child_2, parent)
        }

        override fun onViewHolderCreateComplete(holder: BaseViewHolder, type: Int) {
            if (type == ITEM_TYPE_GROUP) {
                holder.itemView.setOnClickListener {
                    // Ignores clicks on a holder that is no longer bound to a position.
                    if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    //1是点击二级，-1是点击一级
                    val positions = getPosition2(holder.adapterPosition)
                    // The second index is negative only for a header, so only headers toggle.
                    // setExpand stores the state on the AttendanceTypeWrapper, and a full refresh
                    // is used because the number of visible child rows changes.
                    if (positions[1] < 0) {
                        mDataList[positions[0]].setExpand(!mDataList[positions[0]].expand())
                        notifyDataSetChanged()
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onGroupBindViewHolder(holder: BaseViewHolder?, groupIndex: Int, groupData: AttendanceTypeWrapper?) {
            if (groupData == null || holder == null) {
                return
            }
            // Falls back to the main text color when the type has no color; count is the size of
            // the group's record list set in convertData.
            holder.setText(R.id.mTypeTv, groupData.attendanceType?.typeName ?: "--")
                    .setTextColor(R.id.mTypeTv, groupData.attendanceType?.color
                            ?: ContextCompat.getColor(mContext, R.color.mainTextColor))
                    .setText(R.id.countTv, "${groupData.count}天")
            if (groupData.expanded) {
                holder.setImage(R.id.expandImage, R.drawable.ic_up)
            } else {
                holder.setImage(R.id.expandImage, R.drawable.ic_down)
            }
        }

        override fun onChildBindViewHolder(holder: BaseViewHolder?, groupIndex: Int, childIndex: Int, data: AttendanceRecord?) {
            if (data == null || holder == null) {
                return
            }
            // Each child row shows the record time formatted by toYMDHm and its type name.
            holder.setText(R.id.timeTv, data.time.toYMDHm())
                    .setText(R.id.typeNameTv, data.type.typeName)
        }
    }

    /**
     * Writes the three keys that onCreate restores; time is stored as epoch milliseconds.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("classId", classId)
        outState.putString("attendanceType", attendanceType)
        outState.putLong("time", time.millis)
    }

    /**
     * Applies a time change that refreshUI deferred while the fragment was hidden.
     */
    override fun onResume() {
        super.onResume()
        if (timeChange) {
            timeChange = false
            loadData(classId, attendanceType, time)
        }
    }

    /**
     * Does nothing when isDayEquals reports the new time matches the current one. Otherwise it
     * stores the time, then reloads at once if the fragment is visible or flags the reload for
     * onResume.
     */
    fun refreshUI(time: DateTime) {
        if (time.isDayEquals(this.time)) {
            return
        }
        this.time = time
        if (isVisible) {
            loadData(classId, attendanceType, time)
        } else {
            timeChange = true
        }
    }

    /**
     * The query runs on the IO scheduler. onErrorReturn turns any exception, including a missing
     * type lookup in loadData2, into an empty list. The subscriber runs on the main thread, stops
     * the refresh animation and replaces all rows.
     */
    private fun loadData(classId: String, attendanceType: String, time: DateTime) {
        Observable.create<List<StudentAttendanceWrapper>> {
            val list = loadData2(classId, attendanceType, time)
            it.onNext(list)
        }.onErrorReturn {
            it.printStackTrace()
            ArrayList()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (view?.findViewById<SmartRefreshLayout?>(R.id.mRefreshView) != null) {
                view?.findViewById<SmartRefreshLayout?>(R.id.mRefreshView)?.finishRefresh()
            }
            mAdapter.notifyClearAllAndInsertData(it)
        }
    }

    /**
     * The range bounds come from first() and end() and are formatted with dbFormat. Each cursor
     * row is read both as an attendance record and as a student.
     */
    private fun loadData2(classId: String, attendanceType: String, time: DateTime): List<StudentAttendanceWrapper> {
        val startTime: DateTime = time.first()
        val endTime: DateTime = time.end()
        val cursor = AppDataBase.instance().queryDao().queryAttendanceRecord(classId, attendanceType, startTime.dbFormat(), endTime.dbFormat())
        try {
        // A null cursor or a cursor with no rows gives an empty list.
        if (cursor != null && cursor.count > 0) {
            val attendanceMap = DbUtil.getAttendanceTypeForMap()
            // LinkedHashMap keeps students in cursor order, and rows merge under one student only
            // when the converted Student objects are equal as map keys.
            val studentAttendanceMap: MutableMap<Student, MutableList<AttendanceRecord>> = LinkedHashMap()
            while (cursor.moveToNext()) {
                val dbRecord = DbAttendanceRecord.wrapper(cursor)
                val student: Student = DbStudent.wrapper(cursor).convert()

                if (studentAttendanceMap.containsKey(student)) {
                    // The record's type is looked up by typeId in the attendance type map; a
                    // typeId missing from the map makes the !! throw, and loadData then shows an
                    // empty list.
                    studentAttendanceMap[student]!!.add(dbRecord.convert(null, attendanceMap[dbRecord.typeId]!!.attendanceType, null))
                } else {
                    studentAttendanceMap[student] = mutableListOf(dbRecord.convert(null, attendanceMap[dbRecord.typeId]!!.attendanceType, null))
                }
            }
            val result = ArrayList<StudentAttendanceWrapper>()
            for (entry in studentAttendanceMap.entries) {
                val wrapper = StudentAttendanceWrapper()
                wrapper.student = entry.key
                wrapper.dataList = convertData(entry.value)
                wrapper.expand = false
                result.add(wrapper)
            }
            return result
        } else {
            return ArrayList()
        }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Adapts one type's records to the library's Group. Every method dereferences type with !!, so
     * type must be set before the adapter uses the instance, and the expand state lives on the
     * wrapper.
     */
    class GroupData : Group<AttendanceTypeWrapper, AttendanceRecord> {
        var type: AttendanceTypeWrapper? = null
        var data: List<AttendanceRecord> = ArrayList()
        override fun group(): AttendanceTypeWrapper {
            return type!!
        }

        override fun children(): List<AttendanceRecord> {
            return data
        }

        override fun expand(): Boolean {
            return type!!.expanded
        }

        override fun setExpand(expand: Boolean) {
            type!!.expanded = expand
        }
    }

    /**
     * Groups the records by AttendanceType equality and keeps the order of first appearance;
     * records of types A, B, A give group A with 2 records, then group B with 1.
     */
    private fun convertData(entity: List<AttendanceRecord>): List<GroupData> {
        val map: MutableMap<AttendanceType, MutableList<AttendanceRecord>> = LinkedHashMap()
        for (data in entity) {
            if (map.containsKey(data.type)) {
                map[data.type]!!.add(data)
            } else {
                map[data.type] = mutableListOf(data)
            }
        }
        val result: MutableList<GroupData> = ArrayList<GroupData>()
        for (it in map) {
            val temp = GroupData()
            temp.data = it.value
            temp.type = AttendanceTypeWrapper()
            temp.type!!.attendanceType = it.key
            // The header count equals the number of records in the group, for example 2 for group
            // A above.
            temp.type!!.count = temp.data.size
            temp.type!!.expanded = false
            result.add(temp)
        }
        return result
    }

}
