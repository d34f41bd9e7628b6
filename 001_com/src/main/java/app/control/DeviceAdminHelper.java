package app.control;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.br.BroadcastReceiverGDA_LG;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.config.AppConfig;
import app.device.AppLogger;
import app.device.DeviceInfo;
import app.device.PackageUtils;

/**
 * 디바이스 관리자 헬퍼 클래스
 * Device Administrator 관련 모든 기능을 담당합니다.
 * - Device Policy Manager 접근
 * - Admin Component 관리
 * - 관리자 권한 요청 및 제거
 * - 정책 설정 (카메라)
 */
public class DeviceAdminHelper {

    public static final String TAG = "b";

    // ========================================
    // Camera Policy Management
    // ========================================

    /**
     * 카메라 정책 설정
     *
     * @param context   Context (정책 설정을 위해 필요)
     * @param cameraEnabled 카메라 활성화 여부
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean setCameraPolicy(Context context, boolean cameraEnabled) {
        // Both branches return true even when nothing changed, for example when the manager is
        // null because this app is not an active admin.
        try {
            if (cameraEnabled) {
                // 카메라 활성화
                int currentVersion = Build.VERSION.SDK_INT;

                // 스티커 매니저를 통해 정책 적용
                if (MntUtil.isCompatibleDevice(context)) {
                    Intent intentStickerManager = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentNameStickerManager = new ComponentName(
                            "com.talsara.mobilestickermanager",
                            "com.talsara.mobilestickermanager.manager.ServicePolicy");
                    // Only the enable path adds this command extra. The disable path sends the
                    // same explicit intent without it, so the extra is the only difference between
                    // the two requests.
                    intentStickerManager.putExtra("com.talsara.aegis.AEGIS_MANAGING_COMMAND", "enablePolicy");
                    intentStickerManager.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentStickerManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentStickerManager.setComponent(componentNameStickerManager);

                    // startForegroundService needs API 26 on the device. Apps targeting 26 or
                    // higher are subject to background start limits, so both conditions are
                    // required.
                    if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= 26
                            && currentVersion >= 26) {
                        context.startForegroundService(intentStickerManager);
                    } else {
                        context.startService(intentStickerManager);
                    }
                } else {
                    // 일반 환경 - DevicePolicyManager 직접 접근
                    DevicePolicyManager mDPM = getDevicePolicyManager(context);
                    ComponentName componentName = getAdminComponent(context);

                    // The current state is read first, so setCameraDisabled is called only when it
                    // would change. Here !cameraEnabled is false, which re-enables the camera.
                    if (mDPM != null && mDPM.getCameraDisabled(componentName)) {
                        // 카메라가 비활성화되어 있으면 활성화 (setCameraDisabled(false))
                        mDPM.setCameraDisabled(componentName, !cameraEnabled);
                    }
                }

                return true;
            } else {
                // 카메라 비활성화
                int currentVersion = Build.VERSION.SDK_INT;

                // 스티커 매니저를 통해 정책 적용
                if (MntUtil.isCompatibleDevice(context)) {
                    Intent intentStickerManager = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentNameStickerManager = new ComponentName(
                            "com.talsara.mobilestickermanager",
                            "com.talsara.mobilestickermanager.manager.ServicePolicy");
                    intentStickerManager.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentStickerManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentStickerManager.setComponent(componentNameStickerManager);

                    if (PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= 26
                            && currentVersion >= 26) {
                        context.startForegroundService(intentStickerManager);
                    } else {
                        context.startService(intentStickerManager);
                    }
                } else {
                    // 일반 환경 - DevicePolicyManager 직접 접근
                    DevicePolicyManager mDPM = getDevicePolicyManager(context);
                    ComponentName componentName = getAdminComponent(context);

                    // Mirror of the enable branch: !cameraEnabled is true, and the call happens only
                    // while the camera is still allowed.
                    if (mDPM != null && !mDPM.getCameraDisabled(componentName)) {
                        // 카메라가 활성화되어 있으면 비활성화 (setCameraDisabled(true))
                        mDPM.setCameraDisabled(componentName, !cameraEnabled);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

    // ========================================
    // DevicePolicyManager Access
    // ========================================

    /**
     * Admin Component 반환
     *
     * @param context Context
     * @return 관리자 ComponentName (조건에 맞는 제조사가 아니면 null)
     */
    public static ComponentName getAdminComponent(Context context) {
        // Null is also returned when a lookup throws, because the exception is only logged.
        ComponentName componentName = null;
        try {
            // Returns null when the flag equals oneValue and the manufacturer matches none of the
            // three codes. Every match and the else branch give the same receiver class, so only
            // the null case differs.
            if (AppConfig.getManufacturerLimit(context) == AppConfig.oneValue) {
                if (DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.samsungManufacturerCode))) {
                    componentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
                }
                else if (DeviceInfo.getManufacturer().equals(context.getResources().getString(AppConfig.lgManufacturerCode))) {
                    componentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
                }
                // 화웨이폰
                else if (DeviceInfo.getManufacturer().equals(context.getResources().getString(R.string.manufacture_code_huawei))) {
                    componentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
                }
            } else {
                componentName = new ComponentName(context, BroadcastReceiverGDA_LG.class);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return componentName;
    }

