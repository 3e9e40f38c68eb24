/*
 * Holds one student row with the student's class, age, head image and gender, filled from a
 * Cursor's current row by wrapper.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

public class DbStudent {
    public String studentId;

    public String studentName;

    public String classId;

    public Integer age;

    public String headImage;

    public Integer gender;

    /**
     * Returns null for a null cursor. Otherwise each of the six columns must be present in the
     * query result, or getColumnIndexOrThrow throws.
     */
    public static DbStudent wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbStudent ds = new DbStudent();
        ds.studentId = cursor.getString(cursor.getColumnIndexOrThrow("studentId"));
        ds.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
        ds.classId = cursor.getString(cursor.getColumnIndexOrThrow("classId"));
        ds.age = cursor.getInt(cursor.getColumnIndexOrThrow("age"));
        ds.headImage = cursor.getString(cursor.getColumnIndexOrThrow("headImage"));
        ds.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        return ds;
    }
}
