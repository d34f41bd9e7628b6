/*
 * Bundles a company's contact strings with nested check-in, check-out, device, server URL and
 * policy objects, plus lists of voc, location, SMS and extra items, so the whole set travels
 * through one Parcel. writeToParcel lays out four strings, the email list, five nested
 * Parcelables, then four typed lists. The Parcel constructor must consume them in exactly that
 * sequence because the data carries no field names. Every field defaults to null and stays null
 * unless set or read.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import model.ExtraItem;

import app.device.AppLogger;

import java.util.ArrayList;

public class CompanyInfoN implements Parcelable {
    public final String logTag = CompanyInfoN.class.getSimpleName();
    public String name = null;
    public String code = null;
    public String address = null;
    public String phone = null;
    public ArrayList<String> emails = null;
    public CheckIn checkIn = null;
    public CheckOut checkOut = null;
    public ArrayList<VocInfo> vocInfos = null;
    public ArrayList<LocationInfoGK> locations = null;
    public ArrayList<ExtraItem> extras = null;
    public ArrayList<SMSInfo> smsInfos = null;
    public DeviceEnv deviceEnv = null;
    public ServerURL serverUrl = null;
    public Policy policy = null;

    public CompanyInfoN() {

    }

    /**
     * readParcelable needs a class loader to resolve the nested type, so each call passes its own
     * class's loader. A null written on the other side comes back as null for nested objects and
     * lists. On an exception the error is logged and the remaining fields stay null, so callers
     * must null-check every field.
     */
    public CompanyInfoN(Parcel parcel) {
        this();
        try {
            name = parcel.readString();
            code = parcel.readString();
            address = parcel.readString();
            phone = parcel.readString();
            emails = parcel.createStringArrayList();
            checkIn = parcel.readParcelable(CheckIn.class.getClassLoader());
            checkOut = parcel.readParcelable(CheckOut.class.getClassLoader());
            deviceEnv = parcel.readParcelable(DeviceEnv.class.getClassLoader());
            serverUrl = parcel.readParcelable(ServerURL.class.getClassLoader());
            policy = parcel.readParcelable(Policy.class.getClassLoader());
            vocInfos = parcel.createTypedArrayList(VocInfo.CREATOR);
            locations = parcel.createTypedArrayList(LocationInfoGK.CREATOR);
            smsInfos = parcel.createTypedArrayList(SMSInfo.CREATOR);
            extras = parcel.createTypedArrayList(ExtraItem.CREATOR);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the object's class name ahead of its data, which is what lets
     * readParcelable rebuild it. writeTypedList writes only the count and the items, so the reader
     * must name each element CREATOR explicitly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(name);
            parcel.writeString(code);
            parcel.writeString(address);
            parcel.writeString(phone);
            parcel.writeStringList(emails);
            parcel.writeParcelable(checkIn, i);
            parcel.writeParcelable(checkOut, i);
            parcel.writeParcelable(deviceEnv, i);
            parcel.writeParcelable(serverUrl, i);
            parcel.writeParcelable(policy, i);
            parcel.writeTypedList(vocInfos);
            parcel.writeTypedList(locations);
            parcel.writeTypedList(smsInfos);
            parcel.writeTypedList(extras);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CompanyInfoN> CREATOR = new Creator<CompanyInfoN>() {
        @Override
        public CompanyInfoN createFromParcel(Parcel parcel) {
            return new CompanyInfoN(parcel);
        }

        @Override
        public CompanyInfoN[] newArray(int size) {
            return new CompanyInfoN[size];
        }
    };
}
