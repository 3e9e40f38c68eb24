/*
 * Plain teacher profile with nine private fields behind direct getters and setters. writeToParcel
 * writes all nine, and the protected Parcel constructor reads them back in the same sequence; a
 * change on one side alone corrupts every later field. equals and hashCode are not overridden, so
 * two Teacher objects are equal only if they are the same instance.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教师信息
 * <p>
 * Stored as JSON in MMKV through its getters and setters, so it keeps a public no-argument
 * constructor. It is also written into a parcel as part of a Course.
 */
public class Teacher implements Parcelable {

    /*教师ID(职工号)*/
    private String teacherId;
    /*教师姓名*/
    private String teacherName;
    /*性别 1 男*/
    private Integer gender;
    /*民族*/
    private String mz;
    /**
     * Held as a plain string; nothing in this class reads or checks it.
     */
    private String tenantId;
    /*联系电话*/
    private String phoneNumber;
    /*头像*/
    private String headImage;
    /**
     * Boxed, so a missing age stays null instead of 0.
     */
    private Integer age;
    private String accountId;

    public Teacher() {
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getMz() {
        return mz;
    }

    public void setMz(String mz) {
        this.mz = mz;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The fields are read back in the Parcel constructor in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherName);
        // gender goes through writeValue so that null survives; the strings before and after it
        // use writeString, which also keeps null.
        dest.writeValue(this.gender);
        dest.writeString(this.mz);
        dest.writeString(this.tenantId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.headImage);
        dest.writeValue(this.age);
        // accountId is the last value written, so it must also be the last one read.
        dest.writeString(this.accountId);
    }

    /**
     * Called only through CREATOR. The Integer casts match the writeValue calls at the same
     * positions.
     */
    protected Teacher(Parcel in) {
        this.teacherId = in.readString();
        this.teacherName = in.readString();
        this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mz = in.readString();
        this.tenantId = in.readString();
        this.phoneNumber = in.readString();
        this.headImage = in.readString();
        this.age = (Integer) in.readValue(Integer.class.getClassLoader());
        this.accountId = in.readString();
    }

    /**
     * Course's Parcel constructor reads its teacher with Teacher's class loader, and Android uses
     * this CREATOR to rebuild it.
     */
    public static final Parcelable.Creator<Teacher> CREATOR = new Parcelable.Creator<Teacher>() {
        @Override
        public Teacher createFromParcel(Parcel source) {
            return new Teacher(source);
        }

        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }
}
