/*
 * Carries a class id and a course id as event arguments.
 */
package com.calvatia.physical.beans;

/**
 * 事件参数
 */
public class EventParameter {
    public String classId;
    public String courseId;
}
