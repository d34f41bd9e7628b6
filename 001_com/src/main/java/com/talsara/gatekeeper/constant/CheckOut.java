/*
 * Holds a check-out record of five strings (date, time, code, place and note) as a Parcelable. The
 * Parcel constructor reads them in the same order writeToParcel writes them. Adding or reordering
 * a field means changing both methods together, or later strings land in the wrong fields. The
 * company info types nest it through writeParcelable.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class CheckOut implements Parcelable {
    public static final String logTag = CheckOut.class.getSimpleName();
    public String checkOutDate = "0";
    public String checkOutTime = "0";
    public String checkOutCode = "0";
    public String checkOutPlace = "0";
    public String checkOutNote = "0";

    public CheckOut() {

    }

    /**
     * Exceptions are logged and swallowed, so a truncated parcel yields an object whose unread
     * fields still hold "0".
     */
    public CheckOut(Parcel parcel) {
        this();
        try {
            checkOutDate = parcel.readString();
            checkOutTime = parcel.readString();
            checkOutCode = parcel.readString();
            checkOutPlace = parcel.readString();
            checkOutNote = parcel.readString();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * No checks are done, so null arguments overwrite the "0" defaults.
     */
    public CheckOut(String checkOutDate, String checkOutTime, String checkOutCode, String checkOutPlace, String checkOutNote) {
        this.checkOutDate = checkOutDate;
        this.checkOutTime = checkOutTime;
        this.checkOutCode = checkOutCode;
        this.checkOutPlace = checkOutPlace;
        this.checkOutNote = checkOutNote;
    }

    public String getCheckOutNote() {
        return checkOutNote;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used because every field is a plain string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(checkOutDate);
            parcel.writeString(checkOutTime);
            parcel.writeString(checkOutCode);
            parcel.writeString(checkOutPlace);
            parcel.writeString(checkOutNote);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CheckOut> CREATOR = new Creator<CheckOut>() {
        @Override
        public CheckOut createFromParcel(Parcel parcel) {
            return new CheckOut(parcel);
        }

        @Override
        public CheckOut[] newArray(int size) {
            return new CheckOut[size];
        }
    };
}
