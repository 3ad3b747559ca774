/*
 * Adds a short name to the BaseListData fields and makes the whole record Parcelable.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasureData extends BaseListData implements Parcelable {

    public String       shortName = null;

    ///////////////////////////////////////////////////////////////////////
    //  IMPLEMENT Parcelable protocol
    //

    public MeasureData() {}

    public MeasureData(Parcel in) {
        // The superclass reads its fields first and shortName comes last. This matches
        // writeToParcel, which writes the superclass part before shortName, and the two orders
        // must stay in step.
        super(in);

        shortName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(shortName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MeasureData> CREATOR
            = new Parcelable.Creator<MeasureData>() {
        public MeasureData createFromParcel(Parcel in) {
            return new MeasureData(in);
        }

        public MeasureData[] newArray(int size) {
            return new MeasureData[size];
        }
    };
}
