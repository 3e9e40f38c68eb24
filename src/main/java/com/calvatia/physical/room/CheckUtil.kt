/*
 * Validates Room entity objects (attendance types, classes, courses, students, teachers, test
 * types, attendance records and student test records) by checking that their required fields are
 * non-null, and that string fields are non-empty according to TextUtils.isEmpty. Most
 * single-object checks take a throwError flag. When it is true, the first missing field raises an
 * exception whose message names that field. When it is false, the object is returned if it is
 * complete and null otherwise. The list overloads run the non-throwing single check on each
 * element and collect the ones that pass; they throw at the first failing element only when
 * throwError is set. Two overloads first convert bean records into Db entities and then run a
 * strict check, and some checks write back into their input by generating a recordId or clearing
 * semesterCode.
 */
package com.calvatia.physical.room

import android.text.TextUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.beans.StudentTestRecord
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.calvatia.physical.room.entiy.DbAttendanceType
import com.calvatia.physical.room.entiy.DbClass
import com.calvatia.physical.room.entiy.DbCourse
import com.calvatia.physical.room.entiy.DbStudent
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.calvatia.physical.room.entiy.DbTeacher
import com.calvatia.physical.room.entiy.DbTestType
import java.util.UUID

/**
 * Description: 检查数据工具类
 */
object CheckUtil {

    /**
     * In throwing mode the when tests its branches in order and throws at the first failure, so a
     * type missing both typeName and dbColor reports only the name. A null type here raises
     * IllegalArgumentException, not the NullPointerException used by the other single checks. The
     * non-throwing branch tests the same five conditions and returns null instead.
     */
    @JvmStatic
    fun checkAttendanceType(type: DbAttendanceType?, throwError: Boolean = true): DbAttendanceType? {
        if (throwError) {
            when {
                type == null -> throw IllegalArgumentException("考勤类型不能为空")
                TextUtils.isEmpty(type.typeId) -> throw IllegalArgumentException("考勤类型Id不能为空")
                TextUtils.isEmpty(type.typeName) -> throw IllegalArgumentException("考勤类型名字不能为空")
                TextUtils.isEmpty(type.dbColor) -> throw IllegalArgumentException("考勤类型对应的颜色不能为空")
                type.sortIndex == null -> throw IllegalArgumentException("考勤类型排序索引不能为空")
            }
            // Reaching this line means none of the when branches fired, so all five fields are
            // present.
            return type
        }
        if (type == null || TextUtils.isEmpty(type.typeId) || TextUtils.isEmpty(type.typeName) || TextUtils.isEmpty(type.dbColor) || type.sortIndex == null) {
            return null
        }
        return type
    }

    /**
     * 数据检查,检查班级信息
     *
     * @param classInfo
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     */
    @JvmStatic
    fun checkClass(classInfo: DbClass?, throwError: Boolean = true): DbClass? {
        // A null class is reported as a NullPointerException, kept apart from the
        // IllegalArgumentException used for missing fields.
        if (classInfo == null) {
            if (throwError) {
                throw NullPointerException("班级信息不能为空")
            }
            return null
        }
        if (throwError) {
            // Branch order sets which message wins: a class missing both classId and gradedCode
            // reports the ID.
            when {
                TextUtils.isEmpty(classInfo.classId) -> throw IllegalArgumentException("班级ID不能为空")
                TextUtils.isEmpty(classInfo.className) -> throw IllegalArgumentException("班级名字不能为空")
                TextUtils.isEmpty(classInfo.schoolYearCode) -> throw IllegalArgumentException("学年代码不能为空")
                TextUtils.isEmpty(classInfo.gradedCode) -> throw IllegalArgumentException("年级代码不能为空")
            }
        } else if (TextUtils.isEmpty(classInfo.classId)
                || TextUtils.isEmpty(classInfo.className)
                || TextUtils.isEmpty(classInfo.schoolYearCode)
                || TextUtils.isEmpty(classInfo.gradedCode)) {
            return null
        }
        return classInfo
    }

