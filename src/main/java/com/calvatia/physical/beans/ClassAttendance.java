/*
 * Holds one class's attendance view: class info, attendance type wrappers, attendance records, and
 * whether its group is expanded.
 */
package com.calvatia.physical.beans;

import com.calvatia.physical.beans.base.AttendanceRecord;
import com.calvatia.physical.beans.base.ClassInfo;

import java.util.List;

/**
 * 学生考勤Bean
 */
public class ClassAttendance {

    public ClassInfo classInfo;
    public List<AttendanceTypeWrapper> attendanceList;
    public List<AttendanceRecord> recordList;
    public boolean expanded;

}
