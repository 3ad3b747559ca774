/*
 * Holds one timed period with a start and end date and a left/right flag, and carries it through
 * an Android Parcel. The Parcel constructor must read values in the order that writeToParcel
 * writes them: start date, end date, then the flag. A null date travels as the sentinel -1 instead
 * of a millisecond time.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class EatMilkBreastPeriodData implements Parcelable {

	public Date      startDate = null;
	public Date      endDate	 = null;
	public boolean   isLeft    = true;
	

	public EatMilkBreastPeriodData() {
		super();
	}

	public EatMilkBreastPeriodData(Parcel pc) {	
		super();
		
		// A -1 read here becomes a null start date; any other value is taken as milliseconds since
		// the epoch.
		long dateL = pc.readLong();
		if (dateL == -1)
			startDate = null;
		else
			startDate = new Date(dateL);

		dateL = pc.readLong();
		if (dateL == -1)
			endDate = null;
		else
			endDate = new Date(dateL);
		
		// Only 1 maps to true, so any other stored int reads back as false (right).
		isLeft = ((pc.readInt() == 1) ? true : false);
		
	}	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The -1 written for a null date is what the Parcel constructor turns back into null.
		if (startDate != null)
			dest.writeLong(startDate.getTime());
		else 
			dest.writeLong(-1) ;

		if (endDate != null)
			dest.writeLong(endDate.getTime());
		else 
			dest.writeLong(-1) ;

		dest.writeInt(isLeft ? 1 : 0);
		
	}
	
    public static final Parcelable.Creator<EatMilkBreastPeriodData> CREATOR = new Parcelable.Creator<EatMilkBreastPeriodData>() {

        public EatMilkBreastPeriodData createFromParcel(Parcel pc) {
            return new EatMilkBreastPeriodData(pc);
        }

        public EatMilkBreastPeriodData[] newArray(int size) {
            return new EatMilkBreastPeriodData[size];
        }

    };	
}
