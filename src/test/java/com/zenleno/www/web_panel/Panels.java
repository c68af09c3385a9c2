package com.zenleno.www.web_panel;

import android.content.Intent;

import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDbBuilder;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test support for the web-panel screens: the saved account, as LoginActivity stores it. */
public final class Panels {

    private Panels() {
    }

    /**
     * Picasso takes its context from its ContentProvider, which Android creates at start from
     * picasso's library manifest; Robolectric creates it on demand only.
     */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Saves the account in Room as LoginActivity does and gives the extras the panels are started with. */
    public static Intent account(Class<?> panel, String phone, String pass) {
        Users user = new Users();
        user.setPhoneNumber(phone);
        user.setPassword(pass);
        user.setUrlServer("https://tracking-panel.example");
        UsersDbBuilder.getInstance().getDatabase(RuntimeEnvironment.getApplication()).getUsersDAO().insert(user);
        return new Intent(RuntimeEnvironment.getApplication(), panel).putExtra("panel", 0).putExtra("db_phone", phone);
    }

    /** Each test has its own files: the builder must not keep the last test's database. */
    public static void dropDatabase() throws Exception {
        Field database = UsersDbBuilder.class.getDeclaredField("database");
        database.setAccessible(true);
        Object db = database.get(UsersDbBuilder.getInstance());
        if (db != null) ((androidx.room.RoomDatabase) db).close();
        database.set(UsersDbBuilder.getInstance(), null);
    }
}
