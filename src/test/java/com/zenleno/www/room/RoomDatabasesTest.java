/*
 * Tests the two Room databases through their singleton builders: the users database (insert,
 * update by phone, delete, and a migration from a hand-made version-1 file) and the reports
 * database (identity check, per-item reminder updates). dropSingletons runs after every test and
 * is also called inside a test to force a real reopen from disk. Because both builders cache their
 * database, any test that needs the file read again must drop them first.
 */
package com.zenleno.www.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RoomDatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Private fields are reached by reflection; a change in the builders' field names breaks every
     * test here at teardown.
     */
    @After
    public void dropSingletons() throws Exception {
        // Each test has its own files; the builders must not keep the last test's database.
        for (Object builder : new Object[]{UsersDbBuilder.getInstance(), ReportsDbBuilder.getInstance()}) {
            Field database = builder.getClass().getDeclaredField("database");
            database.setAccessible(true);
            Object db = database.get(builder);
            if (db != null) ((androidx.room.RoomDatabase) db).close();
            Field instance = builder.getClass().getDeclaredField("instance");
            instance.setAccessible(true);
            // instance is static, so it is set with a null receiver; the next getInstance builds a
            // new builder.
            instance.set(null, null);
        }
    }

    /** LoginActivity.addToDB, then a password change as PanelGoogleActivity does it, then logout. */
    @Test
    public void accountSavedUpdatedByPhoneAndDeleted() {
        UsersDAO dao = UsersDbBuilder.getInstance().getDatabase(context).getUsersDAO();
        // An absent phone gives null rather than an exception.
        assertNull(dao.getUserWithId("+989121111111"));
        Users user = new Users();
        user.setType(0);
        user.setPassword("p1");
        user.setPhoneNumber("+989121111111");
        user.setUrlServer("https://server.example/");
        dao.insert(user);
        Users test = new Users();
        test.setType(1);
        test.setTestPanel(true);
        test.setPhoneNumber("+989000000000");
        // The array overload of insert is used here alongside the single-row one.
        dao.insert(new Users[]{test});

        Users stored = dao.getUserWithId("+989121111111");
        stored.setPassword("p2");
        dao.updateUsers(stored);
        // The row is read back through getDatabase again; it is the same cached database, since
        // nothing was dropped in between.
        stored = UsersDbBuilder.getInstance().getDatabase(context).getUsersDAO().getUserWithId("+989121111111");
        assertEquals("p2", stored.getPassword());
        assertEquals("https://server.example/", stored.getUrlServer());
        assertEquals(0, stored.getType());
        // getUserType(1) finds the row inserted with type 1.
        assertTrue(dao.getUserType(1).isTestPanel());
        assertEquals(2, dao.getUsers().size());
        try {
            // phoneNumber is the primary key, so a second insert of the same phone fails with a
            // constraint error instead of replacing the row.
            dao.insert(user);
            fail("a second row for the same phone");
        } catch (android.database.sqlite.SQLiteConstraintException expected) {
        }

        dao.deleteById("+989121111111");
        assertNull(dao.getUserWithId("+989121111111"));
        assertEquals("+989000000000", dao.getUsers().get(0).getPhoneNumber());
    }

    @Test
    public void version1FileIsMigratedWithItsRows() {
        // Builds a version-1 file at the real database path: the old users table with no name
        // column, and Room's master table row with id 42. setVersion(1) then makes Room run the
        // migration when the file is opened.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("users_db"), null);
        v1.execSQL("CREATE TABLE users (`type` INTEGER NOT NULL, `isTestPanel` INTEGER NOT NULL, `password` TEXT, `urlServer` TEXT, `phoneNumber` TEXT NOT NULL, PRIMARY KEY(`phoneNumber`))");
        v1.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        v1.execSQL("INSERT INTO room_master_table VALUES (42, 'version1hash')");
        v1.execSQL("INSERT INTO users VALUES (0, 0, 'old', 'https://server.example/', '+989122222222')");
        v1.setVersion(1);
        v1.close();

        UsersDAO dao = UsersDbBuilder.getInstance().getDatabase(context).getUsersDAO();
        Users kept = dao.getUserWithId("+989122222222");
        assertEquals("old", kept.getPassword());
        // The migration adds the name column, which is null for rows that existed before.
        assertNull(kept.getName());
        kept.setName("home");
        dao.updateUsers(kept);
        assertEquals("home", dao.getUsers().get(0).getName());
        // After opening, the file reports version 2.
        assertEquals(2, UsersDbBuilder.getInstance().getDatabase(context).getOpenHelper().getReadableDatabase().getVersion());
    }

    /** A real open validates the schema and stores the identity hash; a file with another hash is refused. */
    @Test
    public void eachDatabaseOpensAndChecksItsIdentity() throws Exception {
        // getWritableDatabase forces an actual open, which creates the tables and stores the
        // identity hash.
        UsersDbBuilder.getInstance().getDatabase(context).getOpenHelper().getWritableDatabase();
        ReportsDbBuilder.getInstance().getDatabase(context).getOpenHelper().getWritableDatabase();
        dropSingletons();
        // Reopened: the stored hashes match the _Impl classes.
        assertEquals(0, UsersDbBuilder.getInstance().getDatabase(context).getUsersDAO().getUsers().size());
        assertNull(ReportsDbBuilder.getInstance().getDatabase(context).getReportsDAO().getReportWithId(1));
        dropSingletons();

        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("reports_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Replacing the stored hash makes the next open refuse the file with an
        // IllegalStateException.
        file.execSQL("UPDATE room_master_table SET identity_hash = 'other' WHERE id = 42");
        file.close();
        try {
            ReportsDbBuilder.getInstance().getDatabase(context).getReportsDAO().getReportWithId(1);
            fail("opened a file of another schema");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("verify the data integrity"));
        }
    }

    /** As LiveShowGoogleActivity.insertOrUpdate*: the first item inserts the row, the others update it. */
    @Test
    public void reminderStoredAndUpdatedPerItem() {
        ReportsDAO dao = ReportsDbBuilder.getInstance().getDatabase(context).getReportsDAO();
        ReportsSetting setting = new ReportsSetting();
        setting.setDeviceId(7);
        setting.setOilServiceKm("5000");
        setting.setOilServiceDate("1402/01/01");
        dao.insert(setting);

        // Each Update*ById returns the number of rows changed: 1 for device 7, which exists, and 0
        // for device 8, which creates no row.
        assertEquals(1, dao.UpdateAirFilterById("9000", "1402/03/03", 7));
        // Empty strings overwrite the stored values rather than being ignored.
        assertEquals(1, dao.UpdateOilServiceById("", "", 7));
        assertEquals(0, dao.UpdateFuelFilterById("1", "1402/01/01", 8));

        ReportsSetting stored = dao.getReportWithId(7);
        assertEquals("", stored.getOilServiceKm());
        assertEquals("9000", stored.getAirFilterKm());
        assertEquals("1402/03/03", stored.getAirFilterDate());
        // A field that no update touched stays null.
        assertNull(stored.getOilFilterKm());
        assertNull(dao.getReportWithId(8));
    }
}
