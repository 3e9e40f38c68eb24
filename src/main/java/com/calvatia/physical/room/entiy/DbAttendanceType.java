package com.calvatia.physical.room.entiy;

import android.database.Cursor;
import android.graphics.Color;

public class DbAttendanceType {
    public String typeId;

    public String typeName;

    public Integer sortIndex;

    public String dbColor;

    public Integer color;

    /**
     * Builds a type from the current row and derives color from dbColor.
     */
    public static DbAttendanceType wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbAttendanceType at = new DbAttendanceType();
        at.typeId = cursor.getString(cursor.getColumnIndexOrThrow("typeId"));
        at.typeName = cursor.getString(cursor.getColumnIndexOrThrow("typeName"));
        at.sortIndex = cursor.getInt(cursor.getColumnIndexOrThrow("sortIndex"));
        at.dbColor = cursor.getString(cursor.getColumnIndexOrThrow("dbColor"));
        // Falls back to black when the stored color is missing or not #RRGGBB / #AARRGGBB
        if (at.dbColor != null && !at.dbColor.isEmpty()) {
            // Whitespace-only values trim to empty and fall back to black.
            String c = at.dbColor.trim();
            if (c.isEmpty()) {
                at.color = Color.BLACK;
            } else {
                // A bare value such as "FF0000" gains a leading '#' before the length check,
                // giving 7 characters.
                if (!c.startsWith("#")) {
                    c = "#" + c;
                }
                if (c.length() != 7 && c.length() != 9) {
                    at.color = Color.BLACK;
                } else {
                    // A string of the right length with non-hex digits makes parseColor throw; it
                    // falls back to black as well.
                    try {
                        at.color = Color.parseColor(c);
                    } catch (IllegalArgumentException e) {
                        at.color = Color.BLACK;
                    }
                }
            }
        } else {
            at.color = Color.BLACK;
        }
        return at;
    }
}
