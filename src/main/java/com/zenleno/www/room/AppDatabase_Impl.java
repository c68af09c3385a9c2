/*
 * Concrete AppDatabase that Room uses to open and manage a single `users` table at schema version
 * 2. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens
 * the table, and wraps it in an SQLite open helper. After an upgrade, such as MIGRATION_1_2,
 * onValidateSchema checks that the file on disk matches the layout below. onOpen stores the
 * database and starts the tracker from createInvalidationTracker. getUsersDAO lazily builds the
 * one UsersDAO_Impl that works on it.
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
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that getUsersDAO's double-checked locking publishes a fully built DAO to every
  // thread.
  private volatile UsersDAO _usersDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Version 2 is the expected schema. A file at version 1 is upgraded by the migrations supplied
    // in the configuration before it is validated; for example, MIGRATION_1_2 adds the `name`
    // column.
    final RoomOpenHelper _openHelperDelegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // phoneNumber is the NOT NULL text primary key, so inserting a second user with the same
        // number conflicts. type and isTestPanel are NOT NULL integers; the other columns accept
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`type` INTEGER NOT NULL, `isTestPanel` INTEGER NOT NULL, `password` TEXT, `urlServer` TEXT, `name` TEXT, `phoneNumber` TEXT NOT NULL, PRIMARY KEY(`phoneNumber`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in row 42; RoomOpenHelper compares it with the same string
        // passed below to notice a changed schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89351f98ca576f6eab9a0419c1ac2499')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive migration: the table is dropped, then each callback is told, so
        // nothing is migrated and all users are lost.
        db.execSQL("DROP TABLE IF EXISTS `users`");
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
        // Sets mDatabase before starting the tracker, which reads from it; DAO calls rely on both.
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
        // Clears any FTS sync triggers before a migration runs so they cannot fire on half-changed
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected layout with six columns. `name` is nullable TEXT, which matches what
        // MIGRATION_1_2's ADD COLUMN produces, so an upgraded version 1 file passes validation.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(6);
        _columnsUsers.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("isTestPanel", new TableInfo.Column("isTestPanel", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
        _columnsUsers.put("urlServer", new TableInfo.Column("urlServer", "TEXT", false, 0, null, 1));
        _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        // Primary key position 1 marks phoneNumber as the first and only key column; the 0 on
        // every other column means it is not part of the key.
        _columnsUsers.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Read the table as it exists on disk to compare it with the expected schema
        final TableInfo _existingUsers = TableInfo.read(db, "users");
        // If the table on disk differs in any column, key or index, for example when `name` is
        // missing after an upgrade, validation fails and Room will not open the database.
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.zenleno.www.room.Users).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "89351f98ca576f6eab9a0419c1ac2499", "e60e6be620eb87a9776724b58254a12d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelperDelegate).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only about writes to `users`; there are no shadow tables or views to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users");
  }

  @Override
  public void clearAllTables() {
    // Guards against running the delete and VACUUM on the main thread unless the configuration
    // allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `users`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is always ended, even when the delete fails. Afterwards the write-ahead
      // log is checkpointed, and VACUUM runs only when no outer transaction remains, since SQLite
      // cannot vacuum inside one.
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
    // Lists, per DAO interface, the converters that UsersDAO_Impl reports it needs, so Room can
    // verify they are present.
    _typeConvertersMap.put(UsersDAO.class, UsersDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs exist for this database.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // Returns no auto-migrations; version changes rely on manual migrations such as MIGRATION_1_2.
    return _autoMigrations;
  }

  @Override
  public UsersDAO getUsersDAO() {
    // Returns the cached DAO without locking. Otherwise the null check is repeated under the lock,
    // so concurrent first calls still share one instance.
    if (_usersDAO != null) {
      return _usersDAO;
    } else {
      synchronized(this) {
        if(_usersDAO == null) {
          _usersDAO = new UsersDAO_Impl(this);
        }
        return _usersDAO;
      }
    }
  }
}
