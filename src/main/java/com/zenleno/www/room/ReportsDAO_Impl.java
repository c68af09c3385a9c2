/*
 * Implements ReportsDAO over the reports table of a RoomDatabase: one insert of whole rows, four
 * updates that each set one km and date pair of a device, and one lookup by deviceId. The
 * constructor builds the insert adapter and the four update statements once, and each method
 * reuses them. Each write runs in its own transaction, which is marked successful only after the
 * statement returns, so a throw rolls it back. No method inserts a missing row, so an update on an
 * unknown deviceId changes nothing.
 */
package com.zenleno.www.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportsDAO_Impl implements ReportsDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReportsSetting> __insertionAdapterOfReportsSetting;

  // One reusable UPDATE per km and date pair; each is used only by the method of the same name.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOilServiceById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOilFilterById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAirFilterById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFuelFilterById;

  // Builds every statement against the given database; none of them runs until a method is called.
  public ReportsDAO_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds each ReportsSetting into the INSERT below and runs it once per entity.
    this.__insertionAdapterOfReportsSetting = new EntityInsertionAdapter<ReportsSetting>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a second row with a deviceId already stored fail with a constraint error
        // instead of replacing the first.
        return "INSERT OR ABORT INTO `reports` (`deviceId`,`oilServiceKm`,`oilServiceDate`,`oilFilterKm`,`oilFilterDate`,`airFilterKm`,`airFilterDate`,`fuelFilterKm`,`fuelFilterDate`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ReportsSetting entity) {
        // Parameters are bound by position, 1 to 9 in the order of the column list; deviceId is an
        // int, so it needs no null check.
        statement.bindLong(1, entity.getDeviceId());
        // Each text column is checked for null first and bound as SQL NULL, since bindString does
        // not take a null value.
        if (entity.getOilServiceKm() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOilServiceKm());
        }
        if (entity.getOilServiceDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getOilServiceDate());
        }
        if (entity.getOilFilterKm() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getOilFilterKm());
        }
        if (entity.getOilFilterDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOilFilterDate());
        }
        if (entity.getAirFilterKm() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAirFilterKm());
        }
        if (entity.getAirFilterDate() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAirFilterDate());
        }
        if (entity.getFuelFilterKm() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFuelFilterKm());
        }
        if (entity.getFuelFilterDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFuelFilterDate());
        }
      }
    };
    // A shared statement compiles its UPDATE once and hands out the same statement on each
    // acquire, so the bind order km, date, deviceId must match the three placeholders.
    this.__preparedStmtOfUpdateOilServiceById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both columns change together, so passing a km with a null date clears the stored date.
        final String _query = "UPDATE reports SET oilServiceKm = ?, oilServiceDate = ? WHERE deviceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOilFilterById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reports SET oilFilterKm = ?, oilFilterDate = ? WHERE deviceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAirFilterById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reports SET airFilterKm = ?, airFilterDate = ? WHERE deviceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFuelFilterById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reports SET fuelFilterKm = ?, fuelFilterDate = ? WHERE deviceId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ReportsSetting... reportsSettings) {
    // Fails early when called inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given rows go in one transaction: if one conflicts, endTransaction without
      // setTransactionSuccessful rolls back the rows this call already wrote.
      __insertionAdapterOfReportsSetting.insert(reportsSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int UpdateOilServiceById(final String oilServiceKm, final String oilServiceDate, final int deviceId) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, so it goes back for reuse even when the
    // update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOilServiceById.acquire();
    int _argIndex = 1;
    if (oilServiceKm == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oilServiceKm);
    }
    _argIndex = 2;
    if (oilServiceDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oilServiceDate);
    }
    _argIndex = 3;
    // The WHERE value; a deviceId with no row makes the statement match nothing rather than fail.
    _stmt.bindLong(_argIndex, deviceId);
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows changed. It is 1 when a row for the deviceId exists and 0
        // when none does; UpdateOilServiceById("12000", date, 7) with no row 7 returns 0 and
        // inserts nothing.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateOilServiceById.release(_stmt);
    }
  }

  // Same steps as UpdateOilServiceById, for the oil filter columns.
  @Override
  public int UpdateOilFilterById(final String oilFilterKm, final String oilFilterDate, final int deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOilFilterById.acquire();
    int _argIndex = 1;
    if (oilFilterKm == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oilFilterKm);
    }
    _argIndex = 2;
    if (oilFilterDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oilFilterDate);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, deviceId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateOilFilterById.release(_stmt);
    }
  }

  // Same steps again, for the air filter columns.
  @Override
  public int UpdateAirFilterById(final String airFilterKm, final String airFilterDate, final int deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAirFilterById.acquire();
    int _argIndex = 1;
    if (airFilterKm == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, airFilterKm);
    }
    _argIndex = 2;
    if (airFilterDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, airFilterDate);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, deviceId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateAirFilterById.release(_stmt);
    }
  }

  // Same steps, for the fuel filter columns.
  @Override
  public int UpdateFuelFilterById(final String fuelFilterKm, final String fuelFilterDate, final int deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFuelFilterById.acquire();
    int _argIndex = 1;
    if (fuelFilterKm == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fuelFilterKm);
    }
    _argIndex = 2;
    if (fuelFilterDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fuelFilterDate);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, deviceId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFuelFilterById.release(_stmt);
    }
  }

  @Override
  public ReportsSetting getReportWithId(final int deviceId) {
    // Acquires a pooled query with one argument slot for deviceId; the finally block returns it to
    // the pool together with the closed cursor.
    final String _sql = "SELECT * FROM reports WHERE deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so their order in the table does not matter, but a missing
      // column throws before any row is read.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfOilServiceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "oilServiceKm");
      final int _cursorIndexOfOilServiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "oilServiceDate");
      final int _cursorIndexOfOilFilterKm = CursorUtil.getColumnIndexOrThrow(_cursor, "oilFilterKm");
      final int _cursorIndexOfOilFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "oilFilterDate");
      final int _cursorIndexOfAirFilterKm = CursorUtil.getColumnIndexOrThrow(_cursor, "airFilterKm");
      final int _cursorIndexOfAirFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "airFilterDate");
      final int _cursorIndexOfFuelFilterKm = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelFilterKm");
      final int _cursorIndexOfFuelFilterDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelFilterDate");
      final ReportsSetting _result;
      // Only the first matching row is read; with none the method returns null, so a caller must
      // check before use.
      if (_cursor.moveToFirst()) {
        _result = new ReportsSetting();
        final int _tmpDeviceId;
        _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpOilServiceKm;
        // A NULL column comes back as a null String, so an unset km or date stays null rather than
        // becoming an empty string.
        if (_cursor.isNull(_cursorIndexOfOilServiceKm)) {
          _tmpOilServiceKm = null;
        } else {
          _tmpOilServiceKm = _cursor.getString(_cursorIndexOfOilServiceKm);
        }
        _result.setOilServiceKm(_tmpOilServiceKm);
        final String _tmpOilServiceDate;
        if (_cursor.isNull(_cursorIndexOfOilServiceDate)) {
          _tmpOilServiceDate = null;
        } else {
          _tmpOilServiceDate = _cursor.getString(_cursorIndexOfOilServiceDate);
        }
        _result.setOilServiceDate(_tmpOilServiceDate);
        final String _tmpOilFilterKm;
        if (_cursor.isNull(_cursorIndexOfOilFilterKm)) {
          _tmpOilFilterKm = null;
        } else {
          _tmpOilFilterKm = _cursor.getString(_cursorIndexOfOilFilterKm);
        }
        _result.setOilFilterKm(_tmpOilFilterKm);
        final String _tmpOilFilterDate;
        if (_cursor.isNull(_cursorIndexOfOilFilterDate)) {
          _tmpOilFilterDate = null;
        } else {
          _tmpOilFilterDate = _cursor.getString(_cursorIndexOfOilFilterDate);
        }
        _result.setOilFilterDate(_tmpOilFilterDate);
        final String _tmpAirFilterKm;
        if (_cursor.isNull(_cursorIndexOfAirFilterKm)) {
          _tmpAirFilterKm = null;
        } else {
          _tmpAirFilterKm = _cursor.getString(_cursorIndexOfAirFilterKm);
        }
        _result.setAirFilterKm(_tmpAirFilterKm);
        final String _tmpAirFilterDate;
        if (_cursor.isNull(_cursorIndexOfAirFilterDate)) {
          _tmpAirFilterDate = null;
        } else {
          _tmpAirFilterDate = _cursor.getString(_cursorIndexOfAirFilterDate);
        }
        _result.setAirFilterDate(_tmpAirFilterDate);
        final String _tmpFuelFilterKm;
        if (_cursor.isNull(_cursorIndexOfFuelFilterKm)) {
          _tmpFuelFilterKm = null;
        } else {
          _tmpFuelFilterKm = _cursor.getString(_cursorIndexOfFuelFilterKm);
        }
        _result.setFuelFilterKm(_tmpFuelFilterKm);
        final String _tmpFuelFilterDate;
        if (_cursor.isNull(_cursorIndexOfFuelFilterDate)) {
          _tmpFuelFilterDate = null;
        } else {
          _tmpFuelFilterDate = _cursor.getString(_cursorIndexOfFuelFilterDate);
        }
        _result.setFuelFilterDate(_tmpFuelFilterDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is an int or a String, and neither needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
