package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The company's restriction flags ("1" means restrict), in constructor order. Both Parcel
 * directions use the same order.
 */
public class Policy implements Parcelable {
    public String camera;
    public String mic;
    public String usb;
    public String sdcard;
    public String wifi;
    public String bluetooth;
    public String tethering;
    public String nfc;
    public String gps;
    public String reset;
    public String time;
    public String user;

    public Policy(String camera, String mic, String usb, String sdcard, String wifi, String bluetooth, String tethering, String nfc, String gps, String reset, String time, String user) {
        this.camera = camera;
        this.mic = mic;
        this.usb = usb;
        this.sdcard = sdcard;
        this.wifi = wifi;
        this.bluetooth = bluetooth;
        this.tethering = tethering;
        this.nfc = nfc;
        this.gps = gps;
        this.reset = reset;
        this.time = time;
        this.user = user;
    }

    public Policy(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(camera);
        parcel.writeString(mic);
        parcel.writeString(usb);
        parcel.writeString(sdcard);
        parcel.writeString(wifi);
        parcel.writeString(bluetooth);
        parcel.writeString(tethering);
        parcel.writeString(nfc);
        parcel.writeString(gps);
        parcel.writeString(reset);
        parcel.writeString(time);
        parcel.writeString(user);
    }

    public static final Creator<Policy> CREATOR = new Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel parcel) {
            return new Policy(parcel);
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };
}
