/*
 * Writes changed rows back to an SQLite database through Room for seven record kinds: attendance
 * types, test types, classes, students, courses, student test records and attendance records. The
 * constructor builds one update adapter per kind. Each adapter pairs an UPDATE OR ABORT statement
 * keyed on the row id with a bind method that copies the object's fields into the placeholders in
 * column order. The list and single-object methods run those adapters inside a transaction and
 * return how many rows changed. Two more methods set only the sync flag: one for a single course
 * through a reusable shared statement, one for many test records through SQL built per call. Every
 * method first asserts that it is not inside a suspending transaction before it opens its own.
 */
package com.calvatia.physical.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvatia.physical.room.converters.DbConverters;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTestType;

import java.util.List;
import java.util.Set;

/**
 * Holds the database plus one prepared writer per entity and one shared statement, all created
 * once in the constructor and reused on every call.
 */
@SuppressWarnings("unchecked")
public final class UpdateDao_Impl implements UpdateDao {
  /**
   * Database that every adapter and statement is bound to; the update methods also open and close
   * their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Each adapter below owns a reusable compiled UPDATE; handle binds and executes it for one
   * entity, and handleMultiple does so for each entity in turn and adds up the rows changed.
   */
  private final EntityDeletionOrUpdateAdapter<DbAttendanceType> __updateAdapterOfDbAttendanceType;

  private final EntityDeletionOrUpdateAdapter<DbTestType> __updateAdapterOfDbTestType;

  private final EntityDeletionOrUpdateAdapter<DbClass> __updateAdapterOfDbClass;

  private final EntityDeletionOrUpdateAdapter<DbStudent> __updateAdapterOfDbStudent;

  private final EntityDeletionOrUpdateAdapter<DbCourse> __updateAdapterOfDbCourse;

  private final EntityDeletionOrUpdateAdapter<DbStudentTestRecord> __updateAdapterOfDbStudentTestRecord;

  private final EntityDeletionOrUpdateAdapter<DbAttendanceRecord> __updateAdapterOfDbAttendanceRecord;