    /**
     * @param classList
     * @param throwError 检查不通过时是否抛出异常,默认是 false
     * @return 检查通过的数据
     */
    @JvmStatic
    fun checkClass(classList: List<DbClass>?, throwError: Boolean = false): List<DbClass> {
        // Unlike the single-object overload, this one defaults throwError to false, so callers get
        // the valid subset without an exception unless they ask for one.
        val dbClassList = ArrayList<DbClass>()

        if (classList == null) {
            if (throwError) {
                throw NullPointerException("班级信息不能为空")
            }
            return dbClassList
        }

        classList
                .forEach {
                    // The element is always checked without throwing, so the decision to throw is
                    // made here; errorData holds the element itself when it passes and null when
                    // it fails.
                    val errorData = checkClass(it, false)
                    if (errorData != null) {
                        dbClassList.add(errorData)
                    } else if (throwError) {
                        // Throwing stops the loop, and the elements already collected in
                        // dbClassList are not returned to the caller.
                        throw IllegalArgumentException("违法的班级数据,请检查数据 {$it  }")
                    }
                }
        // Passing elements keep their input order; an empty input list gives an empty result.
        return dbClassList
    }


    /**
     * 课程数据检查
     *
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     * @return 检查成功的课程数据
     */
    @JvmStatic
    fun checkCourse(course: DbCourse?, throwError: Boolean = true): DbCourse? {
        if (course == null) {
            if (throwError) {
                throw NullPointerException("课程信息不能为空")
            }
            return null
        }
        if (throwError) {
            when {
                TextUtils.isEmpty(course.classId) -> throw IllegalArgumentException("课程对应班级ID不能为空")
                TextUtils.isEmpty(course.courseId) -> throw IllegalArgumentException("课程ID不能为空")
                TextUtils.isEmpty(course.courseName) -> throw IllegalArgumentException("课程名字不能为空")
                TextUtils.isEmpty(course.teacherId) -> throw IllegalArgumentException("课程对应老师名字不能为空")
                TextUtils.isEmpty(course.schoolYearCode) -> throw IllegalArgumentException("课程学年代码不能为空")
                TextUtils.isEmpty(course.semesterCode) -> throw IllegalArgumentException("课程学期代码不能为空")
                TextUtils.isEmpty(course.gradeCode) -> throw IllegalArgumentException("课程年级代码不能为空")
                // startTime, endTime and sync are only null-checked; their values are not
                // compared, so an endTime before startTime still passes.
                course.startTime == null -> throw IllegalArgumentException("课程上课开始时间不能为空")
                course.endTime == null -> throw IllegalArgumentException("课程下课开始时间不能为空")
                course.sync == null -> throw IllegalArgumentException("课程同步状态未知")
            }
        } else if (course.sync == null
                || course.startTime == null
                || course.endTime == null
                || TextUtils.isEmpty(course.classId)
                || TextUtils.isEmpty(course.courseId)
                || TextUtils.isEmpty(course.courseName)
                || TextUtils.isEmpty(course.teacherId)
                || TextUtils.isEmpty(course.schoolYearCode)
                || TextUtils.isEmpty(course.semesterCode)
                || TextUtils.isEmpty(course.gradeCode)) {
            return null
        }
        return course
    }

    /**
     * 检查学生数据
     *
     * @param list 学生
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     */
    @JvmStatic
    fun checkStudent(list: DbStudent?, throwError: Boolean = true): DbStudent? {
        // Despite its name, the parameter is a single student; the list form is the overload
        // below.
        if (list == null) {
            if (throwError) {
                throw NullPointerException("学生信息不能为空")
            }
            return null
        }
        if (throwError) {
            when {
                TextUtils.isEmpty(list.classId) -> throw IllegalArgumentException("学生对应班级ID不能为空")
                TextUtils.isEmpty(list.studentId) -> throw IllegalArgumentException("学生ID不能为空")
                TextUtils.isEmpty(list.studentName) -> throw IllegalArgumentException("学生名字不能为空")
                list.gender == null -> throw IllegalArgumentException("学生性别不能为空")
            }
        } else if (TextUtils.isEmpty(list.classId) || TextUtils.isEmpty(list.studentId) || TextUtils.isEmpty(list.studentName) || list.gender == null) {
            return null
        }
        return list
    }

