/*
 * Keeps a local database in step with a server for teachers, classes, students, courses,
 * attendance types, score conversions and test projects, and pushes locally recorded attendance
 * and test results back. At login, initDataBaseWhenLogin runs a fixed chain of private steps: each
 * fetches through ApiManager.instance(), converts server beans to Db entities with convert(), and
 * writes through the insert, delete and update DAOs of AppDataBase.instance(). Later refreshes go
 * through pullCourseFromService, whose flags switch the same steps on or off. Sync methods read
 * unsynced rows, upload them, and flag only the rows whose ids the server returns. Read helpers
 * turn local rows back into beans, sorted or keyed for screens. SchoolYear is the shared key that
 * groups classes, courses and test types by school year, grade and semester.
 */
package com.calvatia.physical.room

import android.text.TextUtils
import com.calvatia.physical.api.ApiManager
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.calvatia.physical.beans.SyncResult
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.beans.base.Teacher
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.dbFormat
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.calvatia.physical.room.entiy.DbAttendanceType
import com.calvatia.physical.room.entiy.DbClass
import com.calvatia.physical.room.entiy.DbCourse
import com.calvatia.physical.room.entiy.DbStudent
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.calvatia.physical.room.entiy.DbTeacher
import com.calvatia.physical.room.entiy.DbTeacherClassMap
import com.calvatia.physical.room.entiy.DbTestType
import org.joda.time.DateTime

/**
 * Stateless singleton; every method reaches the server and the database through their instance()
 * accessors, so callers need no setup beyond those being ready.
 */
object DbUtil {

    //初始化数据库
    @JvmStatic
    fun initDataBaseWhenLogin(teacher: Teacher): Boolean {
        // isSuccess gathers the attendance-type and course results, and isSuccessClass the class
        // step; the score-conversion result is not counted.
        var isSuccess: Boolean
        var isSuccessClass = false
        //从服务器拉取各个项目换算比例
        handleProjectConversion()

        //从服务器获取考勤类型
        isSuccess = handleAttendanceType()

        //从服务器获取当前老师所带的班级信息,并获取班级中的学生信息
        isSuccessClass = handleClassInfo(teacher.teacherId ?: "")

        //从服务器拉取最新的课程信息
        isSuccess = handleDbCourse(teacher) && isSuccess

        // Login counts as successful only when the attendance-type, class and course steps all
        // returned true.
        return isSuccess && isSuccessClass
    }

