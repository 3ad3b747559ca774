/*
 * Holds one food item of a feeding record and formats it for display. An item has a name, a
 * quantity and a measure, given either as text or as an id resolved through the application's
 * measure list. It moves between components as a Parcelable, and its validity checks feed those of
 * FeedsData.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;

public class FeedDataOne implements Parcelable
{
	/**
	 * Strings use null and ints use -1 for "not set"; the formatting and validity checks below
	 * rely on these markers.
	 */
	public String name = null;
	public int idEat = -1;
	public int value = -1;
	public String eatMeasure = null;
	public int idMeasure = -1;

	public FeedDataOne()
	{

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one side needs the
	 * same change on the other.
	 */
	private FeedDataOne(Parcel in)
	{
		name = in.readString();
		idEat = in.readInt();
		value = in.readInt();
		eatMeasure = in.readString();
		idMeasure = in.readInt();
	}

	public String getNameString()
	{
		return name == null ? "" : name;
	}

	public String getValueString()
	{
		return value < 0 ? "" : String.valueOf(value);
	}

	public String getDescription()
	{
		String valueAndMeasure = getValueAndMeasureString();
		// Adds the separating space only when there is a quantity. Example: name "Apple", value 50
		// and measure "g" give "Apple 50 g"; with value -1 the result is just "Apple".
		return getNameString() + ((valueAndMeasure != null && valueAndMeasure.length() > 0) ? " " : "")
			+ valueAndMeasure;
	}

	private String getEatMeasureStrByID()
	{
		String measureStr = "";
		MeasureData measureData;
		if(idMeasure >= 0)
		{
			measureData = MyBabyApp.getApplication().getMeasureById(idMeasure);
			if(measureData != null)
				measureStr = measureData.shortName;
		}
		return measureStr;
	}

	public void setIdMeasure(int idMeasure)
	{
		this.idMeasure = idMeasure;
	}

	public String getEatMeasureStr()
	{
		// Text measure takes precedence. The id lookup runs only when eatMeasure is null, and it
		// yields "" when idMeasure is negative or not found.
		return eatMeasure == null ? getEatMeasureStrByID() : eatMeasure;
	}

	public String getValueAndMeasureString()
	{
		String eatMeasureStr = getEatMeasureStr();
		return (value >= 0 ? String.valueOf(value) + ((eatMeasureStr == null || eatMeasureStr.length() == 0) ? "" : " " + eatMeasureStr) : "");
	}

	public boolean isDataCorrect()
	{
		// A zero quantity is rejected. The food and the measure each need either an id or a text
		// form.
		return value > 0 && (idEat >= 0 || name != null) && (idMeasure >= 0 || eatMeasure != null);
	}

	boolean isAnyDataPresent()
	{
		boolean isAnyFeadDataPresent = false;
		if(value > 0 || (name != null && name.length() > 0) || (eatMeasure != null && eatMeasure.length() > 0))
			isAnyFeadDataPresent = true;
		return isAnyFeadDataPresent;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeInt(idEat);
		dest.writeInt(value);
		dest.writeString(eatMeasure);
		dest.writeInt(idMeasure);
	}

	public static final Parcelable.Creator<FeedDataOne> CREATOR = new Parcelable.Creator<FeedDataOne>()
	{
		public FeedDataOne createFromParcel(Parcel in)
		{
			return new FeedDataOne(in);
		}

		public FeedDataOne[] newArray(int size)
		{
			return new FeedDataOne[size];
		}
	};
}
