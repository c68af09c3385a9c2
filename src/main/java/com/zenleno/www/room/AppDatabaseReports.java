/*
 * Room database for report settings, reached through its single DAO accessor.
 */
package com.zenleno.www.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabaseReports extends RoomDatabase {
    public abstract ReportsDAO getReportsDAO();
}
