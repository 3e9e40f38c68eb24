/*
 * Loads one student's attendance data from local storage on the io scheduler and hands it to the
 * main thread. getAttendanceCollectData fills attendanceList with the statistics list from DbUtil
 * and signals with an Operation coded CODE_ATTENDANCE. loadDataForUser builds AttendanceRecord
 * objects for a time range, stores them in attendanceRecordCache and publishes them with
 * Operation.UPDATE. Both lists are replaced in full, and only in the main-thread subscribers, so
 * views that read them after the signal see a complete set.
 */
package com.calvatia.physical.vm

import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.dbFormat
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

/**
 * 学生出勤详情VM
 */
class StudentAttendanceDetailVM: BaseViewModel<List<AttendanceRecord>>() {

    var attendanceList: MutableList<AttendanceTypeWrapper> = mutableListOf()
    val attendanceRecordCache = mutableListOf<AttendanceRecord>()

    /**
     * 获取用户出勤统计数据
     * @param userId
     */
    fun getAttendanceCollectData(userId:String){
        Observable.create<List<AttendanceTypeWrapper>> {
            val studentAttendanceStatistical = DbUtil.getStudentAttendanceStatistical(userId)
            it.onNext(studentAttendanceStatistical)
        }.onErrorReturn {
            // Errors are swallowed without logging and leave the list empty.
            return@onErrorReturn mutableListOf()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                attendanceList.clear()
                attendanceList.addAll(it)
                // The operation carries no data, so observers read the result from attendanceList.
                update(Operation(CODE_ATTENDANCE,true))
            }
    }

    /**
     * 获取用户在时间段内的出勤记录
     * @param userId
     * @param startTime
     * @param endTime
     */
    fun loadDataForUser(userId:String,startTime:DateTime,endTime:DateTime){
        Observable.create<List<AttendanceRecord>> {
            val queryAttendanceRecordForUser = AppDataBase.instance().queryDao().queryAttendanceRecordForUser(
                userId,startTime.dbFormat(),endTime.dbFormat()
            )
            // A null or empty query returns early, before the attendance type map is loaded.
            if(queryAttendanceRecordForUser == null || queryAttendanceRecordForUser.isEmpty()){
                it.onNext(mutableListOf())
                return@create
            }
            val attendanceTypeForMap = DbUtil.getAttendanceTypeForMap()
            val list = mutableListOf<AttendanceRecord>()
            queryAttendanceRecordForUser.forEach {
                // Records whose typeId has no entry in the map, or whose wrapper has a null
                // attendanceType, are dropped, so the published list can be shorter than the query
                // result.
                val attendanceTypeWrapper = attendanceTypeForMap[it.typeId]
                attendanceTypeWrapper?.attendanceType?.let { attendanceType->
                    val attendanceRecord = AttendanceRecord()
                    attendanceRecord.type = attendanceType
                    attendanceRecord.time = DateTime(it.time)
                    attendanceRecord.dbId = it.recordId
                    attendanceRecord.remark = it.remark
                    attendanceRecord.sync = it.sync
                    attendanceRecord.operationTime = it.operationTime
                    list.add(attendanceRecord)
                }

            }
            it.onNext(list)
        }.subscribeOn(Schedulers.io())
            .onErrorReturn {
                // On error the cache is cleared and an empty list is published.
                it.printStackTrace()
                return@onErrorReturn mutableListOf()
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe{
                attendanceRecordCache.clear()
                attendanceRecordCache.addAll(it)
                update(it,Operation.UPDATE)
            }
    }

    companion object{
        const val CODE_ATTENDANCE = 1
    }
}
