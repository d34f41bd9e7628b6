/*
 * Applies and lifts device restrictions on EMUI devices through the vendor admin managers, acting
 * as the admin component BroadcastReceiverGDA. Most methods follow one shape: compare the cached
 * EMUI version with a minimum, build the admin ComponentName, read the current restriction and
 * call the setter only when the state differs. They return true on success or when nothing needed
 * changing, and false when the version gate rejects or any exception is thrown; exceptions are
 * logged, never rethrown. enablePolicyAll and enableProtectApp compose the single-feature methods.
 * enableCamera instead uses the platform DevicePolicyManager, after toggling the deprecated admin
 * interfaces first.
 */
package com.talsara.mobilestickermanager.lib;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.huawei.android.app.admin.DeviceApplicationManager;
import com.huawei.android.app.admin.DeviceCameraManager;
import com.huawei.android.app.admin.DeviceControlManager;
import com.huawei.android.app.admin.DeviceLocationManager;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.app.admin.DeviceSettingsManager;
import com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA;
import com.talsara.mobilestickermanager.mnt.MntApplication;
import com.talsara.mobilestickermanager.mnt.MntLog;
import com.talsara.mobilestickermanager.mnt.MntUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LibHWMDM {

	private static final String TAG = LibHWMDM.class.getSimpleName();
	/**
	 * Filled once, at class load, by readEMUIVersion, and shared by every version gate below. TAG
	 * is declared first, so it is already set if readEMUIVersion logs an error during this
	 * initialization. On a reflection failure the value is "0".
	 */
	private static final String EMUI = readEMUIVersion();

	/*****************************************************************************
	 * 전체 기능 허용
	 * *************************************************************************
	 * **/

	public static void enablePolicyAll(Context context) {
		// Lifts each listed restriction in turn. The boolean results are discarded, so a failure
		// on one feature neither stops the rest nor reaches the caller. Screen capture, location,
		// GPS, adding users, factory reset, debugging and mock location are not in this list and
		// keep whatever state they had.
		enableWIFI(context, true);
		enableBluetooth(context, true);
		enableCamera(context, true);
		enableMicroSD(context, true);
		enableTether(context, true);
		enableHotspot(context, true);
		enableMIC(context, true);
		enableUSBData(context, true);
		enableNFC(context, true);
		enableSetSystemDate(context, true);
	}

	/*****************************************************************************
	 * WIFI
	 * *************************************************************************
	 * **/

	/**
	 * WIFI 설정 제어 <br>
	 * Add in EMUI 4.1<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableWIFI(Context _context, boolean _enable) {
		// Stays true when the requested state is already in place, so true means "WiFi is now as
		// requested", not "something changed".
		boolean success = true;

		try {
			// A negative versionCompare result means the device's EMUI is older than 4.1. In that
			// case the method returns false without touching the device, and the caller cannot
			// tell this apart from a thrown exception.
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전경우

				// WIFI 설정 제어
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				// A new manager is created on each call and nothing is cached between calls. The
				// local variable shadows the class name, so the calls below read like static calls
				// but are instance calls.
				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();
				if (_enable) {
					// The current state is read first, so a repeated request only logs. The setter
					// runs only when the state differs. For example, with _enable true and WiFi
					// currently disabled, the code reaches setWifiDisabled(who, false).
					if (!DeviceRestrictionManager.isWifiDisabled(who)) {
						// 이미 WIFI설정 활성화 상태입니다.
						MntLog.writeD(TAG, "Wifi is already enabled");
					} else {
						// The sense is inverted: enabling means passing false to a "Disabled"
						// setter, and disabling passes true.
						DeviceRestrictionManager.setWifiDisabled(who, false);
						MntLog.writeD(TAG, "Wifi enabled");
					}
				} else {
					if (DeviceRestrictionManager.isWifiDisabled(who)) {
						// 이미 WIFI설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "Wifi is already disabled");
					} else {
						DeviceRestrictionManager.setWifiDisabled(who, true);
						MntLog.writeD(TAG, "Wifi disabled");
					}
				}
			}

		} catch (Exception e) {
			// Any exception from the manager or the ComponentName is logged and turned into a
			// false return, so callers must check the boolean.
			MntLog.writeE(TAG, e);
			success = false;

		}

		return success;
	}

	/*****************************************************************************
	 * HotSpot
	 * *************************************************************************
	 * **/
	/**
	 * HotSpot 설정 제어 <br>
	 * Add in EMUI 4.1<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableHotspot(Context _context, boolean _enable) {
		// Same contract as enableWIFI: true when the hotspot is in the requested state, false
		// below EMUI 4.1 or on any exception.
		boolean success = true;
		try {
			// The gate is EMUI 4.1, the same as WiFi. Older devices get false with no change made.
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전경우

				// WIFI Hotspot 설정 제어
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				// A fresh manager is created for this call. The WifiAp restriction is a separate
				// flag from the plain WiFi one, so a hotspot can be blocked while WiFi stays
				// allowed, and the reverse.
				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();
				if (_enable) {
					// Check-then-set: setWifiApDisabled(who, false) runs only when the hotspot
					// restriction is currently on.
					if (!DeviceRestrictionManager.isWifiApDisabled(who)) {
						// 이미 WIFI Hotspot설정 활성화 상태입니다.
						MntLog.writeD(TAG, "Hotspot is already enabled");
					} else {
						DeviceRestrictionManager.setWifiApDisabled(who, false);
						MntLog.writeD(TAG, "Hotspot enabled");
					}
				} else {
					// In the disable direction the setter runs only if the restriction is not
					// already on. Otherwise the call just logs.
					if (DeviceRestrictionManager.isWifiApDisabled(who)) {
						// 이미 WIFI Hotspot설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "Hotspot is already disabled");
					} else {
						DeviceRestrictionManager.setWifiApDisabled(who, true);
						MntLog.writeD(TAG, "Hotspot disabled");
					}
				}
			}

		} catch (Exception e) {
			// Failures are logged and reported as false instead of being rethrown.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 * MDM USER
	 * *************************************************************************
	 * **/

	/**
	 * 데이터 영역 user 디렉터리 아래 사용자 폴더 개수 조회
	 *
	 * @return 사용자 수
	 */
	public static int getUserCount() {
		// Counts numbered user folders under the data directory. This method has no EMUI gate and
		// touches no admin manager.
		int count = 0;
		try {
			// Builds the path data directory + "/user". Each profile is expected to appear there
			// as a folder named by its numeric id.
			File userDir = new File(Environment.getDataDirectory(), "user");
			// With maxUsers at 5, the loop probes ids 0 through 50 inclusive, which is 51 checks.
			// Folders with larger ids are not counted.
			int maxUsers = 5;
			// 사용자 id 0 ~ maxUsers * 10 범위 확인
			for (int id = 0; id <= maxUsers * 10; id++) {
				// Each existing folder adds one. For example, folders "0" and "10" give a count of
				// 2, and gaps between ids are harmless.
				if (new File(userDir, Integer.toString(id)).exists()) {
					MntLog.writeD(TAG, "user numbers : " + id);
					count++;
				}
			}
		} catch (Exception e) {
			// If something throws mid-loop, the count gathered so far is returned rather than an
			// error value.
			MntLog.writeE(TAG, e);
		}
		// Returns 0 both when no folder was found and when the very first probe throws.
		return count;
	}

	/*****************************************************************************
	 * Camera
	 * *************************************************************************
	 * **/
	/**
	 * Camera 설정 제어<br>
	 * Camera API 비활성화. <br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableCamera(Context _context, boolean _enable) {
		// There is no EMUI gate here: the camera is controlled through the platform
		// DevicePolicyManager, not a vendor manager.
		boolean success = true;
		MntLog.writeD(TAG, "enableCamera called : " + _enable);
		try {
			// deprecated admin interfaces 접근 허용 상태 변경 시도
			boolean hasFailed = allowDeprecatedAdminInterfaces(_context, !_enable);
			if(hasFailed) {
				MntLog.writeD(TAG, "Allow deprecated admin interfaces [" + !_enable + "]");
			}

			// The manager comes from LibGDA. A null manager here would surface as a
			// NullPointerException at the first call, which is caught below and reported as false.
			DevicePolicyManager devicePolicyManager = LibGDA.getGDA(_context);
			DeviceCameraManager DeviceCameraManager = new DeviceCameraManager();

			// BroadCastReceiverGDA 클래스의 리시버에 권한위임
			ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
			if (_enable) {
				// The state is read from DevicePolicyManager.getCameraDisabled for this admin.
				// setCameraDisabled runs only when the state differs.
				if (!devicePolicyManager.getCameraDisabled(who)) {
					// 이미 Camera 설정 활성화 상태입니다.
					MntLog.writeD(TAG, "Camera is already enabled");
				} else {
					devicePolicyManager.setCameraDisabled(who, false);
					MntLog.writeD(TAG, "Camera enabled");
				}
			} else {
				if (devicePolicyManager.getCameraDisabled(who)) {
					// 이미 Camera 설정 비활성화 상태입니다.
					MntLog.writeD(TAG, "Camera is already disabled");
				} else {
					devicePolicyManager.setCameraDisabled(who, true);
					MntLog.writeD(TAG, "Camera disabled");
				}
			}

		} catch (SecurityException err) {
			// All three catch blocks do the same thing: log the error and return false. The
			// separate SecurityException and NullPointerException blocks only document which
			// failures are expected.
			MntLog.writeE(TAG, err);
			success = false;

		} catch (NullPointerException err) {
			MntLog.writeE(TAG, err);
			success = false;

		} catch (Exception err) {
			MntLog.writeE(TAG, err);
			success = false;
		}

		return success;
	}

	/*****************************************************************************
	 * Screen Capture
	 * *************************************************************************
	 * **/

	/**
	 * 녹화 제어 <br>
	 * 캡처 기능 제어 Add in EMUI 5.1
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableScreenCapture(Context _context, boolean _enable) {
		// Controls the screen capture restriction, with a minimum of EMUI 5.1. On older devices it
		// returns false without any change.
		boolean success = true;
		try {
			// This gate is stricter than the WiFi one. An EMUI 5.0 device fails here but passes
			// the 4.1 gates.
			if (MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전경우

				// 녹화기능 제어 제어대상 인식
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// Check-then-set as elsewhere. Note that these state messages go through
					// writeE rather than writeD.
					if (!DeviceRestrictionManager.isScreenCaptureDisabled(who)) {
						// 이미 Screen 설정 활성화 상태입니다.
						MntLog.writeE(TAG, "Screen capture is already enabled");
					} else {
						DeviceRestrictionManager.setScreenCaptureDisabled(who, false);
						MntLog.writeE(TAG, "Screen enabled");
					}
				} else {
					if (DeviceRestrictionManager.isScreenCaptureDisabled(who)) {
						// 이미 Screen 설정 비활성화 상태입니다.
						MntLog.writeE(TAG, "Screen capture is already disabled");
					} else {
						DeviceRestrictionManager.setScreenCaptureDisabled(who, true);
						MntLog.writeE(TAG, "Screen disabled");
					}
				}
			}

		} catch (Exception e) {
			// Any exception becomes a false return after logging.
			MntLog.writeE(TAG, e);
			success = false;

		}

		return success;
	}

	/*****************************************************************************
	 * USBData
	 * *************************************************************************
	 * **/

	public static boolean enableUSBData(Context _context, boolean _enable) {
		// Controls the USB data restriction. enablePolicyAll calls this with true.
		boolean success = true;

		MntLog.writeD(TAG, "enableUSBData called : " + _enable);
		// As its log message states, a debuggable build skips USB control entirely. It returns
		// true before the version gate, so callers see success although nothing was changed.
		if (MntUtil.checkDebuggable(_context)) {
			MntLog.writeE(TAG, "디버깅 버전에서는 usb 통제하지 않음!!!");
			return true;
		}

		try {
			// Reached only on non-debuggable builds. The minimum is EMUI 4.1.
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전경우

				// USB Data 설정 제어
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// The restriction flag is read before writing, so repeated calls with the same
					// argument only log.
					if (!DeviceRestrictionManager.isUSBDataDisabled(who)) {
						// 이미 USB Data 설정 활성화 상태입니다.
						MntLog.writeD(TAG, "USBData is already enabled");

					} else {
						DeviceRestrictionManager.setUSBDataDisabled(who, false);
						MntLog.writeD(TAG, "USBData enabled");
					}
				} else {
					// disable
					if (DeviceRestrictionManager.isUSBDataDisabled(who)) {
						// 이미 USB Data 설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "USBData is already disabled");
					} else {
						DeviceRestrictionManager.setUSBDataDisabled(who, true);
						MntLog.writeD(TAG, "USBData disabled");
					}
				}
			}

		} catch (Exception e) {
			// Errors from the manager are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;

		}

		return success;
	}

	/*****************************************************************************
	 * location mode
	 * *************************************************************************
	 * **/
	/**
	 * * 위치 모드 설정 제어<br>
	 * Add in EMUI 8.0<br>
	 *
	 * @param _context
	 * @param _enable
	 * @return
	 */
	public static boolean enableLocationMode(Context _context, boolean _enable) {
		// Controls only the location-mode restriction, with a minimum of EMUI 8.0.
		// enableLocationService also sets this same flag alongside the others.
		boolean success = true;
		// 위치 모드 설정 제어

		ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
		// This manager and the ComponentName above are created before the try. An exception from
		// either propagates to the caller instead of producing a false return, unlike in the other
		// methods.
		DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

		try {
			// Devices below EMUI 8.0 get false with no change.
			if (MntApplication.versionCompare(EMUI, "8.0") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				if (_enable) {
					// setLocationModeDisabled(who, false) runs only when the mode is currently
					// restricted.
					if (!DeviceSettingsManager.isLocationModeDisabled(who)) {
						// 이미 위치 설정 활성화 상태입니다.
						MntLog.writeE(TAG, "Location mode is already enabled");
					} else {
						DeviceSettingsManager.setLocationModeDisabled(who, false);
						MntLog.writeE(TAG, "Location enabled");
					}
				} else {
					if (DeviceSettingsManager.isLocationModeDisabled(who)) {
						// 이미 위치 설정 비활성화 상태입니다.
						MntLog.writeE(TAG, "Location mode is already disabled");
					} else {
						DeviceSettingsManager.setLocationModeDisabled(who, true);
						MntLog.writeE(TAG, "Location disabled");
					}
				}
			}

		} catch (Exception e) {
			// Only exceptions from the version compare or the manager calls inside the try reach
			// this block.
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;
	}

	/*****************************************************************************
	 * location
	 * *************************************************************************
	 * **/
	/**
	 * 위치 설정 제어 <br>
	 * 위치 관련 설정 통제 Add in EMUI 5.0<br>
	 * modified in EMUI 5.1<br>
	 * modified in EMUI 8.0<br>
	 * modified in EMUI 9.0<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableLocationService(Context _context, boolean _enable) {
		// Aggregates several location restrictions, each behind its own EMUI gate. It returns true
		// even on devices below EMUI 5.0, where no branch runs and nothing is changed.
		boolean success = true;
		MntLog.writeD(TAG, "enableLocationService called : " + _enable);
		// The two managers are created inside the try, so a failure while constructing them is
		// caught and reported as false.
		try {
			// 위치 설정 제어용 권한위임
			ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

			DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();
			DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

			// Used only by the EMUI 9.0 passive-location step.
			DeviceLocationManager DeviceLocationManager = new DeviceLocationManager();

			// The gates add up with the version. For example, EMUI 5.1 touches GPS and network
			// location, EMUI 8.0 adds location mode, location service and mock location, and EMUI
			// 9.0 adds passive location, six controls in all.
			if (_enable) {
				if (MntApplication.versionCompare(EMUI, "5.0") >= 0) {
					// The GPS step is the same check-then-set as enableGPS.
					if (!DeviceRestrictionManager.isGPSDisabled(who)) {
						MntLog.writeD(TAG, "GPS is already enabled");
					} else {
						DeviceRestrictionManager.setGPSDisabled(who, false);
						MntLog.writeD(TAG, "GPS enabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "5.1") >= 0) {
					// Network-based location is a separate flag from GPS, available from EMUI 5.1.
					if (!DeviceSettingsManager.isNetworkLocationDisabled(who)) {
						MntLog.writeD(TAG, "Network location is already enabled");
					} else {
						DeviceSettingsManager.setNetworkLocationDisabled(who, false);
						MntLog.writeD(TAG, "Network location enabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "8.0") >= 0) {
					// From EMUI 8.0 three flags are handled in sequence. Each is checked and set
					// independently, so one that is already in place does not skip the others.
					if (!DeviceSettingsManager.isLocationModeDisabled(who)) {
						MntLog.writeD(TAG, "Location Mode is already enabled");
					} else {
						DeviceSettingsManager.setLocationModeDisabled(who, false);
						MntLog.writeD(TAG, "Location Mode enabled");
					}

					if (!DeviceSettingsManager.isLocationServiceDisabled(who)) {
						MntLog.writeD(TAG, "Location service is already enabled");
					} else {
						DeviceSettingsManager.setLocationServiceDisabled(who, false);
						MntLog.writeD(TAG, "Location enabled");
					}

					// This touches the same mock-location flag as enableMockLocation, so calling
					// both in opposite directions leaves whichever ran last.
					if (!DeviceSettingsManager.isMockLocationDisable(who)) {
						MntLog.writeD(TAG, "Mock location is already enabled");
					} else {
						DeviceSettingsManager.setMockLocationDisable(who, false);
						MntLog.writeD(TAG, "Mock location enabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "9.0") >= 0) {
					// Passive location uses an allow-style API rather than a disabled flag. As
					// coded, a false getPassiveLocationPolicy result is taken as already enabled,
					// and allowPassiveLocation(who, true) is called when it returns true. The
					// disable branch mirrors this.
					if (!DeviceLocationManager.getPassiveLocationPolicy(who)) {
						MntLog.writeD(TAG, "Passive location service is already enabled");
					} else {
						DeviceLocationManager.allowPassiveLocation(who, true);
						MntLog.writeD(TAG, "Passive location service enabled");
					}
				}
			} else {
				// The disable path applies the same gates in the same order, each setter receiving
				// true.
				if (MntApplication.versionCompare(EMUI, "5.0") >= 0) {
					if (DeviceRestrictionManager.isGPSDisabled(who)) {
						MntLog.writeD(TAG, "GPS is already disabled");
					} else {
						DeviceRestrictionManager.setGPSDisabled(who, true);
						MntLog.writeD(TAG, "GPS disabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "5.1") >= 0) {
					if (DeviceSettingsManager.isNetworkLocationDisabled(who)) {
						MntLog.writeD(TAG, "Network location is already disabled");
					} else {
						DeviceSettingsManager.setNetworkLocationDisabled(who, true);
						MntLog.writeD(TAG, "Network location disabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "8.0") >= 0) {
					if (DeviceSettingsManager.isLocationModeDisabled(who)) {
						MntLog.writeD(TAG, "Location Mode is already disabled");
					} else {
						DeviceSettingsManager.setLocationModeDisabled(who, true);
						MntLog.writeD(TAG, "Location Mode disabled");
					}
					if (DeviceSettingsManager.isLocationServiceDisabled(who)) {
						MntLog.writeD(TAG, "Location service is already disabled");
					} else {
						DeviceSettingsManager.setLocationServiceDisabled(who, true);
						MntLog.writeD(TAG, "Location disabled");
					}
					if (DeviceSettingsManager.isMockLocationDisable(who)) {
						MntLog.writeD(TAG, "Mock location is already disabled");
					} else {
						DeviceSettingsManager.setMockLocationDisable(who, true);
						MntLog.writeD(TAG, "Mock location disabled");
					}
				}

				if (MntApplication.versionCompare(EMUI, "9.0") >= 0) {
					// This mirrors the enable branch: a true policy value is taken as already
					// disabled, and allowPassiveLocation(who, false) runs otherwise.
					if (DeviceLocationManager.getPassiveLocationPolicy(who)) {
						MntLog.writeD(TAG, "Passive location service is already disabled");
					} else {
						DeviceLocationManager.allowPassiveLocation(who, false);
						MntLog.writeD(TAG, "Passive location service disabled");
					}
				}
			}

		} // try
		catch (Exception e) {
			// An exception stops the remaining steps, but the steps already applied stay in
			// effect. A false return can therefore mean a partial change.
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;
	}

	/*****************************************************************************
	 * GPS
	 * *************************************************************************
	 * **/

	/**
	 * GPS ON/OFF 제어 <br>
	 * Add in EMUI 5.0<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableGPS(Context _context, boolean _enable) {
		// Restricts the user's ability to use GPS through a policy flag. turnOnGPS, below,
		// switches GPS itself on or off.
		MntLog.writeD(TAG, "enableGPS called : " + _enable);
		boolean success = true;

		try {
			// The minimum is EMUI 5.0. Older devices get false.
			if (MntApplication.versionCompare(EMUI, "5.0") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전경우

				// 위치 설정 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// Check-then-set on the GPS restriction flag. The state messages use writeE.
					if (!DeviceRestrictionManager.isGPSDisabled(who)) {
						// 이미 위치 설정 활성화 상태입니다.
						MntLog.writeE(TAG, "GPS is already enabled");
					} else {
						DeviceRestrictionManager.setGPSDisabled(who, false);
						MntLog.writeE(TAG, "GPS enabled");
					}
				} else {
					if (DeviceRestrictionManager.isGPSDisabled(who)) {
						// 이미 위치 설정 비활성화 상태입니다.
						MntLog.writeE(TAG, "GPS is already disabled");
					} else {
						DeviceRestrictionManager.setGPSDisabled(who, true);
						MntLog.writeE(TAG, "GPS disabled");
					}
				}
			}

		} catch (Exception e) {
			// Any failure is logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;

		}

		return success;
	}

	/**
	 * GPS ON 제어.<br>
	 * 제한 Version : EMUI 5.0 ase~<br>
	 * Version으로 확인 후 사용.
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean turnOnGPS(Context _context, boolean _enable) {
		// Switches GPS on or off through DeviceControlManager rather than restricting the setting.
		// The name is misleading: _enable false turns GPS off.
		boolean succcess = true;

		try {
			// Like enableGPS, this requires EMUI 5.0.
			if (MntApplication.versionCompare(EMUI, "5.0") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				succcess = false;

			} else {
				// GPS 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceControlManager DeviceControlManager = new DeviceControlManager();

				if(_enable){
					// Unlike the "Disabled" getters, isGPSTurnOn is true when GPS is on, so the
					// checks here are not inverted.
					if (DeviceControlManager.isGPSTurnOn(who)) {
						// 이미 위치 설정 활성화 상태입니다.
						MntLog.writeE(TAG,"GPS is already turned on");
					} else {
						DeviceControlManager.turnOnGPS(who, true);
						MntLog.writeE(TAG,"GPS turned on");
					}
				}else{
					// When turning off, turnOnGPS(who, false) runs only if GPS is currently on.
					// Otherwise the call just logs.
					if (DeviceControlManager.isGPSTurnOn(who)) {
						DeviceControlManager.turnOnGPS(who, false);
						MntLog.writeE(TAG,"GPS turned off");

					} else {
						// 이미 위치 설정 비활성화 상태입니다.
						MntLog.writeE(TAG,"GPS is already turned off");
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged and reported as false.
			MntLog.writeE(TAG, e);
			succcess = false;

		}

		return succcess;
	}

	/*****************************************************************************
	 * BlueTooth
	 * *************************************************************************
	 * **/

	/**
	 * * Bluetooth 설정 제어<br>
	 * Add in EMUI 5.0<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableBluetooth(Context _context, boolean _enable) {
		// Controls the Bluetooth restriction, with a minimum of EMUI 5.0. This is stricter than
		// WiFi's 4.1, so on EMUI 4.1 enablePolicyAll lifts WiFi but not Bluetooth.
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "5.0") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// Bluetooth 설정 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// Check-then-set: setBluetoothDisabled runs only when the current flag differs
					// from the request.
					if (!DeviceRestrictionManager.isBluetoothDisabled(who)) {
						// 이미 Bluetooth 설정 활성화 상태입니다.
						MntLog.writeE(TAG, "Bluetooth is already enabled");
					} else {
						DeviceRestrictionManager.setBluetoothDisabled(who, false);
						MntLog.writeE(TAG, "Bluetooth enabled");
					}
				} else {
					if (DeviceRestrictionManager.isBluetoothDisabled(who)) {
						// 이미 Bluetooth 설정 비활성화 상태입니다.
						MntLog.writeE(TAG, "Bluetooth is already disabled");
					} else {
						DeviceRestrictionManager.setBluetoothDisabled(who, true);
						MntLog.writeE(TAG, "Bluetooth disabled");
					}
				}
			}

		} catch (Exception e) {
			// Failures are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 * MicroSD Card
	 * *************************************************************************
	 * **/

	/**
	 * * MicroSD Card 용 제어 제어
	 *
	 * @param _context
	 * @param _enable
	 * @return
     */
	public static boolean enableMicroSD(Context _context, boolean _enable) {
		// Controls the external storage restriction, for example a removable card, with a minimum
		// of EMUI 4.1.
		MntLog.writeD(TAG, "enableMicroSD called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;
			} else {
				// 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// Reads isExternalStorageDisabled first, so a repeated call with the same
					// argument only logs.
					if (!DeviceRestrictionManager.isExternalStorageDisabled(who)) {
						// 이미 활성화 상태입니다.
						MntLog.writeD(TAG, "ExternalStorage is already enabled");
					} else {
						DeviceRestrictionManager.setExternalStorageDisabled(who, false);
						MntLog.writeD(TAG, "ExternalStorage enabled");
					}
				} else {
					if (DeviceRestrictionManager.isExternalStorageDisabled(who)) {
						// 이미 비활성화 상태입니다.
						MntLog.writeD(TAG, "ExternalStorage is already disabled");
					} else {
						DeviceRestrictionManager.setExternalStorageDisabled(who, true);
						MntLog.writeD(TAG, "ExternalStorage disabled");
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;

	}

	/*****************************************************************************
	 * MIC
	 * *************************************************************************
	 * **/
	/**
	 * * MDM 용 Microphone 제어 <br>
	 * Add in EMUI 5.1<br>
	 *
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableMIC(Context _context, boolean _enable) {
		// Controls the microphone restriction, with a minimum of EMUI 5.1.
		MntLog.writeD(TAG, "enableMIC called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// Microphone 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// Same inverted pattern: enabling clears the "Disabled" flag only when it is
					// set.
					if (!DeviceRestrictionManager.isMicrophoneDisabled(who)) {
						// 이미 Microphone 활성화 상태입니다.
						MntLog.writeE(TAG, "Microphone is already enabled");
					} else {
						DeviceRestrictionManager.setMicrophoneDisabled(who, false);
						MntLog.writeE(TAG, "Microphone enabled");
					}
				} else {
					if (DeviceRestrictionManager.isMicrophoneDisabled(who)) {
						// 이미 Microphone 비활성화 상태입니다.
						MntLog.writeE(TAG, "Microphone is already disabled");
					} else {
						DeviceRestrictionManager.setMicrophoneDisabled(who, true);
						MntLog.writeE(TAG, "Microphone disabled");
					}
				}
			}

		} catch (Exception e) {
			// Any exception is logged and becomes false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 * Add Users
	 * *************************************************************************
	 * **/
	/**
	 * 사용자 영역(MDM User) 추가 제어
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableAddUsers(Context _context, boolean _enable) {
		// Controls whether new user profiles may be added, with a minimum of EMUI 5.1.
		// enableProtectApp calls this with the opposite of its own flag.
		MntLog.writeD(TAG, "enableAddUsers called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

				if (_enable) {
					// setAddUserDisabled runs only when the flag differs from the request.
					if (!DeviceSettingsManager.isAddUserDisabled(who)) {
						// 이미 활성화 상태입니다.
						MntLog.writeD(TAG, "Add user is already enabled");
					} else {
						DeviceSettingsManager.setAddUserDisabled(who, false);
						MntLog.writeD(TAG, "Add user enabled");
					}
				} else {
					if (DeviceSettingsManager.isAddUserDisabled(who)) {
						// 이미 비활성화 상태입니다.
						MntLog.writeD(TAG, "Add user is already disabled");
					} else {
						DeviceSettingsManager.setAddUserDisabled(who, true);
						MntLog.writeD(TAG, "Add user disabled");
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 * Tethering
	 * *************************************************************************
	 * **/

	/*
	 * 테더링 설정 제어
	 */
	public static boolean enableTether(Context _context, boolean _enable) {
		// Controls a single all-tethering flag, with a minimum of EMUI 5.1. This flag is separate
		// from the hotspot flag used by enableHotspot, and enablePolicyAll lifts both.
		MntLog.writeD(TAG, "enableTether called : " + _enable);
		boolean success = true;

		try {
			if(MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

				if (_enable) {
					// Check-then-set on the combined tethering flag.
					if (!DeviceSettingsManager.isAllTetheringDisabled(who)) {
						MntLog.writeD(TAG, "Tethering is already enabled");
					} else {
						DeviceSettingsManager.setAllTetheringDisabled(who, false);
						MntLog.writeD(TAG, "Tethering enabled");
					}
				} else {
					if (DeviceSettingsManager.isAllTetheringDisabled(who)) {
						MntLog.writeD(TAG, "Tethering is already disabled");
					} else {
						DeviceSettingsManager.setAllTetheringDisabled(who, true);
						MntLog.writeD(TAG, "Tethering disabled");
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/*****************************************************************************
	 * NFC
	 * *************************************************************************
	 * **/
	/**
	 * NFC 설정 변경에 대한 권한제어. <br>
	 * Add in EMUI 4.1<br>
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableNFC(Context _context, boolean _enable) {
		// Controls the NFC restriction, with a minimum of EMUI 4.1.
		MntLog.writeD(TAG, "enableNFC called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// NFC 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// setNFCDisabled runs only when the current flag differs from the request.
					if (!DeviceRestrictionManager.isNFCDisabled(who)) {
						// 이미 NFC 설정 활성화 상태입니다.
						MntLog.writeD(TAG, "NFC is already enabled");
					} else {
						DeviceRestrictionManager.setNFCDisabled(who, false);
						MntLog.writeD(TAG, "NFC enabled");
					}
				} else {
					if (DeviceRestrictionManager.isNFCDisabled(who)) {
						// 이미 NFC 설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "NFC is already disabled");
					} else {
						DeviceRestrictionManager.setNFCDisabled(who, true);
						MntLog.writeD(TAG, "NFC disabled");
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/*****************************************************************************
	 * Restore Factory Settings
	 * *************************************************************************
	 * **/
	/**
	 * 공장초기화 용 제어
	 * @param _context
	 * @param _enable
	 */
	public static boolean enableRestoreFactorySettings(Context _context, boolean _enable) {
		// Controls whether factory reset is allowed, with a minimum of EMUI 5.1. enablePolicyAll
		// does not touch this flag.
		MntLog.writeD(TAG, "enableRestoreFactorySettings called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// Restore Factory Settings 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

				if (_enable) {
					// Check-then-set on the restore-factory flag.
					if (!DeviceSettingsManager.isRestoreFactoryDisabled(who)) {
						// 이미 Restore Factory Settings 설정 활성화 상태입니다.
						MntLog.writeD(TAG, "Factory reset is already enabled");
					} else {
						DeviceSettingsManager.setRestoreFactoryDisabled(who, false);
						MntLog.writeD(TAG, "Factory reset enabled");
					}
				} else {
					if (DeviceSettingsManager.isRestoreFactoryDisabled(who)) {
						// 이미 Restore Factory Settings 설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "Factory reset is already disabled");
					} else {
						DeviceSettingsManager.setRestoreFactoryDisabled(who, true);
						MntLog.writeD(TAG, "Factory reset disabled");
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/*****************************************************************************
	 * Debugging
	 * *************************************************************************
	 * **/
	/**
	 * USB 디버깅 용 제어
	 * @param _context
	 * @param _enable
	 * */
	public static boolean enableDebugging(Context _context, boolean _enable) {
		// Controls the ADB restriction through isAdbDisabled and setAdbDisabled, with a minimum of
		// EMUI 5.0.
		MntLog.writeD(TAG, "enableDebugging called : " + _enable);
		boolean success = true;
		try {

			// As in enableUSBData, a debuggable build returns true with no change. Here the check
			// sits inside the try, so an exception from it becomes false rather than propagating.
			if (MntUtil.checkDebuggable(_context)) {
				MntLog.writeE(TAG, "디버깅 버전에서는 usb 통제하지 않음!!!");
				return true;
			}

			// Only reached on non-debuggable builds. Older devices get false.
			if (MntApplication.versionCompare(EMUI, "5.0") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported");
				success = false;
			}

			else {
				// Debugging 설정 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceRestrictionManager DeviceRestrictionManager = new DeviceRestrictionManager();

				if (_enable) {
					// setAdbDisabled runs only when the flag differs from the request.
					if (!DeviceRestrictionManager.isAdbDisabled(who)) {
						// 이미 Debugging 설정 활성화 상태입니다.
						MntLog.writeD(TAG, "Debugging Mode is already enabled");
					} else {
						DeviceRestrictionManager.setAdbDisabled(who, false);
						MntLog.writeD(TAG, "Debugging Mode is enabled");
					}
				} else {
					if (DeviceRestrictionManager.isAdbDisabled(who)) {
						// 이미 Debugging 설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "Debugging Mode is already disabled");
					} else {
						DeviceRestrictionManager.setAdbDisabled(who, true);
						MntLog.writeD(TAG, "Debugging Mode is disabled");
					}
				}
			}

		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/*****************************************************************************
	 * Set System Date <br>
	 * 시간/날짜 설정 변경에 대한 권한제어.
	 * *************************************************************************
	 * **/

	public static boolean enableSetSystemDate(Context _context, boolean _enable) {
		// Controls whether the user may change the time and date, with a minimum of EMUI 5.1.
		MntLog.writeD(TAG, "enableSetSystemDate called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "5.1") < 0) {
				// 지원 되지 않는 버전경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// Set System Date 제어용 권한위임
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

				if (_enable) {
					// Check-then-set on the time-and-date flag.
					if (!DeviceSettingsManager.isTimeAndDateSetDisabled(who)) {
						// 이미 Set System Date 설정 활성화 상태입니다.
						MntLog.writeD(TAG, "Time set is already enabled");
					} else {
						DeviceSettingsManager.setTimeAndDateSetDisabled(who, false);
						MntLog.writeD(TAG, "Time set enabled");
					}
				} else {
					if (DeviceSettingsManager.isTimeAndDateSetDisabled(who)) {
						// 이미 Set System Date 설정 비활성화 상태입니다.
						MntLog.writeD(TAG, "Time set is already disabled");
					} else {
						DeviceSettingsManager.setTimeAndDateSetDisabled(who, true);
						MntLog.writeD(TAG, "Time set disabled");
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/*****************************************************************************
	 * 유용한 util
	 * *************************************************************************
	 * **/

	/**
	 * EMUI 버전 추출. 실패 시 "0"
	 * @return
	 * */
	public static String readEMUIVersion() {
		// Called once, from the static initializer of EMUI, so any error here is logged during
		// class loading.
		try {
			// android.os.SystemProperties is not part of the public SDK, so it is reached by
			// reflection.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// get is static, so the Class object passed as the receiver is ignored. String.valueOf
			// turns a null result into the text "null" instead of throwing.
			String version = String.valueOf(get.invoke(c, "ro.build.version.emui"));
			// "EmotionUI_" is 10 characters long, so substring(10) removes exactly that prefix.
			// For example, "EmotionUI_9.1.0" becomes "9.1.0". Values without the prefix are
			// returned unchanged.
			if (version.startsWith("EmotionUI_")) {
				version = version.substring(10, version.length());
			}
			return version;
		} catch (ClassNotFoundException e) {
			MntLog.writeE(TAG, e);
		} catch (NoSuchMethodException e) {
			MntLog.writeE(TAG, e);
		} catch (IllegalAccessException e) {
			MntLog.writeE(TAG, e);
		} catch (InvocationTargetException e) {
			MntLog.writeE(TAG, e);
		}

		// Reached only after one of the four reflection failures above. Any other exception type
		// is not caught here.
		return "0";
	}

	public static boolean removeDisallowedRunningApp(Context _context, String _packageName) {
		// Removes a single package from the list of apps that are blocked from running, with a
		// minimum of EMUI 4.1.
		boolean success = true;
		// The list is created before the gate but filled only when the version passes.
		ArrayList<String> pkglist = new ArrayList<String>();

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 지원 되는 버전 경우
				pkglist.add(_packageName);

				// Remove disallow running app 권한위임
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceApplicationManager DeviceApplicationManager = new DeviceApplicationManager();
				// The manager API takes a list, so the single package is passed wrapped in one.
				DeviceApplicationManager.removeDisallowedRunningApp(cn, pkglist);
				MntLog.writeD(TAG, "Remove disallow running app : " + pkglist);

			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 * MockLocation
	 * *************************************************************************
	 * **/
	public static boolean enableMockLocation(Context _context, boolean _enable) {
		// Controls the mock-location restriction on its own, with a minimum of EMUI 8.0.
		// enableLocationService and enableProtectApp also drive this flag.
		MntLog.writeD(TAG, "enableMockLocation called : " + _enable);
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "8.0") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 제어 권한위임
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceSettingsManager DeviceSettingsManager = new DeviceSettingsManager();

				if (_enable) {
					// Check-then-set on the mock-location flag.
					if (!DeviceSettingsManager.isMockLocationDisable(cn)) {
						MntLog.writeD(TAG, "Mock location is already enabled");
					} else {
						DeviceSettingsManager.setMockLocationDisable(cn, false);
						MntLog.writeD(TAG, "Mock location enabled");
					}
				} else {
					if (DeviceSettingsManager.isMockLocationDisable(cn)) {
						MntLog.writeD(TAG, "Mock location is already disabled");
					} else {
						DeviceSettingsManager.setMockLocationDisable(cn, true);
						MntLog.writeD(TAG, "Mock location disabled");
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;
	}

	/*****************************************************************************
	 *
	 * *****************************************************************************
	 * ********************* 보호. 일원화.
	 * *****************************************************************************
	 * *********************
	 * */
	public static boolean enableProtectApp(Context _context, boolean _enable) {
		// Turns a bundle of protections on or off together. The steps run in order and none of
		// them stops the later ones.
		MntLog.writeD(TAG, "enableProtectApp called : " + _enable);
		boolean success = true;
		try {
			// The protected set is this app's own package plus one fixed companion package. The
			// list is shared by the uninstall and device-admin steps.
			ArrayList<String> pkglist = new ArrayList<String>();
			pkglist.add(_context.getPackageName());
			pkglist.add("com.talsara.gatekeeper");

			// 추가 사용자 영역 생성 제한
			if (!enableAddUsers(_context, !_enable)) {
				// A failure is recorded but the remaining steps still run. For example, on EMUI
				// 5.0 the add-users step (5.1) and the mock-location step (8.0) fail their gates,
				// so the result is false even though the uninstall, device-admin and debugging
				// steps were applied.
				success = false;
				MntLog.writeD(TAG, "Factory reset enable value[" + (!_enable) + "]");
			}

			// Application Uninstall 제한
			if (!protectApplicationUninstall(_context, _enable, pkglist)) {
				MntLog.writeD(TAG, "Protect application uninstall enable value[" + (_enable) + "]");
				success = false;
			}

			// Device admin 비활성화 제한
			if (!protectDeviceAdmin(_context, _enable, pkglist)) {
				MntLog.writeD(TAG, "Protect device admin enable value[" + (_enable) + "]");
				success = false;
			}

			// 가짜 위치 설정 제한
			if (!enableMockLocation(_context, !_enable)) {
				MntLog.writeD(TAG, "Mock location enable value[" + (!_enable) + "]");
				success = false;
			}

			// USB 디버깅 설정 제한
			if (!enableDebugging(_context, !_enable)) {
				MntLog.writeD(TAG, "Debugging enable value[" + (!_enable) + "]");
				success = false;
			}

		} catch (Exception e) {
			// Only exceptions outside the called methods land here, because each called method
			// catches its own.
			MntLog.writeE(TAG, e);
			success = false;

		}
		return success;

	}

	/*****************************************************************************
	 * protectApplication
	 * 애플리케이션을 종료 할 수 없도록 하기 위한 방법으로 지정된 패키지를 persistent app 으로 추가 또는 삭제
	 * *************************************************************************
	 * **/
	public static boolean protectApplication(Context _context, boolean _enable) {
		// Adds or removes this app's own package as a persistent app, which keeps it from being
		// stopped, with a minimum of EMUI 4.1.
		boolean success = true;
		ArrayList<String> pkglist = new ArrayList<String>();
		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 제어 권한위임
				pkglist.add(_context.getPackageName());
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceApplicationManager DeviceApplicationManager = new DeviceApplicationManager();

				if (_enable) {
					// No state is read first: add or remove is called unconditionally, so repeated
					// calls rely on the manager to handle duplicates.
					DeviceApplicationManager.addPersistentApp(cn, pkglist);
					MntLog.writeD(TAG, "Add persistent app");
				} else {
					DeviceApplicationManager.removePersistentApp(cn, pkglist);
					MntLog.writeD(TAG, "Remove persistent app");
				}
			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;
		}
		return success;
	}

	/**
	 * This overload does the same as the one above, but for a package chosen by the caller.
	 */
	public static boolean protectApplication(Context _context, boolean _enable, String _packageName) {
		boolean success = true;
		ArrayList<String> pkglist = new ArrayList<String>();

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// The single name is wrapped in a list because the manager API takes a list.
				pkglist.add(_packageName);
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DeviceApplicationManager DeviceApplicationManager = new DeviceApplicationManager();

				if (_enable) {
					DeviceApplicationManager.addPersistentApp(cn, pkglist);
					MntLog.writeD(TAG, "Add persistent app");
				} else {
					DeviceApplicationManager.removePersistentApp(cn, pkglist);
					MntLog.writeD(TAG, "Remove persistent app");
				}
			}
		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;
	}

	/*****************************************************************************
	 * protectApplicationUninstall
	 * 앱 삭제 시 제한 설정, 지정된 패키지의 제거 불가
	 * DevicePackageManager 클래스 addDisallowedUninstallPackages() 메서드를 호출하면 해당 작업 수행
	 * *************************************************************************
	 * **/
	public static boolean protectApplicationUninstall(Context _context, boolean _enable, ArrayList<String> _packageName) {
		// Adds the given packages to the disallowed-uninstall list, or removes them, with a
		// minimum of EMUI 4.1. The caller's list is passed to the manager as is.
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 제어 권한위임
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DevicePackageManager DevicePackageManager = new DevicePackageManager();

				if (_enable) {
					// No check-then-set here: the add or remove call always runs.
					DevicePackageManager.addDisallowedUninstallPackages(cn, _packageName);
					MntLog.writeD(TAG, "Add disallow uninstall packaged : " + _packageName);
				} else {
					DevicePackageManager.removeDisallowedUninstallPackages(cn, _packageName);
					MntLog.writeD(TAG, "Remove disallow uninstall packaged : " + _packageName);
				}
			}
		} catch (Exception e) {
			// Failures are logged and reported as false.
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;
	}

	/**
	 * This single-package overload wraps the name in a new list and otherwise behaves like the
	 * list version.
	 */
	public static boolean protectApplicationUninstall(Context _context, boolean _enable, String _packageName) {
		boolean success = true;
		ArrayList<String> pkglist = new ArrayList<String>();

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// 제어 권한위임
				pkglist.add(_packageName);
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DevicePackageManager DevicePackageManager = new DevicePackageManager();

				if (_enable) {
					DevicePackageManager.addDisallowedUninstallPackages(cn, pkglist);
					MntLog.writeD(TAG, "Add disallow uninstall packaged : " + pkglist);
				} else {
					DevicePackageManager.removeDisallowedUninstallPackages(cn, pkglist);
					MntLog.writeD(TAG, "Remove disallow uninstall packaged : " + pkglist);
				}
			}
		} catch (Exception e) {
			// Errors are logged and returned as false.
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;
	}

	/**
	 * * protectDeviceAdmin <br>
	 * * 보호리스트 추가, 지정된 패키지의 device admin 비활성화 불가<br>
	 * * DevicePackageManager 클래스의 addDisabledDeactivateMdmPackages() 메서드를 호출하면 해당 작업 수행 <br>
	 *
	 * @param _context 컨텍스트
	 * @param _enable 활성화 상태플래그
	 * @param _packageName 보호 리스트 패키지 명
	 * @return 비활성화 불가에 대한 성공여부
     */
	public static boolean protectDeviceAdmin(Context _context, boolean _enable, ArrayList<String> _packageName) {
		// The list is passed straight to the manager, and the admin is always
		// BroadcastReceiverGDA.
		boolean success = true;

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DevicePackageManager DevicePackageManager = new DevicePackageManager();

				if (_enable) {
					// There is no state read, so this always calls add or remove.
					DevicePackageManager.addDisabledDeactivateMdmPackages(cn, _packageName);
					MntLog.writeD(TAG, "Add disable deactivate device admin");
				} else {
					DevicePackageManager.removeDisabledDeactivateMdmPackages(cn, _packageName);
					MntLog.writeD(TAG, "Remove disable deactivate device admin");
				}
			}
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;

	}

	/**
	 * Single-package overload: the name is wrapped in a list before the same calls are made.
	 */
	public static boolean protectDeviceAdmin(Context _context, boolean _enable, String _packageName) {
		boolean success = true;
		ArrayList<String> pkglist = new ArrayList<String>();

		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				success = false;

			} else {
				// The list is filled only after the version gate passes.
				pkglist.add(_packageName);
				ComponentName cn = new ComponentName(_context, BroadcastReceiverGDA.class);
				DevicePackageManager DevicePackageManager = new DevicePackageManager();

				if (_enable) {
					DevicePackageManager.addDisabledDeactivateMdmPackages(cn, pkglist);
					MntLog.writeD(TAG, "Add disable deactivate device admin");
				} else {
					DevicePackageManager.removeDisabledDeactivateMdmPackages(cn, pkglist);
					MntLog.writeD(TAG, "Remove disable deactivate device admin");
				}
			}
		} catch (Exception e) {
			MntLog.writeE(TAG, e);
			success = false;
		}

		return success;

	}

	/**
	 * Unlike the other overloads, this one acts as the admin component supplied by the caller
	 * rather than BroadcastReceiverGDA. Its messages go through writeE.
	 */
	public static boolean protectDeviceAdmin(Context _context,
	                                         boolean _enable, ArrayList<String> _packageList, ComponentName _componentName) {
		boolean result = true;
		try {
			if (MntApplication.versionCompare(EMUI, "4.1") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				result = false;
			} else {
				// 전달받은 컴포넌트로 제어
				DevicePackageManager DevicePackageManager = new DevicePackageManager();
				if (_enable) {
					DevicePackageManager.addDisabledDeactivateMdmPackages(_componentName, _packageList);
					MntLog.writeE(TAG, "Add disable deactivate device admin");
				} else {
					DevicePackageManager.removeDisabledDeactivateMdmPackages(_componentName, _packageList);
					MntLog.writeE(TAG, "Remove disable deactivate device admin");
				}
			}

		} catch (Exception e) {
			// Any failure is logged and reported as false.
			MntLog.writeE(TAG, e);
			result = false;
		}
		return result;
	}

	/**
	 * allowDeprecatedAdminInterfaces
	 * deprecated admin interfaces 접근 허용 제어
	 *
	 * @param _context
	 * @param _enabled
	 * @return
     */
	public static boolean allowDeprecatedAdminInterfaces(Context _context, boolean _enabled) {
		// Toggles the vendor switch for deprecated admin interfaces. enableCamera calls it before
		// using DevicePolicyManager.
		boolean result = true;
		try {
			// The minimum is EMUI 10.0, the highest gate in this class. Below it the method
			// returns false, and enableCamera carries on with the camera call regardless.
			if (MntApplication.versionCompare(EMUI, "10.0") < 0) {
				// 지원 되지 않는 버전 경우
				MntLog.writeD(TAG, "not supported version");
				result = false;

			} else{
				// 코드 적용 버전

				// deprecated admin interfaces 접근 권한 제어 권한위임
				DeviceRestrictionManager drm = new DeviceRestrictionManager();
				ComponentName who = new ComponentName(_context, BroadcastReceiverGDA.class);

				if (_enabled) {
					// The sense here is positive: "Enabled" means access is allowed, unlike the
					// "Disabled" flags elsewhere.
					if (drm.isDeprecatedAdminInterfacesEnabled(who)) {

						// 이미 deprecated admin interfaces 접근 허용 상태입니다.
						MntLog.writeD(TAG, "Deprecated admin interfaces are already enabled");

					} else {
						drm.setDeprecatedAdminInterfacesEnabled(who, true);
						MntLog.writeD(TAG, "Deprecated admin interfaces are enabled");
					}

				} else {
					// When disabling, the setter runs only when access is currently allowed.
					if (drm.isDeprecatedAdminInterfacesEnabled(who)) {
						drm.setDeprecatedAdminInterfacesEnabled(who, false);
						MntLog.writeD(TAG, "Deprecated admin interfaces are disabled");

					} else {
						// 이미 deprecated admin interfaces 접근 불가 상태입니다.
						MntLog.writeD(TAG, "Deprecated admin interfaces are already disabled");
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and reported as false.
			MntLog.writeE(TAG, e);
			result = false;
		}

		return result;
	}
}
