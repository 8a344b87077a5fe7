/*
 * Gives the device a random id: a UUID with its dashes removed, 32 hex characters, stored under
 * "device_id". Every call overwrites the previous id with a new one.
 */
package com.ixnevo.flow.common.init;

import android.content.Context;

import com.ixnevo.flow.net.util.PrefUtil;

import java.util.UUID;

public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    /** Makes and stores this device's id. */
    public void init(Context context) {
        PrefUtil.putString(context, "device_id", UUID.randomUUID().toString().replace("-", ""));
    }
}
