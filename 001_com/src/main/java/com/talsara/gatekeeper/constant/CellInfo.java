/*
 * Carries a name/value string pair between Android components as a Parcelable. writeToParcel
 * writes cellName then cellValue, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two methods must change together.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class CellInfo implements Parcelable {
    public static final String logTag = CellInfo.class.getSimpleName();
    public String cellName = "";
    public String cellValue = "";

    public CellInfo() {

    }

    /**
     * A failed read is logged and swallowed, and any field not yet read keeps its empty-string
     * default. A field written as null comes back as null.
     */
    public CellInfo(Parcel parcel) {
        this();
        try {
            cellName = parcel.readString();
            cellValue = parcel.readString();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeString(cellName);
            parcel.writeString(cellValue);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<CellInfo> CREATOR = new Creator<CellInfo>() {
        @Override
        public CellInfo createFromParcel(Parcel parcel) {
            return new CellInfo(parcel);
        }

        @Override
        public CellInfo[] newArray(int size) {
            return new CellInfo[size];
        }
    };
}
