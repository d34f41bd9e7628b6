package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class ServerURL implements Parcelable  {

	public static final String TAG = ServerURL.class.getSimpleName();
	
	/**
	 * Reads host, port and path in the order writeToParcel writes them. If reading throws, it is
	 * logged and the unread fields keep their "0" initial values.
	 */
	public ServerURL(Parcel in) {
        this();
        
        try {
	        host = in.readString();
	        port = in.readString();
	        path = in.readString();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }
	
    public static final Parcelable.Creator<ServerURL> CREATOR = new Parcelable.Creator<ServerURL>() {
    	@Override
	    public ServerURL createFromParcel(Parcel in) {
	          return new ServerURL(in);
	    }
	
	    @Override
	    public ServerURL[] newArray(int size) {
	          return new ServerURL[size];
	    }
    };
    
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * The write order must match the Parcel constructor field for field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

        try {
            out.writeString(host);
            out.writeString(port);
            out.writeString(path);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
	}

	public String host = "0";
	public String port = "0";
	public String path = "0";
	
	public ServerURL() {
	}
}
