package com.zenleno.www.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The SMS panel's database: the saved device numbers (name, phone, theme) and every SMS sent to
 * or received from them. Callers open() it before use and close() it when done; open tells
 * whether it is open, and a closed one opens again on its next read or write.
 */
public class Db_handler {
    private static final String DB_NAME = "sms_panel.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_PHONES = "phones";
    private static final String TABLE_MESSAGES = "messages";

    public boolean open;
    private final Helper helper;

    public Db_handler(Context context) {
        helper = new Helper(context);
    }

    public void open() {
        helper.getWritableDatabase();
        open = true;
    }

    /** The helper opens the database again when it was closed, so reads and writes work after close(). */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        open = false;
    }

    /**
     * Saved numbers mapped to their names, in the order they were added; " " stands for no name.
     */
    public HashMap<String, String> getPhone() {
        HashMap<String, String> phones = new LinkedHashMap<>();
        try (Cursor cursor = db().query(TABLE_PHONES, new String[]{"phone", "name"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                phones.put(cursor.getString(0), name == null || name.isEmpty() ? " " : name);
            }
        }
        return phones;
    }

    public List<PhoneSim> getAll() {
        List<PhoneSim> phoneSims = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE_PHONES, new String[]{"id", "name", "phone", "theme"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                phoneSims.add(new PhoneSim(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return phoneSims;
    }

    public void insert(String name, String phone, String theme) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("theme", theme);
        db().insert(TABLE_PHONES, null, values);
    }

    public void update(String name, String phone, String id, String theme) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("theme", theme);
        db().update(TABLE_PHONES, values, "id = ?", new String[]{id});
    }

    public void delete(String id) {
        db().delete(TABLE_PHONES, "id = ?", new String[]{id});
    }

    /**
     * Clears everything: the saved numbers and the stored messages.
     */
    public void deleteall() {
        db().delete(TABLE_PHONES, null, null);
        db().delete(TABLE_MESSAGES, null, null);
    }

    public void updateThemeByPhone(String phone, String theme) {
        ContentValues values = new ContentValues();
        values.put("theme", theme);
        db().update(TABLE_PHONES, values, "phone = ?", new String[]{phone});
    }

    /**
     * The theme saved for this number, or "" when the number is unknown or has none.
     */
    public String getThemeByPhone(String phone) {
        try (Cursor cursor = db().query(TABLE_PHONES, new String[]{"theme"}, "phone = ?", new String[]{phone}, null, null, "id")) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return "";
    }

    public void insertMessage(String name, String phone, String message, boolean received) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("message", message);
        values.put("received", received ? 1 : 0);
        db().insert(TABLE_MESSAGES, null, values);
    }

    /**
     * Every stored message, oldest first.
     */
    public List<Message> getAllMessage() {
        List<Message> messages = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE_MESSAGES, new String[]{"phone", "message", "received"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                messages.add(new Message(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0));
            }
        }
        return messages;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_PHONES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, theme TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, message TEXT, received INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
