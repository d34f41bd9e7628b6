// Stand-in for the device's Huawei MDM interface DeviceLocationManager: remembers what each setter set, so the getters answer it.
package com.huawei.android.app.admin;

import android.content.ComponentName;

public class DeviceLocationManager {
    private static boolean passiveLocationBlocked;

    public void allowPassiveLocation(ComponentName admin, boolean allow) {
        passiveLocationBlocked = !allow;
    }

    /** True while passive location is blocked, the sense in which LibHWMDM reads it. */
    public boolean getPassiveLocationPolicy(ComponentName admin) {
        return passiveLocationBlocked;
    }
}
