/*
 * Runs each DeleteDao deletion against the database given to the constructor, every call inside
 * its own transaction. Entity deletions go through adapters that bind only the primary key.
 * Fixed-SQL deletions reuse one cached statement per query, which is acquired, bound, executed and
 * released in finally. The class-set delete compiles a new statement on each call because its
 * placeholder count varies. A failure before setTransactionSuccessful lets endTransaction roll
 * back, so no call leaves a partial deletion.
 */
package com.calvatia.physical.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTestType;

import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeleteDao_Impl implements DeleteDao {
  // Supplies the transactions, the compiled statements and the suspending-transaction check for
  // every method.
  private final RoomDatabase __db;

  // Four adapters, one per entity type, each issuing a delete matched on that entity's primary key
  // alone.
  private final EntityDeletionOrUpdateAdapter<DbCourse> __deletionAdapterOfDbCourse;

  private final EntityDeletionOrUpdateAdapter<DbStudent> __deletionAdapterOfDbStudent;

  private final EntityDeletionOrUpdateAdapter<DbTestType> __deletionAdapterOfDbTestType;

  private final EntityDeletionOrUpdateAdapter<DbStudentTestRecord> __deletionAdapterOfDbStudentTestRecord;

  // Seven shared statements, one per fixed-SQL query; each caches a compiled statement that
  // release hands back for the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncedTestRecordBeforeTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncedAttendanceRecordBeforeTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCourse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAttendanceType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllScoreConversion;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTestRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDelete;

  // Only builds the adapter and statement objects; no SQL is compiled until first use.
  public DeleteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfDbCourse = new EntityDeletionOrUpdateAdapter<DbCourse>(__db) {
      @Override
      public String createQuery() {
        // The uppercase table name still matches, because SQLite table names are case-insensitive.
        return "DELETE FROM `COURSE` WHERE `courseId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCourse value) {
        // A null key binds NULL, and key = NULL is never true in SQL, so nothing is deleted and
        // handle counts 0.
        if (value.courseId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.courseId);
        }
      }
    };
    this.__deletionAdapterOfDbStudent = new EntityDeletionOrUpdateAdapter<DbStudent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `STUDENT` WHERE `studentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStudent value) {
        if (value.studentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.studentId);
        }
      }
    };
    this.__deletionAdapterOfDbTestType = new EntityDeletionOrUpdateAdapter<DbTestType>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TEST_TYPE` WHERE `typeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTestType value) {
        if (value.typeId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.typeId);
        }
      }
    };
    this.__deletionAdapterOfDbStudentTestRecord = new EntityDeletionOrUpdateAdapter<DbStudentTestRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `STUDENT_TEST_RECORD` WHERE `recordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStudentTestRecord value) {
        if (value.recordId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordId);
        }
      }
    };
    // sync==1 is fixed in the SQL, so each call binds only the cutoff time.
    this.__preparedStmtOfDeleteSyncedTestRecordBeforeTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from student_test_record where operationTime<=? and sync==1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSyncedAttendanceRecordBeforeTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from attendance_record where operationTime<=? and sync==1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCourse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three parameters are bound in order: teacher, window start, window end.
        String _query = "delete from course where teacherId==? and startTime>=? and endTime<=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllAttendanceType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete  from attendance_type";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllScoreConversion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from score_conversion";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTestRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from student_test_record where recordId==?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from dbdelete";
        return _query;
      }
    };
  }

  @Override
  public int deleteCourse(final DbCourse dbCourse) {
    // Room's guard, which throws when this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the deletion all-or-nothing; when nested inside a caller's transaction
    // it joins that one.
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the key, runs the delete and returns the rows affected: 1 if the course
      // existed, 0 if not.
      _total +=__deletionAdapterOfDbCourse.handle(dbCourse);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteStudent(final List<DbStudent> students) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs one delete per list element and sums the counts; for example, three
      // students of whom one is already gone gives 2.
      _total +=__deletionAdapterOfDbStudent.handleMultiple(students);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTestType(final List<DbTestType> dbTestTypes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped because the interface method returns void.
      __deletionAdapterOfDbTestType.handleMultiple(dbTestTypes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTestRecord(final List<DbStudentTestRecord> dbTestRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbStudentTestRecord.handleMultiple(dbTestRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSyncedTestRecordBeforeTime(final String operationTime) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only in finally, after endTransaction, so the
    // cached statement returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncedTestRecordBeforeTime.acquire();
    int _argIndex = 1;
    // A null cutoff binds NULL; operationTime<=NULL is never true, so nothing is deleted.
    if (operationTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, operationTime);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncedTestRecordBeforeTime.release(_stmt);
    }
  }

  @Override
  public void deleteSyncedAttendanceRecordBeforeTime(final String operationTime) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, run and release sequence as the test-record variant, run against
    // attendance_record.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncedAttendanceRecordBeforeTime.acquire();
    int _argIndex = 1;
    if (operationTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, operationTime);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncedAttendanceRecordBeforeTime.release(_stmt);
    }
  }

  @Override
  public int deleteCourse(final String teacherId, final String startTime, final String endTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourse.acquire();
    // Argument indexes are 1-based and follow the order of the ? marks in the SQL.
    int _argIndex = 1;
    if (teacherId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, teacherId);
    }
    _argIndex = 2;
    if (startTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, endTime);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is passed straight back to
      // the caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCourse.release(_stmt);
    }
  }

  @Override
  public int deleteAllAttendanceType() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAttendanceType.acquire();
    __db.beginTransaction();
    try {
      // Unfiltered delete; the result is how many attendance types existed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAttendanceType.release(_stmt);
    }
  }

  @Override
  public int deleteAllScoreConversion() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllScoreConversion.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllScoreConversion.release(_stmt);
    }
  }

  @Override
  public int deleteTestRecord(final String recordId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTestRecord.acquire();
    int _argIndex = 1;
    // A null id binds NULL, matches no record and returns 0.
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTestRecord.release(_stmt);
    }
  }

  @Override
  public void deleteAllDelete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDelete.release(_stmt);
    }
  }

  @Override
  public void deleteStudentForClass(final Set<String> classIds) {
    __db.assertNotSuspendingTransaction();
    // Builds the IN list at call time; for example, a set of three class ids yields delete from
    // student where classId in (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from student where classId in (");
    // classIds must not be null, because size() on null throws before any SQL runs.
    final int _inputSize = classIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call instead of shared because the SQL text depends on the set size;
    // it is not released to any cache.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds in the set's iteration order, which is fine because IN ignores position.
    for (String _item : classIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction starts; only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
