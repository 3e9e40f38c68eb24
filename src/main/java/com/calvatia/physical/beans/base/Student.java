/*
 * Student value whose identity is its id. equals and hashCode look at nothing else, so two objects
 * with the same id collapse into one entry in a HashSet or one key in a HashMap. The Parcelable
 * part writes six fields and reads them back in the same sequence through the protected
 * constructor that CREATOR calls. ClassInfo travels as a nested parcelable.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学生信息
 */
public class Student implements Parcelable {

    /*学号*/
    private String id;
    /*学生姓名*/
    private String name;
    /*性别 1 男*/
    private Integer gender;
    /**
     * Boxed like gender, so an unknown age stays null rather than 0.
     */
    private Integer age;
    /*头像*/
    private String headImage;
    /*所在班级*/
    private ClassInfo classInfo;

    public Student() {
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

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * Hash and equality use only id, so students are used as map keys by id.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        if (id != null) {
            return id.hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal without looking at the id.
        if (obj == this) {
            return true;
        } else if (obj instanceof Student) {
            // instanceof rejects null and accepts subclasses. Example: two students both with id
            // "A1" but different names are equal, while "A1" and a null id are not.
            String x = ((Student) obj).id;
            if (x != null) {
                return x.equals(id);
            } else {
                // Two students that both lack an id compare equal.
                return id == null;
            }
        }
        return false;
    }

    /**
     * The fields are read back in the Parcel constructor in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // gender and age are Integers, so writeValue keeps null distinct from 0 through the
        // parcel.
        dest.writeValue(this.gender);
        dest.writeValue(this.age);
        dest.writeString(this.headImage);
        dest.writeParcelable(this.classInfo, flags);
    }

    /**
     * Reads in the same sequence writeToParcel wrote; the casts hold only while that sequence
     * matches.
     */
    protected Student(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
        this.headImage = in.readString();
        this.classInfo = in.readParcelable(ClassInfo.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds a Student, for example from
     * a Bundle or an Intent extra.
     */
    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
