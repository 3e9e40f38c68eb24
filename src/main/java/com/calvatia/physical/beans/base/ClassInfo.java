/*
 * Carries one class's identity, head counts, school year, semester and grade codes, and the list
 * of students under test. Equality and hashing use the id only, so two infos with one id count as
 * the same class whatever their counts or roster. It is passed between Android components as a
 * Parcelable, with the student list written last as a typed list of Student.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 班级信息
 */
public class ClassInfo implements Parcelable {

    /*班级名称*/
    private String name;
    /*班级ID*/
    private String id;
    /*班级总人数*/
    private Integer peopleCount;
    /*班级男生人数*/
    private Integer manCount;
    /*班级女生人数*/
    private Integer womanCount;
    /*班级中测试中学生名单*/
    private List<Student> students;

    /**
     * Codes placing the class in a school year, semester and grade; stored and parcelled as plain
     * strings.
     */
    private String schoolYearCode;
    private String semesterCode;
    private String gradedCode;

    /**
     * Kept explicitly because declaring the Parcel constructor removes the implicit no-arg one.
     */
    public ClassInfo(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(Integer peopleCount) {
        this.peopleCount = peopleCount;
    }

    public Integer getManCount() {
        return manCount;
    }

    public void setManCount(Integer manCount) {
        this.manCount = manCount;
    }

    public Integer getWomanCount() {
        return womanCount;
    }

    public void setWomanCount(Integer womanCount) {
        this.womanCount = womanCount;
    }

    /**
     * Returns the stored list itself, so changes through it change this info's roster.
     */
    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public void setSchoolYearCode(String schoolYearCode) {
        this.schoolYearCode = schoolYearCode;
    }

    public void setSemesterCode(String semesterCode) {
        this.semesterCode = semesterCode;
    }

    public void setGradedCode(String gradedCode) {
        this.gradedCode = gradedCode;
    }

    public String getSchoolYearCode() {
        return schoolYearCode;
    }

    public String getSemesterCode() {
        return semesterCode;
    }

    public String getGradedCode() {
        return gradedCode;
    }

    @Override
    public int hashCode() {
        if(id != null){
            return id.hashCode();
        }else{
            // Infos without an id share one hash, as equals treats them as equal.
            return 0;
        }
    }

    /**
     * Equal when both ids match or both are null; an info with an id never equals one without.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ClassInfo) {
            String x = ((ClassInfo) obj).id;
            if(x != null){
                return x.equals(id);
            }else{
                if(x == null && id == null){
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Write order must match the Parcel constructor: name, id, three counts, three codes, then
     * students.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeValue(this.peopleCount);
        dest.writeValue(this.manCount);
        dest.writeValue(this.womanCount);
        dest.writeString(this.schoolYearCode);
        dest.writeString(this.semesterCode);
        dest.writeString(this.gradedCode);
        // A typed list writes each Student through its own Parcelable code, so Student must
        // implement Parcelable.
        dest.writeTypedList(this.students);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; the students are rebuilt through
     * Student.CREATOR.
     */
    protected ClassInfo(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.peopleCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.manCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.womanCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.schoolYearCode = in.readString();
        this.semesterCode = in.readString();
        this.gradedCode = in.readString();
        this.students = in.createTypedArrayList(Student.CREATOR);
    }

    /**
     * Lets Android recreate single infos and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<ClassInfo> CREATOR = new Parcelable.Creator<ClassInfo>() {
        @Override
        public ClassInfo createFromParcel(Parcel source) {
            return new ClassInfo(source);
        }

        @Override
        public ClassInfo[] newArray(int size) {
            return new ClassInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
