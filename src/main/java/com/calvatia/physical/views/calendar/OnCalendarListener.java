/*
 * Receives a chosen day as year, 1-based month and day.
 */
package com.calvatia.physical.views.calendar;

public interface OnCalendarListener {
    void onClick(int year, int monthOfYear, int dayOfMonth);
}
