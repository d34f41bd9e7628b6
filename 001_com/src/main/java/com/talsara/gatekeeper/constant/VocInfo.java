package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class VocInfo  implements Parcelable {

	public static final String TAG = VocInfo.class.getSimpleName();
	
	/**
	 * Reads category, title, message and timestamp in writeToParcel's order. On a read exception
	 * it logs, and the remaining fields stay "0".
	 */
	public VocInfo(Parcel in) {
        this();
        
        try {
	        category = in.readString();
	        title = in.readString();
	        message = in.readString();
	        timestamp = in.readString();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
	
    public static final Parcelable.Creator<VocInfo> CREATOR = new Parcelable.Creator<VocInfo>() {
    	@Override
	    public VocInfo createFromParcel(Parcel in) {
	          return new VocInfo(in);
	    }
	
	    @Override
	    public VocInfo[] newArray(int size) {
	          return new VocInfo[size];
	    }
    };
    
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * The order here must match the Parcel constructor. Changing one side only makes every later
	 * field read the wrong value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

        try {
	        out.writeString(category);
	        out.writeString(title);
	        out.writeString(message);
	        out.writeString(timestamp);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
	}

	public String category = "0";
	public String title = "0";
	public String message = "0";
	public String timestamp = "0";
	
	public VocInfo() {
	}
}
