/*
 * Describes the device and its network setting in twelve strings and passes them as a Parcelable.
 * The strings cover identifiers, model, OS version, addresses, carrier, phone number, network
 * type, language and timezone. Both directions of serialization use declaration order from
 * deviceId through timezone, and they must stay aligned one for one. Every field starts at "0", so
 * an object from the no-argument constructor or a short parcel reports "0" for unset values. The
 * company info types carry one instance as a nested Parcelable.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class DeviceEnv implements Parcelable {
    public static final String logTag = DeviceEnv.class.getSimpleName();
    public String deviceId = "0";
    public String deviceModel = "0";
    public String osVersion = "0";
    public String serialNumber = "0";
    public String brand = "0";
    public String macAddress = "0";
    public String ipAddress = "0";
    public String carrier = "0";
    public String phoneNumber = "0";
    public String networkType = "0";
    public String language = "0";
    public String timezone = "0";

    public DeviceEnv() {

    }


    /**
     * If reading throws partway, the error is logged and the fields not yet read keep "0". A null
     * written for any field is read back as null.
     */
    public DeviceEnv(Parcel parcel) {
        this();
        try {
            deviceId = parcel.readString();
            deviceModel = parcel.readString();
            osVersion = parcel.readString();
            serialNumber = parcel.readString();
            brand = parcel.readString();
            macAddress = parcel.readString();
            ipAddress = parcel.readString();
            carrier = parcel.readString();
            phoneNumber = parcel.readString();
            networkType = parcel.readString();
            language = parcel.readString();
            timezone = parcel.readString();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Parameters map one for one onto fields with no validation, so null arguments replace the
     * defaults.
     */
    public DeviceEnv(String deviceId, String deviceModel, String osVersion, String serialNumber, String brand, String macAddress, String ipAddress, String carrier, String phoneNumber, String networkType, String language, String timezone) {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.serialNumber = serialNumber;
        this.brand = brand;
        this.macAddress = macAddress;
        this.ipAddress = ipAddress;
        this.carrier = carrier;
        this.phoneNumber = phoneNumber;
        this.networkType = networkType;
        this.language = language;
        this.timezone = timezone;
    }

    /**
     * serialNumber and timezone have no getter among these accessors and are reached only through
     * their public fields.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLanguage() {
        return language;
    }

    public String getBrand() {
        return brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Writes all twelve strings in the order the Parcel constructor reads them; the flags value is
     * not needed.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(deviceId);
            parcel.writeString(deviceModel);
            parcel.writeString(osVersion);
            parcel.writeString(serialNumber);
            parcel.writeString(brand);
            parcel.writeString(macAddress);
            parcel.writeString(ipAddress);
            parcel.writeString(carrier);
            parcel.writeString(phoneNumber);
            parcel.writeString(networkType);
            parcel.writeString(language);
            parcel.writeString(timezone);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<DeviceEnv> CREATOR = new Creator<DeviceEnv>() {
        @Override
        public DeviceEnv createFromParcel(Parcel parcel) {
            return new DeviceEnv(parcel);
        }

        @Override
        public DeviceEnv[] newArray(int size) {
            return new DeviceEnv[size];
        }
    };
}
