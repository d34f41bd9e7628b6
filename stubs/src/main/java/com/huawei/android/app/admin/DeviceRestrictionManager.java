// Stand-in for the device's Huawei MDM interface DeviceRestrictionManager: remembers what each setter set, so the getters answer it.
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class DeviceRestrictionManager {
    private static final Map<String, Boolean> disabled = new HashMap<String, Boolean>();
    private static boolean deprecatedAdminInterfacesEnabled;

    public void setWifiDisabled(ComponentName admin, boolean disable) {
        disabled.put("Wifi", disable);
    }

    public boolean isWifiDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("Wifi"));
    }

    public void setWifiApDisabled(ComponentName admin, boolean disable) {
        disabled.put("WifiAp", disable);
    }

    public boolean isWifiApDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("WifiAp"));
    }

    public void setGPSDisabled(ComponentName admin, boolean disable) {
        disabled.put("GPS", disable);
    }

    public boolean isGPSDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("GPS"));
    }

    public void setBluetoothDisabled(ComponentName admin, boolean disable) {
        disabled.put("Bluetooth", disable);
    }

    public boolean isBluetoothDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("Bluetooth"));
    }

    public void setExternalStorageDisabled(ComponentName admin, boolean disable) {
        disabled.put("ExternalStorage", disable);
    }

    public boolean isExternalStorageDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("ExternalStorage"));
    }

    public void setMicrophoneDisabled(ComponentName admin, boolean disable) {
        disabled.put("Microphone", disable);
    }

    public boolean isMicrophoneDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("Microphone"));
    }

    public void setUSBDataDisabled(ComponentName admin, boolean disable) {
        disabled.put("USBData", disable);
    }

    public boolean isUSBDataDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("USBData"));
    }

    public void setNFCDisabled(ComponentName admin, boolean disable) {
        disabled.put("NFC", disable);
    }

    public boolean isNFCDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("NFC"));
    }

    public void setAdbDisabled(ComponentName admin, boolean disable) {
        disabled.put("Adb", disable);
    }

    public boolean isAdbDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("Adb"));
    }

    public void setScreenCaptureDisabled(ComponentName admin, boolean disable) {
        disabled.put("ScreenCapture", disable);
    }

    public boolean isScreenCaptureDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(disabled.get("ScreenCapture"));
    }

    public void setDeprecatedAdminInterfacesEnabled(ComponentName admin, boolean enable) {
        deprecatedAdminInterfacesEnabled = enable;
    }

    public boolean isDeprecatedAdminInterfacesEnabled(ComponentName admin) {
        return deprecatedAdminInterfacesEnabled;
    }
}
