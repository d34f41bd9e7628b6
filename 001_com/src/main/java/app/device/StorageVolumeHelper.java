/*
 * Calls StorageManager methods looked up by name through reflection, to query and switch USB mass
 * storage. The constructor looks up the Method objects once and keeps them in fields. The instance
 * methods invoke them on the stored StorageManager and log reflection failures instead of
 * throwing.
 */
package app.device;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// ************************************************************************
// USB Memory 관련 util class. StorageManager 의 메서드를 reflection 으로 호출한다.
// ************************************************************************
public class StorageVolumeHelper {
    public static final String TAG = "k";
    public Context context;

    public StorageManager storageManager;

    /**
     * Each stays null when the constructor's lookup does not reach it or the method is absent on
     * this device.
     */
    public Method getVolumePathsMethod;
    public Method getVolumeStateMethod;
    public Method isUsbMassStorageConnectedMethod;
    public Method isUsbMassStorageEnabledMethod;
    public Method disableUsbMassStorageMethod;
    public Method getMountedObbPathMethod;

    public StorageVolumeHelper(Context context) {
        this.context = context;
        // With a null context nothing is resolved, so storageManager and every Method field stay
        // null.
        if (context == null) {
            return;
        }

        this.storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Lookups run in order inside one try, so the first missing method stops the rest.
            // Example: if getVolumeState is absent, it and the four lookups after it stay null,
            // while getVolumePaths is kept.
            this.getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            this.getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
            this.isUsbMassStorageConnectedMethod = storageManager.getClass().getMethod("isUsbMassStorageConnected");
            this.isUsbMassStorageEnabledMethod = storageManager.getClass().getMethod("isUsbMassStorageEnabled");

            this.disableUsbMassStorageMethod = storageManager.getClass().getMethod("disableUsbMassStorage");
            this.getMountedObbPathMethod = storageManager.getClass().getMethod("getMountedObbPath", String.class);
        } catch (NoSuchMethodException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Needs disableUsbMassStorageMethod to have been resolved. The catches cover only reflection
     * errors, and an exception thrown inside the target method arrives wrapped in
     * InvocationTargetException.
     */
    public void disableUsbMassStorage() {
        try {
            disableUsbMassStorageMethod.invoke(storageManager);
        } catch (IllegalArgumentException e) {
            AppLogger.logException(TAG, e);
        } catch (IllegalAccessException e) {
            AppLogger.logException(TAG, e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(TAG, e);
        }
    }

    public boolean isUsbMassStorageConnected() {
        boolean bConnected = false;

        try {
            // The null check short-circuits, so an unresolved method reads as not connected. The
            // boxed Boolean result is unboxed here.
            bConnected = this.isUsbMassStorageConnectedMethod != null
                    && ((Boolean) this.isUsbMassStorageConnectedMethod.invoke(this.storageManager)).booleanValue();
        } catch (IllegalArgumentException e) {
            AppLogger.logException(TAG, e);
        } catch (IllegalAccessException e) {
            AppLogger.logException(TAG, e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(TAG, e);
        }

        return bConnected;
    }

    public boolean isUsbMassStorageEnabled() {
        boolean bEnabled = false;

        try {
            // Works the same way: the result is false when the method was not found or a
            // reflection error was logged.
            bEnabled = this.isUsbMassStorageEnabledMethod != null
                    && ((Boolean) this.isUsbMassStorageEnabledMethod.invoke(this.storageManager)).booleanValue();
        } catch (IllegalArgumentException e) {
            AppLogger.logException(TAG, e);
        } catch (IllegalAccessException e) {
            AppLogger.logException(TAG, e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(TAG, e);
        }

        return bEnabled;
    }
}
