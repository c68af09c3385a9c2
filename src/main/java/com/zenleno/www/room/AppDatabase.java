package com.zenleno.www.room;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 2 of this database holds the users table. MIGRATION_1_2 brings version 1 files up to it.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract UsersDAO getUsersDAO();

    // Adds the name column to users when upgrading from schema version 1 to 2
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows that already exist get NULL for name, which the version 2 schema allows.
            database.execSQL("ALTER TABLE users ADD COLUMN name TEXT");
        }
    };
}
