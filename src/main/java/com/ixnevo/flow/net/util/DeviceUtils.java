/*
 * Reads the device id and uid from the library preferences, each empty text until saved, and
 * reports the device model.
 */
package com.ixnevo.flow.net.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {
    /** The id AppInitializer made on the first start, "" before. */
    public static String getDeviceId(Context context) {
        return PrefUtil.getString(context, "device_id", "");
    }

    /** The uid the server gave at login, "" before. */
    public static String getUid(Context context) {
        return PrefUtil.getString(context, "uid", "");
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
