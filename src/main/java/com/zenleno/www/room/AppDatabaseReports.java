package com.zenleno.www.room;

import androidx.room.u_2;

/**
 * This database holds only the reports table, kept apart from the users database.
 */
public abstract class AppDatabaseReports extends u_2 {
    public abstract ReportsDAO getReportsDAO();
}
