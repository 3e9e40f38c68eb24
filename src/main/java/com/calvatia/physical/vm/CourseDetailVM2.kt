/*
 * Loads and holds the data for a course-detail screen: the course, its class and per-type
 * attendance counts for the class's students. loadDataForFirst fetches all three on an io thread,
 * and loadAttendanceData refreshes only the counts. Both read the database off the main thread,
 * replace pageData.attendanceRecord on the main thread, and then report through update() with an
 * Operation code. courseId and classId must be set before either load runs. Counting also inserts
 * a normal attendance record for each student who has none, then updates the course state and
 * broadcasts a global message.
 */
package com.calvatia.physical.vm

import android.text.SpannableString
import android.text.Spanned

import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.convert
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Collections
import java.util.Comparator
import java.util.UUID

import org.joda.time.DateTime

class CourseDetailVM2 : BaseViewModel<Any>() {

    /**
     * Operation codes passed to update() so observers can tell a counts-only refresh
     * (CODE_LOAD_ATTENDANCE) from a full load (CODE_ALL).
     */
    companion object {
        const val CODE_LOAD_ATTENDANCE: Int = 1
        const val CODE_ALL: Int = 2
        const val CODE_CONTENT: Int = 3
    }

    /**
     * Read by every load, so it must be assigned before loadDataForFirst or loadAttendanceData
     * runs, or access throws UninitializedPropertyAccessException.
     */
    lateinit var courseId: String

    /**
     * Subscription of loadDataForFirst; onCleared disposes it and sets it back to null.
     */
    var disposable: Disposable? = null

    /**
     * Collects every loadAttendanceData subscription so onCleared can cancel them together.
     */
    private val attendanceDisposables = CompositeDisposable()

    /**
     * Used to look up the class info and its student list; like courseId, it must be set before
     * loading.
     */
    lateinit var classId: String
    lateinit var gradeCode: String
    lateinit var schoolYearCode: String
    lateinit var semesterCode: String



    /**
     * Cache shared by the io thread and the main thread. courseInfo and classInfo are written on
     * the io thread and loaded only while still null. attendanceRecord is keyed by attendance type
     * id and is only cleared and refilled on the main thread.
     */
    class PageData {
        var classInfo: ClassInfo? = null
        var courseInfo: Course? = null
        val attendanceRecord: MutableMap<String, AttendanceTypeWrapper> = mutableMapOf()
    }

    val pageData: PageData = PageData()

    /**
     * Builds a new list from the cached wrappers, so sorting leaves the map untouched. It sorts by
     * count descending and breaks ties by ascending sortIndex. For example, counts 5, 5 and 2,
     * with sortIndex 3 and 1 on the fives, give the sortIndex 1 entry first, then sortIndex 3,
     * then the 2.
     */
    fun getAttendanceData(): List<AttendanceTypeWrapper> {
        val result = mutableListOf<AttendanceTypeWrapper>()
        for (entry in pageData.attendanceRecord) {
            result.add(entry.value)
        }
        Collections.sort(result, object : Comparator<AttendanceTypeWrapper> {
            override fun compare(
                o1: AttendanceTypeWrapper,
                o2: AttendanceTypeWrapper
            ): Int {
                val r = o2.count.compareTo(o1.count)
                return if (r != 0) {
                    r
                } else {
                    o1.attendanceType.sortIndex.compareTo(o2.attendanceType.sortIndex)
                }
            }
        })

        return result
    }

