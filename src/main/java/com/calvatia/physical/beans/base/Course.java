/*
 * Plain course value whose getters and setters access the private fields directly. The Parcelable
 * part sends eleven values in writeToParcel and takes them back in the protected Parcel
 * constructor, which CREATOR calls. Changing the sequence on one side but not the other shifts
 * every later field. The nested ClassInfo and Teacher travel as parcelables of their own.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * 课程信息
 */
public class Course implements Parcelable {

    /*课程ID*/
    private String id;
    /*课程名称*/
    private String name;
    /*上课时间*/
    private DateTime startTime;
    /*下课时间*/
    private DateTime endTime;
    /*上课班级*/
    private ClassInfo classInfo;
    /*上课老师*/
    private Teacher teacher;
    /**
     * The year, semester and grade codes are kept as given and pass through the parcel as plain
     * strings.
     */
    private String schoolYearCode;
    private String semesterCode;
    private String gradeCode;
    /*是否已同步*/
    private Boolean sync;
    private String icon;

    public Course() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public String getSchoolYearCode() {
        return schoolYearCode;
    }

    public void setSchoolYearCode(String schoolYearCode) {
        this.schoolYearCode = schoolYearCode;
    }

    public String getSemesterCode() {
        return semesterCode;
    }

    public void setSemesterCode(String semesterCode) {
        this.semesterCode = semesterCode;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The fields are read back in the Parcel constructor in this same order. Times travel as
     * epoch millis (null stays null) and come back in the default time zone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeValue boxes the millis into a Long, so a null time is written as a null value and
        // getMillis is never called on null.
        dest.writeValue(this.startTime == null ? null : this.startTime.getMillis());
        dest.writeValue(this.endTime == null ? null : this.endTime.getMillis());
        // writeParcelable writes the object's class name before its contents, and a null ClassInfo
        // is written as null. The reader must pass a class loader that can load that class.
        dest.writeParcelable(this.classInfo, flags);
        dest.writeParcelable(this.teacher, flags);
        dest.writeString(this.schoolYearCode);
        dest.writeString(this.semesterCode);
        dest.writeString(this.gradeCode);
        // sync is written with writeValue so that a null Boolean survives the round trip instead
        // of turning into false.
        dest.writeValue(this.sync);
        dest.writeString(this.icon);
    }

    protected Course(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // The cast holds only because writeValue stored a Long at this position. Reading in any
        // other sequence would either throw ClassCastException or fill the wrong field.
        Long start = (Long) in.readValue(Long.class.getClassLoader());
        // Example: a start written as 0 millis comes back as new DateTime(0), the same instant.
        this.startTime = start == null ? null : new DateTime(start.longValue());
        Long end = (Long) in.readValue(Long.class.getClassLoader());
        this.endTime = end == null ? null : new DateTime(end.longValue());
        // ClassInfo's class loader lets readParcelable load the class named in the stream and find
        // its CREATOR.
        this.classInfo = in.readParcelable(ClassInfo.class.getClassLoader());
        this.teacher = in.readParcelable(Teacher.class.getClassLoader());
        this.schoolYearCode = in.readString();
        this.semesterCode = in.readString();
        this.gradeCode = in.readString();
        this.sync = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.icon = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Course objects, including
     * a Course nested inside another parcel.
     */
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
