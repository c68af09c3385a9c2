/*
 * Implements UsersDAO over the users table of a RoomDatabase, keyed by phoneNumber. Inserts and
 * updates go through adapters that bind a whole Users object, and deletion goes through one
 * reusable statement. The three reads map each row back into Users by column name. Each write runs
 * in its own transaction that rolls back if the statement throws, and each read releases its
 * cursor and pooled query in a finally block.
 */
package com.zenleno.www.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UsersDAO_Impl implements UsersDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Users> __insertionAdapterOfUsers;

  private final EntityDeletionOrUpdateAdapter<Users> __updateAdapterOfUsers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public UsersDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUsers = new EntityInsertionAdapter<Users>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes inserting a phoneNumber already stored fail with a constraint error.
        return "INSERT OR ABORT INTO `users` (`type`,`isTestPanel`,`password`,`urlServer`,`name`,`phoneNumber`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Users entity) {
        // Parameters are bound by position in the order of the column list; isTestPanel goes in as
        // 1 or 0, as SQLite has no boolean type.
        statement.bindLong(1, entity.getType());
        final int _tmp = entity.isTestPanel() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // Nullable text is bound as SQL NULL, since bindString does not take a null value.
        if (entity.getPassword() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPassword());
        }
        if (entity.getUrlServer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUrlServer());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        // phoneNumber has no null check, so a Users without a phone number throws here instead of
        // being stored.
        statement.bindString(6, entity.getPhoneNumber());
      }
    };
    this.__updateAdapterOfUsers = new EntityDeletionOrUpdateAdapter<Users>(__db) {
      @Override
      protected String createQuery() {
        // The WHERE clause matches the same phoneNumber that is written back, so an update can
        // change every other field but never the key. A Users whose phone is not stored updates
        // nothing, and no row is added.
        return "UPDATE OR ABORT `users` SET `type` = ?,`isTestPanel` = ?,`password` = ?,`urlServer` = ?,`name` = ?,`phoneNumber` = ? WHERE `phoneNumber` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Users entity) {
        statement.bindLong(1, entity.getType());
        final int _tmp = entity.isTestPanel() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (entity.getPassword() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPassword());
        }
        if (entity.getUrlServer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUrlServer());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        statement.bindString(6, entity.getPhoneNumber());
        // Slot 7 is the WHERE value, bound from the same getter as slot 6.
        statement.bindString(7, entity.getPhoneNumber());
      }
    };
    // Reused by every deleteById; acquire hands out the compiled statement and release returns it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM users WHERE phoneNumber = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Users... users) {
    // Fails early when called inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given Users go in one transaction, so one duplicate phone undoes the rows this call
      // already wrote.
      __insertionAdapterOfUsers.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsers(final Users users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once for this object and returns the count of changed rows, which
      // this method drops.
      __updateAdapterOfUsers.handle(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String phoneNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null phone binds NULL, and phoneNumber = NULL is never true in SQL, so the call deletes
    // nothing.
    if (phoneNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, phoneNumber);
    }
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored, so deleting an unknown phone gives no sign.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the shared statement is returned even when the delete
      // throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Users getUserWithId(final String phoneNumber) {
    final String _sql = "SELECT * FROM users WHERE phoneNumber = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteById, a null phone matches no row, so the method returns null.
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter; a missing one
      // throws before any row is read.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsTestPanel = CursorUtil.getColumnIndexOrThrow(_cursor, "isTestPanel");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUrlServer = CursorUtil.getColumnIndexOrThrow(_cursor, "urlServer");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final Users _result;
      // Only the first row is used; none gives null, so a caller must check before use.
      if (_cursor.moveToFirst()) {
        _result = new Users();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpIsTestPanel;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTestPanel);
        // Any non-zero stored value reads as true; for example, 1 gives true and 0 gives false.
        _tmpIsTestPanel = _tmp != 0;
        _result.setTestPanel(_tmpIsTestPanel);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.setPassword(_tmpPassword);
        final String _tmpUrlServer;
        if (_cursor.isNull(_cursorIndexOfUrlServer)) {
          _tmpUrlServer = null;
        } else {
          _tmpUrlServer = _cursor.getString(_cursorIndexOfUrlServer);
        }
        _result.setUrlServer(_tmpUrlServer);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpPhoneNumber;
        // Read without a null check, as this DAO cannot store a null phone.
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.setPhoneNumber(_tmpPhoneNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Users getUserType(final int type) {
    // The query has no ORDER BY, so when several accounts share the type, SQLite decides which
    // comes first.
    final String _sql = "SELECT * FROM users WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsTestPanel = CursorUtil.getColumnIndexOrThrow(_cursor, "isTestPanel");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUrlServer = CursorUtil.getColumnIndexOrThrow(_cursor, "urlServer");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final Users _result;
      // Only one row is mapped even when more match; with none the result is null.
      if (_cursor.moveToFirst()) {
        _result = new Users();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final boolean _tmpIsTestPanel;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTestPanel);
        _tmpIsTestPanel = _tmp != 0;
        _result.setTestPanel(_tmpIsTestPanel);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.setPassword(_tmpPassword);
        final String _tmpUrlServer;
        if (_cursor.isNull(_cursorIndexOfUrlServer)) {
          _tmpUrlServer = null;
        } else {
          _tmpUrlServer = _cursor.getString(_cursorIndexOfUrlServer);
        }
        _result.setUrlServer(_tmpUrlServer);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.setPhoneNumber(_tmpPhoneNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Users> getUsers() {
    final String _sql = "SELECT * FROM users";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsTestPanel = CursorUtil.getColumnIndexOrThrow(_cursor, "isTestPanel");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUrlServer = CursorUtil.getColumnIndexOrThrow(_cursor, "urlServer");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<Users> _result = new ArrayList<Users>(_cursor.getCount());
      // Rows come in SQLite's order, as the query has no ORDER BY.
      while (_cursor.moveToNext()) {
        final Users _item;
        _item = new Users();
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsTestPanel;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTestPanel);
        _tmpIsTestPanel = _tmp != 0;
        _item.setTestPanel(_tmpIsTestPanel);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.setPassword(_tmpPassword);
        final String _tmpUrlServer;
        if (_cursor.isNull(_cursorIndexOfUrlServer)) {
          _tmpUrlServer = null;
        } else {
          _tmpUrlServer = _cursor.getString(_cursorIndexOfUrlServer);
        }
        _item.setUrlServer(_tmpUrlServer);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _item.setPhoneNumber(_tmpPhoneNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is an int, a boolean stored as an integer, or a String, so no type
  // converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
