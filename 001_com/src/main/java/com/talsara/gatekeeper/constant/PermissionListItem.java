/*
 * Describes a permission entry as a Parcelable, with name, group, description, label and icon name
 * strings plus priority and level ints. The parcel starts with priority, then the five strings,
 * then level, which is not declaration order. The Parcel constructor follows that same layout.
 */
package com.talsara.gatekeeper.constant;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.AppLogger;

public class PermissionListItem implements Parcelable {
    public static final String logTag = PermissionListItem.class.getSimpleName();
    public String permissionName = "";
    public String permissionGroup = "";
    /**
     * -1 is the default for priority and level and remains if no value is set or a read fails
     * before these fields.
     */
    public int priority = -1;
    public String description = "";
    public String label = "";
    public String iconName = "";
    public int level = -1;

    public PermissionListItem() {

    }


    /**
     * Reading priority first mirrors writeToParcel; moving it after the strings would make readInt
     * consume string data. On an exception the error is logged and later fields keep their
     * defaults.
     */
    public PermissionListItem(Parcel parcel) {
        this();
        try {
            priority = parcel.readInt();
            permissionName = parcel.readString();
            permissionGroup = parcel.readString();
            description = parcel.readString();
            label = parcel.readString();
            iconName = parcel.readString();
            level = parcel.readInt();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Stores every argument unchecked, so nulls replace the empty-string defaults.
     */
    public PermissionListItem(String permissionName, String permissionGroup, int priority, String description, String label, String iconName, int level) {
        this.permissionName = permissionName;
        this.permissionGroup = permissionGroup;
        this.priority = priority;
        this.description = description;
        this.label = label;
        this.iconName = iconName;
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is one int, five strings, then one int, and it must match the Parcel constructor
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        try {
            parcel.writeInt(priority);
            parcel.writeString(permissionName);
            parcel.writeString(permissionGroup);
            parcel.writeString(description);
            parcel.writeString(label);
            parcel.writeString(iconName);
            parcel.writeInt(level);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static final Creator<PermissionListItem> CREATOR = new Creator<PermissionListItem>() {
        @Override
        public PermissionListItem createFromParcel(Parcel parcel) {
            return new PermissionListItem(parcel);
        }

        @Override
        public PermissionListItem[] newArray(int size) {
            return new PermissionListItem[size];
        }
    };
}
