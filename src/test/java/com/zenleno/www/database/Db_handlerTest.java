/*
 * Exercises Db_handler against Robolectric's SQLite: first the saved numbers (insert, rename,
 * retheme, delete by id), then the message log. Each test gets a fresh database, so the row counts
 * and list positions asserted depend only on the inserts made in that test.
 */
package com.zenleno.www.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Db_handlerTest {

    /**
     * The open flag is checked so open() is not called on a handle that is already open; close()
     * resets it, as checked below.
     */
    private Db_handler opened() {
        Db_handler db = new Db_handler(RuntimeEnvironment.getApplication());
        if (!db.open) db.open();
        return db;
    }

    /** The add, edit and delete dialogs of NumManageActivity, and the theme lookups of the main screens. */
    @Test
    public void numberAddedRenamedThemedAndDeleted() {
        Db_handler db = opened();
        // A blank name is stored as an empty string, but getPhone maps this number to a single
        // space.
        db.insert("", "09121111111", "");
        db.insert("Car", "09122222222", "staticCarTheme");
        db.close();
        assertFalse(db.open);

        db = opened();
        List<PhoneSim> phones = db.getAll();
        assertEquals(2, phones.size());
        assertEquals("", phones.get(0).getName());
        HashMap<String, String> names = db.getPhone();
        assertEquals(" ", names.get("09121111111"));
        assertEquals("Car", names.get("09122222222"));
        // A number stored with an empty theme and a number with no row both give an empty string,
        // not null.
        assertEquals("", db.getThemeByPhone("09121111111"));
        assertEquals("", db.getThemeByPhone("09999999999"));

        // getAll returns rows in insertion order, so index 1 is the second insert.
        String id = phones.get(1).getId();
        // The update finds the row by id and can change its phone, so the theme is then looked up
        // under the new number.
        db.update("Bike", "09123333333", id, "MotorcycleTheme");
        assertEquals("MotorcycleTheme", db.getThemeByPhone("09123333333"));
        db.updateThemeByPhone("09123333333", "CarBmwTheme");
        PhoneSim edited = db.getAll().get(1);
        assertEquals("Bike", edited.getName());
        assertEquals("CarBmwTheme", edited.getTheme());

        db.delete(id);
        assertEquals(1, db.getAll().size());
        assertEquals("09121111111", db.getAll().get(0).getPhone());
        db.close();
    }

    @Test
    public void messagesListedInOrderWithTheirDirection() {
        Db_handler db = opened();
        db.insert("Car", "09122222222", "");
        // The last argument is read back as getRecd, and messages list in insertion order. A
        // number with no saved row in this test is still logged.
        db.insertMessage("Car", "09122222222", "روشن", false);
        db.insertMessage("Car", "09122222222", "ok", true);
        db.insertMessage(" ", "09121111111", "status", false);

        List<Message> messages = db.getAllMessage();
        assertEquals(3, messages.size());
        assertEquals("روشن", messages.get(0).getMessage());
        assertFalse(messages.get(0).getRecd());
        assertTrue(messages.get(1).getRecd());
        assertEquals("09121111111", messages.get(2).getPhone());

        // deleteall clears the message log and the saved numbers together.
        db.deleteall();
        assertTrue(db.getAllMessage().isEmpty());
        assertTrue(db.getAll().isEmpty());
        db.close();
    }
}
