/*
 * Formats and parses Joda DateTime values, measures the gap between two of them, turns numbers
 * into short display strings, and maps between the Room entity classes (Db*) and the app's bean
 * classes. Timestamps stored as strings go out through dbFormat and back in through toDateTime,
 * which use the same yyyy-MM-dd HH:mm:ss pattern, so a value written by one can be read by the
 * other. The formatters are shared top-level Joda formatters, which are immutable. Each convert
 * pair copies fields one by one, and related objects such as class, teacher or course come back as
 * stubs that carry only an id.
 */
package com.calvatia.physical

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.beans.base.Teacher
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.room.entiy.DbAttendanceRecord
import com.calvatia.physical.room.entiy.DbAttendanceType
import com.calvatia.physical.room.entiy.DbClass
import com.calvatia.physical.room.entiy.DbCourse
import com.calvatia.physical.room.entiy.DbStudent
import com.calvatia.physical.room.entiy.DbTeacher
import com.calvatia.physical.room.entiy.DbTestType
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/**
 * 封装的一系列扩展函数
 */
private val timeFormat1 = DateTimeFormat.forPattern("yyyy-MM-dd")
private val timeFormat2 = DateTimeFormat.forPattern("HH:mm")
private val timeFormat3 = DateTimeFormat.forPattern("yyyy-MM")

/**
 * Shared by dbFormat, toDateTime and toYMDHms, so all three read and write the same full timestamp
 * layout.
 */
private val timeFormat4 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")

fun DateTime.dbFormat(): String {
    return this.toString(timeFormat4)
}

/**
 * A null or empty string gives the epoch (millis 0), while a non-empty string that does not match
 * timeFormat4 gives the current moment instead of throwing, so callers cannot tell a bad string
 * from a real "now".
 */
fun String?.toDateTime(): DateTime {
    return if (TextUtils.isEmpty(this)) {
        DateTime(0L)
    } else {
        try {
            timeFormat4.parseDateTime(this!!)
        } catch (e: Exception) {
            DateTime.now()
        }
    }
}

/**
 * 按照yyyy-MM-dd格式化时间
 */
fun DateTime.toYMD(): String {
    return this.toString(timeFormat1)
}

/**
 * 按照yyyy-MM格式化时间
 */
fun DateTime.toYM(): String {
    return this.toString(timeFormat3)
}

/**
 * 按照HH:mm格式化时间
 */
fun DateTime.toHHmm(): String {
    return this.toString(timeFormat2)
}

/**
 * Joins two formatters rather than using a third pattern, giving the date, a space, then hours and
 * minutes with no seconds.
 */
fun DateTime.toYMDHm(): String {
    return this.toYMD() + " " + this.toHHmm()
}

fun DateTime.toYMDHms(): String {
    return this.toString(timeFormat4)
}

/**
 * Compares calendar fields only, so any time of the same day counts; each side's fields are read
 * in that value's own time zone.
 */
fun DateTime.isToday(): Boolean {
    val time = DateTime.now()
    return this.year == time.year && this.monthOfYear == time.monthOfYear && this.dayOfMonth == time.dayOfMonth
}

/**
 * 判断是否同一天
 */
fun DateTime.isDayEquals(time: DateTime): Boolean {
    return this.year == time.year && this.monthOfYear == time.monthOfYear && this.dayOfMonth == time.dayOfMonth
}

/**
 * 把时分秒毫秒设置成0
 */
fun DateTime.first(): DateTime {
    // Milliseconds also come out as 0 because the constructor used has no millis argument; the
    // result is built in the default time zone.
    return DateTime(this.year, this.monthOfYear, this.dayOfMonth, 0, 0, 0)
}

/**
 * 把时分秒毫秒设置成23:59:59
 */
fun DateTime.end(): DateTime {
    // Millis are 0 here too, so an instant in the last fraction of a second of the day falls after
    // end().
    return DateTime(this.year, this.monthOfYear, this.dayOfMonth, 23, 59, 59)
}

/**
 * 获取相隔的秒
 */
fun DateTime.between(time: DateTime): Int {
    // Positive when time is later than this, negative when earlier.
    return between(time, TimeUnit.SECONDS)
}

/**
 * 获取两个时间相隔的指定单位
 */
fun DateTime.between(time: DateTime, unit: TimeUnit): Int {
    // Days, hours, minutes and seconds count whole units only and keep the sign, so 119 seconds
    // gives 1 minute.
    if (unit == TimeUnit.DAYS) {
        return Days.daysBetween(this, time).days
    } else if (unit == TimeUnit.HOURS) {
        return Hours.hoursBetween(this, time).hours
    } else if (unit == TimeUnit.MINUTES) {
        return Minutes.minutesBetween(this, time).minutes
    } else if (unit == TimeUnit.SECONDS) {
        return Seconds.secondsBetween(this, time).seconds
    } else if (unit == TimeUnit.MILLISECONDS) {
        // Unlike the other units, this result is always non-negative because the difference is
        // taken as an absolute value and capped at Int.MAX_VALUE before narrowing to Int.
        return Math.abs(this.millis - time.millis).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    } else {
        // Any unit not handled above, such as MICROSECONDS or NANOSECONDS, is treated as minutes.
        return Minutes.minutesBetween(this, time).minutes
    }
}

