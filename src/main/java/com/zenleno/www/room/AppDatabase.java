package com.zenleno.www.room;

import androidx.room.u_2;

import e2.g_2;

/**
 * Version 2 of this database holds the users table. MIGRATION_1_2 brings version 1 files up to it.
 */
public abstract class AppDatabase extends u_2 {
    public abstract UsersDAO getUsersDAO();

    // Adds the name column to users when upgrading from schema version 1 to 2
    public static final b2.b_2 MIGRATION_1_2 = new b2.b_2(1, 2) {
        @Override
        public void migrate(g_2 database) {
            // Rows that already exist get NULL for name, which the version 2 schema allows.
            database.k("ALTER TABLE users ADD COLUMN name TEXT");
        }
    };
}