    /**
     * Replaces the stored score conversions with the server's list, returning false on any
     * exception.
     */
    private fun handleProjectConversion(): Boolean {
        try {
            //获取平台配置的换算系数
            val scoreConversion = ApiManager.instance().getScoreConversion(null, null, null)
            // An empty server answer leaves the local conversions untouched and still counts as
            // success.
            if (scoreConversion.isEmpty()) {
                return true
            }
            // Deletion runs only after a non-empty fetch, so a failed request never empties the
            // table.
            AppDataBase.instance().deleteDao().deleteAllScoreConversion()
            AppDataBase.instance().insertDao().insertScoreConversion(scoreConversion)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Inserts every server attendance type without deleting first; a null or empty list is treated
     * as success and changes nothing.
     */
    private fun handleAttendanceType(): Boolean {
        val list = ApiManager.instance().allAttendanceType
        if (list != null) {
            try {
                if (list.size > 0) {
                    val dbAttendanceTypeList: MutableList<DbAttendanceType> = ArrayList()
                    for (attendanceType in list) {
                        dbAttendanceTypeList.add(attendanceType.convert())
                    }
                    // The request happens outside the try, so only conversion and insert failures
                    // turn into false.
                    AppDataBase.instance().insertDao().insertAttendanceType(dbAttendanceTypeList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * For the given teacher, stores class links and classes, then refreshes the students of those
     * classes and the test projects of their school-year keys. An empty teacher id returns true
     * without any request.
     */
    private fun handleClassInfo(techId: String): Boolean {
        var isSuccess = true
        if (techId.isEmpty()) return true
        val mapList = ApiManager.instance().getClassIdsByTeacher(techId)
        if (mapList != null && mapList.isNotEmpty()) {
            // Both sets are insertion-ordered and drop duplicates, so two classes sharing a year,
            // grade and semester ask for test types only once.
            val schoolYearSet: MutableSet<SchoolYear> = LinkedHashSet()
            val list: MutableSet<String> = LinkedHashSet()
            val classList = ArrayList<DbClass>()
            val teacherMapList = ArrayList<DbTeacherClassMap>()
            for (classInfo in mapList) {
                list.add(classInfo.id)
                classList.add(classInfo.convert())
                // The key is built with grade, year and semester taken from the class, matching
                // how SchoolYear compares them.
                val schoolYear = SchoolYear()
                schoolYear.gradeCode = classInfo.gradedCode
                schoolYear.schoolYear = classInfo.schoolYearCode
                schoolYear.semester = classInfo.semesterCode
                schoolYearSet.add(schoolYear)
                val map = DbTeacherClassMap()
                map.teacherId = techId
                map.classId = classInfo.id
                teacherMapList.add(map)
            }
            // This insert sits outside the try, so an exception here leaves handleClassInfo and
            // initDataBaseWhenLogin by propagation instead of becoming false.
            AppDataBase.instance().insertDao().insertTeacherClassMap(teacherMapList)
            try {
                AppDataBase.instance().insertDao().insertClass(CheckUtil.checkClass(classList, true))
            } catch (e: Exception) {
                e.printStackTrace()
                isSuccess = false
            }
            // The call is on the left of && so students are fetched even after the class insert
            // failed; the earlier result is kept on the right.
            isSuccess = handleDbStudentForClass(list) && isSuccess
            // Same pattern: test projects are refreshed regardless of earlier failures.
            isSuccess = handleTestProject(schoolYearSet) && isSuccess
        }
        return isSuccess
    }

    /**
     * Replaces the students of the given class ids with the server's list; null or empty ids
     * return true without a request.
     */
    private fun handleDbStudentForClass(list: Set<String>?): Boolean {
        if (list == null || list.isEmpty()) return true
        var isSuccess = true
        val studentList = ApiManager.instance().getStudentsInfo(list)
        if (studentList != null && studentList.isNotEmpty()) {
            // Students of these classes are replaced only once the server has sent some, so a
            // failed or empty fetch keeps the local students.
            AppDataBase.instance().deleteDao().deleteStudentForClass(list)
            val dbStudentList = ArrayList<DbStudent>()
            for (student in studentList) {
                dbStudentList.add(student.convert())
            }
            // Clears the fetched server list once it has been copied into entities; the caller
            // must not reuse that list afterwards.
            studentList.clear()
            try {
                // A failure here comes after deleteStudentForClass has already run, so those
                // classes can be left without students while false is returned.
                AppDataBase.instance().insertDao().insertStudent(CheckUtil.checkStudent(dbStudentList, true))
                dbStudentList.clear()
            } catch (e: Exception) {
                e.printStackTrace()
                isSuccess = false
            }

            return isSuccess
        }
        return isSuccess
    }

    /**
     * 处理项目信息
     *
     * @param schoolYearSet
     * @return
     */
    private fun handleTestProject(schoolYearSet: Set<SchoolYear>?): Boolean {
        // Fetches test projects for the given keys and hands them to checkTestTypeVisibility; an
        // empty or null fetch leaves local projects as they are and returns true.
        if (schoolYearSet == null || schoolYearSet.isEmpty()) return true
        val testTypeList = ApiManager.instance().getTestType(schoolYearSet)
        if (testTypeList != null && testTypeList.isNotEmpty()) {
            try {
                // Only exceptions from the replacement step count as failure; the request itself
                // is outside the try.
                checkTestTypeVisibility(testTypeList)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * Stores the teacher and pulls their recent courses; it returns true whatever the pull did,
     * since pullCourseFromService reports nothing back.
     */
    private fun handleDbCourse(teacher: Teacher): Boolean {
        val dbTeacher = DbTeacher().apply {
            age = teacher.age
            headImage = teacher.headImage
            gender = teacher.gender
            teacherId = teacher.teacherId
            teacherName = teacher.teacherName
        }
        AppDataBase.instance().insertDao().insertTeacher(CheckUtil.checkTeacher(dbTeacher, true))
        // The window starts three days back at 00:00:01 on the local clock.
        val startTime = DateTime.now().minusDays(3).
                hourOfDay().setCopy(0).
                minuteOfHour().setCopy(0).
                secondOfMinute().setCopy(1)
        // The end is three days after the start at 23:59:59, which is today's last second. If
        // today is day D, the window runs from D−3 00:00:01 to D 23:59:59.
        val endTime = startTime.plusDays(3).hourOfDay().setCopy(23).
                minuteOfHour().setCopy(59).secondOfMinute().setCopy(59)

        // All three flags are false because login has already run the class, test-project and
        // score-conversion steps.
        pullCourseFromService(teacher.teacherId, startTime, endTime, false, false,false)
        return true
    }

    /**
     * 用网络数据替换本地相同学年、年级、学期的项目
     *
     * @param networkData 从网络拉取的数据
     */
    @JvmStatic
    fun checkTestTypeVisibility(networkData: List<TestType>) {
        // Replaces local test types whose year, grade and semester appear in the server data and
        // leaves other keys untouched. listForServer holds the converted server rows; allDataMap
        // groups the server beans by key, and here only the presence of a key is used.
        val listForServer: MutableSet<DbTestType> = LinkedHashSet()
        val allDataMap: MutableMap<SchoolYear, MutableList<TestType>> = LinkedHashMap()
        for (testType in networkData) {
            val type = testType.convert()
            // The key is built from the converted row, so the server's codes decide which local
            // group is replaced.
            val schoolYear = SchoolYear(type.schoolYearCode, type.gradedCode, type.semesterCode)
            if (!allDataMap.containsKey(schoolYear)) {
                allDataMap[schoolYear] = ArrayList()
            }
            allDataMap[schoolYear]!!.add(testType)
            listForServer.add(type)
        }
        // A null query result is treated as an empty table, so only the insert below runs.
        var list: List<DbTestType>? = AppDataBase.instance().queryDao().queryAllTestType()
        if (list == null) list = ArrayList()
        val delList = ArrayList<DbTestType>()
        // One mutable key is reused for every lookup; this works because it is only read by
        // containsKey and never stored in a collection.
        val order = SchoolYear()
        for (type in list) {
            order.schoolYear = type.schoolYearCode
            order.gradeCode = type.gradedCode
            order.semester = type.semesterCode
            // Local rows whose key the server did not send are kept; for example, with server data
            // only for (Y1, G1, S1), a local (Y1, G2, S1) row survives.
            if (!allDataMap.containsKey(order)) {
                continue
            }
            delList.add(type)
        }
        if (delList.isNotEmpty()) {
            AppDataBase.instance().deleteDao().deleteTestType(delList)
        }
        // The insert runs even when nothing was deleted, so server types for new keys are always
        // added.
        AppDataBase.instance().insertDao().insertTestType(CheckUtil.checkTestType(ArrayList(listForServer),true))
    }

    //拉取老师所带班级信息,并拉取学生信息,课程安排中的信息;
    fun pullCourseFromService(teacherId: String,startTime : DateTime,endTime : DateTime,
                              checkTestType: Boolean,
                              handleClassInfo: Boolean,
                              handleScoreConversion: Boolean) {
        // Refreshes the teacher's data for [startTime, endTime]. The flags add the
        // score-conversion, class/student and test-project steps in that order before courses are
        // replaced.
        if (handleScoreConversion) {
            //从服务器拉取各个项目换算比例
            handleProjectConversion()
        }

        // Unlike handleClassInfo, this branch neither runs CheckUtil.checkClass nor refreshes test
        // types, and it ignores the student result.
        if (handleClassInfo) {
            val classList = ApiManager.instance().getClassIdsByTeacher(teacherId)
            if (classList != null && classList.size > 0) {
                val teacherClassMapList = ArrayList<DbTeacherClassMap>()
                val dbClassList = ArrayList<DbClass>()
                val classIdList: MutableSet<String> = LinkedHashSet()
                for (classInfo in classList) {
                    val teacherClassMap = DbTeacherClassMap()
                    teacherClassMap.classId = classInfo.id
                    teacherClassMap.teacherId = teacherId
                    teacherClassMapList.add(teacherClassMap)
                    dbClassList.add(classInfo.convert())
                    classIdList.add(classInfo.id)
                }
                AppDataBase.instance().insertDao().insertTeacherClassMap(teacherClassMapList)
                AppDataBase.instance().insertDao().insertClass(dbClassList)
                handleDbStudentForClass(classIdList)
            }
        }
        // The course request takes the time window; teacherId is used only when storing rows and
        // deleting old ones.
        val courseList = ApiManager.instance().getCourseList(startTime,endTime)
        // With no courses returned, the local courses in the window are kept instead of being
        // deleted.
        if (courseList != null && courseList.size > 0) {
            val dbCourseList = ArrayList<DbCourse>()
            // A HashSet relies on SchoolYear's equals and hashCode, so courses sharing a year,
            // grade and semester give one key.
            val schoolYearSet: MutableSet<SchoolYear> = HashSet()
            for (course in courseList) {
                val dbCourse = DbCourse()
                dbCourse.courseId = course.id
                dbCourse.courseName = course.name
                dbCourse.schoolYearCode = course.schoolYearCode
                dbCourse.gradeCode = course.gradeCode
                dbCourse.semesterCode = course.semesterCode
                // course.classInfo is dereferenced directly, so a course without class info throws
                // here and stops the pull.
                dbCourse.classId = course.classInfo.id
                // New course rows start unsynced; syncCourse flags a course once both of its
                // uploads succeed.
                dbCourse.sync = false
                dbCourse.icon = ""
                dbCourse.startTime = course.startTime
                dbCourse.endTime = course.endTime
                dbCourse.teacherId = teacherId
                dbCourseList.add(dbCourse)
                val schoolYear = SchoolYear()
                schoolYear.schoolYear = dbCourse.schoolYearCode
                schoolYear.semester = dbCourse.semesterCode
                schoolYear.gradeCode = dbCourse.gradeCode
                schoolYearSet.add(schoolYear)
            }
            // Test projects are fetched only when the caller asks and at least one course was
            // returned.
            if (schoolYearSet.isNotEmpty() && checkTestType) {
                handleTestProject(schoolYearSet)
            }
            //删除该老师在时间范围内的课程后重新插入
            AppDataBase.instance().deleteDao().deleteCourse(teacherId, startTime.dbFormat(), endTime.dbFormat())

            // Deleting first and then inserting makes the window hold exactly the server's courses
            // for this teacher.
            AppDataBase.instance().insertDao().insertCourse(dbCourseList)
        }
    }

    /**
     * 同步课程所对数据（包括考勤、测试数据）
     * @param courseId
     * @return
     */
    @JvmStatic
    fun syncCourse(courseId: String,strictMode: Boolean = true): String? {
        // Uploads attendance and then test records of one course and returns a message for each of
        // the four success combinations; an empty id returns an error message before any sync.
        // Both uploads pass true as ignoreIllegalData, and strictMode is not read.
        if (TextUtils.isEmpty(courseId)) return "违法数据,课程ID为空"
        val attendanceSyncResult = syncAttendanceRecord(courseId, true)
        val testRecordSyncResult = syncTestRecord(true, courseId)
        if (attendanceSyncResult.result && testRecordSyncResult.result) {
            // The course is flagged as synced only when both uploads report full success.
            AppDataBase.instance().updateDao().updateCourseSate(courseId, true)
            return "同步考勤数据、测试数据成功"
        } else if (attendanceSyncResult.result && !testRecordSyncResult.result) {
            return "考勤数据同步成功；测试数据同步失败"
        } else if (!attendanceSyncResult.result && testRecordSyncResult.result) {
            return "考勤数据同步失败；测试数据同步成功"
        } else {
            return "同步考勤数据、测试数据失败"
        }
    }

    /**
     * 将[courseId]课程 没有同步过的测试数据，同步到服务器服务器
     *
     * @param ignoreIllegalData 是否忽略非法数据
     * @param courseId
     */
    @JvmStatic
    fun syncTestRecord(ignoreIllegalData: Boolean, courseId: String): SyncResult {
        // Loads the course's unsynced test records and uploads them; a blank id throws instead of
        // returning a result, and any exception during the query or upload becomes an error
        // result.
        if (TextUtils.isEmpty(courseId)) throw IllegalArgumentException("课程Id不能为空")
        return try {
            val list = AppDataBase.instance().queryDao().queryNotSyncTestRecordByCourseId(courseId)
            syncTestRecord(list, ignoreIllegalData)
        } catch (e: Exception) {
            e.printStackTrace()
            SyncResult.error(SyncResult.TYPE_TEST)
        }
    }

    /**
     * 将[list]中的测试数据上传服务器，<br></br>
     * 并将同步成功的记录标记为已同步
     *
     * @param ignoreIllegalData 是否忽略非法数据
     */
    @JvmStatic
    fun syncTestRecord(list: List<DbStudentTestRecord>?, ignoreIllegalData: Boolean): SyncResult {
        // Uploads the records and flags as synced only those whose recordId appears in the set the
        // server returns. A null or empty list gives the empty result without a request.
        if (list == null || list.isEmpty()) {
            return SyncResult.empty(SyncResult.TYPE_TEST)
        }
        val result = SyncResult()
        result.syncType = SyncResult.TYPE_TEST
        result.syncCount = list.size
        //获取已经同步数据的ID
        val syncIdSet = ApiManager.instance().syncTestRecord(list, ignoreIllegalData)
        // An empty id set marks every record failed and leaves the database untouched. For 5
        // records: failCount 5, successCount 0.
        if (syncIdSet.isEmpty()) {
            result.failCount = list.size
            result.successCount = 0
            result.result = false
            return result
        }
        val updateList = ArrayList<DbStudentTestRecord>()
        try {
            result.successCount = syncIdSet.size
            // For 5 records and 3 returned ids, successCount is 3, failCount 2 and result false;
            // result is true only when failCount reaches 0.
            result.failCount = list.size - syncIdSet.size
            result.result = result.failCount != null && result.failCount == 0
            // Matching is by recordId, so only rows with a returned id are set to sync = true and
            // written back.
            for (dbStudentTestRecord in list) {
                if (syncIdSet.contains(dbStudentTestRecord.recordId)) {
                    dbStudentTestRecord.sync = true
                    updateList.add(dbStudentTestRecord)
                }
            }
            if (updateList.isNotEmpty()) {
                AppDataBase.instance().updateDao().updateTestRecord(updateList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On an exception the counts are discarded and an error result is returned, even if
            // the upload already succeeded.
            return SyncResult.error(SyncResult.TYPE_TEST)
        }
        return result
    }

    /**
     * 将数据库中课程ID为[courseId],
     * 且未同步的考勤记录同步到服务器
     *
     * @param courseId
     * @return
     */
    @JvmStatic
    fun syncAttendanceRecord(courseId: String, ignoreIllegalData: Boolean): SyncResult {
        if (TextUtils.isEmpty(courseId)) throw IllegalArgumentException("课程ID不能为空")
        return try {
            val list = AppDataBase.instance().queryDao().queryNotSyncAttendanceRecordByCourseId(courseId)
            syncAttendanceRecord(list, ignoreIllegalData)
        } catch (e: Exception) {
            e.printStackTrace()
            SyncResult.error(SyncResult.TYPE_ATTENDANCE)
        }
    }

    /**
     * Same flow as the test-record upload: empty input returns the empty result, an empty id set
     * fails every record, and only rows with returned ids are flagged and updated. Unlike that
     * version, the list parameter is not nullable.
     */
    @JvmStatic
    fun syncAttendanceRecord(list: List<DbAttendanceRecord>, ignoreIllegalData: Boolean): SyncResult {
        if (list.isEmpty()) return SyncResult.empty(SyncResult.TYPE_ATTENDANCE)
        val result = SyncResult()
        result.syncCount = list.size
        result.syncType = SyncResult.TYPE_ATTENDANCE
        //获取已经同步数据的ID
        val syncIdSet = ApiManager.instance().syncAttendanceRecord(list, ignoreIllegalData)
        if (syncIdSet.isEmpty()) {
            result.failCount = list.size
            result.result = false
            result.successCount = 0
            return result
        }
        val updateList = ArrayList<DbAttendanceRecord>()
        try {
            // For 4 records and 4 returned ids, failCount is 0 and result true; with 1 id
            // returned, failCount 3 and result false.
            result.failCount = list.size - syncIdSet.size
            result.successCount = syncIdSet.size
            result.result = result.failCount != null && result.failCount == 0
            for (dbAttendanceRecord in list) {
                if (syncIdSet.contains(dbAttendanceRecord.recordId)) {
                    dbAttendanceRecord.sync = true
                    updateList.add(dbAttendanceRecord)
                }
            }
            if (updateList.isNotEmpty()) {
                AppDataBase.instance().updateDao().updateAttendanceRecord(updateList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return SyncResult.error(SyncResult.TYPE_ATTENDANCE)
        }
        return result
    }

    /**
     * 插入单个考勤记录
     * @param record 考勤记录
     * @return 是否插入成功
     */
    @JvmStatic
    fun insertAttendanceRecord(record: DbAttendanceRecord): Boolean {
        // Wraps the record in a one-element list; false covers both a rejected list and any
        // exception.
        var result = false
        try {
            val recordList = ArrayList<DbAttendanceRecord>()
            recordList.add(record)
            result = insertAttendanceRecord(recordList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 插入考勤记录
     *
     * @param recordList
     * @return 是否插入成功
     */
    @JvmStatic
    fun insertAttendanceRecord(recordList: List<DbAttendanceRecord>?): Boolean {
        // A null or empty list returns true without touching the database.
        var result = true
        if (recordList == null || recordList.size <= 0) return result
        try {
            // CheckUtil.checkAttendance runs before the insert, and any exception it throws turns
            // into false.
            CheckUtil.checkAttendance(recordList)
            // Records are stamped with the current time before insertion; the passed objects are
            // modified.
            AppDataBase.instance().insertDao().insertAttendanceRecord(preHandleAttendanceRecord(recordList))
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        return result
    }

    /**
     * Sets one shared timestamp on every record in place and returns the same list, or a new empty
     * list for null or empty input.
     */
    private fun preHandleAttendanceRecord(recordList: List<DbAttendanceRecord>?): List<DbAttendanceRecord> {
        if (recordList == null || recordList.size <= 0) return ArrayList()
        val now = DateTime.now()
        for (attendanceRecord in recordList) {
            attendanceRecord.operationTime = now
        }
        return recordList
    }

    /**
     * 插入单条测试记录
     * @param record 测试数据
     * @return 是否插入成功
     */
    @JvmStatic
    fun insertTestRecord(record: DbStudentTestRecord): Boolean {
        // Single-record form of insertTestRecord; false if the list version fails or throws.
        var result = false
        try {
            val recordList = ArrayList<DbStudentTestRecord>()
            recordList.add(record)
            result = insertTestRecord(recordList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 插入测试记录
     * @param recordList 测试数据列表
     * @return 是否插入成功
     */
    @JvmStatic
    fun insertTestRecord(recordList: List<DbStudentTestRecord>?): Boolean {
        // Like the attendance insert, empty input counts as success; here no operation time is
        // set.
        var result = true
        if (recordList == null || recordList.size <= 0) return result
        try {
            // CheckUtil.checkTestRecord runs first, so an exception from it prevents the insert
            // and yields false.
            CheckUtil.checkTestRecord(recordList)
            AppDataBase.instance().insertDao().insertTestRecord(recordList)
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }
        return result
    }


    //更新一条学生的测试数据
    @JvmStatic
    fun updateTestRecord(studentTestRecord: DbStudentTestRecord?): Boolean {
        // A null record returns false. Otherwise the record's operationTime is set to now before
        // the update, and the change stays on the caller's object even if the update throws.
        if (studentTestRecord == null) return false
        var result = false
        try {
            studentTestRecord.operationTime = DateTime.now()
            AppDataBase.instance().updateDao().updateTestRecord(studentTestRecord)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Converts all stored attendance types to beans and sorts them by ascending sortIndex; an
     * empty table gives an empty list.
     */
    @JvmStatic
    fun getAttendanceType(): List<AttendanceType> {
        val attendanceTypeList: MutableList<AttendanceType> = ArrayList()
        val dbAttendanceTypeList = AppDataBase.instance().queryDao().queryAllAttendanceType()
        if (dbAttendanceTypeList != null && dbAttendanceTypeList.size > 0) {
            for (dbAttendanceType in dbAttendanceTypeList) {
                attendanceTypeList.add(dbAttendanceType.convert())
            }
        }
        if (attendanceTypeList.size > 1) {
            attendanceTypeList.sortBy { it.sortIndex }
        }
        return attendanceTypeList
    }

    //获取本地考勤类型，并封装为考勤统计对象
    @JvmStatic
    fun getAttendanceTypeForMap(): MutableMap<String, AttendanceTypeWrapper> {
        // Insertion order follows the query result, and the first row wins when two rows share a
        // typeId.
        val typeIdMap: MutableMap<String , AttendanceTypeWrapper> = LinkedHashMap()
        val attendanceTypes = AppDataBase.instance().queryDao().queryAllAttendanceType()
        if (attendanceTypes == null || attendanceTypes.size <= 0) return typeIdMap
        for (dbAttendanceType in attendanceTypes) {
            if (typeIdMap.containsKey(dbAttendanceType.typeId)) continue
            // Each wrapper starts collapsed with count 0, ready for
            // getStudentAttendanceStatistical to increment.
            AttendanceTypeWrapper().apply {
                attendanceType = dbAttendanceType.convert()
                expanded = false
                count = 0
            }.let { typeIdMap[dbAttendanceType.typeId] = it }
        }
        return typeIdMap
    }

    /**
     * 根据学年、年级、学期获取项目
     * @param schoolYearCode 学年码
     * @param gradeCode 年级码
     * @param semesterCode 学期码
     * @return 对应项目
     */
    @JvmStatic
    fun getTestType(schoolYearCode: String, gradeCode: String, semesterCode: String?): List<TestType> {
        // A null or empty semester selects the health query by year and grade only; otherwise the
        // skill query also filters by semester, passing semester before grade.
        val list = if (TextUtils.isEmpty(semesterCode)) {
            AppDataBase.instance().queryDao().queryTestTypeForHealth(schoolYearCode, gradeCode)
        } else {
            AppDataBase.instance().queryDao().queryTestTypeForSkill(schoolYearCode, semesterCode, gradeCode)
        }
        if (list != null && list.isNotEmpty()) {
            val testTypeList: MutableList<TestType> = ArrayList()
            for (dbTestType in list) {
                testTypeList.add(dbTestType.convert())
            }
            return testTypeList
        }
        return ArrayList()
    }

    /**
     * Converts every row from the medical test-type query; null or empty gives a new empty list.
     */
    @JvmStatic
    fun getTestTypeForMedical(): List<TestType> {
        val list = AppDataBase.instance().queryDao().queryTestTypeForMedical()
        if (list != null && list.isNotEmpty()) {
            val testTypeList: MutableList<TestType> = ArrayList()
            for (dbTestType in list) {
                testTypeList.add(dbTestType.convert())
            }
            return testTypeList
        }
        return ArrayList()
    }

    //获取某个学生的考勤记录，并封装为考勤统计列表
    @JvmStatic
    fun getStudentAttendanceStatistical(studentId: String): List<AttendanceTypeWrapper> {
        // Counts one student's attendance records per type and returns one wrapper per known type
        // sorted by sortIndex; types the student never had stay with count 0.
        if (TextUtils.isEmpty(studentId)) return ArrayList()
        val attendanceList = AppDataBase.instance().queryDao().queryAttendanceRecordForStudent(studentId)
        if (attendanceList != null && attendanceList.isNotEmpty()) {
            // The map is rebuilt from the database on each call, so counts start at 0 every time.
            val typeListWrapper = getAttendanceTypeForMap()
            if (typeListWrapper.isEmpty()) return ArrayList()
            for (dbAttendanceRecord in attendanceList) {
                // Records whose typeId is not a stored attendance type are skipped and not
                // counted. For records of types A, A, B, the wrappers get A = 2 and B = 1.
                if (!typeListWrapper.containsKey(dbAttendanceRecord.typeId)) continue
                typeListWrapper[dbAttendanceRecord.typeId]!!.apply {
                    count = count!! + 1
                }
            }
            val sortList = typeListWrapper.values
            if (sortList.isEmpty()) return ArrayList()
            // values is a live view of the map, so it is copied before the map is cleared;
            // clearing first would empty the result.
            val list = sortList.toMutableList()
            typeListWrapper.clear()
            // Sorting is by ascending sortIndex of each wrapped type, the same order
            // getAttendanceType uses.
            list.sortWith(Comparator { o1, o2 -> o1.attendanceType.sortIndex.compareTo(o2.attendanceType.sortIndex) })
            return list
        }
        return ArrayList()
    }

    //获取某个班级的学生列表,Map结构为<学生ID,Student>
    @JvmStatic
    fun getClassStudentMap(classId: String): Map<String, Student> {
        // A LinkedHashMap keeps the query order of students.
        val studentMap: MutableMap<String, Student> = LinkedHashMap()
        val dbStudentList = AppDataBase.instance().queryDao().queryStudentByClassId(classId)
        if (dbStudentList != null && dbStudentList.isNotEmpty()) {
            for (dbStudent in dbStudentList) {
                // Duplicate student ids keep their first row; a null studentId throws at the !!
                // below.
                if (studentMap.containsKey(dbStudent.studentId)) continue
                studentMap[dbStudent.studentId!!] = dbStudent.convert()
            }
        }
        return studentMap
    }

    /**
     * Key for year, grade and semester, usable in hash sets and maps. A null semester only matches
     * a null semester, so skill keys (with semester) and health keys (without) never collide.
     */
    class SchoolYear
    /**
     * schoolYear gradeCode semesterCode
     *
     * @param schoolYear
     * @param gradeCode
     * @param semester
     */ constructor(@JvmField var schoolYear: String? = null, @JvmField var gradeCode: String? = null, @JvmField var semester: String? = null) {

        /*
         * >
         * year:semester:grade
         */
        override fun hashCode(): Int {
            // A null or empty semester hashes from year and grade only; otherwise all three hashes
            // are combined bitwise.
            return if (semester == null || semester!!.isEmpty()) {
                schoolYear.hashCode() and gradeCode.hashCode()
            } else schoolYear.hashCode() and semester.hashCode() and gradeCode.hashCode()

        }

        /*
         * >
         * 学年
         * 学期
         * 年级
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other is SchoolYear) {
                // With both semesters present, all three fields must match: (Y1, G1, S1) equals
                // (Y1, G1, S1) but not (Y1, G1, S2).
                return if (other.semester != null && semester != null) {
                    other.schoolYear == schoolYear && other.semester == semester && other.gradeCode == gradeCode
                } else {
                    // If either semester is null, both must be null and year and grade must match,
                    // so (Y1, G1, null) is not equal to (Y1, G1, S1).
                    other.semester == null && semester == null && other.schoolYear == schoolYear && other.gradeCode == gradeCode
                }
            }
            return false
        }
    }

}
