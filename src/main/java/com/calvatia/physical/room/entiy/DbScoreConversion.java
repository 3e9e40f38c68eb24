/*
 * Holds one score-conversion entry. For a given project, school year, grade, semester, score
 * standard, gender and unit type, it links an originData value to a level and a score.
 */
package com.calvatia.physical.room.entiy;

public class DbScoreConversion {
    public Long id;

    public String projectId;

    public String schoolYearCode;

    public String gradeCode;

    public String semesterCode;

    public Integer scoreStandard;

    public Float originData;

    public Integer level;

    public Float score;

    public Integer gender;

    public Integer unitType;

    /**
     * Prints every field except id, so two entries that differ only in id print the same.
     */
    @Override
    public String toString() {
        return "DbScoreConversion{" +
                "projectId='" + projectId + '\'' +
                ", schoolYearCode='" + schoolYearCode + '\'' +
                ", gradeCode='" + gradeCode + '\'' +
                ", semesterCode='" + semesterCode + '\'' +
                ", scoreStandard=" + scoreStandard +
                ", originData=" + originData +
                ", level=" + level +
                ", score=" + score +
                ", gender=" + gender +
                ", unitType=" + unitType +
                '}';
    }
}
