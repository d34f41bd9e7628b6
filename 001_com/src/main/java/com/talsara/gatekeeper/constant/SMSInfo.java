package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class SMSInfo implements Parcelable {

	public static final String TAG = SMSInfo.class.getSimpleName();
	
	/**
	 * Reads fields in the same order writeToParcel writes them: address, name, body, date. If a
	 * read throws, the exception is logged and the fields not yet read keep the "0" values set by
	 * this().
	 */
	public SMSInfo(Parcel in) {
		this();
        
        try {
            address = in.readString();
            name = in.readString();
    		body = in.readString();
    		date = in.readString();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
	
    public static final Parcelable.Creator<SMSInfo> CREATOR = new Parcelable.Creator<SMSInfo>() {
    	@Override
	    public SMSInfo createFromParcel(Parcel in) {
	          return new SMSInfo(in);
	    }
	
	    @Override
	    public SMSInfo[] newArray(int size) {
	          return new SMSInfo[size];
	    }
    };
    
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * The write order must match the Parcel constructor. Reordering, or adding a field on one side
	 * only, shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

        try {
            out.writeString(address);
            out.writeString(name);
            out.writeString(body);
            out.writeString(date);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
	}

	public String address;
	public String name;
	public String body;
	public String date;
	
	public String getBody() {
		return body;
	}
	
	public SMSInfo(String address, String name, String body, String date) {
		this.address = address;
		this.name = name;
		this.body = body;
		this.date = date;
	}
	
	/**
	 * Every field starts as "0", so a partial Parcel read leaves "0" in the fields it did not
	 * reach.
	 */
	public SMSInfo() {
		this.address = "0";
		this.name = "0";
		this.body = "0";
		this.date = "0";
	}
}
