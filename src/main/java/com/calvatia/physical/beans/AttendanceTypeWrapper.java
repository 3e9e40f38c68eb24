/*
 * Plain holder with public mutable fields and no behaviour: fields are null, or false for
 * expanded, until a caller sets them.
 */
package com.calvatia.physical.beans;

import android.text.SpannableString;

import com.calvatia.physical.beans.base.AttendanceType;

/**
 * 考勤统计：一种考勤类型及其数量
 */
public class AttendanceTypeWrapper {

    public AttendanceType attendanceType;
    /*该类型的人数(天数)*/
    public Integer count;
    /*显示用的数量文字*/
    public SpannableString countSpannable;
    public boolean expanded;

}
