/*
 * Groups one test type's results for a class: course start and end times, head count, the share of
 * students in four result bands, the class id and name, the per-student records, and whether the
 * group is expanded. It only stores values; nothing here computes the ratios, checks that they add
 * up, or relates peopleCount to the list size. With no equals or hashCode override, two records
 * compare by identity.
 */
package com.calvatia.physical.beans.base;

import com.calvatia.physical.beans.StudentTestRecord;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Bean for Student Record for test, include class info and students test original data.
 *
 */
public class ClassTestRecord {

    /**
     * Test type these results belong to; null until setType is called.
     */
    private TestType type;
    /**
     * Class Course Start time
     */
    private DateTime startTime;

    /**
     * Class Course End Time
     */
    private DateTime endTime;

    /**
     * Class People Count
     */
    private Integer peopleCount;

    /**
     * Super Ratio
     */
    private Float superRatio;

    /**
     * Good Ratio
     */
    private Float goodRatio;

    /**
     * Pass Ratio
     */
    private Float passRatio;

    /**
     * Poor Ratio
     */
    private Float poorRatio;

    /**
     * Class information
     */
    private String classId;

    /**
     * Class information name
     */
    private String classInfoName;
    /**
     * Test Student Record list
     * */
    private List<StudentTestRecord> studentList;

    /**
     * Group on expanded status
     * */
    private Boolean expanded;

    public TestType getType() {
        return type;
    }

    public void setType(TestType type) {
        this.type = type;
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

    public Integer getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(Integer peopleCount) {
        this.peopleCount = peopleCount;
    }

    public Float getSuperRatio() {
        return superRatio;
    }

    /**
     * Stored as given; no range is enforced.
     */
    public void setSuperRatio(Float superRatio) {
        this.superRatio = superRatio;
    }

    public Float getGoodRatio() {
        return goodRatio;
    }

    public void setGoodRatio(Float goodRatio) {
        this.goodRatio = goodRatio;
    }

    public Float getPassRatio() {
        return passRatio;
    }

    public void setPassRatio(Float passRatio) {
        this.passRatio = passRatio;
    }

    public Float getPoorRatio() {
        return poorRatio;
    }

    public void setPoorRatio(Float poorRatio) {
        this.poorRatio = poorRatio;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassInfoName() {
        return classInfoName;
    }

    public void setClassInfoName(String classInfoName) {
        this.classInfoName = classInfoName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this record.
     */
    public List<StudentTestRecord> getStudentList() {
        return studentList;
    }

    /**
     * Keeps a reference to the caller's list; later changes to that list show up here.
     */
    public void setStudentList(List<StudentTestRecord> studentList) {
        this.studentList = studentList;
    }

    /**
     * Boxed and null until setExpanded is called, so unboxing it before then throws.
     */
    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
