/*
 * Reads and writes strings in the private "app" preferences of the xUtils application; each call
 * fetches the preferences again.
 */
package com.syvaro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * The app's string settings, kept in its shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences preferences() {
        return x.app().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void applyString(String key, String value) {
        // apply() writes to disk in the background, while reads see the new value at once.
        preferences().edit().putString(key, value).apply();
    }
}
