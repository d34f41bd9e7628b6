/*
 * Describes a location by name, address, city, zip code, an integer radius and an order index, and
 * parcels it. CompanyInfoN and CompanyInfoV2 hold lists of these. The parcel layout is name,
 * address, city, zipCode, radius, order, which differs from field declaration order. Edits must
 * follow writeToParcel, not the field list.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class LocationInfoGK implements Parcelable {
    public static final String logTag = LocationInfoGK.class.getSimpleName();
    public String name = "";
    public String address = "";
    public int order = 0;
    public String city = "0";
    public String zipCode = "0";
    public int radius = 0;

    public LocationInfoGK() {

    }

    /**
     * Reads in the same sequence writeToParcel writes. On failure the error is logged and unread
     * fields keep their defaults: "" for name and address, "0" for city and zipCode, and 0 for the
     * ints.
     */
    public LocationInfoGK(Parcel parcel) {
        this();
        try {
            name = parcel.readString();
            address = parcel.readString();
            city = parcel.readString();
            zipCode = parcel.readString();
            radius = parcel.readInt();
            order = parcel.readInt();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * order is not a parameter, so an instance built here keeps order at 0.
     */
    public LocationInfoGK(String name, String address, String city, String zipCode, int radius) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.zipCode = zipCode;
        this.radius = radius;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * radius is written before order, matching the reads above.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(name);
            parcel.writeString(address);
            parcel.writeString(city);
            parcel.writeString(zipCode);
            parcel.writeInt(radius);
            parcel.writeInt(order);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<LocationInfoGK> CREATOR = new Creator<LocationInfoGK>() {
        @Override
        public LocationInfoGK createFromParcel(Parcel parcel) {
            return new LocationInfoGK(parcel);
        }

        @Override
        public LocationInfoGK[] newArray(int size) {
            return new LocationInfoGK[size];
        }
    };
}
