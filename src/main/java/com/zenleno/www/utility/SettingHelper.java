/*
 * Static helpers over one private SharedPreferences file named by PREF_NAME. PrefsSave and
 * PrefsLoad store any object as Gson JSON text under a key and read it back into a given class;
 * the typed getters and setters wrap the matching SharedPreferences calls. The typed getters
 * return the default instead of throwing, and every write goes through apply(), so in-memory
 * values change at once while the disk write happens later with no result reported.
 */
package com.zenleno.www.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;

import java.util.Set;

public class SettingHelper {

    /**
     * All helpers share this file, so one key name holds one value whatever type was written;
     * reading it as another type falls to the default in the typed getters.
     */
    private static final String PREF_NAME = "Settings";

    /**
     * A missing key and a saved null both read as "", which returns defaultValues; any other text
     * goes to Gson, so malformed JSON, or a non-String value under the key, throws to the caller.
     */
    public static <T> T PrefsLoad(Context context, String propertyName, Class<T> classOfObject, T defaultValues) {


        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(propertyName, "");

        if (json != null && json.isEmpty())
            return defaultValues;
        else
            return new GsonBuilder().create().fromJson(json, classOfObject);
    }


    public static void PrefsSave(Context context, String propertyName, Object value) {

        SharedPreferences.Editor prefEditor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        // A null value is kept as "" so that PrefsLoad returns its defaults for it.
        prefEditor.putString(propertyName, value == null ? "" : new GsonBuilder().create().toJson(value));
        prefEditor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean result;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The catch turns a ClassCastException, thrown when the key holds another type, into the
        // default; the same pattern repeats in each getter below.
        try {
            result = preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        int result;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            result = preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long result;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            result = preferences.getLong(key, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    public static String getString(Context context, String key, String defaultValue) {
        String result;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            result = preferences.getString(key, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        Set<String> result;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            result = preferences.getStringSet(key, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Setters never read the old value; putting over a key of another type replaces it.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * After removal every typed getter returns its default and PrefsLoad returns defaultValues.
     */
    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }


}
