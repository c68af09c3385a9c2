/*
 * Keeps one ReportsDbBuilder and, inside it, one Room database named reports_db. Both getters are
 * synchronized, so two first calls at once still build only one.
 */
package com.zenleno.www.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabaseReports of the app. Callers query it on the main thread.
 */
public class ReportsDbBuilder {
    private static ReportsDbBuilder instance;
    private AppDatabaseReports database;

    public static synchronized ReportsDbBuilder getInstance() {
        if (instance == null) {
            instance = new ReportsDbBuilder();
        }
        return instance;
    }

    public synchronized AppDatabaseReports getDatabase(Context context) {
        if (database == null) {
            // Built from the application context on the first call; contexts passed on later calls
            // are ignored.
            database = Room.databaseBuilder(context.getApplicationContext(), AppDatabaseReports.class, "reports_db")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
