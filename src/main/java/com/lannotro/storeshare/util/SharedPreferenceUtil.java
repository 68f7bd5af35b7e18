package com.lannotro.storeshare.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the app's settings (the "config" preferences, which the screens read).
 */
public class SharedPreferenceUtil {
    private final SharedPreferences preferences;

    public SharedPreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
