// Stand-in for the device's Samsung Knox interface: the enterprise device manager that hands out the policy holders.
package com.samsung.android.knox;

import android.content.Context;

public class EnterpriseDeviceManager {

    // Knox API level offered by this stand-in
    public static final int API_LEVEL = 33;

    private static EnterpriseDeviceManager instance;

    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }
}
