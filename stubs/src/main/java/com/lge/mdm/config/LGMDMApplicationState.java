// Stand-in for the device's LG MDM interface: one application's state entry (package and uninstall setting).
package com.lge.mdm.config;

public class LGMDMApplicationState {

    private String packageName;
    private int allowUninstallation;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAllowUninstallation(int allowUninstallation) {
        this.allowUninstallation = allowUninstallation;
    }
}
