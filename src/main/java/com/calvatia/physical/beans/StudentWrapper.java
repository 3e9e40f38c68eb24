/*
 * Pairs a student with that student's test record and attendance record in one holder.
 */
package com.calvatia.physical.beans;

import com.calvatia.physical.beans.base.AttendanceRecord;
import com.calvatia.physical.beans.base.Student;

public class StudentWrapper {
    public Student student;
    public StudentTestRecord testRecord;
    public AttendanceRecord record;
}
