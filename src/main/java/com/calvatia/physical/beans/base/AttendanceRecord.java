/*
 * Plain in-memory attendance record whose getters and setters read and write the fields directly,
 * with no checks, copies or defaults, so every field is null until set. The student, class,
 * course, teacher and type are held as object references rather than ids. sync is a Boolean, so
 * callers have to handle null as well as true and false.
 */
package com.calvatia.physical.beans.base;

import org.joda.time.DateTime;

/**
 * 考勤记录
 */
public class AttendanceRecord {

    /*数据库中的记录ID*/
    private String dbId;
    /*备注*/
    private String remark;
    /*考勤时间*/
    private DateTime time;
    /*提交(操作)时间*/
    private DateTime operationTime;
    /*考勤类型*/
    private AttendanceType type;
    /*考勤学生*/
    private Student student;
    /*考勤班级*/
    private ClassInfo classInfo;
    /*考勤课程*/
    private Course course;
    /*考勤老师*/
    private Teacher teacher;
    /*是否已同步*/
    private Boolean sync;

    /**
     * The no-argument constructor leaves every field null.
     */
    public AttendanceRecord() {
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public DateTime getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(DateTime operationTime) {
        this.operationTime = operationTime;
    }

    public AttendanceType getType() {
        return type;
    }

    public void setType(AttendanceType type) {
        this.type = type;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }
}
