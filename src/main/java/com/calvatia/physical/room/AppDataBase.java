/*
 * Declares the Room database over eleven entity tables with one shared converter class, and lazily
 * builds one process-wide instance stored in the file app.db, using the application context from
 * Utils.getApp(). Callers reach the tables only through the four DAO accessors, whose
 * implementations Room supplies.
 */
package com.calvatia.physical.room;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.blankj.utilcode.util.Utils;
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
import com.calvatia.physical.room.update.Migration1To2;

/**
 * Every entity listed here becomes a table in app.db, so adding or changing one also means
 * changing the schema version and the migrations registered in instance().
 */
@Database(entities = {
        DbTeacher.class,
        DbTestType.class,
        DbCourse.class,
        DbStudentTestRecord.class,
        DbAttendanceRecord.class,
        DbDelete.class,
        DbClass.class,
        DbStudent.class,
        DbAttendanceType.class,
        DbTeacherClassMap.class,
        DbScoreConversion.class,

}, version = 1
)
@TypeConverters({com.calvatia.physical.room.converters.DbConverters.class})
public abstract class AppDataBase extends RoomDatabase {

    // Each accessor returns the Room-built DAO bound to this database, so all four share its
    // connection and transactions.
    public abstract InsertDao insertDao();

    public abstract QueryDao queryDao();

    public abstract DeleteDao deleteDao();

    public abstract UpdateDao updateDao();

    //数据库单例，双重检查加锁创建

    private volatile static AppDataBase instance;

    public static AppDataBase instance() {
        // The unlocked check keeps every call after the first from taking the lock; the volatile
        // field lets other threads see the instance only once it is fully built.
        if (instance == null) {
            synchronized (AppDataBase.class) {
                // Checked again under the lock so that two threads which both passed the first
                // check build the database only once.
                if (instance == null) {
                    // build() does not open the file; the first DAO call does.
                    instance = Room.databaseBuilder(Utils.getApp(),
                            AppDataBase.class,
                            "app.db")
                            .addMigrations(new Migration1To2(1, 2))//数据库升级
                            .build();
                }
            }
        }
        return instance;
    }


}
