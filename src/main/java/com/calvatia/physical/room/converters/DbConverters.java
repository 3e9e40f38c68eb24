/*
 * Converts stored strings to and from in-memory values for the entity wrapper methods. Timestamps
 * become joda DateTime values through ExpandUtilKt, and OriginalData and UnitCount objects become
 * JSON text through the JSON helper. Empty stored strings become default objects rather than null.
 */
package com.calvatia.physical.room.converters;

import android.text.TextUtils;

import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.UnitCount;
import com.lorvelia.libbase.json.JSON;

import org.joda.time.DateTime;

public class DbConverters {

    public static DateTime fromTimestamp(String value) {
        // A null or empty stored value yields the current moment instead of null.
        if (TextUtils.isEmpty(value)) {
            return DateTime.now();
        } else {
            return ExpandUtilKt.toDateTime(value);
        }
    }

    public static String dateTimeToTimestamp(DateTime date) {
        if (date == null) {
            // A null date is stored as "0"; fromTimestamp passes "0" to toDateTime, since its
            // empty-string branch does not apply.
            return "0";
        }
        return ExpandUtilKt.dbFormat(date);
    }

    public static String fromOriginalData(OriginalData originalData) {
        if (originalData == null) {
            return "";
        }
        return JSON.toJSON(originalData);
    }

    public static OriginalData toOriginalData(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return new OriginalData();
        }
        return JSON.parseObject(raw, OriginalData.class);
    }

    public static UnitCount toUnitCount(String raw) {
        if (TextUtils.isEmpty(raw)) {
            UnitCount count = new UnitCount();
            count.unitPart1Count = 0;
            count.unitPart2Count = 0;
            count.unitPart3Count = 0;
            return count;
        }
        return JSON.parseObject(raw, UnitCount.class);
    }

    public static String fromUnitCount(UnitCount count) {
        if (count == null) {
            return "";
        }
        return JSON.toJSON(count);
    }
}
