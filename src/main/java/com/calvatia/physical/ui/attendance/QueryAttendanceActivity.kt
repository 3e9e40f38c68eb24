/*
 * Shows the attendance records of one student or one class, read from the local Room database.
 * Launch goes through gotoActivity, whose extras reach loadData, which picks the student or the
 * class query on an IO thread. Each row gets its attendance type name from the type map, and the
 * list is handed to the adapter on the main thread.
 */
package com.calvatia.physical.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvatia.physical.convert
import com.calvatia.physical.R
import com.calvatia.physical.adapters.AttendanceDetailAdapter
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_query_attendance.*

class QueryAttendanceActivity : BaseActivity<Any, BaseViewModel<Any>>() {
    private lateinit var mAdapter: AttendanceDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query_attendance)
        setStatusBarHeight(mStatusBar)

        mBackIv.setOnClickListener {
            finish()
        }

        mAdapter = AttendanceDetailAdapter(mContext)
        mContentRv.adapter = mAdapter
        mContentRv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // Extras from gotoActivity are never null, because missing values arrive as empty strings,
        // so the checks below test for emptiness as well as null.
        val classId = intent.getStringExtra("classId")
        val studentId = intent.getStringExtra("studentId")
        val attendanceType = intent.getStringExtra("attendanceType")
        loadData(classId, studentId, attendanceType)
    }

    private fun loadData(classId: String?, studentId: String?, attendanceType: String?) {
        // The attendance type only decides whether loading starts. A null passed to gotoActivity
        // becomes "" and ends here with the toast, and the query is never run.
        if (attendanceType == null || TextUtils.isEmpty(attendanceType)) {
            showLongToast("无法获取对应类型的数据")
            return
        }
        // A student id wins over a class id. With ids "c1" and "s7", only the student query runs.
        Observable.create<List<AttendanceRecord>> {
            if (studentId != null && !TextUtils.isEmpty(studentId)) {
                val loadDataForStudent = loadDataForStudent(studentId)
                it.onNext(loadDataForStudent)
                return@create
            }
            if (classId != null && !TextUtils.isEmpty(classId)) {
                val loadDataForClass = loadDataForClass(classId)
                it.onNext(loadDataForClass)
                return@create
            }
            // When both ids are empty, an empty list is emitted, so the adapter is cleared and not
            // left stale.
            it.onNext(arrayListOf())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Runs on the main thread because of observeOn, and replaces every row the adapter
                // held with the emitted list.
                mAdapter.notifyClearAllAndInsertData(it)
            })
    }

    private fun loadDataForStudent(studentId: String): List<AttendanceRecord> {
        val queryAttendanceRecordForStudent =
            AppDataBase.instance().queryDao().queryAttendanceRecordForStudent(studentId)
        if (queryAttendanceRecordForStudent == null || queryAttendanceRecordForStudent.isEmpty()) {
            return arrayListOf()
        }
        // The map is keyed by typeId. A record whose typeId has no entry gets a null type name in
        // convert.
        val attendanceTypeForMap = DbUtil.getAttendanceTypeForMap()
        return queryAttendanceRecordForStudent.map {
            var attendanceType = attendanceTypeForMap[it.typeId]?.attendanceType
            it.convert(null, attendanceType, null)
        }
    }

    // Works like loadDataForStudent, but the records are selected by class id.
    private fun loadDataForClass(classId: String): List<AttendanceRecord> {
        val queryAttendanceRecord =
            AppDataBase.instance().queryDao().queryAttendanceRecord(classId)
        if (queryAttendanceRecord == null || queryAttendanceRecord.isEmpty()) {
            return arrayListOf()
        }
        val attendanceTypeForMap = DbUtil.getAttendanceTypeForMap()
        return queryAttendanceRecord.map {
            var attendanceType = attendanceTypeForMap[it.typeId]?.attendanceType
            it.convert(null, attendanceType, null)
        }
    }

    companion object {
        /**
         * Start this screen only through here, so that all three extras are set as non-null
         * strings.
         */
        fun gotoActivity(
            context: Context,
            classId: String?,
            studentId: String?,
            attendanceType: String?
        ) {
            context.startActivity(
                Intent(context, QueryAttendanceActivity::class.java).apply {
                    putExtra("classId", classId ?: "")
                    putExtra("studentId", studentId ?: "")
                    putExtra("attendanceType", attendanceType ?: "")
                }
            )
        }
    }
}