  /**
   * Reusable statement for the course sync flag; acquire hands out the compiled statement and
   * release makes it available to the next caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCourseSate;

  public UpdateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The query writes every column, including the key, and matches on the key; placeholders 1 and
    // 5 both get typeId, so the key keeps its value and only the other columns change.
    this.__updateAdapterOfDbAttendanceType = new EntityDeletionOrUpdateAdapter<DbAttendanceType>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: if the new values break a table constraint, SQLite undoes this statement's
        // change and throws, which also stops the batch that is running it.
        return "UPDATE OR ABORT `ATTENDANCE_TYPE` SET `typeId` = ?,`typeName` = ?,`sortIndex` = ?,`dbColor` = ? WHERE `typeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAttendanceType value) {
        // Each nullable field binds SQL NULL in place of a value; placeholders are numbered from 1
        // in the order the columns appear in the query.
        if (value.typeId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.typeId);
        }
        if (value.typeName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.typeName);
        }
        if (value.sortIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.sortIndex);
        }
        if (value.dbColor == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dbColor);
        }
        // The WHERE key repeats typeId; with a null id, typeId = NULL is never true in SQL, so no
        // row is updated and this object adds 0 to the count.
        if (value.typeId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.typeId);
        }
      }
    };
    // Same pattern for test types with 13 placeholders: twelve columns, then typeId again at 13 as
    // the match key.
    this.__updateAdapterOfDbTestType = new EntityDeletionOrUpdateAdapter<DbTestType>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TEST_TYPE` SET `typeId` = ?,`projectId` = ?,`projectName` = ?,`schoolYearCode` = ?,`gradedCode` = ?,`semesterCode` = ?,`gender` = ?,`scoreStandard` = ?,`unitType` = ?,`unitDetailType` = ?,`unitCount` = ?,`allowNegativeNumber` = ? WHERE `typeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTestType value) {
        if (value.typeId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.typeId);
        }
        if (value.projectId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.projectId);
        }
        if (value.projectName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.projectName);
        }
        if (value.schoolYearCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.schoolYearCode);
        }
        if (value.gradedCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gradedCode);
        }
        if (value.semesterCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.semesterCode);
        }
        if (value.gender == null) {
          stmt.bindNull(7);
        } else {
          // The gender and scoreStandard wrappers are written as integers, or as NULL when unset.
          stmt.bindLong(7, value.gender);
        }
        if (value.scoreStandard == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.scoreStandard);
        }
        // unitType and unitDetailType are bound with no null branch, so they are always written as
        // a number and never as NULL.
        stmt.bindLong(9, value.unitType);
        stmt.bindLong(10, value.unitDetailType);
        // unitCount is turned into text by the shared converter; when the converter returns null,
        // the column is stored as NULL.
        final String _tmp = DbConverters.fromUnitCount(value.unitCount);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        // The boolean is stored as an integer: true writes 1 and false writes 0.
        final int _tmp_1 = value.allowNegativeNumber ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.typeId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.typeId);
        }
      }
    };
    // Class rows: nine columns, then classId again at 10 as the match key; the three count fields
    // are written as integers or NULL.
    this.__updateAdapterOfDbClass = new EntityDeletionOrUpdateAdapter<DbClass>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CLASS` SET `classId` = ?,`className` = ?,`schoolYearCode` = ?,`semesterCode` = ?,`gradedCode` = ?,`teacherId` = ?,`peopleCount` = ?,`manCount` = ?,`womanCount` = ? WHERE `classId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbClass value) {
        if (value.classId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.classId);
        }
        if (value.className == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.className);
        }
        if (value.schoolYearCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.schoolYearCode);
        }
        if (value.semesterCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.semesterCode);
        }
        if (value.gradedCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gradedCode);
        }
        if (value.teacherId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.teacherId);
        }
        if (value.peopleCount == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.peopleCount);
        }
        if (value.manCount == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.manCount);
        }
        if (value.womanCount == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.womanCount);
        }
        if (value.classId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.classId);
        }
      }
    };
    // Student rows: six columns, plus studentId at 7 for the WHERE clause; age and gender are
    // integers, and the other fields are text.
    this.__updateAdapterOfDbStudent = new EntityDeletionOrUpdateAdapter<DbStudent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `STUDENT` SET `studentId` = ?,`studentName` = ?,`classId` = ?,`age` = ?,`headImage` = ?,`gender` = ? WHERE `studentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStudent value) {
        if (value.studentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.studentId);
        }
        if (value.studentName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.studentName);
        }
        if (value.classId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.classId);
        }
        if (value.age == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.age);
        }
        if (value.headImage == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.headImage);
        }
        if (value.gender == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.gender);
        }
        if (value.studentId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.studentId);
        }
      }
    };
    // Course rows: eleven columns plus courseId at 12; the times pass through the date converter,
    // and sync goes through a three-way boolean mapping.
    this.__updateAdapterOfDbCourse = new EntityDeletionOrUpdateAdapter<DbCourse>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `COURSE` SET `courseId` = ?,`courseName` = ?,`classId` = ?,`teacherId` = ?,`startTime` = ?,`endTime` = ?,`schoolYearCode` = ?,`gradeCode` = ?,`semesterCode` = ?,`icon` = ?,`sync` = ? WHERE `courseId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCourse value) {
        if (value.courseId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.courseId);
        }
        if (value.courseName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.courseName);
        }
        if (value.classId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.classId);
        }
        if (value.teacherId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.teacherId);
        }
        // startTime and endTime are stored in the converter's text form; each one is NULL on its
        // own when the converter returns null for it.
        final String _tmp = DbConverters.dateTimeToTimestamp(value.startTime);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = DbConverters.dateTimeToTimestamp(value.endTime);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.schoolYearCode == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.schoolYearCode);
        }
        if (value.gradeCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.gradeCode);
        }
        if (value.semesterCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.semesterCode);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
        // sync is a nullable Boolean with three outcomes: null stays NULL, true becomes 1 and
        // false becomes 0; the Integer in between keeps the null case apart from false.
        final Integer _tmp_2;
        if (value.sync == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.sync ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        if (value.courseId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.courseId);
        }
      }
    };
    // Test record rows: nineteen columns plus recordId at 20 for the WHERE clause; both
    // updateTestRecord overloads use this one adapter.
    this.__updateAdapterOfDbStudentTestRecord = new EntityDeletionOrUpdateAdapter<DbStudentTestRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `STUDENT_TEST_RECORD` SET `recordId` = ?,`studentId` = ?,`teacherId` = ?,`classId` = ?,`courseId` = ?,`projectId` = ?,`gender` = ?,`scoreStandard` = ?,`schoolYearCode` = ?,`gradeCode` = ?,`semesterCode` = ?,`sync` = ?,`startTime` = ?,`endTime` = ?,`score` = ?,`originalData` = ?,`level` = ?,`attitudeScore` = ?,`operationTime` = ? WHERE `recordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStudentTestRecord value) {
        if (value.recordId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordId);
        }
        if (value.studentId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.studentId);
        }
        if (value.teacherId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.teacherId);
        }
        if (value.classId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.classId);
        }
        if (value.courseId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.courseId);
        }
        if (value.projectId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.projectId);
        }
        if (value.gender == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.gender);
        }
        if (value.scoreStandard == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.scoreStandard);
        }
        if (value.schoolYearCode == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.schoolYearCode);
        }
        if (value.gradeCode == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.gradeCode);
        }
        if (value.semesterCode == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.semesterCode);
        }
        final Integer _tmp;
        if (value.sync == null) {
          _tmp = null;
        } else {
          _tmp = value.sync ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        final String _tmp_1 = DbConverters.dateTimeToTimestamp(value.startTime);
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        final String _tmp_2 = DbConverters.dateTimeToTimestamp(value.endTime);
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        // score and attitudeScore are bound as doubles, so fractional values keep their decimals;
        // null writes NULL.
        if (value.score == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.score);
        }
        // originalData is turned into text by the converter before binding, and a null result from
        // the converter is stored as NULL.
        final String _tmp_3 = DbConverters.fromOriginalData(value.originalData);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        if (value.level == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.level);
        }
        if (value.attitudeScore == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.attitudeScore);
        }
        // operationTime uses the same date converter as startTime and endTime.
        final String _tmp_4 = DbConverters.dateTimeToTimestamp(value.operationTime);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        if (value.recordId == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.recordId);
        }
      }
    };
    // Attendance record rows: ten columns plus recordId at 11; time and operationTime pass through
    // the date converter, and sync uses the nullable boolean mapping.
    this.__updateAdapterOfDbAttendanceRecord = new EntityDeletionOrUpdateAdapter<DbAttendanceRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ATTENDANCE_RECORD` SET `recordId` = ?,`typeId` = ?,`studentId` = ?,`teacherId` = ?,`classId` = ?,`courseId` = ?,`time` = ?,`sync` = ?,`remark` = ?,`operationTime` = ? WHERE `recordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAttendanceRecord value) {
        if (value.recordId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordId);
        }
        if (value.typeId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.typeId);
        }
        if (value.studentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.studentId);
        }
        if (value.teacherId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.teacherId);
        }
        if (value.classId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.classId);
        }
        if (value.courseId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.courseId);
        }
        final String _tmp = DbConverters.dateTimeToTimestamp(value.time);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final Integer _tmp_1;
        if (value.sync == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.sync ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.remark == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.remark);
        }
        final String _tmp_2 = DbConverters.dateTimeToTimestamp(value.operationTime);
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.recordId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.recordId);
        }
      }
    };
    // Only the query text is given here; updateCourseSate binds the arguments each time it
    // acquires the statement.
    this.__preparedStmtOfUpdateCourseSate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite names are case-insensitive, so the lowercase course still names the COURSE table,
        // and == is SQLite's equality test; sync is set on rows whose courseId equals the second
        // argument.
        final String _query = "update course set sync=? where courseId ==?";
        return _query;
      }
    };
  }

  /**
   * Updates all given attendance types in one transaction and returns the total rows changed; for
   * example, three types whose ids all exist give 3, while an id with no matching row adds 0.
   */
  @Override
  public int updateAttendanceType(final List<DbAttendanceType> dbAttendanceTypes) {
    // Room throws here if a suspending transaction is already open on this thread, before any
    // statement runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbAttendanceType.handleMultiple(dbAttendanceTypes);
      // Success is marked only after the whole batch. An exception from any row skips this line,
      // and endTransaction then rolls back the rows already written.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      // The finally block runs on success and on error, so the transaction is always closed; it
      // commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing batch as updateAttendanceType, applied to test types.
   */
  @Override
  public int updateTestType(final List<DbTestType> dbTestTypes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbTestType.handleMultiple(dbTestTypes);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch update of classes; the returned count covers only rows whose classId matched an existing
   * row.
   */
  @Override
  public int updateClass(final List<DbClass> dbclass) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbClass.handleMultiple(dbclass);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch update of students, keyed on studentId, with the same commit-or-roll-back behaviour as
   * the other list methods.
   */
  @Override
  public int updateStudent(final List<DbStudent> dbStudents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbStudent.handleMultiple(dbStudents);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full-row update for courses; updateCourseSate changes only the sync column instead.
   */
  @Override
  public int updateCourse(final List<DbCourse> dbCourses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbCourse.handleMultiple(dbCourses);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch update of test records; a failure on any record undoes the whole list.
   */
  @Override
  public int updateTestRecord(final List<DbStudentTestRecord> dbStudentTestRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbStudentTestRecord.handleMultiple(dbStudentTestRecords);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-object form: handle runs the same statement once, so the result is 0 when no row has
   * that recordId and otherwise the number of rows holding it.
   */
  @Override
  public int updateTestRecord(final DbStudentTestRecord class1RecordObjectBox) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbStudentTestRecord.handle(class1RecordObjectBox);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAttendanceRecord(final List<DbAttendanceRecord> dbAttendanceRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfDbAttendanceRecord.handleMultiple(dbAttendanceRecords);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets sync to 1 or 0 for the course with the given id; the count of changed rows is dropped, so
   * a missing id passes without any sign.
   */
  @Override
  public void updateCourseSate(final String id, final boolean state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCourseSate.acquire();
    // Both arguments are bound before the transaction opens: sync at index 1 and the id at index
    // 2, matching the order of ? in the query.
    int _argIndex = 1;
    final int _tmp = state ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null id binds NULL, and courseId == NULL matches nothing, so no row changes.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released in the same finally block, after endTransaction, so it is
      // handed back even when executeUpdateDelete throws.
      __preparedStmtOfUpdateCourseSate.release(_stmt);
    }
  }

  /**
   * Sets sync on every test record whose recordId is in ids, in one statement; the SQL is built
   * per call because the number of placeholders depends on the size of the set.
   */
  @Override
  public void updateWeightTestRecordState(final Set<String> ids, final boolean sync) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update student_test_record set sync=");
    _stringBuilder.append("?");
    _stringBuilder.append(" where  recordId in(");
    final int _inputSize = ids.size();
    // Adds one ? per id, separated by commas; for example, three ids give in(?,?,?), which with
    // the sync placeholder makes four arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call and not kept, since its text changes with the number of ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp = sync ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // Ids start at argument 2 because argument 1 is sync; each loop step moves one index, so the
    // last id lands at ids.size() + 1.
    _argIndex = 2;
    for (String _item : ids) {
      if (_item == null) {
        // A null id binds NULL, which never matches a value in an IN list.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // The changed-row count is not returned, so a call where no id matches ends normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
