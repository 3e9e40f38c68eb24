/*
 * Holds one class row: its id, name, owning teacher, school-year, semester and grade codes, and
 * its head counts. wrapper fills it from a Cursor's current row. equals and hashCode both key on
 * classId alone, so two objects with the same id are equal even if every other field differs.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;

public class DbClass {
    public String classId;

    public String className;

    public String teacherId;

    public String schoolYearCode;
    public String semesterCode;
    public String gradedCode;

    public Integer peopleCount;

    public Integer manCount;

    public Integer womanCount;

    @Override
    public String toString() {
        return "classId: " + classId + "  name:" + className +
                " schoolYearCode: " + schoolYearCode +
                " semesterCode: " + semesterCode +
                " gradeCode: " + gradedCode;
    }

    @Override
    public int hashCode() {
        // classId must be non-null here and in equals, because both call methods on it directly.
        return classId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DbClass) {
            return ((DbClass) obj).classId.equals(classId);
        }
        return false;
    }

    /**
     * Returns null for a null cursor. Otherwise each of the nine named columns must be in the
     * query result, or getColumnIndexOrThrow throws.
     */
    public static DbClass wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbClass dc = new DbClass();
        dc.classId = cursor.getString(cursor.getColumnIndexOrThrow("classId"));
        dc.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
        dc.teacherId = cursor.getString(cursor.getColumnIndexOrThrow("teacherId"));
        dc.peopleCount = cursor.getInt(cursor.getColumnIndexOrThrow("peopleCount"));
        dc.manCount = cursor.getInt(cursor.getColumnIndexOrThrow("manCount"));
        dc.womanCount = cursor.getInt(cursor.getColumnIndexOrThrow("womanCount"));
        dc.schoolYearCode = cursor.getString(cursor.getColumnIndexOrThrow("schoolYearCode"));
        dc.semesterCode = cursor.getString(cursor.getColumnIndexOrThrow("semesterCode"));
        dc.gradedCode = cursor.getString(cursor.getColumnIndexOrThrow("gradedCode"));
        return dc;
    }
}