/**
 * Joda months run 1 to 12, so only December reaches the else branch.
 */
fun DateTime.toMonthHZ(): String {
    return when (this.monthOfYear) {
        1 -> "一月"
        2 -> "二月"
        3 -> "三月"
        4 -> "四月"
        5 -> "五月"
        6 -> "六月"
        7 -> "七月"
        8 -> "八月"
        9 -> "九月"
        10 -> "十月"
        11 -> "十一月"
        else -> "十二月"
    }
}

/**
 * 获取月份和天
 */
fun DateTime.toMonthDay(): String {
    // Pads month and day to two digits each, so month 3 and day 7 give "03.07".
    return "${if (this.monthOfYear <= 9) "0" + this.monthOfYear.toString() else this.monthOfYear.toString()}" +
            ".${if (this.dayOfMonth <= 9) "0" + this.dayOfMonth.toString() else this.dayOfMonth.toString()}"
}

/**
 * 获取天
 */
fun DateTime.toDaySp(): SpannableString {
    // Day 5 becomes "05日" (length 3); the first span covers indexes 0 to 2, exclusive of 2 (the
    // digits), and the second covers only the last character.
    val day =
        if (this.dayOfMonth <= 9) "0" + this.dayOfMonth.toString() + "日" else this.dayOfMonth.toString() + "日"
    val string = SpannableString(day)
    string.setSpan(Constant.SPAN_SIZE_25, 0, day.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    string.setSpan(Constant.SPAN_SIZE_15, day.length - 1, day.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return string
}

/**
 * Widening a float adds tiny binary noise, such as 0.1f becoming 0.10000000149…, but the
 * two-decimal rounding in the Double version hides it.
 */
fun Float?.convert(): String {
    return if (this == null) {
        "0"
    } else {
        this.toDouble().convert()
    }
}


fun Double?.convert(): String {
    if (this == null) {
        return "0"
    } else {
        // The sign is taken off before formatting and put back at the end unless the value rounds
        // to zero, so trailing-zero trimming only ever sees digits and the separator.
        val ng = this < 0
        // String.format uses the default locale; the early return below is taken only when that
        // locale's separator is not a dot, and then the string comes back untrimmed.
        val str = String.format("%.2f", Math.abs(this))
        if (str.indexOf(".") < 0) {
            return str
        }
        val sb = StringBuilder(str)
        // Cannot empty the builder, because a dot is known to be present and stops the loop; -1.50
        // becomes "1.50", then "1.5", then "-1.5", while 2.00 becomes "2." and then "2".
        while (sb[sb.length - 1] == '0') {
            sb.delete(sb.length - 1, sb.length)
        }
        if (sb[sb.length - 1] == '.') {
            sb.delete(sb.length - 1, sb.length)
        }
        // -0.001 rounds to "0.00" and trims to "0", so the sign is dropped rather than giving
        // "-0".
        return if (ng && sb.toString() != "0") {
            "-" + sb.toString()
        } else {
            sb.toString()
        }
    }
}

/**
 * Class and teacher come back as stubs holding only ids, and icon is not copied back, although
 * Course.convert writes it.
 */
fun DbCourse.convert(): Course {
    val course = Course()
    course.id = courseId
    course.endTime = DateTime(endTime)
    course.startTime = DateTime(startTime)
    course.sync = sync
    course.name = courseName
    course.schoolYearCode = schoolYearCode
    course.gradeCode = gradeCode
    course.semesterCode = semesterCode

    course.classInfo = ClassInfo().apply {
        id = classId
    }

    course.teacher = Teacher().apply {
        teacherId = this@convert.teacherId
    }
    return course
}

fun Course.convert(): DbCourse {
    val course = DbCourse()
    course.courseId = id
    course.courseName = name
    course.startTime = startTime
    course.endTime = endTime
    // A missing class or teacher is stored as an empty string, not null.
    course.classId = classInfo?.id ?: ""
    course.teacherId = teacher?.teacherId ?: ""
    course.sync = sync
    course.icon = icon
    course.schoolYearCode = schoolYearCode
    course.semesterCode = semesterCode
    course.gradeCode = gradeCode
    return course
}

fun DbClass.convert(): ClassInfo {
    val info = ClassInfo()
    info.id = classId
    info.name = className
    info.peopleCount = peopleCount
    info.manCount = manCount
    info.womanCount = womanCount
    info.schoolYearCode = schoolYearCode
    info.gradedCode = gradedCode
    info.semesterCode = semesterCode
    return info
}

/**
 * teacherId is always cleared, because ClassInfo carries no teacher.
 */
fun ClassInfo.convert(): DbClass {
    return DbClass().apply {
        classId = this@convert.id
        className = this@convert.name
        peopleCount = this@convert.peopleCount
        manCount = this@convert.manCount
        womanCount = this@convert.womanCount
        teacherId = null
        schoolYearCode = this@convert.schoolYearCode
        gradedCode = this@convert.gradedCode
        semesterCode = this@convert.semesterCode
    }

}

fun DbAttendanceType.convert(): AttendanceType {
    val type = AttendanceType()
    type.typeId = typeId
    type.typeName = typeName
    type.sortIndex = sortIndex
    // A dbColor that Color.parseColor does not recognise falls back to black.
    type.color = try {
        Color.parseColor(dbColor)
    } catch (e: IllegalArgumentException) {
        Color.BLACK
    }
    // Resets selection state, so every type read from the database starts unchecked.
    type.setChecked(false)
    return type
}

fun AttendanceType.convert(): DbAttendanceType {
    val type = DbAttendanceType()
    type.typeId = typeId
    type.typeName = typeName
    type.typeId = typeId
    type.typeName = typeName
    type.sortIndex = sortIndex
    type.color = color
    // dbColor is derived from color, so the two stored colour fields stay consistent.
    type.dbColor = colorToString(color.toLong())
    return type
}


/**
 * classInfo is read directly, so the student must already have one assigned.
 */
fun Student.convert(): DbStudent {
    val student = DbStudent()
    student.studentId = id
    student.studentName = name
    student.classId = classInfo.id
    student.gender = gender
    student.headImage = headImage
    student.age = age

    return student
}

/**
 * toLong sign-extends a negative ARGB int; the mask keeps the low 32 bits, so Color.BLACK gives
 * "#FF000000". %06X pads to at least six digits, so an opaque colour prints eight digits with
 * alpha first, which parseColor reads as #AARRGGBB. A colour with zero alpha prints only six
 * digits and reads back as opaque.
 */
fun colorToString(color: Long):String{
    return String.format("#%06X", 0xFFFFFFFF and color)
}


/**
 * Student, type and class are taken from the caller, already resolved and possibly null; the
 * course is a stub with only its id.
 */
fun DbAttendanceRecord.convert(
    student: Student?,
    type: AttendanceType?,
    classInfo: ClassInfo?
): AttendanceRecord {
    val record = AttendanceRecord()
    record.dbId = recordId
    record.remark = remark
    record.time = DateTime(time)
    record.type = type
    record.student = student
    record.classInfo = classInfo
    record.course = Course().apply {
        id = courseId
    }
    record.sync = sync
    return record
}


fun DbTestType.convert(): TestType {
    val type = TestType().apply {
        this.id = this@convert.typeId
        this.projectId = this@convert.projectId
        this.projectName = this@convert.projectName
        // Selection is always reset on load, and select is not written back in TestType.convert.
        this.select = false
        this.schoolYearCode = this@convert.schoolYearCode
        this.semesterCode = this@convert.semesterCode
        this.gradedCode = this@convert.gradedCode
        this.gender = this@convert.gender
        this.scoreStandard = this@convert.scoreStandard
        this.unitType = this@convert.unitType
        this.unitDetailType = this@convert.unitDetailType
        this.unitCount = this@convert.unitCount
        this.allowNegativeNumber = this@convert.allowNegativeNumber
    }
    return type
}

fun TestType.convert(): DbTestType {
    val type = DbTestType().apply {
        this.typeId = this@convert.id
        this.schoolYearCode = this@convert.schoolYearCode
        this.semesterCode = this@convert.semesterCode
        this.gradedCode = this@convert.gradedCode
        this.projectName = this@convert.projectName
        this.projectId = this@convert.projectId
        this.scoreStandard = this@convert.scoreStandard
        this.gender = this@convert.gender
        this.unitType = this@convert.unitType
        this.unitDetailType = this@convert.unitDetailType
        this.unitCount = this@convert.unitCount
        this.allowNegativeNumber = this@convert.allowNegativeNumber
    }

    return type
}

fun DbTeacher.convert(): Teacher {
    val teacher = Teacher()
    teacher.age = age
    teacher.teacherName = teacherName
    teacher.teacherId = teacherId
    teacher.headImage = headImage
    return teacher
}

fun DbStudent.convert(): Student {
    val student = Student()
    student.id = studentId
    student.name = studentName
    student.age = age
    student.gender = gender
    student.headImage = headImage
    // The class is a stub holding only classId; its name and counts stay at ClassInfo's defaults.
    student.classInfo = ClassInfo().apply {
        this.id = classId
    }
    return student
}
