// Stand-in for the device's Huawei MDM interface DeviceCameraManager (LibHWMDM only constructs it).
package com.huawei.android.app.admin;

public class DeviceCameraManager {
}