    /**
     * 检查学生数据,忽略className
     *
     * @param list 学生数组
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     */
    @JvmStatic
    fun checkStudent(list: List<DbStudent>?, throwError: Boolean = true): List<DbStudent> {
        // This list overload defaults throwError to true, so a single incomplete student makes the
        // whole call throw.
        val validStudentList = ArrayList<DbStudent>()
        if (list == null) {
            if (throwError) {
                throw NullPointerException("班级信息不能为空")
            }
            return validStudentList
        }

        for (student in list) {
            // Each element goes through the non-throwing single check; a null result means the
            // student lacks classId, studentId, studentName or gender.
            val tmpTeacher = checkStudent(student, false)
            if (tmpTeacher != null) {
                validStudentList.add(tmpTeacher)
            } else if (throwError) {
                throw IllegalArgumentException("违法的学生数据,请检查数据 {$student  }")
            }
        }
        return validStudentList
    }

    /**
     * 检查老师数据
     *
     * @param teacher
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     * @return 检查通过的老师实体
     */
    @JvmStatic
    fun checkTeacher(teacher: DbTeacher?, throwError: Boolean = true): DbTeacher? {
        // A teacher passes only with a non-empty teacherId and teacherName and a non-null gender.
        if (teacher == null) {
            if (throwError) {
                throw NullPointerException("教师信息不能为空")
            }
            return null
        }
        if (throwError) {
            when {
                TextUtils.isEmpty(teacher.teacherId) -> throw IllegalArgumentException("教师ID不能为空")
                TextUtils.isEmpty(teacher.teacherName) -> throw IllegalArgumentException("教师名字不能为空")
                teacher.gender == null -> throw IllegalArgumentException("教师性别不能为空")
            }
        } else if (TextUtils.isEmpty(teacher.teacherId) || TextUtils.isEmpty(teacher.teacherName) || teacher.gender == null) {
            return null
        }
        return teacher
    }

    /**
     * 检查测试项目数据
     *
     * @param testType
     * @param checkDbId 是否需要检测数据Id
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     */
    @JvmStatic
    fun checkTestType(testType: DbTestType?, checkDbId: Boolean = false, throwError: Boolean = true): DbTestType? {
        if (testType == null) {
            if (throwError) {
                throw NullPointerException("测试类型信息为空")
            }
            return null
        }
        if (throwError) {
            // typeId is tested only when checkDbId is true, and it comes last, so a missing
            // projectId or name is reported before a missing database id.
            when {
                TextUtils.isEmpty(testType.projectId) -> throw IllegalArgumentException("测试项目ID不能为空")
                TextUtils.isEmpty(testType.projectName) -> throw IllegalArgumentException("测试项目名字不能为空")
                TextUtils.isEmpty(testType.schoolYearCode) -> throw IllegalArgumentException("学年代码不能为空")
                TextUtils.isEmpty(testType.gradedCode) -> throw IllegalArgumentException("年级代码不能为空")
                testType.scoreStandard == null -> throw IllegalArgumentException("评分标准ID不能为空")
                testType.gender == null -> throw IllegalArgumentException("性别不能为空")
                checkDbId && TextUtils.isEmpty(testType.typeId) -> throw IllegalArgumentException("数据库ID不能为空")
            }
        } else {
            // Only this non-throwing branch also rejects a test type whose scoreStandard equals
            // Constant.SCORE_STANDARD_SKILL while semesterCode is empty; the throwing branch above
            // has no such condition.
            if (TextUtils.isEmpty(testType.projectName)
                    || TextUtils.isEmpty(testType.projectId)
                    || TextUtils.isEmpty(testType.schoolYearCode)
                    || (testType.scoreStandard == Constant.SCORE_STANDARD_SKILL && TextUtils.isEmpty(testType.semesterCode))
                    || TextUtils.isEmpty(testType.gradedCode)
                    || testType.scoreStandard == null
                    || testType.gender == null
            ) {
                return null
            }

            // checkDbId adds the typeId requirement on top of the field checks. With checkDbId
            // false, a type that has no typeId still passes.
            if (checkDbId && TextUtils.isEmpty(testType.typeId)) {
                return null
            }
        }
        return testType
    }

    /**
     * Each element is checked without throwing and with the caller's checkDbId. The same object is
     * added when it passes, and the first failing element aborts the call when throwError is true.
     */
    @JvmStatic
    fun checkTestType(list: List<DbTestType>?, checkDbId: Boolean = false, throwError: Boolean = true): List<DbTestType> {
        val validTestTypeList = ArrayList<DbTestType>()

        if (list == null) {
            if (throwError) {
                throw NullPointerException("班级信息不能为空")
            }
            return validTestTypeList
        }

        for (testType in list) {
            val tmpTestType = checkTestType(testType, checkDbId, false)
            if (tmpTestType != null) {
                validTestTypeList.add(testType)
            } else if (throwError) {
                // The message does not include the failing element, unlike the class and student
                // list overloads.
                throw IllegalArgumentException("违法的测试项目数据,请检查数据")
            }
        }
        return validTestTypeList
    }

