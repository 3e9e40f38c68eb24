/*
 * Loads a course detail page from the local Room database on the io thread and publishes it
 * through pageData on the main thread. After each load, an Operation carrying one of the three
 * codes is passed to update. The attendance part counts each student's latest record per
 * attendance type. For students who have no record, it also inserts a normal record, marks the
 * course unsynced and sends a global message. The skill and health parts group the configured test
 * types into untested and tested groups with per-gender head counts. The five lateinit codes must
 * be assigned before any load method runs.
 */
package com.calvatia.physical.vm

import android.text.SpannableString
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextUtils

import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.convert
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.TempValue
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.calvatia.physical.room.entiy.DbTestType
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Collections
import java.util.UUID

import org.joda.time.DateTime

class CourseDetailVM : BaseViewModel<Any>() {

    companion object {
        /**
         * Sent by loadAttendanceData; CODE_ALL is sent by loadDataForFirst and CODE_CONTENT by
         * loadContentData.
         */
        const val CODE_LOAD_ATTENDANCE = 1
        const val CODE_ALL = 2
        const val CODE_CONTENT = 3
    }

    var disposable: Disposable? = null

    /**
     * Holds the subscriptions of the three public loaders; onCleared disposes them so a pending io
     * result is not delivered after the view model is cleared.
     */
    private val disposables = CompositeDisposable()

    val pageData = PageData()

    /**
     * Read inside the io callbacks; reading any of these before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var schoolYearCode: String
    lateinit var semesterCode: String
    lateinit var gradeCode: String
    lateinit var classId: String
    lateinit var courseId: String

    class PageData {
        /**
         * Set at most once by loadDetailData, and only when the stored course has a non-empty id,
         * name and teacher id.
         */
        var courseInfo: Course? = null

        //key-attendance id
        val attendanceRecord = mutableMapOf<String, AttendanceTypeWrapper>()
        var classInfo: ClassInfo? = null

