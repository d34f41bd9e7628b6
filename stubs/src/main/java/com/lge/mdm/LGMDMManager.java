// Stand-in for the device's LG MDM interface: remembers each setting per admin component; unset settings read as allowed.
package com.lge.mdm;

import android.content.ComponentName;

import com.lge.mdm.config.LGMDMApplicationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGMDMManager {

    private static LGMDMManager instance;

    private final Map<String, Object> settings = new HashMap<String, Object>();

    public static synchronized LGMDMManager getInstance() {
        if (instance == null) {
            instance = new LGMDMManager();
        }
        return instance;
    }

    private synchronized Object get(ComponentName admin, String name, Object unset) {
        Object value = settings.get(admin.flattenToString() + "/" + name);
        return value == null ? unset : value;
    }

    private synchronized void set(ComponentName admin, String name, Object value) {
        settings.put(admin.flattenToString() + "/" + name, value);
    }

    private boolean allowed(ComponentName admin, String name) {
        return (Boolean) get(admin, name, Boolean.TRUE);
    }

    public boolean getAllowChangeDateAndTime(ComponentName admin) { return allowed(admin, "ChangeDateAndTime"); }
    public void setAllowChangeDateAndTime(ComponentName admin, boolean allow) { set(admin, "ChangeDateAndTime", allow); }

    public boolean getAllowChangeTimezone(ComponentName admin) { return allowed(admin, "ChangeTimezone"); }
    public void setAllowChangeTimezone(ComponentName admin, boolean allow) { set(admin, "ChangeTimezone", allow); }

    public boolean getAllowCameraWithWhitelist(ComponentName admin) { return allowed(admin, "Camera"); }
    public void setAllowCameraWithWhitelist(ComponentName admin, boolean allow, List<String> whiteList) { set(admin, "Camera", allow); }

    public boolean getAllowWipeData(ComponentName admin) { return allowed(admin, "WipeData"); }
    public void setAllowWipeData(ComponentName admin, boolean allow) { set(admin, "WipeData", allow); }

    public boolean getAllowHardwareFactoryreset(ComponentName admin) { return allowed(admin, "HardwareFactoryreset"); }
    public void setAllowHardwareFactoryreset(ComponentName admin, boolean allow) { set(admin, "HardwareFactoryreset", allow); }

    public boolean getAllowGPSLocation(ComponentName admin) { return allowed(admin, "GPSLocation"); }
    public void setAllowGPSLocation(ComponentName admin, boolean allow) { set(admin, "GPSLocation", allow); }

    public boolean getAllowMockLocation(ComponentName admin) { return allowed(admin, "MockLocation"); }
    public void setAllowMockLocation(ComponentName admin, boolean allow) { set(admin, "MockLocation", allow); }

    public boolean getAllowWirelessLocation(ComponentName admin) { return allowed(admin, "WirelessLocation"); }
    public void setAllowWirelessLocation(ComponentName admin, boolean allow) { set(admin, "WirelessLocation", allow); }

    public boolean getAllowMicrophone(ComponentName admin) { return allowed(admin, "Microphone"); }
    public void setAllowMicrophone(ComponentName admin, boolean allow) { set(admin, "Microphone", allow); }

    public boolean getAllowExternalMemorySlot(ComponentName admin) { return allowed(admin, "ExternalMemorySlot"); }
    public void setAllowExternalMemorySlot(ComponentName admin, boolean allow) { set(admin, "ExternalMemorySlot", allow); }

    public boolean getAllowMultiUser(ComponentName admin) { return allowed(admin, "MultiUser"); }
    public void setAllowMultiUser(ComponentName admin, boolean allow) { set(admin, "MultiUser", allow); }

    public boolean getAllowTethering(ComponentName admin) { return allowed(admin, "Tethering"); }
    public void setAllowTethering(ComponentName admin, boolean allow) { set(admin, "Tethering", allow); }

    public boolean getAllowUsb(ComponentName admin) { return allowed(admin, "Usb"); }
    public void setAllowUsb(ComponentName admin, boolean allow) { set(admin, "Usb", allow); }

    public boolean getAllowUSBDebugging(ComponentName admin) { return allowed(admin, "USBDebugging"); }
    public void setAllowUSBDebugging(ComponentName admin, boolean allow) { set(admin, "USBDebugging", allow); }

    public boolean getAllowUSBMtp(ComponentName admin) { return allowed(admin, "USBMtp"); }
    public void setAllowUSBMtp(ComponentName admin, boolean allow) { set(admin, "USBMtp", allow); }

    public boolean getAllowUSBHostStorage(ComponentName admin) { return allowed(admin, "USBHostStorage"); }
    public void setAllowUSBHostStorage(ComponentName admin, boolean allow) { set(admin, "USBHostStorage", allow); }

    public boolean getAllowWifi(ComponentName admin) { return allowed(admin, "Wifi"); }
    public void setAllowWifi(ComponentName admin, boolean allow) { set(admin, "Wifi", allow); }

    // 0 disallowed, 1 and 2 allowed (2 unrestricted, the state of a device without policy)
    public int getAllowBluetooth(ComponentName admin) { return (Integer) get(admin, "Bluetooth", 2); }
    public void setAllowBluetooth(ComponentName admin, int allow) { set(admin, "Bluetooth", allow); }

    // 0 disallowed, 1 allowed
    public int getAllowNfc(ComponentName admin) { return (Integer) get(admin, "Nfc", 1); }
    public void setAllowNfc(ComponentName admin, int allow) { set(admin, "Nfc", allow); }

    @SuppressWarnings("unchecked")
    public List<LGMDMApplicationState> getApplicationState(ComponentName admin) {
        return new ArrayList<LGMDMApplicationState>((List<LGMDMApplicationState>) get(admin, "ApplicationState", new ArrayList<LGMDMApplicationState>()));
    }

    public void setApplicationState(ComponentName admin, List<LGMDMApplicationState> states) {
        set(admin, "ApplicationState", new ArrayList<LGMDMApplicationState>(states));
    }

    // the package is the admin's own package; the setting is kept per admin component
    public boolean getAllowRemoveDeviceAdmin(ComponentName admin, String packageName) { return allowed(admin, "RemoveDeviceAdmin"); }
    public void setAllowRemoveDeviceAdmin(ComponentName admin, boolean allow) { set(admin, "RemoveDeviceAdmin", allow); }
}
