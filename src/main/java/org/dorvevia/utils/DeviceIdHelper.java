package org.dorvevia.utils;

import android.provider.Settings;

import org.dorvevia.BSNativeInterface;

import java.util.UUID;

public class DeviceIdHelper {
    private static final String KEY = "device_id";

    /**
     * Made once (ANDROID_ID, else a random UUID), kept in BSNativeInterface.prefs, and the same on
     * every later call.
     */
    public static synchronized String GetDeviceId() {
        String id = BSNativeInterface.prefs.getString(KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(BSNativeInterface.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
            }
            BSNativeInterface.prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
