/*
 * Holds one teacher row with name, age, head image and gender, built from a Cursor's current row
 * by wrapper.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

public class DbTeacher {
    public String teacherId;

    public String teacherName;

    public Integer age;

    public String headImage;

    public Integer gender;

    public DbTeacher() {
    }

    /**
     * Returns null for a null cursor. age and gender are read with getInt and boxed, so they are
     * never null afterwards.
     */
    public static DbTeacher wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbTeacher dt = new DbTeacher();
        dt.teacherId = cursor.getString(cursor.getColumnIndexOrThrow("teacherId"));
        dt.teacherName = cursor.getString(cursor.getColumnIndexOrThrow("teacherName"));
        dt.age = cursor.getInt(cursor.getColumnIndexOrThrow("age"));
        dt.headImage = cursor.getString(cursor.getColumnIndexOrThrow("headImage"));
        dt.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        return dt;
    }
}
