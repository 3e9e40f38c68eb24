/*
 * Declares the Room read queries over every table: whole-table loads, lookups by id, and filters
 * by course, student, class, time window, typeId range and sync flag. Most return entity lists
 * that Room fills from the result. Single-entity methods return one row, and the three Cursor
 * methods hand the raw cursor to the caller, who must close it.
 */
package com.calvatia.physical.room;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Query;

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
public interface QueryDao {

    /**
     * Loads every teacher row; an empty table gives an empty list.
     */
    @Query("select * from teacher")
    List<DbTeacher> queryAllTeacher();



    /**
     * Both time bounds are inclusive; the caller owns the returned Cursor and must close it.
     */
    @Query("select * from attendance_record where courseId==:courseId and studentId==:studentId and attendanceTime>=:startTime and attendanceTime<=:endTime")
    Cursor queryAttendanceRecord(String courseId, String studentId, String startTime, String endTime);

    @Query("select * from course")
    List<DbCourse> queryAllCourse();

    @Query("select * from attendance_record")
    List<DbAttendanceRecord> queryAllAttendanceRecord();

    @Query("select * from student")
    List<DbStudent> queryAllStudent();

    @Query("select * from student_test_record")
    List<DbStudentTestRecord> queryAllTestRecord();

    @Query("select * from test_type")
    List<DbTestType> queryAllTestType();

    @Query("select * from class")
    List<DbClass> queryAllClassInfo();

    @Query("select * from dbdelete")
    List<DbDelete> queryAllDelete();

    /**
     * 根据考试类型查找考试项目
     */
    @Query("select * from test_type where type='10'")
    List<DbTestType> queryTestTypeForMedical();

    /**
     * 根据考试类型查找考试项目
     */
    @Query("select * from test_type where gender=:gender and ageGroup=:age and type='20'")
    List<DbTestType> queryTestTypeForSkill(String gender, String age,String level);


    /**
     * 根据考试类型查找考试项目
     */
    @Query("select * from test_type where type='30'")
    List<DbTestType> queryTestTypeForHealth(String gender, String age);

    /**
     * 查找某一个同学某一项考试类型所有的记录
     * @param studentId 同学id
     * @param typeId 记录类型
     */
    @Query("select * from student_test_record where studentId=:studentId and typeId= :typeId and state!=-1 order by endTime asc")
    List<DbStudentTestRecord> queryTestRecord(String studentId, int typeId);
    /**
     * Returns every record of the course regardless of state or sync.
     */
    @Query("select * from student_test_record where courseId=:courseID")
    List<DbStudentTestRecord> queryTestRecordForMedicalByCourseID(String courseID);

    /**
     * Joins records to students, so a record appears only if its studentId matches a student
     * currently in that class; records of unknown students are left out.
     */
    @Query("select r.* from student_test_record r ,student s where s.classId=:classID and s.studentId=r.studentId ")
    List<DbStudentTestRecord> queryTestRecordForMedicalByClassID(String classID);
    /**
     * 根据记录id查找记录
     */
    @Query("select * from student_test_record where recordId==:recordId")
    DbStudentTestRecord queryTestRecord(String recordId);

    @Query("select * from student_test_record where courseId==:courseId and studentId<:studentId and typeId= :typeId and state!=-1 order by startTime desc limit :index")
    List<DbStudentTestRecord> queryTestRecord(String courseId,String studentId, String typeId,int state,int index);

    /**
     * Matches the state exactly and puts the newest startTime first; unlike the other
     * queryTestRecord filters, state -1 can be asked for here.
     */
    @Query("select * from student_test_record where courseId==:courseId and studentId==:studentId and typeId= :typeId and state==:state order by startTime desc")
    List<DbStudentTestRecord> queryTestRecord(String courseId,String studentId, String typeId,int state);



    /**
     * 查询唯一的科目
     */
    @Query("select * from test_type where gender=:gender and ageGroup=:age and type=:type10x40 and typeId=:testItemId")
    DbTestType queryOnlyTestTypeForSkill(String gender, String age, String type10x40, String testItemId);


    /**
     * 按性别、年龄组和类型查询唯一的科目
     */
    @Query("select * from test_type where gender=:gender and ageGroup=:age and type=:type50x20_40x30")
    DbTestType queryOnlyTestTypeForHealth(String gender, String age, String type50x20_40x30);

    /**
     * No order by, so rows come back in no guaranteed order.
     */
    @Query("select * from attendance_type")
    List<DbAttendanceType> queryAllAttendanceType();

    @Query("select * from teacher_class")
    List<DbTeacherClassMap> queryAllTeacherClassMap();

    @Query("select * from score_conversion")
    List<DbScoreConversion> queryScoreConversion();

    /**
     * A null classId matches no student, because == NULL is never true.
     */
    @Query("select * from student where classId==:classId")
    List<DbStudent>queryStudentByClassId(String classId);

    /**
     * Filters by class and an integer gender code.
     */
    @Query("select * from student where classId==:classId and gender==:gender")
    List<DbStudent>queryStudentByClassAndGender(String classId,int gender);


