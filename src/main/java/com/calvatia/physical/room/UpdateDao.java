/*
 * Declares the Room updates: entity updates that rewrite the row with the same primary key, plus
 * two SQL updates that set only the sync flag, either on one course or on a set of test records.
 */
package com.calvatia.physical.room;

import androidx.room.Dao;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTestType;

import java.util.List;
import java.util.Set;

@Dao
public interface UpdateDao {

    /**
     * Returns the rows changed; an entity with no stored row is skipped, not inserted. REPLACE
     * applies only when the new values clash with a unique constraint.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateCourse(List<DbCourse> dbCourses);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateStudent(List<DbStudent> dbStudents);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateAttendanceRecord(List<DbAttendanceRecord> dbAttendanceRecords);

    /**
     * Room binds the boolean as 1 or 0, matching the sync==1 and sync==0 filters in the other
     * DAOs.
     */
    @Query("UPDATE  course SET sync=:isSync where courseId=:courseId")
    void updateCourseSate(String courseId, boolean isSync);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateTestRecord(DbStudentTestRecord dbStudentTestRecord);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateTestRecord(List<DbStudentTestRecord> dbStudentTestRecord);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateClass(List<DbClass> dbClasses);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateTestType(List<DbTestType> dbTestType);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateAttendanceType(List<DbAttendanceType> dbAttendanceTypes);

    /**
     * The set becomes one placeholder per id in the IN list, and ids with no record are ignored.
     * Only the sync flag changes; other columns are left as they are.
     */
    @Query("update student_test_record set sync=:isSync where recordId in (:recordIds)")
    void updateWeightTestRecordState(Set<String> recordIds, boolean isSync);
}
