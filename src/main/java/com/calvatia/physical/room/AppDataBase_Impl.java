/*
 * Builds and manages the app's Room database over SQLite. On first open it creates eleven entity
 * tables plus Room's bookkeeping table. On destructive migration it drops those eleven tables.
 * After migrations it checks each table's columns against a fixed expected shape. Its onOpen
 * callback stores the opened database and starts change tracking, and the tracker watches the same
 * eleven tables. clearAllTables empties every table in one transaction. Four DAO getters each
 * build their DAO once, bound to this database, and reuse it. The table list, column definitions
 * and table names must agree across createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables.
 */
package com.calvatia.physical.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class that Room instantiates; it supplies the open helper, the invalidation
 * tracker and the DAO instances that the abstract AppDataBase declares.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Each DAO field caches one lazily built instance shared by all callers; volatile lets the
  // unlocked null check in the getter see a fully constructed object published by another thread.
  private volatile DeleteDao _deleteDao;

  // Cached InsertDao_Impl, written only inside insertDao's synchronized block.
  private volatile InsertDao _insertDao;

  // Cached UpdateDao_Impl, written only inside updateDao's synchronized block.
  private volatile UpdateDao _updateDao;

  // Cached QueryDao_Impl, written only inside queryDao's synchronized block.
  private volatile QueryDao _queryDao;

  // Called by Room during database initialisation; returns a helper that is not yet opened, so the
  // callbacks below only run on the first database access.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 2 is the schema version; RoomOpenHelper compares it with the stored
    // version to decide between creating, migrating or just opening. The two strings passed after
    // the delegate are the identity hashes checked against room_master_table on each open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs on a fresh database, and after dropAllTables during a destructive fallback, so every
      // statement uses IF NOT EXISTS.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match the Column entries in onValidateSchema: courseId and remark
        // have no NOT NULL, so they are declared with notNull false there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ATTENDANCE_RECORD` (`recordId` TEXT NOT NULL, `typeId` TEXT NOT NULL, `studentId` TEXT NOT NULL, `teacherId` TEXT NOT NULL, `classId` TEXT NOT NULL, `courseId` TEXT, `time` TEXT NOT NULL, `sync` INTEGER NOT NULL, `remark` TEXT, `operationTime` TEXT NOT NULL, PRIMARY KEY(`recordId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ATTENDANCE_TYPE` (`typeId` TEXT NOT NULL, `typeName` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL, `dbColor` TEXT NOT NULL, PRIMARY KEY(`typeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CLASS` (`classId` TEXT NOT NULL, `className` TEXT NOT NULL, `schoolYearCode` TEXT NOT NULL, `semesterCode` TEXT NOT NULL, `gradedCode` TEXT, `teacherId` TEXT, `peopleCount` INTEGER, `manCount` INTEGER, `womanCount` INTEGER, PRIMARY KEY(`classId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `COURSE` (`courseId` TEXT NOT NULL, `courseName` TEXT NOT NULL, `classId` TEXT NOT NULL, `teacherId` TEXT NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `schoolYearCode` TEXT NOT NULL, `gradeCode` TEXT NOT NULL, `semesterCode` TEXT, `icon` TEXT, `sync` INTEGER NOT NULL, PRIMARY KEY(`courseId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `STUDENT` (`studentId` TEXT NOT NULL, `studentName` TEXT NOT NULL, `classId` TEXT NOT NULL, `age` INTEGER, `headImage` TEXT, `gender` INTEGER, PRIMARY KEY(`studentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `STUDENT_TEST_RECORD` (`recordId` TEXT NOT NULL, `studentId` TEXT NOT NULL, `teacherId` TEXT NOT NULL, `classId` TEXT NOT NULL, `courseId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `gender` INTEGER NOT NULL, `scoreStandard` INTEGER NOT NULL, `schoolYearCode` TEXT NOT NULL, `gradeCode` TEXT NOT NULL, `semesterCode` TEXT, `sync` INTEGER NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `score` REAL NOT NULL, `originalData` TEXT NOT NULL, `level` INTEGER, `attitudeScore` REAL, `operationTime` TEXT NOT NULL, PRIMARY KEY(`recordId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEACHER` (`teacherId` TEXT NOT NULL, `teacherName` TEXT NOT NULL, `gender` INTEGER, `age` INTEGER, `headImage` TEXT, PRIMARY KEY(`teacherId`))");
        // Composite primary key: the same teacherId may appear with many classIds, but each pair
        // only once; a duplicate pair makes the insert fail under SQLite's constraint rules.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEACHER_MAP_CLASS` (`teacherId` TEXT NOT NULL, `classId` TEXT NOT NULL, PRIMARY KEY(`teacherId`, `classId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEST_TYPE` (`typeId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `projectName` TEXT NOT NULL, `schoolYearCode` TEXT NOT NULL, `gradedCode` TEXT NOT NULL, `semesterCode` TEXT, `gender` INTEGER NOT NULL, `scoreStandard` INTEGER NOT NULL, `unitType` INTEGER NOT NULL, `unitDetailType` INTEGER NOT NULL, `unitCount` TEXT NOT NULL, `allowNegativeNumber` INTEGER NOT NULL, PRIMARY KEY(`typeId`))");
        // The id column auto-assigns increasing integers, so inserted rows need no caller-supplied
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SCORE_CONVERSION` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `schoolYearCode` TEXT NOT NULL, `gradeCode` TEXT NOT NULL, `semesterCode` TEXT, `scoreStandard` INTEGER NOT NULL, `originData` REAL NOT NULL, `level` INTEGER NOT NULL, `score` REAL NOT NULL, `gender` INTEGER NOT NULL, `unitType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbDelete` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL)");
        // Bookkeeping table read by RoomOpenHelper; it is not an entity table, so dropAllTables,
        // the invalidation tracker and clearAllTables leave it alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the single row keyed 42; on later opens RoomOpenHelper
        // compares it with the hash passed to its constructor and refuses to open on a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ac1690b60fd8e73b6ef34769cf305f5')");
      }

      // Used for destructive migration: the eleven entity tables are dropped, then user callbacks
      // get onDestructiveMigration with the now-empty database.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ATTENDANCE_RECORD`");
        _db.execSQL("DROP TABLE IF EXISTS `ATTENDANCE_TYPE`");
        _db.execSQL("DROP TABLE IF EXISTS `CLASS`");
        _db.execSQL("DROP TABLE IF EXISTS `COURSE`");
        _db.execSQL("DROP TABLE IF EXISTS `STUDENT`");
        _db.execSQL("DROP TABLE IF EXISTS `STUDENT_TEST_RECORD`");
        _db.execSQL("DROP TABLE IF EXISTS `TEACHER`");
        _db.execSQL("DROP TABLE IF EXISTS `TEACHER_MAP_CLASS`");
        _db.execSQL("DROP TABLE IF EXISTS `TEST_TYPE`");
        _db.execSQL("DROP TABLE IF EXISTS `SCORE_CONVERSION`");
        _db.execSQL("DROP TABLE IF EXISTS `DbDelete`");
        // mCallbacks comes from the builder configuration and is null when no callbacks were
        // added, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables on a new database, so user callbacks can seed data into
      // tables that already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because the tracker works
        // through this database when it sets up change tracking.
        mDatabase = _db;
        // Tracker setup comes before the user callbacks, so a callback that queries or observes
        // already sees working change notifications.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes Room's full-text content sync triggers before migrations run, so migration SQL
      // that alters tables does not collide with them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No table here is full-text, so no sync triggers need to be restored after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each live table with its expected shape and stops at the first mismatch;
      // RoomOpenHelper treats a false result as a broken migration and does not open the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map size 10 matches the ten columns added below; Column arguments are name, declared
        // type, NOT NULL flag, position in the primary key (0 means not part of it), default value
        // and origin.
        final HashMap<String, TableInfo.Column> _columnsATTENDANCERECORD = new HashMap<String, TableInfo.Column>(10);
        // Primary-key position 1 marks recordId as the sole key column, matching PRIMARY
        // KEY(recordId) in createAllTables.
        _columnsATTENDANCERECORD.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("typeId", new TableInfo.Column("typeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("teacherId", new TableInfo.Column("teacherId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("classId", new TableInfo.Column("classId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("courseId", new TableInfo.Column("courseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCERECORD.put("operationTime", new TableInfo.Column("operationTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets: the table must have neither, or equals below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysATTENDANCERECORD = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesATTENDANCERECORD = new HashSet<TableInfo.Index>(0);
        // Expected shape for ATTENDANCE_RECORD, assembled from the entries above.
        final TableInfo _infoATTENDANCERECORD = new TableInfo("ATTENDANCE_RECORD", _columnsATTENDANCERECORD, _foreignKeysATTENDANCERECORD, _indicesATTENDANCERECORD);
        // Reads the actual column, key and index layout of the table from the open database.
        final TableInfo _existingATTENDANCERECORD = TableInfo.read(_db, "ATTENDANCE_RECORD");
        // For example, if a migration made courseId NOT NULL, the read column has notNull true
        // against false here, equals fails and the message lists both layouts.
        if (! _infoATTENDANCERECORD.equals(_existingATTENDANCERECORD)) {
          return new RoomOpenHelper.ValidationResult(false, "ATTENDANCE_RECORD(com.calvatia.physical.room.entiy.DbAttendanceRecord).\n"
                  + " Expected:\n" + _infoATTENDANCERECORD + "\n"
                  + " Found:\n" + _existingATTENDANCERECORD);
        }
        // Four columns; typeId is the single primary-key column.
        final HashMap<String, TableInfo.Column> _columnsATTENDANCETYPE = new HashMap<String, TableInfo.Column>(4);
        _columnsATTENDANCETYPE.put("typeId", new TableInfo.Column("typeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCETYPE.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCETYPE.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsATTENDANCETYPE.put("dbColor", new TableInfo.Column("dbColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysATTENDANCETYPE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesATTENDANCETYPE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoATTENDANCETYPE = new TableInfo("ATTENDANCE_TYPE", _columnsATTENDANCETYPE, _foreignKeysATTENDANCETYPE, _indicesATTENDANCETYPE);
        final TableInfo _existingATTENDANCETYPE = TableInfo.read(_db, "ATTENDANCE_TYPE");
        if (! _infoATTENDANCETYPE.equals(_existingATTENDANCETYPE)) {
          return new RoomOpenHelper.ValidationResult(false, "ATTENDANCE_TYPE(com.calvatia.physical.room.entiy.DbAttendanceType).\n"
                  + " Expected:\n" + _infoATTENDANCETYPE + "\n"
                  + " Found:\n" + _existingATTENDANCETYPE);
        }
        // Nine columns; semesterCode is NOT NULL in this table, unlike COURSE,
        // STUDENT_TEST_RECORD, TEST_TYPE and SCORE_CONVERSION where it is nullable, and the check
        // enforces that difference.
        final HashMap<String, TableInfo.Column> _columnsCLASS = new HashMap<String, TableInfo.Column>(9);
        _columnsCLASS.put("classId", new TableInfo.Column("classId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("className", new TableInfo.Column("className", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("schoolYearCode", new TableInfo.Column("schoolYearCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("semesterCode", new TableInfo.Column("semesterCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("gradedCode", new TableInfo.Column("gradedCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("teacherId", new TableInfo.Column("teacherId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("peopleCount", new TableInfo.Column("peopleCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("manCount", new TableInfo.Column("manCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCLASS.put("womanCount", new TableInfo.Column("womanCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCLASS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCLASS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCLASS = new TableInfo("CLASS", _columnsCLASS, _foreignKeysCLASS, _indicesCLASS);
        final TableInfo _existingCLASS = TableInfo.read(_db, "CLASS");
        if (! _infoCLASS.equals(_existingCLASS)) {
          return new RoomOpenHelper.ValidationResult(false, "CLASS(com.calvatia.physical.room.entiy.DbClass).\n"
                  + " Expected:\n" + _infoCLASS + "\n"
                  + " Found:\n" + _existingCLASS);
        }
        // Eleven columns; semesterCode and icon are the only nullable ones, matching the COURSE
        // statement in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsCOURSE = new HashMap<String, TableInfo.Column>(11);
        _columnsCOURSE.put("courseId", new TableInfo.Column("courseId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("courseName", new TableInfo.Column("courseName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("classId", new TableInfo.Column("classId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("teacherId", new TableInfo.Column("teacherId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("startTime", new TableInfo.Column("startTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("endTime", new TableInfo.Column("endTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("schoolYearCode", new TableInfo.Column("schoolYearCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("gradeCode", new TableInfo.Column("gradeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("semesterCode", new TableInfo.Column("semesterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOURSE.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCOURSE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCOURSE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCOURSE = new TableInfo("COURSE", _columnsCOURSE, _foreignKeysCOURSE, _indicesCOURSE);
        final TableInfo _existingCOURSE = TableInfo.read(_db, "COURSE");
        if (! _infoCOURSE.equals(_existingCOURSE)) {
          return new RoomOpenHelper.ValidationResult(false, "COURSE(com.calvatia.physical.room.entiy.DbCourse).\n"
                  + " Expected:\n" + _infoCOURSE + "\n"
                  + " Found:\n" + _existingCOURSE);
        }
        // Six columns; age, headImage and gender may be null.
        final HashMap<String, TableInfo.Column> _columnsSTUDENT = new HashMap<String, TableInfo.Column>(6);
        _columnsSTUDENT.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENT.put("studentName", new TableInfo.Column("studentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENT.put("classId", new TableInfo.Column("classId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENT.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENT.put("headImage", new TableInfo.Column("headImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENT.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSTUDENT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSTUDENT = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSTUDENT = new TableInfo("STUDENT", _columnsSTUDENT, _foreignKeysSTUDENT, _indicesSTUDENT);
        final TableInfo _existingSTUDENT = TableInfo.read(_db, "STUDENT");
        if (! _infoSTUDENT.equals(_existingSTUDENT)) {
          return new RoomOpenHelper.ValidationResult(false, "STUDENT(com.calvatia.physical.room.entiy.DbStudent).\n"
                  + " Expected:\n" + _infoSTUDENT + "\n"
                  + " Found:\n" + _existingSTUDENT);
        }
        // Nineteen columns, the widest table; score and attitudeScore are REAL, and level and
        // attitudeScore are the only nullable columns besides semesterCode.
        final HashMap<String, TableInfo.Column> _columnsSTUDENTTESTRECORD = new HashMap<String, TableInfo.Column>(19);
        _columnsSTUDENTTESTRECORD.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("teacherId", new TableInfo.Column("teacherId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("classId", new TableInfo.Column("classId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("courseId", new TableInfo.Column("courseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("scoreStandard", new TableInfo.Column("scoreStandard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("schoolYearCode", new TableInfo.Column("schoolYearCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("gradeCode", new TableInfo.Column("gradeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("semesterCode", new TableInfo.Column("semesterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("startTime", new TableInfo.Column("startTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("endTime", new TableInfo.Column("endTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("originalData", new TableInfo.Column("originalData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("attitudeScore", new TableInfo.Column("attitudeScore", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSTUDENTTESTRECORD.put("operationTime", new TableInfo.Column("operationTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSTUDENTTESTRECORD = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSTUDENTTESTRECORD = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSTUDENTTESTRECORD = new TableInfo("STUDENT_TEST_RECORD", _columnsSTUDENTTESTRECORD, _foreignKeysSTUDENTTESTRECORD, _indicesSTUDENTTESTRECORD);
        final TableInfo _existingSTUDENTTESTRECORD = TableInfo.read(_db, "STUDENT_TEST_RECORD");
        if (! _infoSTUDENTTESTRECORD.equals(_existingSTUDENTTESTRECORD)) {
          return new RoomOpenHelper.ValidationResult(false, "STUDENT_TEST_RECORD(com.calvatia.physical.room.entiy.DbStudentTestRecord).\n"
                  + " Expected:\n" + _infoSTUDENTTESTRECORD + "\n"
                  + " Found:\n" + _existingSTUDENTTESTRECORD);
        }
        // Five columns; only teacherId and teacherName are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTEACHER = new HashMap<String, TableInfo.Column>(5);
        _columnsTEACHER.put("teacherId", new TableInfo.Column("teacherId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEACHER.put("teacherName", new TableInfo.Column("teacherName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEACHER.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEACHER.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEACHER.put("headImage", new TableInfo.Column("headImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEACHER = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEACHER = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEACHER = new TableInfo("TEACHER", _columnsTEACHER, _foreignKeysTEACHER, _indicesTEACHER);
        final TableInfo _existingTEACHER = TableInfo.read(_db, "TEACHER");
        if (! _infoTEACHER.equals(_existingTEACHER)) {
          return new RoomOpenHelper.ValidationResult(false, "TEACHER(com.calvatia.physical.room.entiy.DbTeacher).\n"
                  + " Expected:\n" + _infoTEACHER + "\n"
                  + " Found:\n" + _existingTEACHER);
        }
        // Positions 1 and 2 encode the compound key order teacherId then classId; declaring the
        // key as (classId, teacherId) would read back with swapped positions and fail validation.
        final HashMap<String, TableInfo.Column> _columnsTEACHERMAPCLASS = new HashMap<String, TableInfo.Column>(2);
        _columnsTEACHERMAPCLASS.put("teacherId", new TableInfo.Column("teacherId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEACHERMAPCLASS.put("classId", new TableInfo.Column("classId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEACHERMAPCLASS = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEACHERMAPCLASS = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEACHERMAPCLASS = new TableInfo("TEACHER_MAP_CLASS", _columnsTEACHERMAPCLASS, _foreignKeysTEACHERMAPCLASS, _indicesTEACHERMAPCLASS);
        final TableInfo _existingTEACHERMAPCLASS = TableInfo.read(_db, "TEACHER_MAP_CLASS");
        if (! _infoTEACHERMAPCLASS.equals(_existingTEACHERMAPCLASS)) {
          return new RoomOpenHelper.ValidationResult(false, "TEACHER_MAP_CLASS(com.calvatia.physical.room.entiy.DbTeacherClassMap).\n"
                  + " Expected:\n" + _infoTEACHERMAPCLASS + "\n"
                  + " Found:\n" + _existingTEACHERMAPCLASS);
        }
        // Twelve columns; allowNegativeNumber is an INTEGER column with NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTESTTYPE = new HashMap<String, TableInfo.Column>(12);
        _columnsTESTTYPE.put("typeId", new TableInfo.Column("typeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("projectName", new TableInfo.Column("projectName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("schoolYearCode", new TableInfo.Column("schoolYearCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("gradedCode", new TableInfo.Column("gradedCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("semesterCode", new TableInfo.Column("semesterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("scoreStandard", new TableInfo.Column("scoreStandard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("unitType", new TableInfo.Column("unitType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("unitDetailType", new TableInfo.Column("unitDetailType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("unitCount", new TableInfo.Column("unitCount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTESTTYPE.put("allowNegativeNumber", new TableInfo.Column("allowNegativeNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTESTTYPE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTESTTYPE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTESTTYPE = new TableInfo("TEST_TYPE", _columnsTESTTYPE, _foreignKeysTESTTYPE, _indicesTESTTYPE);
        final TableInfo _existingTESTTYPE = TableInfo.read(_db, "TEST_TYPE");
        if (! _infoTESTTYPE.equals(_existingTESTTYPE)) {
          return new RoomOpenHelper.ValidationResult(false, "TEST_TYPE(com.calvatia.physical.room.entiy.DbTestType).\n"
                  + " Expected:\n" + _infoTESTTYPE + "\n"
                  + " Found:\n" + _existingTESTTYPE);
        }
        // The auto-increment id shows here only as an INTEGER NOT NULL primary key at position 1.
        final HashMap<String, TableInfo.Column> _columnsSCORECONVERSION = new HashMap<String, TableInfo.Column>(11);
        _columnsSCORECONVERSION.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("schoolYearCode", new TableInfo.Column("schoolYearCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("gradeCode", new TableInfo.Column("gradeCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("semesterCode", new TableInfo.Column("semesterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("scoreStandard", new TableInfo.Column("scoreStandard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("originData", new TableInfo.Column("originData", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSCORECONVERSION.put("unitType", new TableInfo.Column("unitType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSCORECONVERSION = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSCORECONVERSION = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSCORECONVERSION = new TableInfo("SCORE_CONVERSION", _columnsSCORECONVERSION, _foreignKeysSCORECONVERSION, _indicesSCORECONVERSION);
        final TableInfo _existingSCORECONVERSION = TableInfo.read(_db, "SCORE_CONVERSION");
        if (! _infoSCORECONVERSION.equals(_existingSCORECONVERSION)) {
          return new RoomOpenHelper.ValidationResult(false, "SCORE_CONVERSION(com.calvatia.physical.room.entiy.DbScoreConversion).\n"
                  + " Expected:\n" + _infoSCORECONVERSION + "\n"
                  + " Found:\n" + _existingSCORECONVERSION);
        }
        // Two columns: the auto-assigned id and a required uuid text.
        final HashMap<String, TableInfo.Column> _columnsDBDELETE = new HashMap<String, TableInfo.Column>(2);
        _columnsDBDELETE.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBDELETE.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBDELETE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBDELETE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBDELETE = new TableInfo("DbDelete", _columnsDBDELETE, _foreignKeysDBDELETE, _indicesDBDELETE);
        final TableInfo _existingDBDELETE = TableInfo.read(_db, "DbDelete");
        if (! _infoDBDELETE.equals(_existingDBDELETE)) {
          return new RoomOpenHelper.ValidationResult(false, "DbDelete(com.calvatia.physical.room.entiy.DbDelete).\n"
                  + " Expected:\n" + _infoDBDELETE + "\n"
                  + " Found:\n" + _existingDBDELETE);
        }
        // Reached only when all eleven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3ac1690b60fd8e73b6ef34769cf305f5", "eaca1e37c4b81a54fbaaee5f358abfb2");
    // A null configuration.name yields an in-memory database under SupportSQLiteOpenHelper rules;
    // the callback wires the delegate above into the open sequence.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, so the platform helper or a custom one may be used;
    // it opens the file lazily on first use.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Called by Room during initialisation. Both maps are empty because there are no full-text
  // shadow tables and no views. Only the listed tables produce change notifications for observers,
  // so a new entity table must be added here too.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ATTENDANCE_RECORD","ATTENDANCE_TYPE","CLASS","COURSE","STUDENT","STUDENT_TEST_RECORD","TEACHER","TEACHER_MAP_CLASS","TEST_TYPE","SCORE_CONVERSION","DbDelete");
  }

  // Deletes every row from all eleven tables in one transaction, then shrinks the file; table
  // structure and room_master_table are kept.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed in the
    // builder.
    super.assertNotMainThread();
    // Obtaining the writable database opens it if needed, which can run the create, migrate and
    // onOpen callbacks first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using the RoomDatabase transaction methods rather than _db's lets the invalidation tracker
      // see the deletions and notify observers once the transaction ends.
      super.beginTransaction();
      // No table declares foreign keys, so the order of these DELETE statements carries no
      // constraint.
      _db.execSQL("DELETE FROM `ATTENDANCE_RECORD`");
      _db.execSQL("DELETE FROM `ATTENDANCE_TYPE`");
      _db.execSQL("DELETE FROM `CLASS`");
      _db.execSQL("DELETE FROM `COURSE`");
      _db.execSQL("DELETE FROM `STUDENT`");
      _db.execSQL("DELETE FROM `STUDENT_TEST_RECORD`");
      _db.execSQL("DELETE FROM `TEACHER`");
      _db.execSQL("DELETE FROM `TEACHER_MAP_CLASS`");
      _db.execSQL("DELETE FROM `TEST_TYPE`");
      _db.execSQL("DELETE FROM `SCORE_CONVERSION`");
      _db.execSQL("DELETE FROM `DbDelete`");
      // Without this mark, endTransaction rolls back; a DELETE that throws therefore leaves every
      // table unchanged.
      super.setTransactionSuccessful();
    } finally {
      // Runs in the finally block, so the checkpoint and VACUUM below run even after a failed
      // DELETE.
      super.endTransaction();
      // Flushes the write-ahead log into the main database file; the returned cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if the caller had an outer transaction open,
      // inTransaction is still true here and the step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves the common case, and the locked re-check
  // stops two threads that both saw null from building two instances.
  @Override
  public DeleteDao deleteDao() {
    if (_deleteDao != null) {
      return _deleteDao;
    } else {
      // Locking on this means all four DAO getters share one monitor, so first-time construction
      // of different DAOs is serialised as well.
      synchronized(this) {
        if(_deleteDao == null) {
          // The DAO is bound to this database, so it shares its open helper, transactions and
          // invalidation tracker.
          _deleteDao = new DeleteDao_Impl(this);
        }
        return _deleteDao;
      }
    }
  }

  // Same lazy, once-only construction as deleteDao, for the insert DAO.
  @Override
  public InsertDao insertDao() {
    if (_insertDao != null) {
      return _insertDao;
    } else {
      synchronized(this) {
        if(_insertDao == null) {
          _insertDao = new InsertDao_Impl(this);
        }
        return _insertDao;
      }
    }
  }

  // Same lazy, once-only construction as deleteDao, for the update DAO.
  @Override
  public UpdateDao updateDao() {
    if (_updateDao != null) {
      return _updateDao;
    } else {
      synchronized(this) {
        if(_updateDao == null) {
          _updateDao = new UpdateDao_Impl(this);
        }
        return _updateDao;
      }
    }
  }

  // Same lazy, once-only construction as deleteDao; every caller receives the same QueryDao_Impl
  // for the life of this database object.
  @Override
  public QueryDao queryDao() {
    if (_queryDao != null) {
      return _queryDao;
    } else {
      synchronized(this) {
        if(_queryDao == null) {
          _queryDao = new QueryDao_Impl(this);
        }
        // Returning from inside the lock guarantees the caller gets the instance this or an
        // earlier thread stored, never null.
        return _queryDao;
      }
    }
  }
}
