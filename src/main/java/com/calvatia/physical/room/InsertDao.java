/*
 * Declares the Room inserts for each table. Every method uses REPLACE, so inserting a row whose
 * primary key or unique column already exists deletes the old row and writes the new one, which
 * makes these calls upserts.
 */
package com.calvatia.physical.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbDelete;
import com.calvatia.physical.room.entiy.DbScoreConversion;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTeacher;
import com.calvatia.physical.room.entiy.DbTeacherClassMap;
import com.calvatia.physical.room.entiy.DbTestType;

import java.util.List;

@Dao
public interface InsertDao {

    /**
     * Returns the SQLite rowId of each written row, in the same order as the input list; an empty
     * list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertCourse(List<DbCourse> dbCourses);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertStudent(List<DbStudent> dbStudents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertTestType(List<DbTestType> dbTestRecords);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertTestRecord(List<DbStudentTestRecord> dbTestRecords);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAttendanceRecord(List<DbAttendanceRecord> dbAttendanceRecords);

    /**
     * Two overloads share this name, one for a single row and one for a list, and neither reports
     * rowIds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDelete(DbDelete dbDelete);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDelete(List<DbDelete> dbDelete);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertClass(List<DbClass> dbClasses);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAttendanceType(List<DbAttendanceType> dbAttendanceTypes);

    /**
     * Returns the rowId of the teacher row written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertTeacher(DbTeacher dbTeacher);

    /**
     * A mapping that clashes on a key or unique column replaces the stored one instead of failing
     * the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTeacherClassMap(List<DbTeacherClassMap> dbTeacherClassMaps);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScoreConversion(List<DbScoreConversion> dbScoreConversions);

}
