// Stand-in for the device's Huawei MDM interface DeviceSettingsManager: remembers what each setter set, so the getters answer it.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class DeviceSettingsManager {
    private static final Map<String, Boolean> disabled = new HashMap<String, Boolean>();

    public void setNetworkLocationDisabled(ComponentName admin, boolean disable) {
        disabled.put("NetworkLocation", disable);
    }

    public boolean isNetworkLocationDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("NetworkLocation"));
    }

    public void setLocationModeDisabled(ComponentName admin, boolean disable) {
        disabled.put("LocationMode", disable);
    }

    public boolean isLocationModeDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("LocationMode"));
    }

    public void setLocationServiceDisabled(ComponentName admin, boolean disable) {
        disabled.put("LocationService", disable);
    }

    public boolean isLocationServiceDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("LocationService"));
    }

    public void setAddUserDisabled(ComponentName admin, boolean disable) {
        disabled.put("AddUser", disable);
    }

    public boolean isAddUserDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("AddUser"));
    }

    public void setAllTetheringDisabled(ComponentName admin, boolean disable) {
        disabled.put("AllTethering", disable);
    }

    public boolean isAllTetheringDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("AllTethering"));
    }

    public void setRestoreFactoryDisabled(ComponentName admin, boolean disable) {
        disabled.put("RestoreFactory", disable);
    }

    public boolean isRestoreFactoryDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("RestoreFactory"));
    }

    public void setTimeAndDateSetDisabled(ComponentName admin, boolean disable) {
        disabled.put("TimeAndDateSet", disable);
    }

    public boolean isTimeAndDateSetDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("TimeAndDateSet"));
    }

    public void setMockLocationDisable(ComponentName admin, boolean disable) {
        disabled.put("MockLocation", disable);
    }

    public boolean isMockLocationDisable(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("MockLocation"));
    }
}
