/*
 * Holds one attendance row that links a student, teacher, class, course and attendance type to a
 * time, with a sync flag and an operation time. wrapper builds it from the current row of a
 * Cursor. equals and hashCode use recordId alone, so a set or map keeps only one record per id.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

import com.calvatia.physical.ExpandUtilKt;

import org.joda.time.DateTime;

/**
 * 考勤记录
 */
public class DbAttendanceRecord {
    public String recordId;

    public String typeId;

    public String studentId;

    public String teacherId;

    public String classId;

    public String courseId;

    public DateTime time;

    public String remark;

    /**
     * Read from an integer column in which only the value 1 counts as true.
     */
    public Boolean sync;

    public DateTime operationTime;

    /**
     * Identity rests on recordId alone. All records without a recordId share one hash, as
     * equals treats them as equal.
     */
    @Override
    public int hashCode() {
        if (recordId != null) {
            return recordId.hashCode();
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DbAttendanceRecord) {
            if (recordId != null) {
                return recordId.equals(((DbAttendanceRecord) obj).recordId);
            } else if (recordId == null && ((DbAttendanceRecord) obj).recordId == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads whichever row the cursor is already on, so the caller must move it first.
     * getColumnIndexOrThrow throws IllegalArgumentException when a named column is absent, so the
     * query must return all ten columns.
     */
    public static DbAttendanceRecord wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbAttendanceRecord ar = new DbAttendanceRecord();
        ar.recordId = cursor.getString(cursor.getColumnIndexOrThrow("recordId"));
        ar.typeId = cursor.getString(cursor.getColumnIndexOrThrow("typeId"));
        ar.studentId = cursor.getString(cursor.getColumnIndexOrThrow("studentId"));
        ar.teacherId = cursor.getString(cursor.getColumnIndexOrThrow("teacherId"));
        ar.classId = cursor.getString(cursor.getColumnIndexOrThrow("classId"));
        ar.courseId = cursor.getString(cursor.getColumnIndexOrThrow("courseId"));
        ar.time = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
        ar.remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
        ar.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
        ar.operationTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("operationTime")));
        return ar;
    }
}
