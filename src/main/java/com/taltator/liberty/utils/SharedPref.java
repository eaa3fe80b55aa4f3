package com.taltator.liberty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (USERDATA, SHIFT, NOTIFICATION, REPORTS, FOLLOW). Creating an instance
 * opens the store that the static methods then read and write.
 */
public class SharedPref {
    private static SharedPreferences pref;

    public SharedPref(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("Liberty", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static String readString(String key) {
        return pref.getString(key, null);
    }

    public static void writeString(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public static void removeAllData() {
        pref.edit().clear().commit();
    }
}
