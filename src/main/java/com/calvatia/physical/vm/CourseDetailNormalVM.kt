/*
 * Backs a course detail page. On an io thread it reads the course, its class and the students'
 * test records from the Room database, groups the records by test type and student, and counts
 * tested and untested students per type and gender. Results go into the shared PageData, whose
 * testRecord list is only replaced through a task on the main thread, after which update posts
 * CODE_UPDATE so the page redraws. loadDataForFirst should run before loadContentData, because
 * only loadDetailData fills classInfo, and without it the per-gender counts fall back to 0.
 * isSkill chooses which record query and which test-type query are used.
 */
package com.calvatia.physical.vm

import android.text.TextUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.convert
import com.calvatia.physical.beans.TempValue
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.calvatia.physical.room.entiy.DbTestType
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap

/**
 * The constructor values stay fixed for the ViewModel's life and serve as database query keys:
 * courseId for the course and records, classId for the class, and the year, grade and semester
 * codes for the test-type list.
 */
class CourseDetailNormalVM(val courseId: String,
                                     val classId: String,
                                     val schoolYearCode: String,
                                     val gradeCode: String,
                                     val semesterCode: String,
                                     val isSkill: Boolean) : BaseViewModel<Any>() {

    var disposable: Disposable? = null
    /**
     * One instance is shared by both load paths: the io thread writes courseInfo and classInfo,
     * while testRecord is only rewritten on the main thread.
     */
    val pageData: PageData = PageData()

    //这种写法是为了同步load几个数据都完成后响应页面更新
    fun loadDataForFirst() {
        // The subscribe callback posts CODE_UPDATE even when loading throws, because onErrorReturn
        // turns the error into a false value that nobody checks, so the page redraws with whatever
        // PageData already holds.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            loadDetailData()
            // loadDetailData has already queued the testRecord replacement on the main-thread
            // scheduler before this emission, so it sits ahead of the update callback that
            // observeOn queues on the same scheduler.
            emitter.onNext(true)
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    false
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    update(Operation(Operation.CODE_UPDATE, true))
                }
    }

    /**
     * Refreshes only the record groups and reuses the classInfo kept from loadDataForFirst; if
     * that was never loaded, every count is built from 0 students.
     */
    fun loadContentData() {
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val records = if (isSkill) loadDataForSkillSync() else loadDataForHealthSync()
            // Doing clear and addAll inside one main-thread task keeps the swap out of the io
            // thread and places it ahead of the update posted below.
            AndroidSchedulers.mainThread().scheduleDirect {
                pageData.testRecord.clear()
                pageData.testRecord.addAll(records)
            }
            emitter.onNext(true)
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    false
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    update(Operation(Operation.CODE_UPDATE, true))
                }
    }


    private fun loadDetailData() {

        // courseInfo is cached only once the stored course has a non-empty courseId, courseName
        // and teacherId; otherwise it stays null and the query repeats on the next call.
        if (pageData.courseInfo == null) {
            val course = AppDataBase.instance().queryDao().queryCourse(courseId)
            if (course != null && !TextUtils.isEmpty(course.courseId)
                    && !TextUtils.isEmpty(course.courseName)
                    && !TextUtils.isEmpty(course.teacherId)) {
                pageData.courseInfo = course.convert()
            }
        }

        // classInfo has to be set before the record grouping below, because handleTestRecord reads
        // its manCount and womanCount.
        if (pageData.classInfo == null) {
            val dbClass = AppDataBase.instance().queryDao().queryClassById(classId)
            if (dbClass != null) {
                pageData.classInfo = dbClass.convert()
            }
        }


        val records = if (isSkill) loadDataForSkillSync() else loadDataForHealthSync()
        AndroidSchedulers.mainThread().scheduleDirect {
            pageData.testRecord.clear()
            pageData.testRecord.addAll(records)
        }

    }

    /**
     * The skill and health paths differ only in the record query's second argument and in which
     * test-type query handleTestRecord runs.
     */
    private fun loadDataForSkillSync(): List<TestTypeWrapper> {

        val dbTestRecordList = AppDataBase.instance().queryDao().queryTestRecord(courseId, 1)
        return handleTestRecord(dbTestRecordList, true)
    }

    private fun loadDataForHealthSync(): List<TestTypeWrapper> {
        val dbTestRecordList = AppDataBase.instance().queryDao().queryTestRecord(courseId, 2)
        return handleTestRecord(dbTestRecordList, false)
    }

    /**
     * Returns zero, one or two groups: an untested group first, then a tested group, each holding
     * one TestWrapper per test-type key. An empty test-type list gives an empty result even when
     * records exist.
     */
    private fun handleTestRecord(dbRecordList: List<DbStudentTestRecord>?, isSkill: Boolean): List<TestTypeWrapper> {
        val testTypes: List<DbTestType>?
        if (isSkill) {
            // The skill query is keyed by year, semester and grade; the health query below uses
            // only year and grade.
            testTypes = AppDataBase.instance().queryDao().queryTestTypeForSkill(schoolYearCode, semesterCode, gradeCode)
        } else {
            testTypes = AppDataBase.instance().queryDao().queryTestTypeForHealth(schoolYearCode, gradeCode)
        }

        if (testTypes != null) {
            if (testTypes.isEmpty()) {
                return ArrayList()
            }

            // Maps projectId to projectName so that types rebuilt from records can get their name
            // back. A later type with the same projectId overwrites the name, and a null projectId
            // or projectName throws at the !! checks.
            val projectIdMap = LinkedHashMap<String, String>()

            // Keys are matched through containsKey, so grouping follows TestType's equals and
            // hashCode; each value maps a studentId to that student's records. Seeding every
            // configured type first keeps types that have no records in the output.
            val testRecordMap = LinkedHashMap<TestType, MutableMap<String, MutableList<DbStudentTestRecord>>>()
            for (dbTestType in testTypes) {
                val testType = dbTestType.convert()

                val projectId: String = testType.projectId!!
                val projectName = testType.projectName
                projectIdMap[projectId] = projectName!!

                if (!testRecordMap.containsKey(testType)) {
                    testRecordMap[testType] = LinkedHashMap()
                }

            }

            // Both counts default to 0 when classInfo is missing.
            val manCount = pageData.classInfo?.manCount ?: 0
            val womanCount = pageData.classInfo?.womanCount ?: 0

            //无考试结果
            if (dbRecordList == null || dbRecordList.isEmpty()) {
                val testTypeWrapper: TestTypeWrapper = TestTypeWrapper()
                testTypeWrapper.isTested = false
                testTypeWrapper.record = ArrayList()
                for (entry in testRecordMap) {
                    val testWrapper = TestWrapper()
                    testWrapper.unTestCount = if (entry.key.gender == Constant.GENDER_MAN) manCount else womanCount
                    testWrapper.testedCount = 0
                    testWrapper.testType = entry.key
                    testTypeWrapper.record!!.add(testWrapper)
                }

                // Orders by id, then gender; a null testType or gender throws NullPointerException
                // here.
                testTypeWrapper.record!!.sortWith(Comparator { o1, o2 ->
                    val id1 = o1.testType!!.id
                    val id2 = o2.testType!!.id
                    val compare = id1.compareTo(id2)
                    if (compare != 0) {
                        return@Comparator compare
                    }
                    o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                })

                val resultList = ArrayList<TestTypeWrapper>()
                resultList.add(testTypeWrapper)
                return resultList
            }

            for (dbTestRecord in dbRecordList) {
                // A TestType key is rebuilt from each record's fields so it can match a configured
                // type. A key that matches none gets its own new entry, so records outside the
                // configured list still appear, with a null projectName if their projectId was
                // never mapped.
                val testType = TestType()
                testType.schoolYearCode = dbTestRecord.schoolYearCode
                testType.gradedCode = dbTestRecord.gradeCode
                testType.semesterCode = dbTestRecord.semesterCode
                testType.projectId = dbTestRecord.projectId
                testType.scoreStandard = dbTestRecord.scoreStandard
                testType.gender = dbTestRecord.gender
                testType.unitType = dbTestRecord.originalData.unitType
                testType.projectName = projectIdMap[dbTestRecord.projectId]

                var oneRecordMap: MutableMap<String, MutableList<DbStudentTestRecord>>? = null
                if (testRecordMap.containsKey(testType)) {
                    oneRecordMap = testRecordMap[testType]
                } else {
                    oneRecordMap = LinkedHashMap()
                    testRecordMap[testType] = oneRecordMap
                }

                // Records are grouped per student, so a student tested twice still counts once.
                if (oneRecordMap!!.containsKey(dbTestRecord.studentId)) {
                    oneRecordMap[dbTestRecord.studentId]!!.add(dbTestRecord)
                } else {
                    oneRecordMap[dbTestRecord.studentId] = mutableListOf(dbTestRecord)
                }
            }

            val hasTestFinishList = mutableListOf<TempValue<Any, Any>>()
            val notTestFinishList = mutableListOf<TempValue<Any, Any>>()

            for (entry in testRecordMap) {
                // TempValue pairs the TestType in first with its CountData in second, and the
                // casts below depend on that.
                val tempValue = TempValue<Any, Any>()
                tempValue.first = entry.key
                val countData = CountData()
                if (entry.value == null || entry.value.isEmpty()) {
                    countData.testedCount = 0
                    countData.unTestCount = if (entry.key.gender == Constant.GENDER_MAN) manCount else womanCount

                } else {
                    // testedCount is the number of distinct students, not records. With 20 men and
                    // records from 3 students (one of them tested twice), testedCount is 3 and
                    // unTestCount is 17. Nothing clamps the difference, so more students than the
                    // class count gives a negative unTestCount.
                    countData.testedCount = entry.value.size
                    countData.unTestCount = if (entry.key.gender == Constant.GENDER_MAN) (manCount - entry.value.size) else (womanCount - entry.value.size)
                }
                tempValue.second = countData

                // Any type with at least one tested student goes to the tested group; the rest,
                // including seeded types with no records, go to the untested group.
                if ((tempValue.second as CountData).testedCount > 0) {
                    hasTestFinishList.add(tempValue)
                } else {
                    notTestFinishList.add(tempValue)
                }

            }

            val resultList = ArrayList<TestTypeWrapper>()
            if (notTestFinishList.isNotEmpty()) {
                val testTypeWrapper: TestTypeWrapper = TestTypeWrapper()
                testTypeWrapper.isTested = false
                testTypeWrapper.record = ArrayList()
                for (temp in notTestFinishList) {
                    val testWrapper = TestWrapper()
                    testWrapper.testType = (temp.first as TestType)
                    testWrapper.testedCount = (temp.second as CountData).testedCount
                    testWrapper.unTestCount = (temp.second as CountData).unTestCount
                    testTypeWrapper.record!!.add(testWrapper)
                }

                // The untested group sorts by projectId then gender, whereas the tested group and
                // the no-record case sort by id then gender.
                testTypeWrapper.record!!.sortWith(Comparator { o1, o2 ->
                    val projectId1 = o1.testType!!.projectId!!
                    val projectId2 = o2.testType!!.projectId!!
                    val compare = projectId1.compareTo(projectId2)
                    if (compare != 0) {
                        return@Comparator compare
                    }
                    o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                })

                resultList.add(testTypeWrapper)
            }


            if (hasTestFinishList.isNotEmpty()) {
                val testTypeWrapper: TestTypeWrapper = TestTypeWrapper()
                testTypeWrapper.isTested = true
                testTypeWrapper.record = ArrayList()
                for (temp in hasTestFinishList) {
                    val testWrapper = TestWrapper()
                    testWrapper.testType = (temp.first as TestType)
                    testWrapper.testedCount = (temp.second as CountData).testedCount
                    testWrapper.unTestCount = (temp.second as CountData).unTestCount
                    testTypeWrapper.record!!.add(testWrapper)
                }

                testTypeWrapper.record!!.sortWith(Comparator { o1, o2 ->
                    val id1 = o1.testType!!.id
                    val id2 = o2.testType!!.id
                    val compare = id1.compareTo(id2)
                    if (compare != 0) {
                        return@Comparator compare
                    }
                    o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
                })

                resultList.add(testTypeWrapper)
            }


            return resultList

        } else {
            // A null test-type list gives an empty result, just like an empty one.
            return ArrayList()
        }


    }


    /**
     * Disposes the held subscription, if there is one, and clears the field so a second call does
     * nothing.
     */
    override fun onCleared() {
        super.onCleared()
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
    }

    /**
     * Holds the intermediate per-type counts, used only while splitting types into the tested and
     * untested groups.
     */
    private class CountData {
        var testedCount = 0
        var unTestCount = 0
    }

    /**
     * One section of the page list: isTested is true only for the group whose entries all have a
     * testedCount above 0.
     */
    class TestTypeWrapper {
        var isTested: Boolean? = false
        var record: MutableList<TestWrapper>? = null
    }


    /**
     * One test type with its tested and untested student counts.
     */
    class TestWrapper {
        var testType: TestType? = null
        var testedCount: Int? = 0
        var unTestCount: Int? = 0
    }


    /**
     * Holds everything the page renders; courseInfo and classInfo stay null until loadDetailData
     * finds them.
     */
    class PageData {
        /**
         * This list is loaded on an io thread, then filled and read on the main thread, inside the
         * synchronized wrapper.
         */
        val testRecord: MutableList<TestTypeWrapper> = Collections.synchronizedList(ArrayList())
        var classInfo: ClassInfo? = null
        var courseInfo: Course? = null

    }
}