    @Query("select * from attendance_record where studentId==:studentId")
    List<DbAttendanceRecord>queryAttendanceRecordForStudent(String studentId);


    /**
     * Same SQL as queryScoreConversionForHeath, but binds sex and age as integers rather than
     * strings.
     */
    @Query("select * from score_conversion where typeId==:typeId and sex==:sex and age==:age")
    List<DbScoreConversion> queryScoreConversion(String typeId, int sex, int age);


    @Query("select * from score_conversion where typeId==:typeId and sex==:sex and age==:age")
    List<DbScoreConversion> queryScoreConversionForHeath(String typeId, String sex, String age);


    /**
     * Adds a level match to the typeId, sex and age filter.
     */
    @Query("select * from score_conversion where typeId==:typeId and sex==:sex and age==:age and level==:level")
    List<DbScoreConversion> queryScoreConversionForSkill(String typeId, String sex, String age,String level);


    /**
     * Returns one course, or null when no row has that id.
     */
    @Query("select * from course where courseId==:courseId")
    DbCourse queryCourse(String courseId);



    /**
     * The lower bound is inclusive and the upper exclusive: typeId 10 and 199 match, 9 and 200 do
     * not.
     */
    @Query("select * from student_test_record where studentId==:studentId and typeId<200 and typeId>=10")
    List<DbStudentTestRecord> queryTestRecordForHealth(String studentId);

    /**
     * Covers typeId 200 through 299; 300 is excluded.
     */
    @Query("select * from student_test_record where studentId==:studentId and typeId>=200 and typeId<300")
    List<DbStudentTestRecord> queryTestRecordForSkill(String studentId);

    /**
     * Returns one class row, or null when none matches.
     */
    @Query("select * from class where classId==:classId")
    DbClass queryClassById(String classId);

    /**
     * Returns every record of the student, of all types and states.
     */
    @Query("select * from student_test_record where studentId==:studentId")
    List<DbStudentTestRecord> queryTestRecordByStudentId(String studentId);


    /**
     * Filters only on course and typeId below 200; sync is not checked, so synced records are
     * included too.
     */
    @Query("select * from student_test_record where courseId==:courseId and typeId < 200 ")
    List<DbStudentTestRecord> queryNotSyncTestRecordForWeightByCourseId(String courseId);

    /**
     * Same typeId cut, applied across every course.
     */
    @Query("select * from student_test_record where typeId < 200 ")
    List<DbStudentTestRecord> queryNotSyncTestRecordForWeight();

    /**
     * Only records with sync 0; rows with any other sync value, including NULL, are left out.
     */
    @Query("select * from student_test_record where courseId==:courseId and sync==0")
    List<DbStudentTestRecord> queryNotSyncTestRecordByCourseId(String courseId);


    @Query("select * from student_test_record where sync==0")
    List<DbStudentTestRecord> queryNotSyncTestRecord();

    @Query("select * from attendance_record where sync==0 and courseId==:courseId")
    List<DbAttendanceRecord> queryNotSyncAttendanceRecordByCourseId(String courseId);


    /**
     * Uses sync!=1 rather than sync==0, so a value such as 2 also matches, while NULL matches
     * neither form.
     */
    @Query("select * from attendance_record where sync!=1")
    List<DbAttendanceRecord> queryNotSyncAttendanceRecord();

    /**
     * Returns the classes whose teacherId equals the given id.
     */
    @Query("select * from class where teacherId==:teacherId")
    List<DbClass> queryClassByTeacherId(String teacherId);


    /**
     * Returns the courses wholly inside the window, the same filter deleteCourse uses to remove
     * them; the caller closes the Cursor.
     */
    @Query("select * from course where teacherId==:teacherId and startTime>=:startTime and endTime<=:endTime")
    Cursor queryCourseData(String teacherId, String startTime, String endTime);


    /**
     * Only an upper bound: every attendance record up to endTime, inclusive.
     */
    @Query("select * from attendance_record where attendanceTime<=:endTime")
    Cursor queryAttendanceRecordNew(String endTime);

    /**
     * Both bounds are inclusive, for one student.
     */
    @Query("select * from attendance_record where attendanceTime>=:startTime and attendanceTime<=:endTime and studentId=:userId")
    List<DbAttendanceRecord>queryAttendanceRecordForUser(String userId, String startTime, String endTime);

    @Query("select * from attendance_record where courseId==:courseId")
    List<DbAttendanceRecord>queryAttendanceRecordByCourse(String courseId);

    /**
     * Newest attendance first.
     */
    @Query("select * from attendance_record where courseId==:courseId order by attendanceTime desc")
    List<DbAttendanceRecord>queryAttendanceRecord(String courseId);

    /**
     * The join keeps the course's records whose student belongs to the class, newest first; a
     * record whose student row is missing is dropped.
     */
    @Query("select r.* from attendance_record r,student s where r.courseId==:courseId and r.studentId=s.studentId and s.classId==:classId order by attendanceTime desc")
    List<DbAttendanceRecord>queryAttendanceRecord(String courseId,String classId);
}