    /**
     * DevicePolicyManager 반환
     *
     * @param context Context
     * @return 관리자 활성화 시 DevicePolicyManager, 비활성화 시 null
     */
    public static DevicePolicyManager getDevicePolicyManager(Context context) {
        DevicePolicyManager mDPM = null;
        try {
            // A null component from getAdminComponent reaches isAdminActive here, and any
            // resulting exception is caught below.
            ComponentName componentName = getAdminComponent(context);
            mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Callers treat null as "not an active admin". If isAdminActive throws, the manager
            // already fetched is returned instead of null.
            if (!mDPM.isAdminActive(componentName)) {
                mDPM = null;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

        }
        return mDPM;
    }

    /**
     * 스티커 DevicePolicyManager 반환
     *
     * @param context Context
     * @return 관리자 활성화 시 DevicePolicyManager, 비활성화 시 null
     */
    public static DevicePolicyManager getStickerPolicyManager(Context context) {
        DevicePolicyManager mDPM = null;
        try {
            // Same rule as getDevicePolicyManager, but it checks another package's receiver
            // instead of this app's.
            ComponentName componentName = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA");
            mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (!mDPM.isAdminActive(componentName)) {
                mDPM = null;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);

        }
        return mDPM;
    }

    // ========================================
    // Device Admin Status
    // ========================================

    /**
     * 디바이스 관리자 활성화 상태 확인
     *
     * @param context Context
     * @return 관리자 활성화 시 true, 비활성화 시 false
     */
    public static boolean isDeviceAdminActive(Context context) {
        // Starts as false, so a failed lookup reports the admin as inactive.
        boolean isAdmin = false;
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = getAdminComponent(context);
            isAdmin = dpm.isAdminActive(componentName);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return isAdmin;
    }

    /**
     * 스티커 관리자 활성화 상태 확인
     *
     * @param context Context
     * @return 관리자 활성화 시 true, 비활성화 시 false
     */
    public static boolean isStickerAdminActive(Context context) {
        // A failed lookup leaves the initial true.
        boolean isAdmin = true;
        ComponentName componentName = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA");
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            isAdmin = dpm.isAdminActive(componentName);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return isAdmin;
    }

    /**
     * 디바이스 관리자 권한 제거
     *
     * @param context Context
     */
    public static void removeDeviceAdmin(Context context) {
        AppLogger.logDebug(TAG, "[removeDeviceAdmin] Call");
        // getDevicePolicyManager returns null when the admin is inactive. The call below then
        // throws inside the try and is only logged.
        DevicePolicyManager dpm = getDevicePolicyManager(context);
        try {
            dpm.removeActiveAdmin(getAdminComponent(context));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    // ========================================
    // Device Admin Request
    // ========================================

    /**
     * 디바이스 관리자 권한 요청 Intent 전송
     *
     * @param context     디바이스 관리자 권한을 요청할 액티비티
     * @param requestCode 요청 코드 (결과 처리를 위해 사용)
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean requestDeviceAdmin(Context context, int requestCode) {
        try {
            // context must be an Activity. Otherwise the cast throws, the exception is logged and
            // false is returned. The explanation string is shown on the system's admin activation
            // screen.
            ComponentName componentName = getAdminComponent(context);
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
            intent.putExtra("android.app.extra.ADD_EXPLANATION", context.getString(AppConfig.getDescriptionText(context)));
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

    /**
     * 라이선스 재등록 Intent 전송
     *
     * @param context     재등록을 시작할 액티비티
     * @param requestCode 요청 코드
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean reactivateLicense(Context context, int requestCode) {
        boolean result = false;
        try {
            // When the package is absent, nothing is started and false is returned.
            if (PackageUtils.isPackageInstalled(context.getPackageManager(), "com.talsara.mobilestickermanager") == true) {
                Intent intent2Sticker = new Intent(Intent.ACTION_MAIN);
                intent2Sticker.addCategory(Intent.CATEGORY_LAUNCHER);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one. The context cast below requires an Activity, as
                // in requestDeviceAdmin.
                intent2Sticker.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                ComponentName componentNameSticker = new ComponentName("com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.ActivityLicense");
                intent2Sticker.setComponent(componentNameSticker);
                intent2Sticker.putExtra("extra_action_type", "reactivate");
                ((Activity) context).startActivityForResult(intent2Sticker, requestCode);
                result = true;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return result;
    }
}
