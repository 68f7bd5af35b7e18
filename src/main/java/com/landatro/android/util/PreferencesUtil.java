package com.landatro.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values in the application's default preferences. Every value is kept as its text, so that a
 * value put as a number reads back with getString.
 */
public class PreferencesUtil {
    public static void put(Context context, String key, Object value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value == null ? null : String.valueOf(value)).commit();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
