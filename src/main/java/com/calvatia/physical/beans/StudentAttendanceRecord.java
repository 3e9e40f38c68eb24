package com.calvatia.physical.beans;

/**
 * 学生考勤记录
 */
public class StudentAttendanceRecord {
}
