/*
 * Writes rows into eleven SQLite tables through Room. The constructor builds one insertion adapter
 * per entity type, and each adapter pairs a fixed INSERT statement with a bind method that copies
 * the entity's fields into the statement's numbered placeholders. Each public insert method runs
 * one adapter call inside its own database transaction, so a batch either commits whole or rolls
 * back when a row throws. Ten tables use INSERT OR REPLACE, so a row whose key clashes with an
 * existing one overwrites it; the DbDelete table uses INSERT OR IGNORE and keeps the existing row.
 */
package com.calvatia.physical.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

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

import java.util.List;

/**
 * Implements InsertDao on top of a single RoomDatabase: every method checks the calling context,
 * opens a transaction, hands the entities to the matching adapter and then ends the transaction.
 */
public final class InsertDao_Impl implements InsertDao {
  /**
   * Shared by all adapters, which compile their statements against it, and by every insert method,
   * which opens and closes transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Each adapter field holds the statement text and the field binding for one entity; all of them
   * are built once in the constructor and reused by every later call.
   */
  private final EntityInsertionAdapter<DbAttendanceType> __insertionAdapterOfDbAttendanceType;

  private final EntityInsertionAdapter<DbTestType> __insertionAdapterOfDbTestType;

  private final EntityInsertionAdapter<DbClass> __insertionAdapterOfDbClass;

  private final EntityInsertionAdapter<DbStudent> __insertionAdapterOfDbStudent;

  private final EntityInsertionAdapter<DbAttendanceRecord> __insertionAdapterOfDbAttendanceRecord;

  private final EntityInsertionAdapter<DbCourse> __insertionAdapterOfDbCourse;

  private final EntityInsertionAdapter<DbStudentTestRecord> __insertionAdapterOfDbStudentTestRecord;

  private final EntityInsertionAdapter<DbTeacher> __insertionAdapterOfDbTeacher;

  private final EntityInsertionAdapter<DbTeacherClassMap> __insertionAdapterOfDbTeacherClassMap;

  private final EntityInsertionAdapter<DbScoreConversion> __insertionAdapterOfDbScoreConversion;

  private final EntityInsertionAdapter<DbDelete> __insertionAdapterOfDbDelete;

