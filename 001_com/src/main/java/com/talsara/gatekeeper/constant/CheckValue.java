/*
 * Carries a value described by four strings (name, type, data and extra) through a Parcel.
 * Serialization writes and reads them in that order, and CREATOR routes unparcelling to the Parcel
 * constructor. The getters return the public fields, which callers can also set directly.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class CheckValue implements Parcelable {
    public static final String logTag = CheckValue.class.getSimpleName();
    public String valueName = "";
    public String valueType = "";
    public String valueData = "";
    public String valueExtra = "";

    public CheckValue() {

    }


    /**
     * The first exception stops reading and is logged, and the remaining fields keep their
     * empty-string defaults. readString gives null wherever null was written.
     */
    public CheckValue(Parcel parcel) {
        this();
        try {
            valueName = parcel.readString();
            valueType = parcel.readString();
            valueData = parcel.readString();
            valueExtra = parcel.readString();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Values are kept as passed, null included, with no validation.
     */
    public CheckValue(String valueName, String valueType, String valueData, String valueExtra) {
        this.valueName = valueName;
        this.valueType = valueType;
        this.valueData = valueData;
        this.valueExtra = valueExtra;
    }

    public String getValueExtra() {
        return valueExtra;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueName() {
        return valueName;
    }

    public String getValueData() {
        return valueData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(valueName);
            parcel.writeString(valueType);
            parcel.writeString(valueData);
            parcel.writeString(valueExtra);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CheckValue> CREATOR = new Creator<CheckValue>() {
        @Override
        public CheckValue createFromParcel(Parcel parcel) {
            return new CheckValue(parcel);
        }

        @Override
        public CheckValue[] newArray(int size) {
            return new CheckValue[size];
        }
    };
}
