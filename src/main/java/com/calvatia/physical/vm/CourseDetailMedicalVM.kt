/*
 * Loads one course's medical-test progress for a class from the Room database on the io thread and
 * hands it to the UI through update() with a page code. loadDataForFirst fills the course, class
 * and record data, while loadContentData refreshes only the records. Both go through
 * loadDataForMedicalSync and handleTestRecord, which turn raw records into tested and untested
 * groups of per-test counts. Results land in the shared pageData, whose list is replaced on the
 * main thread before update() runs. All loads are held in one CompositeDisposable and cancelled in
 * onCleared.
 */
package com.calvatia.physical.vm

import android.text.TextUtils
import com.calvatia.physical.beans.TempValue
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections

class CourseDetailMedicalVM : BaseViewModel<Any>() {
    /**
     * Must be set before either load runs, or the io work throws and ends through onErrorReturn.
     */
    lateinit var courseId: String
    lateinit var classId: String
    var disposable: Disposable? = null
    private val loads = CompositeDisposable()
    val pageData = PageData()

    /**
     * update(CODE_ALL) is sent even when loading failed, because the subscriber ignores the
     * Boolean that onErrorReturn turns into false.
     */
    fun loadDataForFirst() {
        loads.add(Observable.create<Boolean> {
            loadDetailData()
            // onNext comes after the scheduleDirect post inside loadDetailData, so the main thread
            // swaps the list before observeOn delivers the update.
            it.onNext(true)
        }.subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    return@onErrorReturn false
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    update(Operation(CODE_ALL, true))
                })
    }

    /**
     * Reuses the cached classInfo, so calling it before loadDataForFirst has filled classInfo
     * gives a student total of 0.
     */
    fun loadContentData() {
        loads.add(Observable.create<Boolean> {
            val records = loadDataForMedicalSync()
            AndroidSchedulers.mainThread().scheduleDirect {
                pageData.testRecord.clear()
                pageData.testRecord.addAll(records)
            }
            it.onNext(true)
        }.subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    return@onErrorReturn false
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    update(Operation(CODE_CONTENT, true))
                })
    }

    /**
     * Course and class are queried only while still null, so later calls reload only the records.
     * Class info must be read before the records, because handleTestRecord takes its student total
     * from pageData.classInfo.
     */
    private fun loadDetailData() {
        if (pageData.courseInfo == null) {
            val queryDao = AppDataBase.instance().queryDao()
            val dc = queryDao.queryCourse(courseId)
            // A course row is kept only when its courseId, courseName and teacherId are all
            // non-empty; otherwise courseInfo stays null and is queried again next time.
            if (dc != null && !TextUtils.isEmpty(dc.courseId) && !TextUtils.isEmpty(dc.courseName) && !TextUtils.isEmpty(dc.teacherId)
            ) {
                pageData.courseInfo = dc.convert()
            }
        }
        if (pageData.classInfo == null) {
            val queryDao = AppDataBase.instance().queryDao()
            val dc = queryDao.queryClassById(classId)
            if (dc != null) {
                pageData.classInfo = dc.convert()
            }
        }
        val records = loadDataForMedicalSync()
        AndroidSchedulers.mainThread().scheduleDirect {
            pageData.testRecord.clear()
            pageData.testRecord.addAll(records)
        }
    }

    /**
     * Runs on the calling thread and returns a new list, leaving pageData untouched.
     */
    private fun loadDataForMedicalSync(): MutableList<TestTypeWrapper> {
        val queryDao = AppDataBase.instance().queryDao()
        val testRecord = queryDao.queryTestRecordForMedicalByCourseID(courseId)
        return handleTestRecord(testRecord)
    }

    /**
     * disposable is only released here; loads cancels both load pipelines.
     */
    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
        loads.dispose()
    }

    // Groups records by test type and student, then splits the test types into untested and tested groups
    private fun handleTestRecord(dbRecordList: MutableList<DbStudentTestRecord>?): MutableList<TestTypeWrapper> {
        val dbTestTypeList = AppDataBase.instance().queryDao().queryTestTypeForMedical()
        dbTestTypeList ?: return mutableListOf()
        if (dbTestTypeList.isEmpty()) {
            return mutableListOf()
        }
        // Maps projectId to TestType so each record can find its type, and seeds recordMap with
        // every medical test type so types without records still appear as untested.
        val map = mutableMapOf<String, TestType>()
        val recordMap = mutableMapOf<TestType, MutableMap<String, MutableList<DbStudentTestRecord>>>()
        dbTestTypeList.forEach {
            val tt = it.convert()
            map[tt.projectId] = tt
            if (!recordMap.containsKey(tt)) {
                recordMap[tt] = mutableMapOf()
            }
        }
        // For example, 18 men and 12 women give 30, and a missing classInfo gives 0.
        val totalCount = (pageData.classInfo?.manCount ?: 0) + (pageData.classInfo?.womanCount ?: 0)
        // With no records, every type goes into one untested group with unTestCount equal to the
        // total, sorted by projectId.
        if (dbRecordList == null || dbRecordList.isEmpty()) {
            val result = mutableListOf<TestTypeWrapper>()
            val wrapper = TestTypeWrapper()
            wrapper.isTested = false
            wrapper.record = mutableListOf()
            recordMap.forEach {
                val r = TestWrapper()
                r.unTestCount = totalCount
                r.testedCount = 0
                r.testType = it.key
                wrapper.record?.add(r)
            }
            wrapper.record?.sortWith { o1, o2 -> o1.testType!!.projectId.compareTo(o2.testType!!.projectId) }
            result.add(wrapper)
            return result
        }
        // Each record's projectId must match a medical test type, or the !! throws and the load
        // ends through onErrorReturn.
        dbRecordList.forEach { record ->
            val testType = map[record.projectId]!!
            val studentRecord = if (recordMap.containsKey(testType)) {
                recordMap[testType]!!
            } else {
                val r = mutableMapOf<String, MutableList<DbStudentTestRecord>>()
                recordMap[testType] = r
                r
            }
            if (studentRecord.containsKey(record.studentId)) {
                studentRecord[record.studentId]?.add(record)
            } else {
                studentRecord[record.studentId] = mutableListOf(record)
            }
        }
        val temp = mutableListOf<TempValue<TestType, CountData>>()
        val temp2 = mutableListOf<TempValue<TestType, CountData>>()
        recordMap.forEach {
            val t = TempValue<TestType, CountData>()
            t.first = it.key
            val cd = CountData()
            if (it.value.isNotEmpty()) {
                // Counts distinct students, not records. With a total of 30, one student with 3
                // records and another with 1 gives testedCount 2 and unTestCount 28.
                cd.testedCount = it.value.size
                cd.unTestCount = totalCount - cd.testedCount
            } else {
                cd.testedCount = 0
                cd.unTestCount = totalCount
            }
            t.second = cd
            if (t.second!!.testedCount > 0) {
                temp.add(t)
            } else {
                temp2.add(t)
            }
        }
        // The untested group, when present, comes before the tested group in the result.
        val result = mutableListOf<TestTypeWrapper>()
        if (temp2.isNotEmpty()) {
            val wrapper = TestTypeWrapper()
            wrapper.isTested = false
            wrapper.record = mutableListOf()
            temp2.forEach {
                val r = TestWrapper()
                r.testType = it.first
                r.testedCount = it.second!!.testedCount
                r.unTestCount = it.second!!.unTestCount
                wrapper.record?.add(r)
            }
            // Untested types are ordered by id, then gender, and every such type needs a non-null
            // gender.
            wrapper.record?.sortWith { o1, o2 ->
                val first = o1.testType!!.id.compareTo(o2.testType!!.id)
                if (first != 0) {
                    return@sortWith first
                }
                o1.testType!!.gender!!.compareTo(o2.testType!!.gender!!)
            }
            result.add(wrapper)
        }
        if (temp.isNotEmpty()) {
            val wrapper = TestTypeWrapper()
            wrapper.isTested = true
            wrapper.record = mutableListOf()
            temp.forEach {
                val r = TestWrapper()
                r.testType = it.first
                r.testedCount = it.second!!.testedCount
                r.unTestCount = it.second!!.unTestCount
                wrapper.record?.add(r)
            }
            // Tested types are ordered by projectId.
            wrapper.record?.sortBy {
                it.testType!!.projectId
            }
            result.add(wrapper)
        }
        return result
    }

    companion object {
        /**
         * Page codes passed to update() to say whether the whole page or only the record list was
         * reloaded.
         */
        const val CODE_ALL = 2
        const val CODE_CONTENT = 3
    }

    /**
     * Holds one test type's counts until they are copied into a TestWrapper.
     */
    private class CountData {
        var testedCount: Int = 0
        var unTestCount: Int = 0
    }

    class PageData {
        var classInfo: ClassInfo? = null
        /**
         * Loaded on the io thread, then filled on the main thread before update and read after it.
         */
        val testRecord: MutableList<TestTypeWrapper> = Collections.synchronizedList(mutableListOf())
        var courseInfo: Course? = null
    }

    /**
     * One group of test types. isTested is true only for the group in which at least one student
     * has a record.
     */
    class TestTypeWrapper {
        var isTested: Boolean? = false
        var record: MutableList<TestWrapper>? = null
    }

    /**
     * One row: a test type with its tested and untested student counts.
     */
    class TestWrapper {
        var testType: TestType? = null
        var testedCount: Int? = 0
        var unTestCount: Int? = 0
    }
}
