/*
 * Holds a place as four strings (label, street, city, postal code) plus two ints and a float, and
 * parcels them. Fields go out and come back in declaration order through matching writeString,
 * writeInt and writeFloat calls. A mismatch in type or order would misread every later value.
 * InitData carries a list of these.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class LocationInfo implements Parcelable {
    public static final String logTag = LocationInfo.class.getSimpleName();
    public String label = "";
    public String street = "";
    public String city = "";
    public String postalCode = "";
    public int locationType = 0;
    public int accuracy = 0;
    public float radius = 0;

    public LocationInfo() {

    }

    /**
     * A read failure is logged, and fields not yet read keep "" or 0.
     */
    public LocationInfo(Parcel parcel) {
        this();
        try {
            label = parcel.readString();
            street = parcel.readString();
            city = parcel.readString();
            postalCode = parcel.readString();
            locationType = parcel.readInt();
            accuracy = parcel.readInt();
            radius = parcel.readFloat();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * radius is written as a 32-bit float, so readFloat restores exactly the same value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(label);
            parcel.writeString(street);
            parcel.writeString(city);
            parcel.writeString(postalCode);
            parcel.writeInt(locationType);
            parcel.writeInt(accuracy);
            parcel.writeFloat(radius);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel parcel) {
            return new LocationInfo(parcel);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