  /**
   * Only builds the adapters, so no SQL runs here; each adapter compiles its createQuery text when
   * first used and then reuses that statement, rebinding it for each row.
   */
  public InsertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbAttendanceType = new EntityInsertionAdapter<DbAttendanceType>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is the binding contract: the nth ? receives whatever bind puts at
        // index n, so adding or reordering a column means changing both this text and the indices
        // in bind.
        return "INSERT OR REPLACE INTO `" + "ATTENDANCE_TYPE" + "` (`typeId`,`typeName`,`sortIndex`,`dbColor`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAttendanceType value) {
        // A null field is written as SQL NULL through its own branch, because Android's string
        // binder rejects null and a null Integer would throw when unboxed for bindLong.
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
      }
    };
    // Adapter for TEST_TYPE, the widest adapter that mixes plain fields, a converted field and a
    // non-null boolean.
    this.__insertionAdapterOfDbTestType = new EntityInsertionAdapter<DbTestType>(__db) {
      @Override
      public String createQuery() {
        // Twelve columns, bound at indices 1 to 12 in this order; for example, unitCount is the
        // 11th name, so bind puts it at index 11.
        return "INSERT OR REPLACE INTO `" + "TEST_TYPE" + "` (`typeId`,`projectId`,`projectName`,`schoolYearCode`,`gradedCode`,`semesterCode`,`gender`,`scoreStandard`,`unitType`,`unitDetailType`,`unitCount`,`allowNegativeNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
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
          // gender and scoreStandard are stored as integers; a null value stays NULL rather than
          // becoming 0.
          stmt.bindLong(7, value.gender);
        }
        if (value.scoreStandard == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.scoreStandard);
        }
        // These two columns have no null branch, unlike the fields above, so they always receive
        // an integer value and never NULL.
        stmt.bindLong(9, value.unitType);
        stmt.bindLong(10, value.unitDetailType);
        // unitCount is turned into text by DbConverters before binding; when the converter returns
        // null, the column is set to NULL.
        final String _tmp = DbConverters.fromUnitCount(value.unitCount);
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        // allowNegativeNumber has no NULL case: true is stored as 1 and false as 0.
        final int _tmp_1 = value.allowNegativeNumber ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    this.__insertionAdapterOfDbClass = new EntityInsertionAdapter<DbClass>(__db) {
      @Override
      public String createQuery() {
        // Nine columns for CLASS, bound at indices 1 to 9 in this order.
        return "INSERT OR REPLACE INTO `" + "CLASS" + "` (`classId`,`className`,`schoolYearCode`,`semesterCode`,`gradedCode`,`teacherId`,`peopleCount`,`manCount`,`womanCount`) VALUES (?,?,?,?,?,?,?,?,?)";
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
        // The three counts are bound as integers with null kept as NULL, so a missing count does
        // not read back as zero.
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
      }
    };
    this.__insertionAdapterOfDbStudent = new EntityInsertionAdapter<DbStudent>(__db) {
      @Override
      public String createQuery() {
        // Six columns for STUDENT; classId is stored as plain text, with no conversion.
        return "INSERT OR REPLACE INTO `" + "STUDENT" + "` (`studentId`,`studentName`,`classId`,`age`,`headImage`,`gender`) VALUES (?,?,?,?,?,?)";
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
          // age and gender are unboxed for bindLong only after the null check above them.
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
      }
    };
    this.__insertionAdapterOfDbAttendanceRecord = new EntityInsertionAdapter<DbAttendanceRecord>(__db) {
      @Override
      public String createQuery() {
        // Ten columns for ATTENDANCE_RECORD; time and operationTime pass through DbConverters, and
        // sync is mapped from a Boolean.
        return "INSERT OR REPLACE INTO `" + "ATTENDANCE_RECORD" + "` (`recordId`,`typeId`,`studentId`,`teacherId`,`classId`,`courseId`,`time`,`sync`,`remark`,`operationTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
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
        // The time value is converted to a string by DbConverters, so this column holds text; a
        // null converter result becomes NULL.
        final String _tmp = DbConverters.dateTimeToTimestamp(value.time);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // sync has three states: null stays NULL, true becomes 1 and false becomes 0, so an unset
        // flag can be told apart from false.
        final Integer _tmp_1 = value.sync == null ? null : (value.sync ? 1 : 0);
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
        // operationTime goes through the same converter as time, so both columns use the same text
        // form.
        final String _tmp_2 = DbConverters.dateTimeToTimestamp(value.operationTime);
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
      }
    };
    this.__insertionAdapterOfDbCourse = new EntityInsertionAdapter<DbCourse>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns for COURSE; startTime and endTime are converted to text, and sync uses
        // the three-state mapping.
        return "INSERT OR REPLACE INTO `" + "COURSE" + "` (`courseId`,`courseName`,`classId`,`teacherId`,`startTime`,`endTime`,`schoolYearCode`,`gradeCode`,`semesterCode`,`icon`,`sync`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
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
        // Both course times use dateTimeToTimestamp, so they are stored in the same text form as
        // the attendance and test record times.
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
        // A null sync is written as NULL, otherwise as 1 for true or 0 for false.
        final Integer _tmp_2 = value.sync == null ? null : (value.sync ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
      }
    };
    this.__insertionAdapterOfDbStudentTestRecord = new EntityInsertionAdapter<DbStudentTestRecord>(__db) {
      @Override
      public String createQuery() {
        // Nineteen columns for STUDENT_TEST_RECORD, bound at indices 1 to 19 in this order; a
        // change to this list needs the same change to every later index in bind.
        return "INSERT OR REPLACE INTO `" + "STUDENT_TEST_RECORD" + "` (`recordId`,`studentId`,`teacherId`,`classId`,`courseId`,`projectId`,`gender`,`scoreStandard`,`schoolYearCode`,`gradeCode`,`semesterCode`,`sync`,`startTime`,`endTime`,`score`,`originalData`,`level`,`attitudeScore`,`operationTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
        // Same three-state sync mapping as the other record tables: NULL, 1 or 0.
        final Integer _tmp = value.sync == null ? null : (value.sync ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        // startTime and endTime are stored as converter text at indices 13 and 14.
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
        // score is bound as a double, so fractional values keep their fraction; a null score is
        // stored as NULL.
        if (value.score == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.score);
        }
        // originalData is turned into a single string by DbConverters before binding; a null
        // result is stored as NULL.
        final String _tmp_3 = DbConverters.fromOriginalData(value.originalData);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        // level is bound as an integer, while attitudeScore below it is bound as a double.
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
        // The last placeholder, index 19, takes the converted operationTime.
        final String _tmp_4 = DbConverters.dateTimeToTimestamp(value.operationTime);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    this.__insertionAdapterOfDbTeacher = new EntityInsertionAdapter<DbTeacher>(__db) {
      @Override
      public String createQuery() {
        // Five columns for TEACHER; gender and age are unboxed for bindLong only after their null
        // checks.
        return "INSERT OR REPLACE INTO `" + "TEACHER" + "` (`teacherId`,`teacherName`,`gender`,`age`,`headImage`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTeacher value) {
        if (value.teacherId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.teacherId);
        }
        if (value.teacherName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.teacherName);
        }
        if (value.gender == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.gender);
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
      }
    };
    this.__insertionAdapterOfDbTeacherClassMap = new EntityInsertionAdapter<DbTeacherClassMap>(__db) {
      @Override
      public String createQuery() {
        // Only two columns; whether a repeated teacher and class pair replaces an existing row or
        // adds another depends on the table's keys, which this statement leaves to the schema.
        return "INSERT OR REPLACE INTO `" + "TEACHER_MAP_CLASS" + "` (`teacherId`,`classId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTeacherClassMap value) {
        if (value.teacherId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.teacherId);
        }
        if (value.classId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.classId);
        }
      }
    };
    this.__insertionAdapterOfDbScoreConversion = new EntityInsertionAdapter<DbScoreConversion>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns for SCORE_CONVERSION, mixing text codes, integer codes and two doubles.
        return "INSERT OR REPLACE INTO `" + "SCORE_CONVERSION" + "` (`id`,`projectId`,`schoolYearCode`,`gradeCode`,`semesterCode`,`scoreStandard`,`originData`,`level`,`score`,`gender`,`unitType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbScoreConversion value) {
        // id is bound as an integer when present and as NULL when absent.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.projectId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.projectId);
        }
        if (value.schoolYearCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.schoolYearCode);
        }
        if (value.gradeCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.gradeCode);
        }
        if (value.semesterCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.semesterCode);
        }
        if (value.scoreStandard == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.scoreStandard);
        }
        // originData and score are bound as doubles, while level, gender and unitType are bound as
        // integers.
        if (value.originData == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.originData);
        }
        if (value.level == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.level);
        }
        if (value.score == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.score);
        }
        if (value.gender == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.gender);
        }
        if (value.unitType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.unitType);
        }
      }
    };
    // Adapter for DbDelete, the only table written with a conflict rule that keeps the existing
    // row.
    this.__insertionAdapterOfDbDelete = new EntityInsertionAdapter<DbDelete>(__db) {
      @Override
      public String createQuery() {
        // Unlike every other adapter here, this uses INSERT OR IGNORE: a row that breaks a
        // uniqueness constraint is skipped, the existing row is kept and no error is raised.
        return "INSERT OR IGNORE INTO `" + "DbDelete" + "` (`id`,`uuid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbDelete value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
      }
    };
  }

  /**
   * Returns the SQLite row id of each inserted row in input order; for example, a list of three
   * types yields three ids, and an empty list yields an empty list.
   */
  @Override
  public List<Long> insertAttendanceType(List<DbAttendanceType> attendanceType) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // there instead of inserting.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so the rows are committed together rather than one
    // commit per row.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbAttendanceType.insertAndReturnIdsList(attendanceType);
      // The transaction is marked for commit only after every row is inserted; if a row throws,
      // this line is skipped, so a failure on the third of five rows leaves none of the five
      // written.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always runs: it commits when the transaction was marked successful and rolls back
      // otherwise, and then any exception continues to the caller.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insertAttendanceType, applied to TEST_TYPE rows, with ids returned
   * in input order.
   */
  @Override
  public List<Long> insertTestType(List<DbTestType> testType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbTestType.insertAndReturnIdsList(testType);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces CLASS rows as one batch and returns their row ids in input order.
   */
  @Override
  public List<Long> insertClass(List<DbClass> classes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbClass.insertAndReturnIdsList(classes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces STUDENT rows as one batch; a failing row rolls back the whole list.
   */
  @Override
  public List<Long> insertStudent(List<DbStudent> student) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbStudent.insertAndReturnIdsList(student);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes attendance records as one batch, so a partial list is never left behind after an
   * exception.
   */
  @Override
  public List<Long> insertAttendanceRecord(List<DbAttendanceRecord> attendanceRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbAttendanceRecord.insertAndReturnIdsList(attendanceRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same all-or-nothing batch for COURSE rows, returning one row id per course.
   */
  @Override
  public List<Long> insertCourse(List<DbCourse> dbCourse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbCourse.insertAndReturnIdsList(dbCourse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes STUDENT_TEST_RECORD rows as one batch and returns their row ids in input order.
   */
  @Override
  public List<Long> insertTestRecord(List<DbStudentTestRecord> testRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDbStudentTestRecord.insertAndReturnIdsList(testRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a single teacher in its own transaction; the adapter's primitive row id is boxed to
   * Long on return.
   */
  @Override
  public Long insertTeacher(DbTeacher teacher) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDbTeacher.insertAndReturnId(teacher);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the mappings without collecting row ids; the transaction still makes the batch
   * all-or-nothing.
   */
  @Override
  public void insertTeacherClassMap(List<DbTeacherClassMap> dbTeacherClassMap) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbTeacherClassMap.insert(dbTeacherClassMap);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes score conversion rows as one batch with no ids returned; a thrown error rolls back
   * every row of the list.
   */
  @Override
  public void insertScoreConversion(List<DbScoreConversion> dbScoreConversion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbScoreConversion.insert(dbScoreConversion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-row form of insertDelete; a row that clashes with an existing one is skipped by the OR
   * IGNORE statement, so no exception reports the duplicate.
   */
  @Override
  public void insertDelete(DbDelete dbDelete) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbDelete.insert(dbDelete);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of insertDelete: each clashing row is skipped on its own while the others are
   * written, all within one transaction.
   */
  @Override
  public void insertDelete(List<DbDelete> dbDelete) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbDelete.insert(dbDelete);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