        /**
         * Loaded on the io thread, then filled and read on the main thread. Each call is
         * synchronized.
         */
        val skillTestRecord = Collections.synchronizedList(mutableListOf<TestTypeWrapper>())
        /**
         * Each list is cleared and refilled as a whole, so it always holds the complete result of
         * one load.
         */
        val healthTestRecord = Collections.synchronizedList(mutableListOf<TestTypeWrapper>())
    }

    /**
     * Runs the full load on the io thread. An exception is printed and turned into false, but the
     * subscriber ignores the value and sends CODE_ALL either way. loadDetailData posts its
     * pageData fill to the main thread before it returns, so that task is queued ahead of this
     * update.
     */
    fun loadDataForFirst() {
        disposables.add(Observable.create(ObservableOnSubscribe<Boolean> {
            loadDetailData()
            it.onNext(true)
        })
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                it.printStackTrace()
                return@onErrorReturn false
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                update(Operation(CODE_ALL, true))
            })
    }

    /**
     * Reloads only the skill and health groups into local lists. pageData is replaced only when
     * the io work succeeded, so a failed query leaves the previous lists in place, yet
     * CODE_CONTENT is still sent.
     */
    fun loadContentData() {
        val skill = mutableListOf<TestTypeWrapper>()
        val health = mutableListOf<TestTypeWrapper>()
        disposables.add(Observable.create(ObservableOnSubscribe<Boolean> {
            skill.addAll(loadDataForSkillSync())
            health.addAll(loadDataForHealthSync())
            it.onNext(true)
        })
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                it.printStackTrace()
                return@onErrorReturn false
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it) {
                    pageData.skillTestRecord.clear()
                    pageData.skillTestRecord.addAll(skill)
                    pageData.healthTestRecord.clear()
                    pageData.healthTestRecord.addAll(health)
                }
                update(Operation(CODE_CONTENT, true))
            })
    }

    /**
     * Runs on the io thread. Course and class are queried only while still null, so a later call
     * reuses them; a course rejected by the check below is queried again next time.
     */
    private fun loadDetailData() {
        //课程信息
        if (pageData.courseInfo == null) {
            val courseDao = AppDataBase.instance().queryDao()
            val dbCourse = courseDao.queryCourse(courseId)
            if (dbCourse != null && !TextUtils.isEmpty(dbCourse.courseId) &&
                !TextUtils.isEmpty(dbCourse.courseName) &&
                !TextUtils.isEmpty(dbCourse.teacherId)
            ) {
                val convert = dbCourse.convert()
                pageData.courseInfo = convert
            }
        }
        //班级信息
        if (pageData.classInfo == null) {
            val classDao = AppDataBase.instance().queryDao()
            val dbClass = classDao.queryClassById(classId)
            if (dbClass != null) {
                pageData.classInfo = dbClass.convert()
            }
        }
        // Class info must be loaded before the test lists, because handleTestRecord reads manCount
        // and womanCount from it.
        //考勤信息
        val attendance = loadAttendanceRecord()
        //技能测试数据
        val skill = loadDataForSkillSync()
        //体测数据
        val health = loadDataForHealthSync()
        // All three collections are replaced in one main-thread task, so main-thread readers never
        // see attendance from one load mixed with test lists from another.
        AndroidSchedulers.mainThread().scheduleDirect {
            pageData.attendanceRecord.clear()
            pageData.attendanceRecord.putAll(attendance)
            pageData.skillTestRecord.clear()
            pageData.skillTestRecord.addAll(skill)
            pageData.healthTestRecord.clear()
            pageData.healthTestRecord.addAll(health)
        }
    }

    /**
     * Reloads only the attendance summary. Note that loadAttendanceRecord may insert records as a
     * side effect.
     */
    fun loadAttendanceData() {
        disposables.add(Observable.create(ObservableOnSubscribe<Map<String, AttendanceTypeWrapper>> {
            val record = loadAttendanceRecord()
            it.onNext(record)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pageData.attendanceRecord.clear()
                pageData.attendanceRecord.putAll(it)
                update(Operation(CODE_LOAD_ATTENDANCE, true))
            })

    }

    /**
     * Returns a new list with the highest count first and ties ordered by ascending sortIndex.
     * Counts 3, 5, 3 with sortIndex 2, 1, 0 give 5, then 3 (index 0), then 3 (index 2).
     */
    fun getAttendanceData(): List<AttendanceTypeWrapper> {
        val result = mutableListOf<AttendanceTypeWrapper>()
        for ((_, value) in pageData.attendanceRecord) {
            result.add(value)
        }
        result.sortWith { o1, o2 ->
            val result1 = o2.count.compareTo(o1.count)
            if (result1 == 0) {
                return@sortWith o1.attendanceType.sortIndex.compareTo(o2.attendanceType.sortIndex)
            } else {
                return@sortWith result1
            }
        }
        return result
    }

    /**
     * Uses the records queried with the value 1 and the skill test-type list filtered by year,
     * semester and grade.
     */
    private fun loadDataForSkillSync(): List<TestTypeWrapper> {
        val testDao = AppDataBase.instance().queryDao()
        val dbRecordList = testDao.queryTestRecord(courseId, 1)
        return handleTestRecord(dbRecordList, true)
    }

    /**
     * Uses the records queried with the value 2 and the health test-type list, filtered without a
     * semester.
     */
    private fun loadDataForHealthSync(): List<TestTypeWrapper> {
        val testDao = AppDataBase.instance().queryDao()
        val dbRecordList = testDao.queryTestRecord(courseId, 2)
        return handleTestRecord(dbRecordList, false)
    }

    /**
     * Builds one entry per configured TestType, each holding a student-id to records map, and a
     * projectId to projectName lookup. A null or empty type list yields an empty result. Each
     * database record is then rebuilt into a TestType key. It joins a configured entry only when
     * the map finds the two keys equal; otherwise it opens a new entry of its own.
     */
    private fun handleTestRecord(
        dbRecordList: List<DbStudentTestRecord>?,
        isSkill: Boolean
    ): List<TestTypeWrapper> {
        lateinit var record: List<DbTestType>
        if (isSkill) {
            val testTypeDao = AppDataBase.instance().queryDao()
            val list =
                testTypeDao.queryTestTypeForSkill(schoolYearCode, semesterCode, gradeCode)
            if (list != null) {
                record = list
            } else {
                return mutableListOf()
            }
        } else {
            val testTypeDao = AppDataBase.instance().queryDao()
            val list =
                testTypeDao.queryTestTypeForHealth(schoolYearCode, gradeCode)
            if (list != null) {
                record = list
            } else {
                return mutableListOf()
            }
        }
        if (record.isEmpty()) {
            return mutableListOf()
        }
        val projects = mutableMapOf<String, String>()
        val resultForMap = mutableMapOf<TestType, MutableMap<String, MutableList<DbStudentTestRecord>>>()
        for (item in record) {
            val convert = item.convert()
            projects[convert.projectId] = convert.projectName
            if (!resultForMap.containsKey(convert)) {
                resultForMap[convert] = mutableMapOf()
            }
        }
        // Without class info both head counts are 0, so every untested count becomes 0 or
        // negative.
        val manCount = pageData.classInfo?.manCount ?: 0
        val womanCount = pageData.classInfo?.womanCount ?: 0
        // With no records at all, the result is one untested group in which every type's untested
        // count is its gender's head count.
        if (dbRecordList.isNullOrEmpty()) {
            val result = mutableListOf<TestTypeWrapper>()
            val wrapper = TestTypeWrapper()
            wrapper.isTested = false
            wrapper.record = mutableListOf()
            for ((k, _) in resultForMap) {
                val data = TestWrapper()
                // A null gender or any value other than GENDER_MAN counts against womanCount.
                data.unTestCount = if (k.gender != null && k.gender!! == Constant.GENDER_MAN) {
                    manCount
                } else {
                    womanCount
                }
                data.testedCount = 0
                data.testType = k
                wrapper.record!!.add(data)
            }
            // Sorts by test-type id and breaks ties by gender, the same order used for both groups
            // below.
            wrapper.record!!.sortWith(Comparator { o1, o2 ->
                val result1 = o1.testType!!.id.compareTo(o2.testType!!.id)
                if (result1 == 0) {
                    return@Comparator o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                }
                return@Comparator result1
            })
            result.add(wrapper)
            return result
        } else {
            // Groups the records by test-type key, then by student, so several records from one
            // student count as a single tested student.
            for (item in dbRecordList) {
                val key = TestType()
                key.schoolYearCode = item.schoolYearCode
                key.gradedCode = item.gradeCode
                key.semesterCode = item.semesterCode
                key.projectId = item.projectId
                key.projectName = projects[item.projectId]
                key.scoreStandard = item.scoreStandard
                key.gender = item.gender
                key.unitType = item.originalData.unitType
                val studentMap =
                    if (resultForMap.containsKey(key)) {
                        resultForMap[key]!!
                    } else {
                        mutableMapOf<String, MutableList<DbStudentTestRecord>>().also {
                            resultForMap[key] = it
                        }
                    }
                if (studentMap.containsKey(item.studentId)) {
                    studentMap[item.studentId]!!.add(item)
                } else {
                    studentMap[item.studentId] = mutableListOf(item)
                }
            }
            val tested = mutableListOf<TempValue<Any, Any>>()
            val unTest = mutableListOf<TempValue<Any, Any>>()
            // The tested count is the number of distinct students, not of records. With manCount
            // 20 and three male students who have records (one of them twice), testedCount is 3
            // and unTestCount is 17.
            for ((k, v) in resultForMap) {
                val rest = TempValue<Any, Any>()
                rest.first = k
                val data = CountData()
                if (v.isNotEmpty()) {
                    val size = v.size
                    data.testedCount = size
                    data.unTestCount = if (k.gender != null && k.gender!! == Constant.GENDER_MAN) {
                        manCount - size
                    } else {
                        womanCount - size
                    }
                } else {
                    data.testedCount = 0
                    data.unTestCount = if (k.gender != null && k.gender!! == Constant.GENDER_MAN) {
                        manCount
                    } else {
                        womanCount
                    }
                }
                rest.second = data
                // A type goes into the tested group as soon as one student has a record for it.
                if ((rest.second as CountData).testedCount > 0) {
                    tested.add(rest)
                } else {
                    unTest.add(rest)
                }
            }
            // The untested group comes first and the tested group second, and an empty group is
            // left out. Because the type map is never empty here, the result holds one or two
            // groups.
            val result = mutableListOf<TestTypeWrapper>()
            if (unTest.isNotEmpty()) {
                val wrapper = TestTypeWrapper()
                wrapper.isTested = false
                wrapper.record = mutableListOf()
                for (item in unTest) {
                    val data = TestWrapper()
                    data.testType = item.first as TestType
                    data.testedCount = (item.second as CountData).testedCount
                    data.unTestCount = (item.second as CountData).unTestCount
                    wrapper.record!!.add(data)
                }
                wrapper.record!!.sortWith(Comparator { o1, o2 ->
                    val result1 = o1.testType!!.id.compareTo(o2.testType!!.id)
                    if (result1 == 0) {
                        return@Comparator o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                    }
                    return@Comparator result1
                })
                result.add(wrapper)
            }
            if (tested.isNotEmpty()) {
                val wrapper = TestTypeWrapper()
                wrapper.isTested = true
                wrapper.record = mutableListOf()
                for (item in tested) {
                    val value = TestWrapper()
                    value.testType = item.first as TestType
                    value.testedCount = (item.second as CountData).testedCount
                    value.unTestCount = (item.second as CountData).unTestCount
                    wrapper.record!!.add(value)
                }
                wrapper.record!!.sortWith(Comparator { o1, o2 ->
                    val result1 = o1.testType!!.id.compareTo(o2.testType!!.id)
                    if (result1 == 0) {
                        return@Comparator o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                    }
                    return@Comparator result1
                })
                result.add(wrapper)
            }
            return result
        }
    }

    /**
     * Carries the two counts inside TempValue.second until they are copied into a TestWrapper.
     */
    private class CountData {
        var testedCount = 0
        var unTestCount = 0
    }

    /**
     * Starts from the default attendance types keyed by type id and counts one record per class
     * student, namely the one with the latest operationTime. Records of students outside the class
     * are ignored. With no students, the default map is returned without counting or labels.
     */
    private fun loadAttendanceRecord(): MutableMap<String, AttendanceTypeWrapper> {
        //获取默认的考勤信息
        val defaultAttendanceData = DbUtil.getAttendanceTypeForMap()
        //加载这个班级的所有学生
        val dbStudents = AppDataBase.instance().queryDao().queryStudentByClassId(classId)
        if (!dbStudents.isNullOrEmpty()) {
            val dbAttendances =
                AppDataBase.instance().queryDao().queryAttendanceRecordByCourse(courseId)
                    ?: mutableListOf()
            //key-studentId
            val attendanceListMap = mutableMapOf<String, MutableList<DbAttendanceRecord>>()
            // Seeds every student with an empty list so that students without any record can be
            // found below.
            for (item in dbStudents) {
                if (attendanceListMap.containsKey(item.studentId)) {
                } else {
                    attendanceListMap[item.studentId] = mutableListOf()
                }
            }
            for (item in dbAttendances) {
                if (attendanceListMap.containsKey(item.studentId)) {
                    attendanceListMap[item.studentId]!!.add(item)
                } else {
                    continue
                }
            }
            val noAttendanceIds = mutableListOf<String>()
            for ((k, v) in attendanceListMap) {
                if (v.isEmpty()) {
                    noAttendanceIds.add(k)
                } else {
                    if (v.size > 1) {
                        // Sorting ascending by operationTime makes the last element the student's
                        // latest record.
                        v.sortBy { it.operationTime.millis }
                    }
                    val record = v[v.size - 1]
                    // A latest record whose type id is not among the defaults is not counted
                    // anywhere.
                    if (defaultAttendanceData.containsKey(record.typeId)) {
                        defaultAttendanceData[record.typeId]!!.count++
                    }
                }
            }
            //没有考勤记录的学生补一条类型为"1"的记录
            if (noAttendanceIds.isNotEmpty()) {
                // Each student without a record gets a new unsynced record of the normal type,
                // which is stored and counted as normal. The course is then marked unsynced and a
                // global message is sent. Because these records are now stored, the next load
                // finds them and creates no duplicates.
                val list = mutableListOf<DbAttendanceRecord>()
                for (item in noAttendanceIds) {
                    val record = DbAttendanceRecord()
                    record.time = DateTime.now()
                    record.recordId = UUID.randomUUID().toString()
                    record.teacherId = AppData.instance().teacherId
                    record.sync = false
                    record.studentId = item
                    record.courseId = courseId
                    record.classId = classId
                    record.typeId = AttendanceType.TYPE_ID_NORMAL
                    list.add(record)
                }
                DbUtil.insertAttendanceRecord(list)
                if (defaultAttendanceData.containsKey(AttendanceType.TYPE_ID_NORMAL)) {
                    defaultAttendanceData[AttendanceType.TYPE_ID_NORMAL]!!.count += noAttendanceIds.size
                }
                AppDataBase.instance().updateDao().updateCourseSate(courseId, false)
                GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_ATTENDANCE_INSERT)
            }
            // Builds a label such as "12人". With a length of 3, range [0,2) takes SPAN_SIZE_50 and
            // blue, and range [2,3) takes SPAN_SIZE_15 and grey, so the size and colour split
            // falls exactly before the last character.
            for (item in defaultAttendanceData.values) {
                val string = "${item.count}人"
                val spannableString = SpannableString(string)
                spannableString.setSpan(
                    Constant.SPAN_SIZE_50,
                    0,
                    string.length - 1,
                    SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    Constant.SPAN_SIZE_15,
                    string.length - 1,
                    string.length,
                    SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    Constant.SPAN_COLOR_BLUE,
                    0, string.length - 1, SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    Constant.SPAN_COLOR_GREY,
                    string.length - 1,
                    string.length, SPAN_INCLUSIVE_EXCLUSIVE
                )
                item.countSpannable = spannableString
            }
        }
        return defaultAttendanceData
    }

    /**
     * One group of test types; isTested tells the untested group (false) from the tested group
     * (true).
     */
    class TestTypeWrapper {
        var record: MutableList<TestWrapper>? = null
        var isTested: Boolean? = false
    }

    /**
     * One test type together with its counts of tested and untested students for the matching
     * gender.
     */
    class TestWrapper {
        var testType: TestType? = null
        var testedCount: Int? = 0
        var unTestCount: Int? = 0
    }

    /**
     * Disposes both the loader subscriptions and the separate disposable, then drops the latter
     * reference.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        disposable?.dispose()
        disposable = null
    }
}