    /**
     * 检查考勤数据
     *
     * @param record
     */
    @JvmStatic
    fun checkAttendance(record: AttendanceRecord?): DbAttendanceRecord {
        // Converts an AttendanceRecord bean into a DbAttendanceRecord and validates it strictly.
        // Missing nested objects or ids become empty strings, so the strict check below reports
        // exactly which id is absent.
        if (record == null) {
            throw NullPointerException("考勤记录不能为空")
        }

        val r2 = DbAttendanceRecord()
        // Equivalent to record.teacher?.teacherId ?: "". The same pattern fills courseId, classId,
        // remark, typeId and studentId.
        r2.teacherId = if (record.teacher?.teacherId != null) record.teacher?.teacherId else ""
        r2.courseId = if (record.course?.id != null) record.course?.id else ""
        r2.classId = if (record.classInfo?.id != null) record.classInfo?.id else ""
        r2.time = record.time
        r2.remark = if (record.remark != null) record.remark else ""
        r2.typeId = if (record.type?.typeId != null) record.type?.typeId else ""
        r2.studentId = if (record.student?.id != null) record.student?.id else ""
        r2.sync = record.sync
        // The bean's dbId becomes recordId unchanged. Because the check below disables
        // autoFillRecordId, a record without dbId throws instead of getting a new UUID.
        r2.recordId = record.dbId

        // With throwError true the check either throws or returns the record, so the non-null
        // assertion cannot fail here.
        return checkAttendance(r2, true, false)!!
    }

