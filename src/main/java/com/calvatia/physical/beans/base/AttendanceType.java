/*
 * Describes one attendance category by id, display name, colour, sort position and a checked flag
 * for selection. Identity rests on typeId alone: equals and hashCode ignore every other field, and
 * each is… check compares typeId with a fixed code. Two factories build fresh preset entries for
 * the normal category and for the all-categories filter. Instances travel between Android
 * components as a Parcelable, written and read field by field in one order.
 */
package com.calvatia.physical.beans.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 考勤类型
 */
public class AttendanceType implements Parcelable {

    /*类型id*/
    private String typeId;
    /*类型名称*/
    private String typeName;
    /*颜色*/
    private Integer color;
    /*序号*/
    private Integer sortIndex;
    /*是否选中(考勤)*/
    private Boolean checked;

    /*正常*/
    public static final String TYPE_ID_NORMAL = "1";
    /*全部*/
    public static final String TYPE_ID_ALL = "-1";

    /**
     * Leaves typeName, color and sortIndex null; only checked starts false.
     */
    public AttendanceType() {
        this.checked = false;
    }

    /**
     * Unlike the no-arg constructor, sets typeName to an empty string rather than null.
     */
    public AttendanceType(String typeId) {
        this.typeName = "";
        this.typeId = typeId;
        this.checked = false;
    }

    public AttendanceType(String typeName, String typeId) {
        this.typeName = typeName;
        this.typeId = typeId;
        this.checked = false;
    }

    /**
     * The only public constructor that lets the caller choose the initial checked state.
     */
    public AttendanceType(String typeName, String typeId, boolean checked) {
        this.typeName = typeName;
        this.typeId = typeId;
        this.checked = checked;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Returns the boxed flag, which is null only if set so or read as null from a parcel.
     */
    public Boolean isChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * Compares with the constant first, so a null typeId yields false instead of throwing.
     */
    public boolean isNormal() {
        return TYPE_ID_NORMAL.equals(typeId);
    }

    public boolean isLate(){
        return "2".equals(typeId);
    }

    public boolean isLeaveEarly(){
        return "3".equals(typeId);
    }

    public boolean isSick(){
        return "4".equals(typeId);
    }

    public boolean isThing(){return "5".equals(typeId);
    }

    public boolean isAbsenteeism(){
        return "6".equals(typeId);
    }

    public boolean isBystand(){
        return "7".equals(typeId);
    }

    /**
     * Each call returns a new instance, so changing its checked flag affects no other copy.
     */
    public static AttendanceType obtainNormal() {
        AttendanceType attendanceType = new AttendanceType();
        attendanceType.checked = false;
        attendanceType.typeId = TYPE_ID_NORMAL;
        attendanceType.typeName = "正常";
        attendanceType.sortIndex = 1;
        attendanceType.color = 0xFF439AEA;
        return attendanceType;
    }

    /**
     * Builds the entry standing for every type; its id and sortIndex are negative, unlike the
     * normal preset.
     */
    public static AttendanceType obtainAll() {
        AttendanceType attendanceType = new AttendanceType();
        attendanceType.checked = false;
        attendanceType.typeId = TYPE_ID_ALL;
        attendanceType.typeName = "全部";
        attendanceType.sortIndex = -1;
        attendanceType.color = 0xFF439AEA;
        return attendanceType;
    }

    /**
     * Null typeIds hash to 0, matching equals, which treats two null ids as equal.
     */
    @Override
    public int hashCode() {
        if(typeId != null){
            return typeId.hashCode();
        }else{
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof AttendanceType) {
            AttendanceType t = (AttendanceType) obj;
            // Equal when both ids are non-null and match, or both are null; a null id never equals
            // a set one.
            if((t.typeId != null)&&(typeId != null)){
                return t.typeId.equals(typeId);
            }else {
                if((t.typeId == null)&&(typeId == null)){
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "name："+typeName+" typeId："+typeId;
    }

    /**
     * Field order here must match the Parcel constructor below; writeValue lets the boxed fields
     * be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeId);
        dest.writeString(this.typeName);
        dest.writeValue(this.color);
        dest.writeValue(this.sortIndex);
        dest.writeValue(this.checked);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side corrupts
     * every later field.
     */
    protected AttendanceType(Parcel in) {
        this.typeId = in.readString();
        this.typeName = in.readString();
        this.color = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sortIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.checked = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<AttendanceType> CREATOR = new Parcelable.Creator<AttendanceType>() {
        @Override
        public AttendanceType createFromParcel(Parcel source) {
            return new AttendanceType(source);
        }

        @Override
        public AttendanceType[] newArray(int size) {
            return new AttendanceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
