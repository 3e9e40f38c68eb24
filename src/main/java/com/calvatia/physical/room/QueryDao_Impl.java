/*
 * Runs fixed SQL against the app's Room database and turns each row into one of the Db* entity
 * classes. Methods that return a list or a single entity all follow one path: take a pooled
 * RoomSQLiteQuery with the placeholder count, bind the arguments by position, run it through
 * DBUtil.query, map each row with the matching private __entityCursorConverter method, then close
 * the cursor and release the statement in a finally block. The only state is the RoomDatabase
 * given to the constructor. Nothing is cached, so every call reads the current table contents.
 */
package com.calvatia.physical.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.calvatia.physical.room.converters.DbConverters;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tables created in AppDataBase_Impl. Each query binds its values as parameters; times
 * are compared as the 'yyyy-MM-dd HH:mm:ss' strings they are stored as. Methods returning a Cursor
 * hand it to the caller open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QueryDao_Impl implements QueryDao {
  // Every query in this class runs against this database. It is set once in the constructor and
  // never replaced.
  private final RoomDatabase __db;

  // Holds only the database and sets up nothing else, so any query can run right after
  // construction.
  public QueryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Reads the whole teacher table with no filter or sort, so rows come in SQLite's scan order. An
  // empty table gives an empty list, never null.
  @Override
  public List<DbTeacher> queryAllTeacher() {
    final String _sql = "select * from teacher";
    // acquire takes a statement from Room's shared pool, sized for 0 arguments. The count must
    // equal the number of ? in the SQL. release in the finally block returns the statement to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the call comes from inside a suspending (coroutine) transaction, where
    // this blocking read is not allowed.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement. false asks Room not to copy the cursor, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list to the row count up front, so adding every row needs no regrowth.
      final List<DbTeacher> _result = new ArrayList<DbTeacher>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTeacher _item;
        // The converter looks up the column indexes again for each row. It throws
        // IllegalArgumentException if a column it needs is missing from the cursor.
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTeacher(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both steps run even when
      // a converter throws, so a failed mapping leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Records of one class and one attendance type between two times, both inclusive. Each row
   * carries the record's columns and its student's (read with DbAttendanceRecord.wrapper and
   * DbStudent.wrapper). The caller closes the Cursor.
   */
  @Override
  public Cursor queryAttendanceRecord(final String classId, final String typeId, final String startTime, final String endTime) {
    // The comma join on r.studentId=s.studentId keeps only records that have a student row, and
    // rows come oldest time first. r.* and the chosen student columns keep their plain names in
    // the result, for example recordId or studentName, so readers can find them by name.
    final String _sql = "select r.*, s.studentName, s.age, s.headImage, s.gender from attendance_record r, student s where r.classId==? and r.typeId==? and r.time>=? and r.time<=? and r.studentId=s.studentId order by r.time asc";
    // Four placeholders, bound in the order classId, typeId, startTime, endTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. Since r.classId==NULL is never true, a null classId
    // gives no rows; the same holds for every string argument bound this way in the class.
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    _argIndex = 2;
    if (typeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeId);
    }
    _argIndex = 3;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    // Runs through __db.query instead of DBUtil.query and skips the suspending-transaction check.
    // The open cursor is returned as is.
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  // Every course row, unfiltered and unsorted. The DbCourse converter turns the startTime and
  // endTime text into times through DbConverters.fromTimestamp, keeping NULL as null.
  @Override
  public List<DbCourse> queryAllCourse() {
    final String _sql = "select * from course";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbCourse> _result = new ArrayList<DbCourse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCourse _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbCourse(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All attendance records, synced or not, in scan order. Use the sync filters further down to get
  // only the pending ones.
  @Override
  public List<DbAttendanceRecord> queryAllAttendanceRecord() {
    final String _sql = "select * from attendance_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All students of every class, in scan order.
  @Override
  public List<DbStudent> queryAllStudent() {
    final String _sql = "select * from student";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudent> _result = new ArrayList<DbStudent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudent _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudent(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every test record regardless of course, class or score standard. originalData is rebuilt from
  // its text column by DbConverters.toOriginalData.
  @Override
  public List<DbStudentTestRecord> queryAllTestRecord() {
    final String _sql = "select * from student_test_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every test type of every year, grade and semester, with no scoreStandard filter, so skill,
  // health and weight projects are mixed in one list.
  @Override
  public List<DbTestType> queryAllTestType() {
    final String _sql = "select * from test_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbTestType> _result = new ArrayList<DbTestType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTestType _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every class row. The people, man and woman counts stay null where their columns are NULL,
  // instead of becoming 0.
  @Override
  public List<DbClass> queryAllClassInfo() {
    final String _sql = "select * from class";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbClass> _result = new ArrayList<DbClass>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbClass _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbClass(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every row of the dbdelete table, each mapped to a nullable long id and a uuid string.
  @Override
  public List<DbDelete> queryAllDelete() {
    final String _sql = "select * from dbdelete";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbDelete> _result = new ArrayList<DbDelete>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbDelete _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbDelete(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Projects of scoreStandard 3 (weight / physical exam).
   */
  @Override
  public List<DbTestType> queryTestTypeForMedical() {
    // Filters only on scoreStandard, so rows of every year, grade and semester come back together,
    // in no set order.
    final String _sql = "select * from test_type where scoreStandard==3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbTestType> _result = new ArrayList<DbTestType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTestType _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Skill projects (scoreStandard 1) of one school year, semester and grade.
   */
  @Override
  public List<DbTestType> queryTestTypeForSkill(final String schoolYearCode, final String semesterCode, final String gradeCode) {
    // The test_type grade column is named gradedCode, and the gradeCode argument is bound to it as
    // the third value. Example: year Y, semester S and grade G return only rows with exactly those
    // three codes and scoreStandard 1. A null code binds NULL and returns nothing.
    final String _sql = "select * from test_type where schoolYearCode==? and semesterCode==? and gradedCode==? and scoreStandard==1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (schoolYearCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schoolYearCode);
    }
    _argIndex = 2;
    if (semesterCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, semesterCode);
    }
    _argIndex = 3;
    if (gradeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gradeCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbTestType> _result = new ArrayList<DbTestType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTestType _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Health-standard projects (scoreStandard 2) of one school year and grade.
   */
  @Override
  public List<DbTestType> queryTestTypeForHealth(final String schoolYearCode, final String gradeCode) {
    // There is no semester condition, so health projects of every semester in the year and grade
    // come back. Arguments are bound as year first, then grade.
    final String _sql = "select * from test_type where schoolYearCode==? and gradedCode==? and scoreStandard==2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (schoolYearCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schoolYearCode);
    }
    _argIndex = 2;
    if (gradeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gradeCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbTestType> _result = new ArrayList<DbTestType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTestType _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Records of one course under one score standard, oldest endTime first.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecord(final String courseId, final int scoreStandard) {
    // scoreStandard is bound with bindLong. Sorting compares endTime as stored text, and in
    // ascending order SQLite puts rows with a NULL endTime first.
    final String _sql = "select * from student_test_record where courseId==? and scoreStandard==? order by endTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 2;
    // A primitive int can't be null, so there is no bindNull branch here; 0 is bound as 0.
    _statement.bindLong(_argIndex, scoreStandard);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only scoreStandard 3 records of the course.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecordForMedicalByCourseID(final String courseID) {
    // Unlike queryTestRecord(courseId, scoreStandard), this query has no ORDER BY, so rows come in
    // whatever order SQLite scans them.
    final String _sql = "select * from student_test_record where courseId==? and scoreStandard==3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only scoreStandard 3 records of the class's students.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecordForMedicalByClassID(final String classID) {
    // Class membership comes from the student table, not from the record's own classId. A record
    // is returned when its student's row has this classId, and a record whose student row is
    // missing is dropped.
    final String _sql = "select r.* from student_test_record r ,student s where s.classId=? and s.studentId=r.studentId and r.scoreStandard=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one record by recordId. moveToFirst takes the first row if several match, and no
  // match gives null rather than an exception.
  @Override
  public DbStudentTestRecord queryTestRecord(final String recordId) {
    final String _sql = "select * from student_test_record where recordId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DbStudentTestRecord _result;
      // moveToFirst returns false on an empty cursor, which is how the null result is chosen.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Records of one class and course for one project, score standard and gender, newest startTime
   * first.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecord(final String classId, final String courseId, final String projectId, final int scoreStandard, final int gender) {
    // Five placeholders: classId, courseId and projectId as text, then scoreStandard and gender as
    // longs. Descending startTime puts the newest first, and rows with a NULL startTime end up
    // last.
    final String _sql = "select * from student_test_record where classId==? and courseId==? and projectId==? and scoreStandard==? and gender==? order by startTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 3;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 4;
    // Positions 4 and 5 follow the SQL: scoreStandard is bound before gender.
    _statement.bindLong(_argIndex, scoreStandard);
    _argIndex = 5;
    _statement.bindLong(_argIndex, gender);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Records of one class and course for one project and score standard, newest startTime first.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecord(final String classId, final String courseId, final String projectId, final int scoreStandard) {
    // The same as the five-argument overload without the gender condition, so records of every
    // gender mix in one list, still newest startTime first.
    final String _sql = "select * from student_test_record where classId==? and courseId==? and projectId==? and scoreStandard==? order by startTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 3;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, scoreStandard);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The first skill project (scoreStandard 1) with this id in the year, grade and semester, or
   * null.
   */
  @Override
  public DbTestType queryOnlyTestTypeForSkill(final String schoolYearCode, final String gradeCode, final String semesterCode, final String projectId) {
    // The argument order differs from queryTestTypeForSkill. Here grade is bound second and
    // semester third, matching this SQL's placeholders. Only the first matching row is mapped;
    // further matches are ignored.
    final String _sql = "select * from test_type where schoolYearCode==? and gradedCode==? and semesterCode==? and projectId==? and scoreStandard==1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (schoolYearCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schoolYearCode);
    }
    _argIndex = 2;
    if (gradeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gradeCode);
    }
    _argIndex = 3;
    if (semesterCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, semesterCode);
    }
    _argIndex = 4;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DbTestType _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The first health project (scoreStandard 2) with this id in the year and grade, or null.
   */
  @Override
  public DbTestType queryOnlyTestTypeForHealth(final String schoolYearCode, final String gradeCode, final String projectId) {
    // Three text placeholders: year, grade, projectId. No semester condition, so the first match
    // from any semester wins.
    final String _sql = "select * from test_type where schoolYearCode==? and gradedCode==? and projectId==? and scoreStandard==2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (schoolYearCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, schoolYearCode);
    }
    _argIndex = 2;
    if (gradeCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gradeCode);
    }
    _argIndex = 3;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DbTestType _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every attendance type. sortIndex is read as a nullable integer and dbColor as text. The SQL
  // does not sort by sortIndex, so callers that need display order must sort the list themselves.
  @Override
  public List<DbAttendanceType> queryAllAttendanceType() {
    final String _sql = "select * from attendance_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceType> _result = new ArrayList<DbAttendanceType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceType _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceType(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Each row pairs one teacherId with one classId. Duplicate pairs come back as often as they are
  // stored.
  @Override
  public List<DbTeacherClassMap> queryAllTeacherClassMap() {
    final String _sql = "select * from teacher_map_class";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbTeacherClassMap> _result = new ArrayList<DbTeacherClassMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTeacherClassMap _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTeacherClassMap(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The whole score_conversion table with no filter. Each rule is mapped by the DbScoreConversion
  // converter, with its numbers read as nullable floats and ints.
  @Override
  public List<DbScoreConversion> queryScoreConversion() {
    final String _sql = "select * from score_conversion";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbScoreConversion> _result = new ArrayList<DbScoreConversion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbScoreConversion _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbScoreConversion(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Students whose classId equals the argument, in scan order. A null classId binds NULL and
  // matches nobody.
  @Override
  public List<DbStudent> queryStudentByClassId(final String classId) {
    final String _sql = "select * from student where classId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudent> _result = new ArrayList<DbStudent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudent _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudent(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // gender is bound as a long and compared with ==, so a student whose gender is NULL never
  // matches either value.
  @Override
  public List<DbStudent> queryStudentByClassAndGender(final String classId, final int gender) {
    final String _sql = "select * from student where classId==? and gender==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, gender);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudent> _result = new ArrayList<DbStudent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudent _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudent(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every attendance record of one student across all courses and classes, in no set order.
  @Override
  public List<DbAttendanceRecord> queryAttendanceRecordForStudent(final String studentId) {
    final String _sql = "select * from attendance_record where studentId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (studentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, studentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rules of one project, gender and score standard. ScoreConversion then matches year, grade and
   * semester.
   */
  @Override
  public List<DbScoreConversion> queryScoreConversion(final String projectId, final int gender, final int scoreStandard) {
    // gender and scoreStandard go in with bindLong at positions 2 and 3. The year, grade and
    // semester columns are read into each entity but not filtered here.
    final String _sql = "select * from score_conversion where projectId==? and gender==? and scoreStandard==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, gender);
    _argIndex = 3;
    _statement.bindLong(_argIndex, scoreStandard);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbScoreConversion> _result = new ArrayList<DbScoreConversion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbScoreConversion _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbScoreConversion(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same SQL as queryScoreConversion, but gender and scoreStandard arrive as strings and are bound
  // as text. A null string binds SQL NULL, which matches no row.
  @Override
  public List<DbScoreConversion> queryScoreConversionForHeath(final String projectId, final String gender, final String scoreStandard) {
    final String _sql = "select * from score_conversion where projectId==? and gender==? and scoreStandard==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    // Unlike the int overload, a null gender is possible here and takes the bindNull branch.
    if (gender == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gender);
    }
    _argIndex = 3;
    if (scoreStandard == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scoreStandard);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbScoreConversion> _result = new ArrayList<DbScoreConversion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbScoreConversion _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbScoreConversion(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Adds a level condition to the same filter. All four arguments are bound as text, while the
  // converter reads level back as a nullable integer.
  @Override
  public List<DbScoreConversion> queryScoreConversionForSkill(final String projectId, final String gender, final String scoreStandard, final String level) {
    final String _sql = "select * from score_conversion where projectId==? and gender==? and scoreStandard==? and level==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (gender == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gender);
    }
    _argIndex = 3;
    if (scoreStandard == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scoreStandard);
    }
    _argIndex = 4;
    if (level == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, level);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbScoreConversion> _result = new ArrayList<DbScoreConversion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbScoreConversion _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbScoreConversion(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Course by courseId. The first matching row is mapped, and no match returns null.
  @Override
  public DbCourse queryCourse(final String courseId) {
    final String _sql = "select * from course where courseId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DbCourse _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbCourse(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Health-standard records (scoreStandard 2) of one class.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecordForHealth(final String classId) {
    // The record's own classId decides membership here. There is no ORDER BY, so callers get scan
    // order.
    final String _sql = "select * from student_test_record where classId==? and scoreStandard==2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Skill records (scoreStandard 1) of one class.
   */
  @Override
  public List<DbStudentTestRecord> queryTestRecordForSkill(final String classId) {
    // Uses the record's own classId, unlike queryTestRecordForMedicalByClassID, which goes through
    // the student table.
    final String _sql = "select * from student_test_record where classId==? and scoreStandard==1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Class by classId. The first match or null; a null classId always gives null.
  @Override
  public DbClass queryClassById(final String classId) {
    final String _sql = "select * from class where classId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DbClass _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbClass(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every test record of one student across courses and score standards, in no set order.
  @Override
  public List<DbStudentTestRecord> queryTestRecordByStudentId(final String studentId) {
    final String _sql = "select * from student_test_record where studentId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (studentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, studentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsynced weight records (scoreStandard 3) of one course.
   */
  @Override
  public List<DbStudentTestRecord> queryNotSyncTestRecordForWeightByCourseId(final String courseId) {
    // sync==0 matches only records stored with 0. A record whose sync is NULL matches neither this
    // query nor sync==1.
    final String _sql = "select * from student_test_record where courseId==? and scoreStandard==3 and sync==0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsynced weight records (scoreStandard 3).
   */
  @Override
  public List<DbStudentTestRecord> queryNotSyncTestRecordForWeight() {
    // The same filter as the course-specific query above, over all courses.
    final String _sql = "select * from student_test_record where scoreStandard==3 and sync==0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsynced records of one course, without the weight records, which go up on their own.
   */
  @Override
  public List<DbStudentTestRecord> queryNotSyncTestRecordByCourseId(final String courseId) {
    // scoreStandard!=3 also leaves out rows whose scoreStandard is NULL, because a comparison with
    // NULL is never true in SQL.
    final String _sql = "select * from student_test_record where courseId==? and sync==0 and scoreStandard!=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unsynced records, without the weight records, which go up on their own.
   */
  @Override
  public List<DbStudentTestRecord> queryNotSyncTestRecord() {
    // The same two conditions as the course version, over every course. Rows with NULL sync or
    // NULL scoreStandard are not returned.
    final String _sql = "select * from student_test_record where sync==0 and scoreStandard!=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbStudentTestRecord> _result = new ArrayList<DbStudentTestRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbStudentTestRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pending attendance records of one course, selected by sync==0.
  @Override
  public List<DbAttendanceRecord> queryNotSyncAttendanceRecordByCourseId(final String courseId) {
    final String _sql = "select * from attendance_record where sync==0 and courseId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses sync!=1 rather than sync==0, so any stored value other than 1 counts as unsynced. Rows
  // whose sync is NULL are still left out, since NULL!=1 is not true.
  @Override
  public List<DbAttendanceRecord> queryNotSyncAttendanceRecord() {
    final String _sql = "select * from attendance_record where sync!=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Classes linked to the teacher through TEACHER_MAP_CLASS (CLASS.teacherId is stored empty).
   */
  @Override
  public List<DbClass> queryClassByTeacherId(final String teacherId) {
    // The same teacherId is bound to both placeholders. The condition is tested once per class
    // row, so a class matching both branches appears only once.
    final String _sql = "select * from class where teacherId==? or classId in (select classId from teacher_map_class where teacherId==?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (teacherId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teacherId);
    }
    // The second binding repeats the first; each ? needs its own value even when the value is the
    // same.
    _argIndex = 2;
    if (teacherId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teacherId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbClass> _result = new ArrayList<DbClass>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbClass _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbClass(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Course columns plus the className of the course's class. The caller closes the Cursor.
   */
  @Override
  public Cursor queryCourseData(final String teacherId, final String startTime, final String endTime) {
    // The left join keeps courses with no class row and gives them a null className. The whole
    // course must fall inside the range, so a course that starts before the start bound or ends
    // after the end bound is left out.
    final String _sql = "select c.*, cl.className from course c left join class cl on c.classId=cl.classId where c.teacherId==? and c.startTime>=? and c.endTime<=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (teacherId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, teacherId);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    // Like the other Cursor methods, this returns the open cursor straight from __db.query without
    // mapping any row.
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  /**
   * Records of one course, each row with the record, student, teacher and type columns read by
   * the Db*.wrapper methods. age, headImage and gender are the student's. The caller closes the
   * Cursor.
   */
  @Override
  public Cursor queryAttendanceRecordNew(final String courseId) {
    // The inner joins drop records whose student or attendance-type row is missing. The left join
    // keeps records that have no teacher row, with teacherName null. There is no ORDER BY, so rows
    // come in scan order.
    final String _sql = "select r.*, s.studentName, s.age, s.headImage, s.gender, t.teacherName, a.typeName, a.sortIndex, a.dbColor from attendance_record r inner join student s on r.studentId=s.studentId inner join attendance_type a on r.typeId=a.typeId left join teacher t on r.teacherId=t.teacherId where r.courseId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    // The cursor is returned unread; the caller reads the columns by name.
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public List<DbAttendanceRecord> queryAttendanceRecordForUser(final String userId, final String startTime, final String endTime) {
    // The placeholder order is startTime, endTime, studentId, which is not the method's parameter
    // order. That is why userId is bound third below.
    final String _sql = "select * from attendance_record where time>=? and time<=? and studentId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 2;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    // userId fills the third ? because the SQL names studentId last.
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbAttendanceRecord> queryAttendanceRecordByCourse(final String courseId) {
    // Every attendance record of one course, synced or not, in no set order.
    final String _sql = "select * from attendance_record where courseId==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All records of one class, newest time first.
   */
  @Override
  public List<DbAttendanceRecord> queryAttendanceRecord(final String classId) {
    // Filters on the record's own classId. Descending text order on time puts the newest first and
    // NULL times last.
    final String _sql = "select * from attendance_record where classId==? order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbAttendanceRecord> queryAttendanceRecord(final String courseId, final String classId) {
    // The class comes from the student's classId through the join, not from the record's classId.
    // r.* keeps plain column names, so the DbAttendanceRecord converter can read the rows as
    // usual.
    final String _sql = "select r.* from attendance_record r,student s where r.courseId==? and r.studentId=s.studentId and s.classId==? order by r.time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 2;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DbAttendanceRecord> _result = new ArrayList<DbAttendanceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAttendanceRecord _item;
        _item = __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps the current cursor row to a DbAttendanceRecord by column name, not position. Extra
  // columns from a join are ignored, while a missing one throws.
  private DbAttendanceRecord __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceRecord(Cursor cursor) {
    final DbAttendanceRecord _entity;
    // The ten lookups run for every row, because the converter is called once per row.
    final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(cursor, "recordId");
    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "typeId");
    final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(cursor, "studentId");
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(cursor, "courseId");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
    final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(cursor, "sync");
    final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(cursor, "remark");
    final int _cursorIndexOfOperationTime = CursorUtil.getColumnIndexOrThrow(cursor, "operationTime");
    _entity = new DbAttendanceRecord();
    _entity.recordId = cursor.getString(_cursorIndexOfRecordId);
    _entity.typeId = cursor.getString(_cursorIndexOfTypeId);
    _entity.studentId = cursor.getString(_cursorIndexOfStudentId);
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    _entity.courseId = cursor.getString(_cursorIndexOfCourseId);
    final String _tmp;
    // time is taken as text, with NULL kept as null, and parsed by DbConverters.fromTimestamp.
    if (cursor.isNull(_cursorIndexOfTime)) {
      _tmp = null;
    } else {
      _tmp = cursor.getString(_cursorIndexOfTime);
    }
    _entity.time = DbConverters.fromTimestamp(_tmp);
    final Integer _tmp_1;
    if (cursor.isNull(_cursorIndexOfSync)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getInt(_cursorIndexOfSync);
    }
    // The stored integer becomes a Boolean: NULL stays null, 0 becomes false and any other value,
    // for example 2, becomes true.
    _entity.sync = _tmp_1 == null ? null : _tmp_1 != 0;
    _entity.remark = cursor.getString(_cursorIndexOfRemark);
    final String _tmp_2;
    if (cursor.isNull(_cursorIndexOfOperationTime)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = cursor.getString(_cursorIndexOfOperationTime);
    }
    _entity.operationTime = DbConverters.fromTimestamp(_tmp_2);
    return _entity;
  }

  // Maps an attendance_type row. Only sortIndex needs a null check, because the other three fields
  // are strings, where getString already returns null.
  private DbAttendanceType __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbAttendanceType(Cursor cursor) {
    final DbAttendanceType _entity;
    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "typeId");
    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(cursor, "typeName");
    final int _cursorIndexOfSortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortIndex");
    final int _cursorIndexOfDbColor = CursorUtil.getColumnIndexOrThrow(cursor, "dbColor");
    _entity = new DbAttendanceType();
    _entity.typeId = cursor.getString(_cursorIndexOfTypeId);
    _entity.typeName = cursor.getString(_cursorIndexOfTypeName);
    // A NULL sortIndex stays null instead of reading as 0.
    if (cursor.isNull(_cursorIndexOfSortIndex)) {
      _entity.sortIndex = null;
    } else {
      _entity.sortIndex = cursor.getInt(_cursorIndexOfSortIndex);
    }
    _entity.dbColor = cursor.getString(_cursorIndexOfDbColor);
    return _entity;
  }

  // Maps a class row. The three counts are boxed, so a NULL column stays null rather than 0.
  private DbClass __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbClass(Cursor cursor) {
    final DbClass _entity;
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "className");
    final int _cursorIndexOfSchoolYearCode = CursorUtil.getColumnIndexOrThrow(cursor, "schoolYearCode");
    final int _cursorIndexOfSemesterCode = CursorUtil.getColumnIndexOrThrow(cursor, "semesterCode");
    final int _cursorIndexOfGradedCode = CursorUtil.getColumnIndexOrThrow(cursor, "gradedCode");
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfPeopleCount = CursorUtil.getColumnIndexOrThrow(cursor, "peopleCount");
    final int _cursorIndexOfManCount = CursorUtil.getColumnIndexOrThrow(cursor, "manCount");
    final int _cursorIndexOfWomanCount = CursorUtil.getColumnIndexOrThrow(cursor, "womanCount");
    _entity = new DbClass();
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    _entity.className = cursor.getString(_cursorIndexOfClassName);
    _entity.schoolYearCode = cursor.getString(_cursorIndexOfSchoolYearCode);
    _entity.semesterCode = cursor.getString(_cursorIndexOfSemesterCode);
    _entity.gradedCode = cursor.getString(_cursorIndexOfGradedCode);
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    // Each count is checked with isNull before getInt, so unknown and zero stay distinct.
    if (cursor.isNull(_cursorIndexOfPeopleCount)) {
      _entity.peopleCount = null;
    } else {
      _entity.peopleCount = cursor.getInt(_cursorIndexOfPeopleCount);
    }
    if (cursor.isNull(_cursorIndexOfManCount)) {
      _entity.manCount = null;
    } else {
      _entity.manCount = cursor.getInt(_cursorIndexOfManCount);
    }
    if (cursor.isNull(_cursorIndexOfWomanCount)) {
      _entity.womanCount = null;
    } else {
      _entity.womanCount = cursor.getInt(_cursorIndexOfWomanCount);
    }
    return _entity;
  }

  // Maps a course row. The two times go through DbConverters.fromTimestamp, and sync turns into a
  // nullable Boolean as in the attendance converter.
  private DbCourse __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbCourse(Cursor cursor) {
    final DbCourse _entity;
    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(cursor, "courseId");
    final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(cursor, "courseName");
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
    final int _cursorIndexOfSchoolYearCode = CursorUtil.getColumnIndexOrThrow(cursor, "schoolYearCode");
    final int _cursorIndexOfGradeCode = CursorUtil.getColumnIndexOrThrow(cursor, "gradeCode");
    final int _cursorIndexOfSemesterCode = CursorUtil.getColumnIndexOrThrow(cursor, "semesterCode");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
    final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(cursor, "sync");
    _entity = new DbCourse();
    _entity.courseId = cursor.getString(_cursorIndexOfCourseId);
    _entity.courseName = cursor.getString(_cursorIndexOfCourseName);
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    final String _tmp;
    if (cursor.isNull(_cursorIndexOfStartTime)) {
      _tmp = null;
    } else {
      _tmp = cursor.getString(_cursorIndexOfStartTime);
    }
    _entity.startTime = DbConverters.fromTimestamp(_tmp);
    final String _tmp_1;
    if (cursor.isNull(_cursorIndexOfEndTime)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getString(_cursorIndexOfEndTime);
    }
    _entity.endTime = DbConverters.fromTimestamp(_tmp_1);
    _entity.schoolYearCode = cursor.getString(_cursorIndexOfSchoolYearCode);
    _entity.gradeCode = cursor.getString(_cursorIndexOfGradeCode);
    _entity.semesterCode = cursor.getString(_cursorIndexOfSemesterCode);
    _entity.icon = cursor.getString(_cursorIndexOfIcon);
    final Integer _tmp_2;
    if (cursor.isNull(_cursorIndexOfSync)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = cursor.getInt(_cursorIndexOfSync);
    }
    _entity.sync = _tmp_2 == null ? null : _tmp_2 != 0;
    return _entity;
  }

  // Maps a dbdelete row. id is read as a nullable long and uuid as text.
  private DbDelete __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbDelete(Cursor cursor) {
    final DbDelete _entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
    _entity = new DbDelete();
    // A NULL id stays null rather than 0.
    if (cursor.isNull(_cursorIndexOfId)) {
      _entity.id = null;
    } else {
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    _entity.uuid = cursor.getString(_cursorIndexOfUuid);
    return _entity;
  }

  // Maps a score_conversion row. originData and score are read with getFloat, so stored values are
  // narrowed to float precision. scoreStandard, level, gender and unitType stay null when NULL.
  private DbScoreConversion __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbScoreConversion(Cursor cursor) {
    final DbScoreConversion _entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
    final int _cursorIndexOfSchoolYearCode = CursorUtil.getColumnIndexOrThrow(cursor, "schoolYearCode");
    final int _cursorIndexOfGradeCode = CursorUtil.getColumnIndexOrThrow(cursor, "gradeCode");
    final int _cursorIndexOfSemesterCode = CursorUtil.getColumnIndexOrThrow(cursor, "semesterCode");
    final int _cursorIndexOfScoreStandard = CursorUtil.getColumnIndexOrThrow(cursor, "scoreStandard");
    final int _cursorIndexOfOriginData = CursorUtil.getColumnIndexOrThrow(cursor, "originData");
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(cursor, "level");
    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(cursor, "score");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
    final int _cursorIndexOfUnitType = CursorUtil.getColumnIndexOrThrow(cursor, "unitType");
    _entity = new DbScoreConversion();
    if (cursor.isNull(_cursorIndexOfId)) {
      _entity.id = null;
    } else {
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    _entity.projectId = cursor.getString(_cursorIndexOfProjectId);
    _entity.schoolYearCode = cursor.getString(_cursorIndexOfSchoolYearCode);
    _entity.gradeCode = cursor.getString(_cursorIndexOfGradeCode);
    _entity.semesterCode = cursor.getString(_cursorIndexOfSemesterCode);
    if (cursor.isNull(_cursorIndexOfScoreStandard)) {
      _entity.scoreStandard = null;
    } else {
      _entity.scoreStandard = cursor.getInt(_cursorIndexOfScoreStandard);
    }
    if (cursor.isNull(_cursorIndexOfOriginData)) {
      _entity.originData = null;
    } else {
      // getFloat narrows the stored number to a float.
      _entity.originData = cursor.getFloat(_cursorIndexOfOriginData);
    }
    if (cursor.isNull(_cursorIndexOfLevel)) {
      _entity.level = null;
    } else {
      _entity.level = cursor.getInt(_cursorIndexOfLevel);
    }
    if (cursor.isNull(_cursorIndexOfScore)) {
      _entity.score = null;
    } else {
      _entity.score = cursor.getFloat(_cursorIndexOfScore);
    }
    if (cursor.isNull(_cursorIndexOfGender)) {
      _entity.gender = null;
    } else {
      _entity.gender = cursor.getInt(_cursorIndexOfGender);
    }
    if (cursor.isNull(_cursorIndexOfUnitType)) {
      _entity.unitType = null;
    } else {
      _entity.unitType = cursor.getInt(_cursorIndexOfUnitType);
    }
    return _entity;
  }

  // Maps a student row. age and gender are boxed and stay null when their columns are NULL.
  private DbStudent __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudent(Cursor cursor) {
    final DbStudent _entity;
    final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(cursor, "studentId");
    final int _cursorIndexOfStudentName = CursorUtil.getColumnIndexOrThrow(cursor, "studentName");
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
    final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(cursor, "headImage");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
    _entity = new DbStudent();
    _entity.studentId = cursor.getString(_cursorIndexOfStudentId);
    _entity.studentName = cursor.getString(_cursorIndexOfStudentName);
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    if (cursor.isNull(_cursorIndexOfAge)) {
      _entity.age = null;
    } else {
      _entity.age = cursor.getInt(_cursorIndexOfAge);
    }
    _entity.headImage = cursor.getString(_cursorIndexOfHeadImage);
    if (cursor.isNull(_cursorIndexOfGender)) {
      _entity.gender = null;
    } else {
      _entity.gender = cursor.getInt(_cursorIndexOfGender);
    }
    return _entity;
  }

  // Maps all nineteen student_test_record columns. The three times go through
  // DbConverters.fromTimestamp, originalData through DbConverters.toOriginalData, and sync through
  // the 0 or non-zero rule to a nullable Boolean.
  private DbStudentTestRecord __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbStudentTestRecord(Cursor cursor) {
    final DbStudentTestRecord _entity;
    final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(cursor, "recordId");
    final int _cursorIndexOfStudentId = CursorUtil.getColumnIndexOrThrow(cursor, "studentId");
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(cursor, "courseId");
    final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
    final int _cursorIndexOfScoreStandard = CursorUtil.getColumnIndexOrThrow(cursor, "scoreStandard");
    final int _cursorIndexOfSchoolYearCode = CursorUtil.getColumnIndexOrThrow(cursor, "schoolYearCode");
    final int _cursorIndexOfGradeCode = CursorUtil.getColumnIndexOrThrow(cursor, "gradeCode");
    final int _cursorIndexOfSemesterCode = CursorUtil.getColumnIndexOrThrow(cursor, "semesterCode");
    final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(cursor, "sync");
    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(cursor, "score");
    final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(cursor, "originalData");
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(cursor, "level");
    final int _cursorIndexOfAttitudeScore = CursorUtil.getColumnIndexOrThrow(cursor, "attitudeScore");
    final int _cursorIndexOfOperationTime = CursorUtil.getColumnIndexOrThrow(cursor, "operationTime");
    _entity = new DbStudentTestRecord();
    _entity.recordId = cursor.getString(_cursorIndexOfRecordId);
    _entity.studentId = cursor.getString(_cursorIndexOfStudentId);
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    _entity.courseId = cursor.getString(_cursorIndexOfCourseId);
    _entity.projectId = cursor.getString(_cursorIndexOfProjectId);
    if (cursor.isNull(_cursorIndexOfGender)) {
      _entity.gender = null;
    } else {
      _entity.gender = cursor.getInt(_cursorIndexOfGender);
    }
    if (cursor.isNull(_cursorIndexOfScoreStandard)) {
      _entity.scoreStandard = null;
    } else {
      _entity.scoreStandard = cursor.getInt(_cursorIndexOfScoreStandard);
    }
    _entity.schoolYearCode = cursor.getString(_cursorIndexOfSchoolYearCode);
    _entity.gradeCode = cursor.getString(_cursorIndexOfGradeCode);
    _entity.semesterCode = cursor.getString(_cursorIndexOfSemesterCode);
    final Integer _tmp;
    if (cursor.isNull(_cursorIndexOfSync)) {
      _tmp = null;
    } else {
      _tmp = cursor.getInt(_cursorIndexOfSync);
    }
    // NULL sync stays null, 0 becomes false and any other value becomes true.
    _entity.sync = _tmp == null ? null : _tmp != 0;
    final String _tmp_1;
    if (cursor.isNull(_cursorIndexOfStartTime)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getString(_cursorIndexOfStartTime);
    }
    _entity.startTime = DbConverters.fromTimestamp(_tmp_1);
    final String _tmp_2;
    if (cursor.isNull(_cursorIndexOfEndTime)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = cursor.getString(_cursorIndexOfEndTime);
    }
    _entity.endTime = DbConverters.fromTimestamp(_tmp_2);
    if (cursor.isNull(_cursorIndexOfScore)) {
      _entity.score = null;
    } else {
      _entity.score = cursor.getFloat(_cursorIndexOfScore);
    }
    final String _tmp_3;
    if (cursor.isNull(_cursorIndexOfOriginalData)) {
      _tmp_3 = null;
    } else {
      _tmp_3 = cursor.getString(_cursorIndexOfOriginalData);
    }
    // originalData is stored as text and rebuilt by DbConverters.toOriginalData, which receives
    // null when the column is NULL.
    _entity.originalData = DbConverters.toOriginalData(_tmp_3);
    if (cursor.isNull(_cursorIndexOfLevel)) {
      _entity.level = null;
    } else {
      _entity.level = cursor.getInt(_cursorIndexOfLevel);
    }
    if (cursor.isNull(_cursorIndexOfAttitudeScore)) {
      _entity.attitudeScore = null;
    } else {
      _entity.attitudeScore = cursor.getFloat(_cursorIndexOfAttitudeScore);
    }
    final String _tmp_4;
    if (cursor.isNull(_cursorIndexOfOperationTime)) {
      _tmp_4 = null;
    } else {
      _tmp_4 = cursor.getString(_cursorIndexOfOperationTime);
    }
    _entity.operationTime = DbConverters.fromTimestamp(_tmp_4);
    return _entity;
  }

  // Maps a teacher row. Only five columns are read, and gender and age stay null when NULL.
  private DbTeacher __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTeacher(Cursor cursor) {
    final DbTeacher _entity;
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfTeacherName = CursorUtil.getColumnIndexOrThrow(cursor, "teacherName");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
    final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(cursor, "age");
    final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(cursor, "headImage");
    _entity = new DbTeacher();
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    _entity.teacherName = cursor.getString(_cursorIndexOfTeacherName);
    if (cursor.isNull(_cursorIndexOfGender)) {
      _entity.gender = null;
    } else {
      _entity.gender = cursor.getInt(_cursorIndexOfGender);
    }
    if (cursor.isNull(_cursorIndexOfAge)) {
      _entity.age = null;
    } else {
      _entity.age = cursor.getInt(_cursorIndexOfAge);
    }
    _entity.headImage = cursor.getString(_cursorIndexOfHeadImage);
    return _entity;
  }

  // Maps one teacher-to-class pair; both ids are plain strings.
  private DbTeacherClassMap __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTeacherClassMap(Cursor cursor) {
    final DbTeacherClassMap _entity;
    final int _cursorIndexOfTeacherId = CursorUtil.getColumnIndexOrThrow(cursor, "teacherId");
    final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(cursor, "classId");
    _entity = new DbTeacherClassMap();
    _entity.teacherId = cursor.getString(_cursorIndexOfTeacherId);
    _entity.classId = cursor.getString(_cursorIndexOfClassId);
    return _entity;
  }

  // Maps a test_type row. unitCount goes through DbConverters.toUnitCount, and allowNegativeNumber
  // becomes a boolean.
  private DbTestType __entityCursorConverter_comCalvatiaPhysicalRoomEntiyDbTestType(Cursor cursor) {
    final DbTestType _entity;
    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(cursor, "typeId");
    final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(cursor, "projectId");
    final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(cursor, "projectName");
    final int _cursorIndexOfSchoolYearCode = CursorUtil.getColumnIndexOrThrow(cursor, "schoolYearCode");
    final int _cursorIndexOfGradedCode = CursorUtil.getColumnIndexOrThrow(cursor, "gradedCode");
    final int _cursorIndexOfSemesterCode = CursorUtil.getColumnIndexOrThrow(cursor, "semesterCode");
    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
    final int _cursorIndexOfScoreStandard = CursorUtil.getColumnIndexOrThrow(cursor, "scoreStandard");
    final int _cursorIndexOfUnitType = CursorUtil.getColumnIndexOrThrow(cursor, "unitType");
    final int _cursorIndexOfUnitDetailType = CursorUtil.getColumnIndexOrThrow(cursor, "unitDetailType");
    final int _cursorIndexOfUnitCount = CursorUtil.getColumnIndexOrThrow(cursor, "unitCount");
    final int _cursorIndexOfAllowNegativeNumber = CursorUtil.getColumnIndexOrThrow(cursor, "allowNegativeNumber");
    _entity = new DbTestType();
    _entity.typeId = cursor.getString(_cursorIndexOfTypeId);
    _entity.projectId = cursor.getString(_cursorIndexOfProjectId);
    _entity.projectName = cursor.getString(_cursorIndexOfProjectName);
    _entity.schoolYearCode = cursor.getString(_cursorIndexOfSchoolYearCode);
    _entity.gradedCode = cursor.getString(_cursorIndexOfGradedCode);
    _entity.semesterCode = cursor.getString(_cursorIndexOfSemesterCode);
    if (cursor.isNull(_cursorIndexOfGender)) {
      _entity.gender = null;
    } else {
      _entity.gender = cursor.getInt(_cursorIndexOfGender);
    }
    if (cursor.isNull(_cursorIndexOfScoreStandard)) {
      _entity.scoreStandard = null;
    } else {
      _entity.scoreStandard = cursor.getInt(_cursorIndexOfScoreStandard);
    }
    // unitType and unitDetailType are read with getInt and no isNull check, unlike gender and
    // scoreStandard just above.
    _entity.unitType = cursor.getInt(_cursorIndexOfUnitType);
    _entity.unitDetailType = cursor.getInt(_cursorIndexOfUnitDetailType);
    final String _tmp;
    if (cursor.isNull(_cursorIndexOfUnitCount)) {
      _tmp = null;
    } else {
      _tmp = cursor.getString(_cursorIndexOfUnitCount);
    }
    // unitCount is stored as text and converted by DbConverters.toUnitCount, which gets null for a
    // NULL column.
    _entity.unitCount = DbConverters.toUnitCount(_tmp);
    final int _tmp_1;
    _tmp_1 = cursor.getInt(_cursorIndexOfAllowNegativeNumber);
    // Any non-zero stored value becomes true and 0 becomes false.
    _entity.allowNegativeNumber = _tmp_1 != 0;
    return _entity;
  }
}
