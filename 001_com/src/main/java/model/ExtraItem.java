package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Element type of InitData.configs and CompanyInfoN.extras; neither list is ever filled.
 */
public class ExtraItem implements Parcelable {

    public ExtraItem(Parcel parcel) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Creator<ExtraItem> CREATOR = new Creator<ExtraItem>() {
        @Override
        public ExtraItem createFromParcel(Parcel parcel) {
            return new ExtraItem(parcel);
        }

        @Override
        public ExtraItem[] newArray(int size) {
            return new ExtraItem[size];
        }
    };
}
