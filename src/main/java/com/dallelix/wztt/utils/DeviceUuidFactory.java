/*
 * Reads the stored id, or makes and stores a new one, in the constructor; getDeviceUuid only
 * returns it.
 */
package com.dallelix.wztt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random UUID per install: made on first use and kept in SharedPreferences after that.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private UUID mUuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class means two factories built at once in this process cannot each store
        // a different id.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                mUuid = UUID.fromString(id);
            } else {
                mUuid = UUID.randomUUID();
                // commit writes before returning, so the id is stored before the factory is used.
                prefs.edit().putString(PREFS_DEVICE_ID, mUuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }
}
