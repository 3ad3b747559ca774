/*
 * Parcelable pair of an ID and a name, where -1 and null mean unset. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR lets Android rebuild instances from a
 * Parcel.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseListData implements Parcelable {
	public int id = -1;
	public String name = null;

	public BaseListData() {
	}

	public BaseListData(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	public static final Parcelable.Creator<BaseListData> CREATOR	= new Parcelable.Creator<BaseListData>() {
		public BaseListData createFromParcel(Parcel in) { return new BaseListData(in); }
		public BaseListData[] newArray(int size) { return new BaseListData[size]; }
	};

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}
}
