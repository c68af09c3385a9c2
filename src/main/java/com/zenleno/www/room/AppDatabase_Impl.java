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
public final class AppDatabase_Impl extends AppDatabase {
  private volatile UsersDAO _usersDAO;

  @Override
  public h_2 createOpenHelper(androidx.room.f_2 config) {
    // Schema version 2 is the target of AppDatabase.MIGRATION_1_2. Fresh installs get the name
    // column directly and never run that migration.
    final w_2 _openHelperDelegate = new w_2(config, new w_2.b_2(2) {
      @Override
      public void createAllTables(g_2 db) {
        // phoneNumber is the primary key and must be non-null. password, urlServer and name may be
        // NULL. The column list must match onValidateSchema exactly.
        db.k("CREATE TABLE IF NOT EXISTS `users` (`type` INTEGER NOT NULL, `isTestPanel` INTEGER NOT NULL, `password` TEXT, `urlServer` TEXT, `name` TEXT, `phoneNumber` TEXT NOT NULL, PRIMARY KEY(`phoneNumber`))");
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string passed at the end of this constructor call. Only
        // one row under id 42 ever exists.
        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89351f98ca576f6eab9a0419c1ac2499')");
      }

      @Override
      public void dropAllTables(g_2 db) {
        db.k("DROP TABLE IF EXISTS `users`");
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
        // Capacity 6 matches the six columns of users.
        final HashMap<String, c2.d_2.a_2> _columnsUsers = new HashMap<String, c2.d_2.a_2>(6);
        _columnsUsers.put("type", new c2.d_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("isTestPanel", new c2.d_2.a_2("isTestPanel", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("password", new c2.d_2.a_2("password", "TEXT", false, 0, null, 1));
        _columnsUsers.put("urlServer", new c2.d_2.a_2("urlServer", "TEXT", false, 0, null, 1));
        _columnsUsers.put("name", new c2.d_2.a_2("name", "TEXT", false, 0, null, 1));
        // The key position 1 here mirrors PRIMARY KEY(`phoneNumber`). Every other column uses 0.
        _columnsUsers.put("phoneNumber", new c2.d_2.a_2("phoneNumber", "TEXT", true, 1, null, 1));
        final HashSet<c2.d_2.c_2> _foreignKeysUsers = new HashSet<c2.d_2.c_2>(0);
        final HashSet<c2.d_2.e_2> _indicesUsers = new HashSet<c2.d_2.e_2>(0);
        final c2.d_2 _infoUsers = new c2.d_2("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Read the table as it exists on disk to compare it with the expected schema
        final c2.d_2 _existingUsers = c2.d_2.a(db, "users");
        // A file upgraded without MIGRATION_1_2 lacks name and fails here.
        if (!_infoUsers.equals(_existingUsers)) {
          return new w_2.c_2(false, "users(com.zenleno.www.room.Users).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        return new w_2.c_2(true, null);
      }
    }, "89351f98ca576f6eab9a0419c1ac2499", "e60e6be620eb87a9776724b58254a12d");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openHelperDelegate).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public o_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // users is the only table watched for changes. There are no views or shadow tables.
    return new o_2(this, _shadowTablesMap, _viewTables, "users");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().z0();
    try {
      super.beginTransaction();
      _db.k("DELETE FROM `users`");
      super.setTransactionSuccessful();
    } finally {
      // VACUUM cannot run inside a transaction, so the transaction is closed first. This also
      // happens when the DELETE throws.
      super.endTransaction();
      // Checkpoint the write-ahead log, and compact the file when it is not in use
      _db.A0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.J0()) {
        _db.k("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UsersDAO.class, UsersDAO_Impl.getRequiredConverters());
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
  public UsersDAO getUsersDAO() {
    // The volatile read skips the lock once the DAO exists. The second check inside the lock stops
    // a duplicate instance.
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
