/*
 * Wraps one private preferences file for string reads and string or long writes. Each call fetches
 * the file again through the given context, so any context of the app sees the same values.
 */
package com.ixnevo.flow.net.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The feed library's values, all in one preferences file.
 */
public class PrefUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rozfeed", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes before returning, so a read straight after, as DeviceUtils does, sees the
        // new value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
