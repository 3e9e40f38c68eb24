/*
 * Describes one test project as it applies to a gender, score standard, school year, grade and
 * optional semester, along with its unit settings and whether negative values are allowed. wrapper
 * fills it from a Cursor's current row and decodes the unitCount column through DbConverters.
 * Identity depends only on project, gender, score standard, school year, grade and semester, and
 * null and empty semester codes count as the same. typeId and projectName play no part in
 * identity.
 */
package com.calvatia.physical.room.entiy;

import android.database.Cursor;
import android.text.TextUtils;

import com.calvatia.physical.beans.base.UnitCount;
import com.calvatia.physical.room.converters.DbConverters;

public class DbTestType {
    public String typeId;
    public String projectId;
    public String projectName;
    public Integer gender;
    public String schoolYearCode;
    public String semesterCode;
    public String gradedCode;
    public Integer scoreStandard;
    public int unitType;
    public UnitCount unitCount;
    public int unitDetailType;
    public boolean allowNegativeNumber;

    /**
     * Combines the field hashes with bitwise AND. Equal objects still hash alike, because the
     * semester term is left out exactly when equals treats the semester as empty. The five other
     * fields must be non-null.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(semesterCode)) {
            return projectId.hashCode() & gender.hashCode() & scoreStandard.hashCode() & schoolYearCode.hashCode() & gradedCode.hashCode();
        } else {
            return projectId.hashCode() & gender.hashCode() & scoreStandard.hashCode() & schoolYearCode.hashCode() & gradedCode.hashCode() & semesterCode.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DbTestType) {
            // Calls equals on obj's fields, so those fields must be non-null; a null field in this
            // object simply fails the match.
            boolean isEqual =
                    (((DbTestType) obj).projectId.equals(projectId)
                            && ((DbTestType) obj).gender.equals(gender)
                            && ((DbTestType) obj).scoreStandard.equals(scoreStandard)
                            && ((DbTestType) obj).schoolYearCode.equals(schoolYearCode)
                            && ((DbTestType) obj).gradedCode.equals(gradedCode));
            if (!isEqual) {
                return false;
            }
            // An empty semester code only matches another empty one
            boolean objSemesterCodeEmpty = TextUtils.isEmpty(((DbTestType) obj).semesterCode);
            boolean semesterCodeEmpty = TextUtils.isEmpty(semesterCode);
            // Example: null against "" gives true, "1" against "" gives false, and "1" against "1"
            // falls through to the string comparison.
            if (objSemesterCodeEmpty && semesterCodeEmpty) {
                return true;
            } else if (objSemesterCodeEmpty || semesterCodeEmpty) {
                return false;
            } else {
                return ((DbTestType) obj).semesterCode.equals(semesterCode);
            }
        }
        return false;
    }

    public static DbTestType wrapper(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DbTestType ptt = new DbTestType();
        ptt.typeId = cursor.getString(cursor.getColumnIndexOrThrow("typeId"));
        ptt.projectId = cursor.getString(cursor.getColumnIndexOrThrow("projectId"));
        ptt.projectName = cursor.getString(cursor.getColumnIndexOrThrow("projectName"));
        ptt.schoolYearCode = cursor.getString(cursor.getColumnIndexOrThrow("schoolYearCode"));
        ptt.semesterCode = cursor.getString(cursor.getColumnIndexOrThrow("semesterCode"));
        ptt.gradedCode = cursor.getString(cursor.getColumnIndexOrThrow("gradedCode"));
        ptt.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
        ptt.scoreStandard = cursor.getInt(cursor.getColumnIndexOrThrow("scoreStandard"));
        ptt.unitType = cursor.getInt(cursor.getColumnIndexOrThrow("unitType"));
        ptt.unitDetailType = cursor.getInt(cursor.getColumnIndexOrThrow("unitDetailType"));
        // A null or empty column gives a UnitCount with all three part counts set to 0 rather than
        // null.
        ptt.unitCount = DbConverters.toUnitCount(cursor.getString(cursor.getColumnIndexOrThrow("unitCount")));
        ptt.allowNegativeNumber = cursor.getInt(cursor.getColumnIndexOrThrow("allowNegativeNumber")) == 1;
        return ptt;
    }
}
