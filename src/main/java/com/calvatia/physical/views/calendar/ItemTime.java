/*
 * Holds one calendar day as plain fields plus selection flags; equality and hashing look only at
 * year, month and day, and convert builds an instance from a Joda DateTime.
 */
package com.calvatia.physical.views.calendar;

import com.calvatia.physical.ExpandUtilKt;

import org.joda.time.DateTime;

public class ItemTime {
    /**
     * 位置类型
     */
    public enum Type {
        LAST,
        CURRENT,
        NEXT
    }

    public int year;
    public int monthOfYear;
    public int dayOfMonth;
    public int weekIndex;
    public boolean isToday;
    public boolean isSelect;
    public Type type;

    public DateTime toTime() {
        // Midnight at the start of the stored day.
        return new DateTime(year, monthOfYear, dayOfMonth, 0, 0, 0);
    }

    @Override
    public int hashCode() {
        // Bitwise AND of the three date fields, so items that are equal under equals always share
        // a hash.
        return year & monthOfYear & dayOfMonth;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ItemTime) {
            ItemTime other = (ItemTime) obj;
            return other.year == year &&
                    other.monthOfYear == monthOfYear &&
                    other.dayOfMonth == dayOfMonth;
        }
        return false;
    }

    public static ItemTime convert(DateTime dateTime) {
        ItemTime data = new ItemTime();
        // A null date yields an item with every field zero or false.
        if (dateTime == null) {
            data.year = 0;
            data.monthOfYear = 0;
            data.dayOfMonth = 0;
            data.weekIndex = 0;
            data.isToday = false;
            data.isSelect = false;
        } else {
            data.year = dateTime.getYear();
            data.monthOfYear = dateTime.getMonthOfYear();
            data.dayOfMonth = dateTime.getDayOfMonth();
            // Joda weekday, 1 for Monday to 7 for Sunday, the same scale computeWeekIndex
            // produces.
            data.weekIndex = dateTime.getDayOfWeek();
            data.isToday = ExpandUtilKt.isToday(dateTime);
            data.isSelect = false;
        }
        return data;
    }

}
