package com.calvatia.physical.beans;

import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.beans.base.TestType;

import org.joda.time.DateTime;

/**
 * Bean for Student Test Record, link table to Student Base Info, Test Record, Test type.
 *
 */
public class StudentTestRecord {
    /**
     * test student info.
     */
    public Student student;
    /**
     * test score of each item.
     */
    public Float score;
    /**
     * score standard.
     */
    public Integer scoreStandard;
    /**
     * test original data of each item.
     */
    public OriginalData data;
    /**
     * test student level.
     */
    public Integer level;
    /**
     * test student rank in class.
     */
    public Integer rank;

    /**
     * sync flag.
     */
    public Boolean sync;
    /**
     * test student gender.
     */
    public Integer gender;

    /**
     * test start time.
     */
    public DateTime time;

    /**
     * test record id.
     */
    public String recordId;

    /**
     * test teacher info.
     */
    public Teacher teacher;

    /**
     * test type.
     */
    public TestType testType;

    /**
     * current group school year code.
     */
    public String schoolYearCode;

    /**
     * current group semester code.
     */
    public String semesterCode;

    /**
     * current group grade code.
     */
    public String gradeCode;

    /**
     * current group class id.
     */
    public String classId;

    /**
     * course schedule info.
     */
    public String  courseId;

    /**
     * Identity is the record id alone. Records with the same recordId are equal whatever their
     * scores, students or times. Changing recordId while a record sits in a HashSet or is a
     * HashMap key loses the entry.
     */
    @Override
    public int hashCode() {
        if(recordId != null){
            return recordId.hashCode();
        }else{
            // A record without an id falls back to the identity hash.
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof StudentTestRecord) {
            StudentTestRecord other = (StudentTestRecord) obj;
            // A null recordId matches only the same instance; a non-null id is compared with
            // equals.
            return recordId != null && recordId.equals(other.recordId);
        }
        return false;
    }

}
