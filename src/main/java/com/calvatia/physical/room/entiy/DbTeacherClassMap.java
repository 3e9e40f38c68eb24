/*
 * Links a teacher id to a class id, one pair per object.
 */
package com.calvatia.physical.room.entiy;

public class DbTeacherClassMap {
    public String teacherId;

    public String classId;
}
