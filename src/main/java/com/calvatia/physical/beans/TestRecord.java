package com.calvatia.physical.beans;

import android.text.SpannableString;

import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;

/**
 * Bean for Test Record, include test original data, score, level, rank, etc.
 *
 */
public class TestRecord {
    /**
     * Test Student
     */
    public Student student;
    /**
     * Test Score
     */
    public Float score;
    /**
     * SpannableString score
     */
    public SpannableString scoreSp;

    /**
     * Test Original Data
     */
    public OriginalData data;

    /**
     * SpannableString data
     */
    public SpannableString dataSp;
    /**
     * Test level
     */
    public String level;
    /**
     * Test Rank
     */
    public Integer rank;

    /**
     * SpannableString rank
     */
    public SpannableString rankSp;
}
