package com.zenleno.www.room;

import androidx.room.o_2;
import androidx.room.u_2;
import androidx.room.w_2;

import e2.g_2;
import e2.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseReports_Impl extends AppDatabaseReports {
  private volatile ReportsDAO _reportsDAO;

  @Override
  public h_2 createOpenHelper(androidx.room.f_2 config) {
    // Schema version 1. No migrations are declared for this database.
    final w_2 _openHelperDelegate = new w_2(config, new w_2.b_2(1) {
      @Override
      public void createAllTables(g_2 db) {
        // This must stay column for column identical to the expectations built in
        // onValidateSchema. Otherwise opening the database fails validation.
        db.k("CREATE TABLE IF NOT EXISTS `reports` (`deviceId` INTEGER NOT NULL, `oilServiceKm` TEXT, `oilServiceDate` TEXT, `oilFilterKm` TEXT, `oilFilterDate` TEXT, `airFilterKm` TEXT, `airFilterDate` TEXT, `fuelFilterKm` TEXT, `fuelFilterDate` TEXT, PRIMARY KEY(`deviceId`))");
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under id 42, so running this again never adds rows.
        // The hash must equal the first string passed at the end of this constructor call.
        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '37a75306e7c418c25ecf04948b50551f')");
      }

      @Override
      public void dropAllTables(g_2 db) {
        db.k("DROP TABLE IF EXISTS `reports`");
        // Callbacks run only after the table is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u_2.b_2) mCallbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      public void onCreate(g_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u_2.b_2) mCallbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void onOpen(g_2 db) {
        // The database is stored before the tracker and callbacks run, so both can reach it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u_2.b_2) mCallbacks.get(_i)).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 db) {
        c2.b_2.a(db);
      }

      @Override
      public void onPostMigrate(g_2 db) {
      }

      @Override
      public w_2.c_2 onValidateSchema(g_2 db) {
        // Capacity 9 matches the nine columns of reports.
        final HashMap<String, c2.d_2.a_2> _columnsReports = new HashMap<String, c2.d_2.a_2>(9);
        // deviceId is the only non-null column and the only one marked as key, matching PRIMARY
        // KEY(`deviceId`).
        _columnsReports.put("deviceId", new c2.d_2.a_2("deviceId", "INTEGER", true, 1, null, 1));
        _columnsReports.put("oilServiceKm", new c2.d_2.a_2("oilServiceKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilServiceDate", new c2.d_2.a_2("oilServiceDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilFilterKm", new c2.d_2.a_2("oilFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilFilterDate", new c2.d_2.a_2("oilFilterDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("airFilterKm", new c2.d_2.a_2("airFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("airFilterDate", new c2.d_2.a_2("airFilterDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("fuelFilterKm", new c2.d_2.a_2("fuelFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("fuelFilterDate", new c2.d_2.a_2("fuelFilterDate", "TEXT", false, 0, null, 1));
        final HashSet<c2.d_2.c_2> _foreignKeysReports = new HashSet<c2.d_2.c_2>(0);
        final HashSet<c2.d_2.e_2> _indicesReports = new HashSet<c2.d_2.e_2>(0);
        final c2.d_2 _infoReports = new c2.d_2("reports", _columnsReports, _foreignKeysReports, _indicesReports);
        // Read the table as it exists on disk to compare it with the expected schema
        final c2.d_2 _existingReports = c2.d_2.a(db, "reports");
        // Any difference in a column's type, nullability or key position lands here. The message
        // lists both schemas so the mismatch can be read directly.
        if (!_infoReports.equals(_existingReports)) {
          return new w_2.c_2(false, "reports(com.zenleno.www.room.ReportsSetting).\n"
                  + " Expected:\n" + _infoReports + "\n"
                  + " Found:\n" + _existingReports);
        }
        return new w_2.c_2(true, null);
      }
    }, "37a75306e7c418c25ecf04948b50551f", "58723cc0810362ff618655a37791858c");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openHelperDelegate).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public o_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // reports is the only table watched for changes. The empty maps mean there are no views or
    // shadow tables. A new table needs its name added here.
    return new o_2(this, _shadowTablesMap, _viewTables, "reports");
  }

  @Override
  public void clearAllTables() {
    // This runs blocking writes, so it must not be called on the main thread.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().z0();
    try {
      super.beginTransaction();
      _db.k("DELETE FROM `reports`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint the write-ahead log, and compact the file when it is not in use
      _db.A0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.J0()) {
        // SQLite refuses VACUUM inside a transaction, which is why it follows endTransaction.
        _db.k("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReportsDAO.class, ReportsDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends b2.a_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends b2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends b2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<b2.b_2> getAutoMigrations(
      Map<Class<? extends b2.a_2>, b2.a_2> autoMigrationSpecs) {
    final List<b2.b_2> _autoMigrations = new ArrayList<b2.b_2>();
    return _autoMigrations;
  }

  @Override
  public ReportsDAO getReportsDAO() {
    // Double-checked locking. The field is volatile so a thread that skips the lock still sees a
    // fully built DAO. The second check stops two threads from each creating one.
    if (_reportsDAO != null) {
      return _reportsDAO;
    } else {
      synchronized(this) {
        if(_reportsDAO == null) {
          _reportsDAO = new ReportsDAO_Impl(this);
        }
        return _reportsDAO;
      }
    }
  }
}
