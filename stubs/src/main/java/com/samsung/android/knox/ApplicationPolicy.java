// Stand-in for the device's Samsung Knox interface: remembers the packages blocked from uninstall and the app whitelist.
package com.samsung.android.knox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {

    private final Set<String> uninstallBlocked = new HashSet<String>();
    private final List<String> whitelist = new ArrayList<String>();

    public synchronized boolean setUninstallBlocked(String packageName, boolean blocked) {
        if (blocked) {
            uninstallBlocked.add(packageName);
        } else {
            uninstallBlocked.remove(packageName);
        }
        return true;
    }

    public synchronized boolean isUninstallBlocked(String packageName) {
        return uninstallBlocked.contains(packageName);
    }

    public synchronized void clearWhitelist() {
        whitelist.clear();
    }

    public synchronized boolean addPackageToWhitelist(String packageName) {
        return !whitelist.contains(packageName) && whitelist.add(packageName);
    }

    public synchronized List<String> getWhitelist() {
        return new ArrayList<String>(whitelist);
    }
}
