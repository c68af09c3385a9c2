/*
 * Builds one Room database, "users_db", on the first getDatabase call of a synchronized singleton
 * and returns that same instance on every later call, whatever context is passed.
 */
package com.zenleno.www.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabase of the app. Callers query it on the main thread.
 */
public class UsersDbBuilder {
    private static UsersDbBuilder instance;
    private AppDatabase database;

    public static synchronized UsersDbBuilder getInstance() {
        if (instance == null) {
            instance = new UsersDbBuilder();
        }
        return instance;
    }

    public synchronized AppDatabase getDatabase(Context context) {
        if (database == null) {
            // The application context keeps the long-lived database from holding on to an
            // activity.
            database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "users_db")
                    .addMigrations(AppDatabase.MIGRATION_1_2)
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
