package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

import java.util.ArrayList;

/**
 * Gathers company contact strings, a list of allowed numbers, device environment, policy, check-in
 * and check-out records, and lists of locations and SMS entries into one Parcelable. The parcel
 * layout is seven strings, then the allowed-number list, then four nested Parcelables (deviceEnv,
 * policy, checkIn, checkOut), then the location and SMS typed lists. writeToParcel and the Parcel
 * constructor must keep this sequence identical. This layout differs from CompanyInfoN's in both
 * fields and nesting order. The getters hand out the stored references directly.
 */
public class CompanyInfoV2 implements Parcelable {
    public final String logTag = CompanyInfoV2.class.getSimpleName();
    public String name = null;
    public String code = null;
    public String address = null;
    public String phone = null;
    public String email = null;
    public String fax = null;
    public String website = null;
    public ArrayList<String> allowedNumbers = null;
    public DeviceEnv deviceEnv = null;
    public Policy policy = null;
    public CheckIn checkIn = null;
    public CheckOut checkOut = null;
    public ArrayList<LocationInfoGK> locations = null;
    public ArrayList<SMSInfo> smsInfos = null;

    public CompanyInfoV2() {

    }

    /**
     * Each nested Parcelable is read with its own class loader so the platform can resolve the
     * type named in the stream. On an exception the error is logged and every field after the
     * failing one remains null.
     */
    public CompanyInfoV2(Parcel parcel) {
        this();
        try {
            name = parcel.readString();
            code = parcel.readString();
            address = parcel.readString();
            phone = parcel.readString();
            email = parcel.readString();
            fax = parcel.readString();
            website = parcel.readString();
            allowedNumbers = parcel.createStringArrayList();
            deviceEnv = parcel.readParcelable(DeviceEnv.class.getClassLoader());
            policy = parcel.readParcelable(Policy.class.getClassLoader());
            checkIn = parcel.readParcelable(CheckIn.class.getClassLoader());
            checkOut = parcel.readParcelable(CheckOut.class.getClassLoader());
            locations = parcel.createTypedArrayList(LocationInfoGK.CREATOR);
            smsInfos = parcel.createTypedArrayList(SMSInfo.CREATOR);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Assignment order here does not matter; only the parcel order does. Lists and nested objects
     * are stored by reference, so later changes to the caller's lists show through this object.
     */
    public CompanyInfoV2(String name, String code, String address, String phone, String email, String fax, String website, ArrayList<String> allowedNumbers, DeviceEnv deviceEnv, Policy policy, CheckIn checkIn, CheckOut checkOut, ArrayList<LocationInfoGK> locations, ArrayList<SMSInfo> smsInfos) {
        this.name = name;
        this.code = code;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.fax = fax;
        this.website = website;
        this.deviceEnv = deviceEnv;
        this.allowedNumbers = allowedNumbers;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        this.policy = policy;
        this.locations = locations;
        this.smsInfos = smsInfos;
    }

    /**
     * Returns the internal list itself, not a copy, and it may be null.
     */
    public ArrayList<LocationInfoGK> getLocations() {
        return locations;
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public CheckOut getCheckOut() {
        return checkOut;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public DeviceEnv getDeviceEnv() {
        return deviceEnv;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public Policy getPolicy() {
        return policy;
    }

    public ArrayList<SMSInfo> getSmsInfos() {
        return smsInfos;
    }

    /**
     * Null strings, lists and nested objects are each written with a null marker, so they come
     * back as null rather than empty.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(name);
            parcel.writeString(code);
            parcel.writeString(address);
            parcel.writeString(phone);
            parcel.writeString(email);
            parcel.writeString(fax);
            parcel.writeString(website);
            parcel.writeStringList(allowedNumbers);
            parcel.writeParcelable(deviceEnv, i);
            parcel.writeParcelable(policy, i);
            parcel.writeParcelable(checkIn, i);
            parcel.writeParcelable(checkOut, i);
            parcel.writeTypedList(locations);
            parcel.writeTypedList(smsInfos);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CompanyInfoV2> CREATOR = new Creator<CompanyInfoV2>() {
        @Override
        public CompanyInfoV2 createFromParcel(Parcel parcel) {
            return new CompanyInfoV2(parcel);
        }

        @Override
        public CompanyInfoV2[] newArray(int size) {
            return new CompanyInfoV2[size];
        }
    };
}
