/*
 * Carries ten strings through a Parcel, among them user and company identifiers, a token, region,
 * language, time zone and two timestamps. These are followed by typed lists of LocationInfo and
 * ExtraItem entries. writeToParcel puts the strings first and the two lists last, and the Parcel
 * constructor reads them back in that exact sequence. Every field defaults to null.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import model.ExtraItem;

import app.device.AppLogger;

import java.util.ArrayList;

public class InitData implements Parcelable {
    public final String logTag = InitData.class.getSimpleName();
    public String userId = null;
    public String userName = null;
    public String token = null;
    public String companyId = null;
    public String deviceGroup = null;
    public String region = null;
    public String language = null;
    public String timeZone = null;
    public String createdAt = null;
    public String updatedAt = null;
    public ArrayList<LocationInfo> locations = null;
    public ArrayList<ExtraItem> configs = null;

    public InitData() {

    }

    /**
     * createTypedArrayList returns null when a null list was written, so locations and configs may
     * be null after unparcelling. On an exception the error is logged and later fields stay null.
     */
    public InitData(Parcel parcel) {
        this();
        try {
            userId = parcel.readString();
            userName = parcel.readString();
            token = parcel.readString();
            companyId = parcel.readString();
            deviceGroup = parcel.readString();
            region = parcel.readString();
            language = parcel.readString();
            timeZone = parcel.readString();
            createdAt = parcel.readString();
            updatedAt = parcel.readString();
            locations = parcel.createTypedArrayList(LocationInfo.CREATOR);
            configs = parcel.createTypedArrayList(ExtraItem.CREATOR);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public ArrayList<LocationInfo> getLocations() {
        return locations;
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList stores the count followed by each element's own data without class names.
     * That is why the reader passes LocationInfo.CREATOR and ExtraItem.CREATOR explicitly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(userId);
            parcel.writeString(userName);
            parcel.writeString(token);
            parcel.writeString(companyId);
            parcel.writeString(deviceGroup);
            parcel.writeString(region);
            parcel.writeString(language);
            parcel.writeString(timeZone);
            parcel.writeString(createdAt);
            parcel.writeString(updatedAt);
            parcel.writeTypedList(locations);
            parcel.writeTypedList(configs);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<InitData> CREATOR = new Creator<InitData>() {
        @Override
        public InitData createFromParcel(Parcel parcel) {
            return new InitData(parcel);
        }

        @Override
        public InitData[] newArray(int size) {
            return new InitData[size];
        }
    };
}
