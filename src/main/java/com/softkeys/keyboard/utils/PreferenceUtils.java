/*
 * Wraps one SharedPreferences file in typed getters and setters and keeps a single process-wide
 * instance bound to the application context. Every setter commits a one-key edit with apply().
 * getThemeColor reads the saved theme index and uses it to pick that theme's entry from a colour
 * array resource.
 */
package com.softkeys.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PreferenceUtils {

    private static PreferenceUtils instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        // The instance is rebuilt when a different application context arrives, as happens when
        // each Robolectric test creates a new application. It always holds the application
        // context, never the caller's activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferenceUtils(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public float getFloatValue(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read straight after the set sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setValue(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * The colour of the saved theme in one of the theme colour arrays (one entry per theme).
     */
    public int getThemeColor(int arrayId) {
        TypedArray colors = context.getResources().obtainTypedArray(arrayId);
        // A saved theme of 1 picks the array's second entry; an entry with no colour gives the
        // default 0.
        int color = colors.getColor(getIntValue(Constants.THEME_KEY, 0), 0);
        colors.recycle();
        return color;
    }
}
