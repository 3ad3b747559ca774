/*
 * Holds one treatment entry: a drug name, a way of use and an optional array of photo references,
 * passed between components as a Parcelable.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HealingData implements Parcelable
{
	public String drugName = null;
	public String typeUse = null;
	public PhotoURI photosURI[] = null;

	public int getPhotoCount()
	{
		int photoCount = 0;
		// A null photo array counts as zero photos.
		if(photosURI != null)
			photoCount = photosURI.length;
		return photoCount;
	}

	/**
	 * Field order must match writeToParcel.
	 */
	private HealingData(Parcel in)
	{
		drugName = in.readString();
		typeUse = in.readString();
		photosURI = in.createTypedArray(PhotoURI.CREATOR);
	}

	public HealingData()
	{

	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(drugName);
		dest.writeString(typeUse);
		dest.writeTypedArray(photosURI, flags);
	}

	public static final Parcelable.Creator<HealingData> CREATOR = new Parcelable.Creator<HealingData>()
	{
		public HealingData createFromParcel(Parcel in)
		{
			return new HealingData(in);
		}

		public HealingData[] newArray(int size)
		{
			return new HealingData[size];
		}
	};
}
