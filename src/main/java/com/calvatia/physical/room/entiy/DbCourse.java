/*
 * Holds one scheduled course for a class and teacher, with start and end times, an icon string, a
 * sync flag and the school-year, semester and grade codes. wrapper fills it from a Cursor's
 * current row and converts both time columns from strings through ExpandUtilKt.toDateTime.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

import com.calvatia.physical.ExpandUtilKt;

import org.joda.time.DateTime;

public class DbCourse {
    public String courseId;

    public String courseName;

    public String classId;

    public String teacherId;

    /**
     * 上课时间
     */
    public DateTime startTime;

    /**
     * 下课时间
     */
    public DateTime endTime;

    public String icon;

    /**
     * Set to true only when the stored integer is exactly 1; 0 or any other value gives false.
     */
    public Boolean sync;

    public String schoolYearCode;

    public String semesterCode;

    public String gradeCode;


    public DbCourse() {
    }


    /**
     * Returns null for a null cursor. Otherwise every listed column must exist in the result, or
     * getColumnIndexOrThrow throws.
     */
    public static DbCourse wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbCourse course = new DbCourse();
        course.courseId = cursor.getString(cursor.getColumnIndexOrThrow("courseId"));
        course.courseName = cursor.getString(cursor.getColumnIndexOrThrow("courseName"));
        course.classId = cursor.getString(cursor.getColumnIndexOrThrow("classId"));
        course.teacherId = cursor.getString(cursor.getColumnIndexOrThrow("teacherId"));
        course.startTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
        course.endTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("endTime")));
        course.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        course.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
        course.schoolYearCode = cursor.getString(cursor.getColumnIndexOrThrow("schoolYearCode"));
        course.semesterCode = cursor.getString(cursor.getColumnIndexOrThrow("semesterCode"));
        course.gradeCode = cursor.getString(cursor.getColumnIndexOrThrow("gradeCode"));
        return course;
    }
}
