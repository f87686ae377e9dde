package com.taltalix.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Facts about the device the app runs on. */
public final class DeviceInfo {

    private static DeviceInfo instance;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /** An id that stays the same on this device: made from its maker, model and build. */
    public String getDeviceId() {
        String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
