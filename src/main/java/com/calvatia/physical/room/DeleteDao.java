/*
 * Declares the deletions Room performs: entity removals matched by primary key, and SQL deletes
 * filtered by time window, sync flag, record id or class set, or covering a whole table.
 */
package com.calvatia.physical.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;

import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTestType;

import java.util.List;
import java.util.Set;

@Dao
public interface DeleteDao {

    /**
     * Returns the number of rows removed, 0 when no course has that courseId.
     */
    @Delete
    int deleteCourse(DbCourse dbCourse);

    @Delete
    int deleteStudent(List<DbStudent> students);

    @Delete
    void deleteTestType(List<DbTestType> dbTestTypes);

    @Delete
    void deleteTestRecord(List<DbStudentTestRecord> dbTestRecords);


    /**
     * Only rows already marked synced (sync 1) at or before the cutoff are removed; unsynced rows
     * stay whatever their time. The cutoff is passed as a string, so it must use the same time
     * format as the stored values.
     */
    @Query("delete from student_test_record where operationTime<=:operationTime and sync==1")
    void deleteSyncedTestRecordBeforeTime(String operationTime);


    @Query("delete from attendance_record where operationTime<=:operationTime and sync==1")
    void deleteSyncedAttendanceRecordBeforeTime(String operationTime);

    /**
     * Removes only courses lying wholly inside the window; a course starting before startTime or
     * ending after endTime stays.
     */
    @Query("delete from course where teacherId==:teacherId and startTime>=:startTime and endTime<=:endTime")
    int deleteCourse(String teacherId, String startTime, String endTime);


    @Query("delete  from attendance_type")
    int deleteAllAttendanceType();

    @Query("delete from score_conversion")
    int deleteAllScoreConversion();

    @Query("delete from student_test_record where recordId==:recordId")
    int deleteTestRecord(String recordId);

    /**
     * Empties the dbdelete table with no filter.
     */
    @Query("delete from dbdelete")
    void deleteAllDelete();

    /**
     * Removes the students of any of the given classes; Room expands the set into one placeholder
     * per id.
     */
    @Query("delete from student where classId in (:classIds)")
    void deleteStudentForClass(Set<String> classIds);

}
