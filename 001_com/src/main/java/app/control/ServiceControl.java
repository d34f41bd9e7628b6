package app.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talsara.gatekeeper.libadc.service.ServiceBlueTooth;
import com.talsara.gatekeeper.libadc.service.ServiceWIFI;
import com.talsara.gatekeeper.mnt.MntUtil;

import app.device.AppLogger;
import app.device.MntDatabase;
import app.device.PackageUtils;

/**
 * 서비스 제어 유틸리티 클래스
 * Bluetooth, WiFi 등의 서비스 시작/중지를 담당합니다.
 */
public class ServiceControl {

    public static final String TAG = "a";

    /**
     * Bluetooth 서비스 토글
     *
     * @param context Context (서비스 시작/중지를 위해 필요)
     * @param bluetoothEnabled true면 실행 중인 서비스 중지, false면 서비스 시작
     * @param db MntDatabase 인스턴스 (파라미터 - 사용하지 않음)
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean toggleBluetoothService(Context context, boolean bluetoothEnabled, MntDatabase db) {
        try {
            // A stop is sent only when the service is running. A start is sent unconditionally, so
            // calling it on a running service just delivers another start request.
            if (bluetoothEnabled) {
                // 실행 중인 서비스 중지
                if (MntUtil.isServiceRunning(context, ServiceBlueTooth.class.getName()) == true) {
                    Intent serviceIntent = new Intent(context, ServiceBlueTooth.class);
                    context.stopService(serviceIntent);
                }
            } else {
                // 서비스 시작
                Intent serviceIntent = new Intent(context, ServiceBlueTooth.class);
                // startForegroundService exists only from API 26, hence the device check. The
                // target SDK check keeps plain startService for apps targeting below 26, which the
                // background start limits do not cover. A service started this way must call
                // startForeground promptly or the system stops it.
                if ((PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= 26)
                        && (Build.VERSION.SDK_INT >= 26)) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }

            return true;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }

    /**
     * WiFi 서비스 토글
     *
     * @param context Context (서비스 시작/중지를 위해 필요)
     * @param wifiEnabled true면 실행 중인 서비스 중지, false면 서비스 시작
     * @param db MntDatabase 인스턴스 (파라미터 - 사용하지 않음)
     * @return 성공 시 true, 실패 시 false
     */
    public static boolean toggleWifiService(Context context, boolean wifiEnabled, MntDatabase db) {
        try {
            if (wifiEnabled) {
                // 실행 중인 서비스 중지
                if (MntUtil.isServiceRunning(context, ServiceWIFI.class.getName()) == true) {
                    Intent serviceIntent = new Intent(context, ServiceWIFI.class);
                    context.stopService(serviceIntent);
                }
            } else {
                // 서비스 시작
                Intent serviceIntent = new Intent(context, ServiceWIFI.class);
                // Uses the same two-part version gate as the Bluetooth toggle.
                if ((PackageUtils.getTargetSdkVersion(context, context.getPackageName()) >= 26)
                        && (Build.VERSION.SDK_INT >= 26)) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }

            return true;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        }
    }
}
