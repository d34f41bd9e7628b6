package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the whitelist: package name and label. Both Parcel directions use the order
 * pkgName, name.
 */
public class Application implements Parcelable {
    public String pkgName = null;
    public String name = null;

    public Application() {

    }

    public Application(Parcel parcel) {
        pkgName = parcel.readString();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pkgName);
        parcel.writeString(name);
    }

    public static final Creator<Application> CREATOR = new Creator<Application>() {
        @Override
        public Application createFromParcel(Parcel parcel) {
            return new Application(parcel);
        }

        @Override
        public Application[] newArray(int size) {
            return new Application[size];
        }
    };
}
