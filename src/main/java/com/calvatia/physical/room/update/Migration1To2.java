/*
 * Room migration from schema version 1 to 2 that adds the DbDelete table, with an auto-increment
 * integer id and a non-null uuid text column.
 */
package com.calvatia.physical.room.update;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 删除操作添加数据表
 */
public class Migration1To2 extends Migration {

    /**
     * The version pair comes from the caller rather than being fixed here.
     */
    public Migration1To2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        //创建新表
        database.execSQL("create table  if not exists DbDelete('id' integer PRIMARY KEY AUTOINCREMENT NOT NULL, 'uuid' text not null)");
    }
}
