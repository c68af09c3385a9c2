/*
 * Concrete AppDatabaseReports that Room uses to open and manage a single `reports` table at schema
 * version 1. createOpenHelper wraps a RoomOpenHelper delegate in an SQLite open helper. The helper
 * then calls back into the delegate to create, drop, validate or open the table. onOpen stores the
 * live database and starts the invalidation tracker built by createInvalidationTracker, which
 * watches only `reports`. clearAllTables empties the table, and getReportsDAO lazily creates the
 * one DAO that shares this database.
 */
package com.zenleno.www.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseReports_Impl extends AppDatabaseReports {
  // Volatile, so the double-checked locking in getReportsDAO never hands out a partly built DAO to
  // another thread.
  private volatile ReportsDAO _reportsDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Version 1 is the schema version this code expects. An on-disk file with another version
    // makes RoomOpenHelper look for a migration path, or call dropAllTables when destructive
    // migration is allowed.
    final RoomOpenHelper _openHelperDelegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // deviceId is the only NOT NULL column and the primary key, so there is at most one row
        // per device; every km and date value is stored as nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`deviceId` INTEGER NOT NULL, `oilServiceKm` TEXT, `oilServiceDate` TEXT, `oilFilterKm` TEXT, `oilFilterDate` TEXT, `airFilterKm` TEXT, `airFilterDate` TEXT, `fuelFilterKm` TEXT, `fuelFilterDate` TEXT, PRIMARY KEY(`deviceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; the same string is passed below to RoomOpenHelper,
        // which compares the two on open to detect a schema change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '37a75306e7c418c25ecf04948b50551f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the table first, then tells each registered callback, so callbacks see the
        // database after its data is gone.
        db.execSQL("DROP TABLE IF EXISTS `reports`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is stored before the tracker starts, because the tracker and later DAO calls
        // work through it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step so that no FTS sync triggers are left on tables a
        // migration may change.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsReports = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, type, NOT NULL flag, position in the primary key (1 here, 0
        // for the other columns), default value and how the column was defined.
        _columnsReports.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 1, null, 1));
        _columnsReports.put("oilServiceKm", new TableInfo.Column("oilServiceKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilServiceDate", new TableInfo.Column("oilServiceDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilFilterKm", new TableInfo.Column("oilFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("oilFilterDate", new TableInfo.Column("oilFilterDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("airFilterKm", new TableInfo.Column("airFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("airFilterDate", new TableInfo.Column("airFilterDate", "TEXT", false, 0, null, 1));
        _columnsReports.put("fuelFilterKm", new TableInfo.Column("fuelFilterKm", "TEXT", false, 0, null, 1));
        _columnsReports.put("fuelFilterDate", new TableInfo.Column("fuelFilterDate", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReports = new TableInfo("reports", _columnsReports, _foreignKeysReports, _indicesReports);
        // Read the table as it exists on disk to compare it with the expected schema
        final TableInfo _existingReports = TableInfo.read(db, "reports");
        // A mismatch in any column, key or index fails validation, and Room refuses to open the
        // file; the message prints both layouts so the difference can be spotted.
        if (!_infoReports.equals(_existingReports)) {
          return new RoomOpenHelper.ValidationResult(false, "reports(com.zenleno.www.room.ReportsSetting).\n"
                  + " Expected:\n" + _infoReports + "\n"
                  + " Found:\n" + _existingReports);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "37a75306e7c418c25ecf04948b50551f", "58723cc0810362ff618655a37791858c");
    // The file name comes from config; the open helper factory in config decides how the file is
    // actually opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelperDelegate).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `reports` is watched; with no shadow tables or views, a write to this table is the only
    // thing that notifies observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reports");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the delete, checkpoint and VACUUM can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reports`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so it is closed even if the delete throws. The checkpoint
      // then flushes the write-ahead log into the main file. VACUUM is skipped while an outer
      // transaction is still open, because SQLite refuses to vacuum inside one.
      super.endTransaction();
      // Checkpoint the write-ahead log, and compact the file when it is not in use
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the type converters the DAO needs, keyed by the DAO interface, so Room can check
    // they were supplied.
    _typeConvertersMap.put(ReportsDAO.class, ReportsDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty: this database defines no auto-migration specs.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // Empty: only manual migrations, if any are supplied, can move this schema between versions.
    return _autoMigrations;
  }

  @Override
  public ReportsDAO getReportsDAO() {
    // Fast path without locking once the DAO exists. The second null check inside the lock means
    // two threads that race here still create only one ReportsDAO_Impl.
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