    /**
     * 检查考勤记录
     *
     * @param record 考勤记录
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     * @param autoFillRecordId 是否需要自动填充记录Id,默认是 true
     * @return 检测通过的记录
     */
    @JvmStatic
    fun checkAttendance(record: DbAttendanceRecord?, throwError: Boolean = true, autoFillRecordId: Boolean = true): DbAttendanceRecord? {
        // Fields are checked one at a time in a fixed order, each either throwing or returning
        // null. The first missing field decides the message, e.g. a record lacking both studentId
        // and teacherId reports the student.
        if (record == null) {
            if (throwError) {
                throw NullPointerException("考勤记录不能为空")
            }
            return null
        }
        if (TextUtils.isEmpty(record.classId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无班级ID信息")
            }
            return null
        }
        if (TextUtils.isEmpty(record.studentId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无学生ID信息")
            }
            return null
        }
        if (TextUtils.isEmpty(record.courseId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无课程ID信息")
            }
            return null
        }
        if (TextUtils.isEmpty(record.classId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无班级ID信息")
            }
            return null
        }
        if (TextUtils.isEmpty(record.typeId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无考勤类型ID信息")
            }
            return null
        }
        if (TextUtils.isEmpty(record.teacherId)) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无考勤教师ID信息")
            }
            return null
        }
        // time is only null-checked; any value, including zero, passes.
        if (record.time == null) {
            if (throwError) {
                throw IllegalArgumentException("该条考勤记录无时间信息")
            }
            return null
        }
        // When recordId is empty and autoFillRecordId is true, the caller's object is modified in
        // place with a random UUID string and then returned. When autoFillRecordId is false, the
        // record fails even though every other field is valid.
        if (TextUtils.isEmpty(record.recordId)) {
            if (autoFillRecordId) {
                record.recordId = UUID.randomUUID().toString()
            } else {
                if (throwError) {
                    throw IllegalArgumentException("该条考勤记录无数据库ID信息")
                }
                return null
            }
        }
        return record
    }

    /**
     * 检查测试记录
     *
     * @param record 测试记录
     * @param throwError 检查不通过时是否抛出异常,默认是 true
     * @param autoFillRecordId 是否需要自动填充记录Id,默认是 true
     */
    @JvmStatic
    fun checkTestRecord(record: DbStudentTestRecord?, throwError: Boolean = true, autoFillRecordId: Boolean = true): DbStudentTestRecord? {
        // When throwError is true, a null record raises IllegalArgumentException. Every later
        // branch in the when can rely on record being non-null, since the first branch would have
        // thrown.
        if (throwError) {
            when {
                record == null -> throw IllegalArgumentException("测试记录不能为空")
                record.startTime == null -> throw IllegalArgumentException("测试记录开始时间不能为空")
                record.endTime == null -> throw IllegalArgumentException("测试记录结束时间不能为空")
                record.sync == null -> throw IllegalArgumentException("测试记录同步状态未知")
                record.gender == null -> throw IllegalArgumentException("测试记录性别状态未知")
                TextUtils.isEmpty(record.classId) -> throw IllegalArgumentException("测试记录班级不能为空")
                TextUtils.isEmpty(record.courseId) -> throw IllegalArgumentException("测试记录课程ID不能为空")
                TextUtils.isEmpty(record.studentId) -> throw IllegalArgumentException("测试记录学生不能为空")
                TextUtils.isEmpty(record.projectId) -> throw IllegalArgumentException("测试记录测试项ID不能为空")
                TextUtils.isEmpty(record.teacherId) -> throw IllegalArgumentException("测试记录教师ID不能为空")
                record.scoreStandard == null -> throw IllegalArgumentException("测试记录评分标准不能为空")
                record.originalData == null -> throw IllegalArgumentException("测试记录数据不能为空")
                TextUtils.isEmpty(record.classId) -> throw IllegalArgumentException("测试记录不能为空")
                TextUtils.isEmpty(record.classId) -> throw IllegalArgumentException("测试记录不能为空")
                TextUtils.isEmpty(record.classId) -> throw IllegalArgumentException("测试记录不能为空")
                // A record scored with Constant.SCORE_STANDARD_SKILL must carry a semesterCode.
                // Other standards pass the when without one.
                record.scoreStandard == Constant.SCORE_STANDARD_SKILL && TextUtils.isEmpty(record.semesterCode) -> throw IllegalArgumentException("当评分标准为学期体育测试标准时，学期代码不能为空")
            }

            // The when has thrown for a null record, so the assertion holds. A record with
            // Constant.SCORE_STANDARD_HEALTH has its semesterCode overwritten with an empty string
            // on the caller's object, and this happens only in throwing mode.
            if (record!!.scoreStandard == Constant.SCORE_STANDARD_HEALTH) {
                record.semesterCode = ""
            }

            // Missing recordId is filled with a random UUID when autoFillRecordId is true,
            // otherwise it throws, since this branch never returns null.
            if (TextUtils.isEmpty(record.recordId)) {
                if (autoFillRecordId) {
                    record.recordId = UUID.randomUUID().toString()
                } else {
                    throw IllegalArgumentException("该条测试记录数据库ID为空")
                }
            }
        } else {
            // The non-throwing branch rejects the same null and empty fields as the when above,
            // but it never clears semesterCode for the health standard.
            if (record == null
                    || record.startTime == null
                    || record.endTime == null
                    || record.gender == null
                    || record.sync == null
                    || TextUtils.isEmpty(record.classId)
                    || TextUtils.isEmpty(record.courseId)
                    || TextUtils.isEmpty(record.studentId)
                    || TextUtils.isEmpty(record.projectId)
                    || TextUtils.isEmpty(record.teacherId)
                    || record.scoreStandard == null
                    || record.originalData == null) {

                return null
            }

            // The skill-standard semesterCode rule applies in both modes. Here it returns null
            // rather than throwing.
            if (record.scoreStandard == Constant.SCORE_STANDARD_SKILL && TextUtils.isEmpty(record.semesterCode)) {
                return null
            }

            if (TextUtils.isEmpty(record.recordId)) {
                // 只自动补全 recordId
                if (autoFillRecordId) {
                    record.recordId = UUID.randomUUID().toString()
                } else {
                    return null
                }
            }
        }
        return record
    }

    /**
     * Throws on a null list, unlike checkTestRecord's list overload, which returns quietly. Each
     * element is checked strictly with autoFillRecordId false, so every element must already have
     * a recordId. The first invalid element throws, and nothing is returned or modified.
     */
    @JvmStatic
    fun checkAttendance(record: List<DbAttendanceRecord>?) {
        if (record == null) {
            throw NullPointerException("考勤记录不能为空")
        }
        record.forEach {
            checkAttendance(it, true, false)
        }
    }


    /**
     * 检查测试记录
     *
     * @param record
     *
     * @return 检查合格的测试记录
     */
    @JvmStatic
    fun checkTestRecord(record: StudentTestRecord?): DbStudentTestRecord {
        // Builds a DbStudentTestRecord from the StudentTestRecord bean, then runs the strictest
        // single check on it; a null bean throws before any copying.
        if (record == null) {
            throw NullPointerException("测试记录不能为空")
        }

        val r2 = DbStudentTestRecord()
        r2.scoreStandard = record.scoreStandard
        r2.score = record.score
        r2.gender = record.gender
        r2.courseId = record.courseId
        r2.classId = record.classId
        r2.originalData = record.data
        // Both startTime and endTime take the bean's single time value, so the resulting record
        // has zero duration.
        r2.startTime = record.time
        r2.endTime = record.time
        // A missing test type, student or teacher maps to an empty id. The strict check then
        // rejects it with its own message.
        r2.projectId = record.testType?.projectId ?: ""
        r2.studentId = record.student?.id ?: ""
        r2.teacherId = record.teacher?.teacherId ?: ""
        // recordId is copied as-is and never generated here, so a bean without one fails the check
        // below with the database-id message.
        r2.recordId = record.recordId
        r2.sync = record.sync
        r2.level = record.level
        r2.schoolYearCode = record.schoolYearCode
        r2.gradeCode = record.gradeCode
        r2.semesterCode = record.semesterCode

        // Kotlin resolves this call to the one-parameter overload rather than the one whose flags
        // have defaults, so score, level, schoolYearCode and gradeCode are required too.
        return checkTestRecord(r2)
    }

    /**
     * 检查测试记录
     *
     * @param record
     *
     * @return 检查合格的测试记录
     */
    @JvmStatic
    fun checkTestRecord(record: DbStudentTestRecord?): DbStudentTestRecord {
        // Never returns null: every failure throws. This check also requires score, level,
        // schoolYearCode and gradeCode, which the flagged overload does not test. It never
        // generates a recordId, does not check semesterCode and does not modify the record.
        if (record == null) {
            throw NullPointerException("测试记录不能为空")
        }
        if (TextUtils.isEmpty(record.recordId)) {
            throw IllegalArgumentException("数据库Id不能为空")
        }
        if (TextUtils.isEmpty(record.studentId)) {
            throw IllegalArgumentException("学生Id不能为空")
        }
        if (TextUtils.isEmpty(record.teacherId)) {
            throw IllegalArgumentException("测试老师Id不能为空")
        }
        if (TextUtils.isEmpty(record.courseId)) {
            throw IllegalArgumentException("课程Id不能为空")
        }
        if (TextUtils.isEmpty(record.classId)) {
            throw IllegalArgumentException("班级Id不能为空")
        }
        if (TextUtils.isEmpty(record.projectId)) {
            throw IllegalArgumentException("测试项目ID不能为空")
        }
        if (record.gender == null) {
            throw IllegalArgumentException("性别标识未知")
        }
        if (record.scoreStandard == null) {
            throw IllegalArgumentException("评分标准未知")
        }
        if (TextUtils.isEmpty(record.schoolYearCode)) {
            throw IllegalArgumentException("年级代码不能为空")
        }
        if (TextUtils.isEmpty(record.gradeCode)) {
            throw IllegalArgumentException("年级代码不能为空")
        }
        if (record.sync == null) {
            throw IllegalArgumentException("同步状态未知")
        }
        if (record.startTime == null) {
            throw IllegalArgumentException("开始时间未知")
        }
        if (record.endTime == null) {
            throw IllegalArgumentException("结束时间未知")
        }
        if (record.score == null) {
            throw IllegalArgumentException("得分未知")
        }
        if (record.originalData == null) {
            throw IllegalArgumentException("测量数据未知")
        }
        if (record.level == null) {
            throw IllegalArgumentException("等第水平未知")
        }
        return record
    }

    /**
     * 检查测试记录
     *
     * @param recordList
     */
    @JvmStatic
    fun checkTestRecord(recordList: List<DbStudentTestRecord>?) {
        // A null or empty list returns without doing anything. Each element then goes through the
        // flagged check with throwError true and autoFillRecordId false, so a missing recordId
        // throws, and health-standard records have their semesterCode cleared in place.
        if (recordList == null || recordList.isEmpty()) {
            return
        }

        recordList.forEach {
            checkTestRecord(it, true, false)
        }
    }
}