    fun loadDataForFirst() {
        // loadDetailData runs on an io thread and any exception becomes false. The main-thread
        // consumer sends CODE_ALL for both true and false, so a failed load still triggers a full
        // refresh with whatever pageData holds.
        disposable = Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                loadDetailData()
                emitter.onNext(true)
            }
        })
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                it.printStackTrace()
                false
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(ok: Boolean) {
                    update(Operation(CODE_ALL, true))
                }
            })
    }

    private fun loadDetailData() {
        //运行在异步线程
        if (pageData.courseInfo == null) {
            // The course is kept only when courseId, courseName and teacherId are all non-empty. A
            // null row or any empty field leaves courseInfo null, so the next call queries again.
            pageData.courseInfo =
                AppDataBase.instance().queryDao().queryCourse(courseId)
                    .takeIf {
                        !it?.courseId.isNullOrEmpty()
                                && !it?.courseName.isNullOrEmpty()
                                && !it?.teacherId.isNullOrEmpty()
                    }
                    ?.convert()
        }
        if (pageData.classInfo == null) {
            // Queried only while classInfo is null, so a null result is retried on the next call.
            pageData.classInfo = AppDataBase.instance().queryDao().queryClassById(classId)?.convert()
        }
        val attendance = loadAttendanceRecord()
        // The map swap is posted to the main thread, where attendanceRecord is read, instead of
        // running on this io thread. It is posted before loadDataForFirst emits its result.
        AndroidSchedulers.mainThread().scheduleDirect {
            pageData.attendanceRecord.clear()
            pageData.attendanceRecord.putAll(attendance)
        }
    }

    /**
     * Refreshes only the counts. Each call adds a new subscription to attendanceDisposables, and
     * errors are printed without notifying observers.
     */
    fun loadAttendanceData() {
        attendanceDisposables.add(Observable.create(object : ObservableOnSubscribe<MutableMap<String, AttendanceTypeWrapper>> {
            override fun subscribe(emitter: ObservableEmitter<MutableMap<String, AttendanceTypeWrapper>>) {
                emitter.onNext(loadAttendanceRecord())
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MutableMap<String, AttendanceTypeWrapper>> {
                override fun accept(t: MutableMap<String, AttendanceTypeWrapper>) {
                    //主线程运行
                    pageData.attendanceRecord.clear()
                    pageData.attendanceRecord.putAll(t)
                    // Observers are told only after the map holds the new counts.
                    update(Operation(CODE_LOAD_ATTENDANCE, true))
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    e.printStackTrace()
                }
            }))
    }


    /**
     * Returns the attendance-type map with count and countSpannable set for each type. When the
     * student list is null or empty, the map from DbUtil is returned without counting or spans.
     */
    private fun loadAttendanceRecord(): MutableMap<String, AttendanceTypeWrapper> {
        val attendanceType = DbUtil.getAttendanceTypeForMap()
        val students = AppDataBase.instance().queryDao().queryStudentByClassId(classId)
        students?.let {
            if (students.isNotEmpty()) {
                //运行到这里说明班级有学生
                var allAttendanceRecords: MutableList<DbAttendanceRecord>? = AppDataBase.instance()
                    .queryDao().queryAttendanceRecordByCourse(courseId)
                allAttendanceRecords = allAttendanceRecords ?: mutableListOf()
                // One list per student of the class. A duplicate student id keeps a single entry,
                // and the next loop drops records of students outside the class.
                val userWithRecord = mutableMapOf<String, MutableList<DbAttendanceRecord>>()
                for (student in students) {
                    if (userWithRecord.containsKey(student.studentId)) {
                        continue
                    }
                    userWithRecord[student.studentId] = mutableListOf()
                }
                //将所有打卡按照用户分组
                for (record in allAttendanceRecords!!) {
                    if (!userWithRecord.containsKey(record.studentId)) {
                        continue
                    }
                    userWithRecord[record.studentId]?.add(record)
                }
                //查看学生的最后一次打卡
                val needCreate = mutableListOf<String>()
                // A student's status is the type of their latest record: records are sorted by
                // operationTime ascending and the last one is taken. For example, late at 9:00
                // then normal at 9:05 counts the student as normal. Students with no records are
                // queued for creation.
                userWithRecord.forEach { (key, value) ->
                    if (value.isEmpty()) {
                        needCreate.add(key)
                    } else {
                        if (value.size > 1) {
                            //排序
                            value.sortWith { o1: DbAttendanceRecord, o2: DbAttendanceRecord ->
                                return@sortWith o1.operationTime.millis.compareTo(o2.operationTime.millis)
                            }
                        }
                        var lastValue = value[value.size - 1]
                        // A record whose typeId is not in the type map adds to no count.
                        if (attendanceType.containsKey(lastValue.typeId)) {
                            attendanceType[lastValue.typeId]?.count =
                                attendanceType[lastValue.typeId]?.count!! + 1
                        }
                    }
                }
                // Each student without records gets a new unsynced normal record with a random
                // UUID and the current time. Those students are then added to the normal count, so
                // the counts also cover students who had no record.
                if (needCreate.isNotEmpty()) {
                    val records = mutableListOf<DbAttendanceRecord>()
                    for (userId in needCreate) {
                        val record = DbAttendanceRecord().apply {
                            time = DateTime.now()
                            recordId = UUID.randomUUID().toString()
                            teacherId = AppData.instance().teacherId
                            sync = false
                            studentId = userId
                            courseId = this@CourseDetailVM2.courseId
                            classId = this@CourseDetailVM2.classId
                            typeId = AttendanceType.TYPE_ID_NORMAL
                        }
                        records.add(record)
                    }
                    DbUtil.insertAttendanceRecord(records)
                    if (attendanceType.containsKey(AttendanceType.TYPE_ID_NORMAL)) {
                        attendanceType[(AttendanceType.TYPE_ID_NORMAL)]!!.count =
                            attendanceType[(AttendanceType.TYPE_ID_NORMAL)]!!.count + needCreate.size
                    }
                    //打卡初始化了，更新课程状态
                    AppDataBase.instance().updateDao().updateCourseSate(courseId, false)
                    // Sent only when records were inserted, after the course state update.
                    GlobalMessageManager.getInstance()
                        .sendGlobalMessage(EventCode.CODE_ATTENDANCE_INSERT)
                }

                //编辑数字着色
                attendanceType.forEach { (key, value) ->
                    val countInfo = "${value.count}人"
                    // The digits take SPAN_SIZE_50 and SPAN_COLOR_BLUE over [0, length-1), and the
                    // trailing 人 takes SPAN_SIZE_15 and SPAN_COLOR_GREY over [length-1, length).
                    // For example, count 12 gives "12人" of length 3: the digits span 0..2 and the
                    // unit spans 2..3.
                    var spannable = SpannableString(countInfo)
                    spannable.setSpan(
                        Constant.SPAN_SIZE_50,
                        0,
                        countInfo.length - 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        Constant.SPAN_SIZE_15,
                        countInfo.length - 1,
                        countInfo.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        Constant.SPAN_COLOR_BLUE,
                        0,
                        countInfo.length - 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        Constant.SPAN_COLOR_GREY,
                        countInfo.length - 1,
                        countInfo.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    value.countSpannable = spannable
                }
            }
        }
        return attendanceType
    }


    /**
     * Cancels both the full load and every attendance refresh, so no result reaches update() after
     * the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        attendanceDisposables.dispose()
        disposable?.let {
            it.dispose()
            disposable = null
        }
    }
}
