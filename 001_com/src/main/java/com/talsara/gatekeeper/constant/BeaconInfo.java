/*
 * Holds one beacon record as six strings (name, uuid, major, minor, state, type) and carries it
 * through an Android Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so reordering, adding or removing a field on one side without the
 * other shifts every later value.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class BeaconInfo implements Parcelable {
    public String m_name;
    public String m_uuid;
    public String m_major;
    public String m_minor;
    public String m_state;
	public String m_type;

    public static final Parcelable.Creator<BeaconInfo> CREATOR = new Parcelable.Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel orgSource) {
            return new BeaconInfo(orgSource);
        }

        @Override
        public BeaconInfo[] newArray(int count) {
            return new BeaconInfo[count];
        }
    };
    private static final String TAG = BeaconInfo.class.getSimpleName();

    public BeaconInfo() {
        m_name = "";
        m_uuid = "";
        m_major = "";
        m_minor = "";
        m_state = "";
		m_type = "";
    }

    public BeaconInfo(String name, String uuid, String major, String minor,
                      String state,String type) {
        m_name = name;
        m_uuid = uuid;
        m_major = major;
        m_minor = minor;
        m_state = state;
		m_type = type;
    }

    public BeaconInfo(Parcel orgSource) {
        // Calling this() first sets all fields to empty strings. If a read throws partway through,
        // the exception is only logged and the fields not yet read keep those defaults.
        this();

        try {
            m_name = orgSource.readString();
            m_uuid = orgSource.readString();
            m_major = orgSource.readString();
            m_minor = orgSource.readString();
            m_state = orgSource.readString();
			m_type  = orgSource.readString();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public int describeContents() {
        // Zero means the object holds no special contents such as file descriptors; it has only
        // strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_name);
        dest.writeString(m_uuid);
        dest.writeString(m_major);
        dest.writeString(m_minor);
        dest.writeString(m_state);
        dest.writeString(m_type);
    }
}
