// Stand-in for the device's Huawei MDM interface DevicePackageManager: remembers the packages each list holds.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DevicePackageManager {
    private static final Set<String> disallowedUninstall = new HashSet<String>();
    private static final Set<String> disabledDeactivateMdm = new HashSet<String>();

    public void addDisallowedUninstallPackages(ComponentName admin, ArrayList<String> packages) {
        disallowedUninstall.addAll(packages);
    }

    public void removeDisallowedUninstallPackages(ComponentName admin, ArrayList<String> packages) {
        disallowedUninstall.removeAll(packages);
    }

    public void addDisabledDeactivateMdmPackages(ComponentName admin, ArrayList<String> packages) {
        disabledDeactivateMdm.addAll(packages);
    }

    public void removeDisabledDeactivateMdmPackages(ComponentName admin, ArrayList<String> packages) {
        disabledDeactivateMdm.removeAll(packages);
    }
}
