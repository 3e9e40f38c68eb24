/*
 * Holds one student's result for a test project within a course: start and end times, score,
 * level, attitude score, the codes that select a scoring standard, and an OriginalData payload.
 * wrapper fills it from a Cursor's current row. It turns the time columns into DateTime values
 * through ExpandUtilKt and the originalData column into an object through DbConverters. equals and
 * hashCode key on recordId only.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.room.converters.DbConverters;

import org.joda.time.DateTime;

public class DbStudentTestRecord {
    public String recordId;

    public String studentId;

    public String teacherId;

    public String classId;

    public String courseId;

    public String projectId;

    /**
     * True only when the stored integer is 1.
     */
    public Boolean sync;

    /**
     * 测试开始时间
     */
    public DateTime startTime;

    /**
     * 测试结束时间
     */
    public DateTime endTime;

    public Float score;

    public Integer level;

    public Integer gender;

    public Integer scoreStandard;

    public String schoolYearCode;

    public String gradeCode;

    public String semesterCode;

    public Float attitudeScore;

    /**
     * Stored as JSON text; DbConverters.toOriginalData and fromOriginalData convert it in each
     * direction.
     */
    public OriginalData originalData;

    public DateTime operationTime;

    @Override
    public int hashCode() {
        // Requires a non-null recordId. equals has the same requirement, because it calls equals
        // on the other object's id.
        return recordId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DbStudentTestRecord) {
            return ((DbStudentTestRecord) obj).recordId.equals(recordId);
        }
        return false;
    }

    /**
     * Returns null for a null cursor. Otherwise all nineteen named columns must be in the query
     * result, or getColumnIndexOrThrow throws.
     */
    public static DbStudentTestRecord wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbStudentTestRecord strd = new DbStudentTestRecord();
        strd.recordId = cursor.getString(cursor.getColumnIndexOrThrow("recordId"));
        strd.studentId = cursor.getString(cursor.getColumnIndexOrThrow("studentId"));
        strd.teacherId = cursor.getString(cursor.getColumnIndexOrThrow("teacherId"));
        strd.classId = cursor.getString(cursor.getColumnIndexOrThrow("classId"));
        strd.courseId = cursor.getString(cursor.getColumnIndexOrThrow("courseId"));
        strd.projectId = cursor.getString(cursor.getColumnIndexOrThrow("projectId"));
        strd.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
        strd.startTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
        strd.endTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("endTime")));
        // score and attitudeScore come from getFloat as primitives and are then boxed, so these
        // fields are never null after wrapper.
        strd.score = cursor.getFloat(cursor.getColumnIndexOrThrow("score"));
        strd.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
        strd.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        strd.scoreStandard = cursor.getInt(cursor.getColumnIndexOrThrow("scoreStandard"));
        strd.schoolYearCode = cursor.getString(cursor.getColumnIndexOrThrow("schoolYearCode"));
        strd.gradeCode = cursor.getString(cursor.getColumnIndexOrThrow("gradeCode"));
        strd.semesterCode = cursor.getString(cursor.getColumnIndexOrThrow("semesterCode"));
        // A null or empty column yields a new OriginalData; any other text is parsed as JSON.
        strd.originalData = DbConverters.toOriginalData(cursor.getString(cursor.getColumnIndexOrThrow("originalData")));
        strd.attitudeScore = cursor.getFloat(cursor.getColumnIndexOrThrow("attitudeScore"));
        strd.operationTime = ExpandUtilKt.toDateTime(cursor.getString(cursor.getColumnIndexOrThrow("operationTime")));
        return strd;
    }
}
