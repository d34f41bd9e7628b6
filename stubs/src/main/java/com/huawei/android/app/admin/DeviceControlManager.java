// Stand-in for the device's Huawei MDM interface DeviceControlManager: remembers what each setter set, so the getters answer it.
package com.huawei.android.app.admin;

import android.content.ComponentName;

public class DeviceControlManager {
    private static boolean gpsOn;

    public void turnOnGPS(ComponentName admin, boolean on) {
        gpsOn = on;
    }

    public boolean isGPSTurnOn(ComponentName admin) {
        return gpsOn;
    }
}
