// Stand-in for the device's Huawei MDM interface DeviceApplicationManager: remembers the packages each list holds.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DeviceApplicationManager {
    private static final Set<String> persistent = new HashSet<String>();
    private static final Set<String> disallowedRunning = new HashSet<String>();

    public void addPersistentApp(ComponentName admin, ArrayList<String> packages) {
        persistent.addAll(packages);
    }

    public void removePersistentApp(ComponentName admin, ArrayList<String> packages) {
        persistent.removeAll(packages);
    }

    public void removeDisallowedRunningApp(ComponentName admin, ArrayList<String> packages) {
        disallowedRunning.removeAll(packages);
    }
}
