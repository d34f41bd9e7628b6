package com.talsara.gatekeeper.mnt.config;

/**
 * Key material and check lists the code needs but the repository lacks. The cipher key and IV are
 * plain placeholder values; the licence keys are empty, so licence activation stays refused.
 */
public class ConfigData {

    public byte[] getIv() {
        return "placeholder-iv-0".getBytes();
    }

    public byte[] getAtKey() {
        return "placeholder-at-key-0123456789abc".getBytes();
    }

    public byte[] getMdmKey() {
        return "placeholder-mdm-key-0123456789ab".getBytes();
    }

    public String getLicenseKey() {
        return "";
    }

    public String getLegacyLicenseKey() {
        return "";
    }

    public String getRootFilePaths() {
        return "/system/bin/su|/system/sbin/su|/system/xbin/su|/sbin/su|/system/app/Superuser.apk";
    }

    public String getRootDirectoryPaths() {
        return "/data/data/com.noshufou.android.su|/data/data/eu.chainfire.supersu";
    }

    public String getRootPackageNames() {
        return "com.noshufou.android.su|eu.chainfire.supersu";
    }

    /** Placeholder: it matches no signature hash, so the validation check fails closed. */
    public String getReferenceValue() {
        return "placeholder-reference-value";
    }
}
