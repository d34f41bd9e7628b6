/*
 * Holds a check-in record of date, time and code strings and moves it through a Parcel.
 * writeToParcel and the Parcel constructor both use the order date, time, code, and that order
 * must match exactly. CompanyInfoN and CompanyInfoV2 nest this type through writeParcelable.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class CheckIn implements Parcelable {
    public static final String logTag = CheckIn.class.getSimpleName();
    public String checkInDate = "0";
    public String checkInTime = "0";
    public String checkInCode = "0";

    public CheckIn() {

    }

    /**
     * If reading throws, the exception is only logged. Fields read before the failure keep their
     * new values and the rest stay "0".
     */
    public CheckIn(Parcel parcel) {
        this();
        try {
            checkInDate = parcel.readString();
            checkInTime = parcel.readString();
            checkInCode = parcel.readString();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Arguments are stored as given, so a null argument replaces the "0" default.
     */
    public CheckIn(String checkInDate, String checkInTime, String checkInCode) {
        this.checkInDate = checkInDate;
        this.checkInTime = checkInTime;
        this.checkInCode = checkInCode;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(checkInDate);
            parcel.writeString(checkInTime);
            parcel.writeString(checkInCode);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CheckIn> CREATOR = new Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel parcel) {
            return new CheckIn(parcel);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };
}
