/*
 * Holds one test type's progress for a class: course times, head count, how many students are
 * tested and untested, the class id and name, the per-student records, and the group's expanded
 * state. All fields are plain stored values; nothing here keeps testedCount plus unTestCount equal
 * to peopleCount or to the list size. Lacking equals and hashCode overrides, instances compare by
 * identity.
 */
package com.calvatia.physical.beans.base;

import com.calvatia.physical.beans.StudentTestRecord;

import java.util.List;

import org.joda.time.DateTime;

public class ClassTestRecord2 {
    /**
     * Test type for this group; null until setType is called.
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
     * Test People Count(已测人数)
     */
    private Integer testedCount;

    /**
     * Untest People Count(未测人数)
     */
    private Integer unTestCount;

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

    public Integer getTestedCount() {
        return testedCount;
    }

    /**
     * Stored as given; the untested count is not updated to match.
     */
    public void setTestedCount(Integer testedCount) {
        this.testedCount = testedCount;
    }

    public Integer getUnTestCount() {
        return unTestCount;
    }

    public void setUnTestCount(Integer unTestCount) {
        this.unTestCount = unTestCount;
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

    public List<StudentTestRecord> getStudentList() {
        return studentList;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setStudentList(List<StudentTestRecord> studentList) {
        this.studentList = studentList;
    }

    /**
     * Null until setExpanded runs, so callers unboxing it must set it first.
     */
    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

}
