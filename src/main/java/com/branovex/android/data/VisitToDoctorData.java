/*
 * Describes a planned doctor visit: doctor name, specialty as id and text, and a date. The date is
 * kept as a day plus a separate time-of-day count in minutes. It builds display and save strings,
 * can open a calendar event editor as a reminder, and implements Parcelable directly rather than
 * extending EventData.
 */
package com.branovex.android.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class VisitToDoctorData implements Parcelable {
	public String fio = null;
	public int idSpeciality = -1;
	public String speciality;
	
	public Date date = null;
	/**
	 * Minutes added to date's day; -1 means unset. It is only read when date is non-null.
	 */
	public int timeNumMinutes = -1;
	

	public VisitToDoctorData() {
	}
	
	/**
	 * Empty when there is no date; otherwise the day with month name and year, then the time, both
	 * built from date and timeNumMinutes.
	 */
	public String getVisitDateFullAndHMString()
	{
		if (date == null)
			return "";
		else
			return Utils.getDateMonthNameNotCurYearString(date) + ", " + BaseUtils.getStringHHMMFromNumMinutes(timeNumMinutes);
	}
	
	public String getDateTimeForSaveString()
	{		
		if (date == null)
			return "";
		else
			return BaseUtils.getStringFromDateDDMMYYYY(date) + " " + BaseUtils.getStringHHMMFromNumMinutes(timeNumMinutes);
	}
	
	/**
	 * Splits one Date into the day and its minutes in one call, so the two fields always come from
	 * the same value.
	 */
	public void setDateTime(Date value)
	{
		date = BaseUtils.removeTime(value); 
		timeNumMinutes = BaseUtils.getTimeFromDate(value);
	}
		
	
	public String getFIOTypeStr()
	{
		// A null name or specialty is passed as "", so the pattern never shows "null".
		return String.format(MyBabyApp.getStringResource(R.string.l_fio_type_visit_to_doctor), fio == null ? "" : fio, speciality == null ? "" : speciality);
	}
	
	/**
	 * Does nothing for a null vtd, but vtd.date must be set or getTime throws. Example:
	 * timeNumMinutes 570 adds 570*60*1000 = 34,200,000 ms, which is 09:30 on that day. The event
	 * ends 30 minutes later.
	 */
	public static void addReminder(Activity activity, VisitToDoctorData vtd)
	{
		if (vtd != null)
		{
		   	long beginTime = vtd.date.getTime() + vtd.timeNumMinutes*60*1000; 
		   	Intent intent = new Intent(Intent.ACTION_EDIT);	        
	        // Intent.ACTION_EDIT with the calendar event item type asks the system for an event
	        // editor, prefilled through the extras below.
	        intent.setType("vnd.android.cursor.item/event");
	        intent.putExtra("beginTime", beginTime);
	        intent.putExtra("allDay", false);
	        intent.putExtra("endTime", beginTime + 30*60*1000);
	        // Here fio and speciality are passed as is, so a null one is formatted as "null".
	        intent.putExtra("title", String.format(activity.getString(R.string.l_reminder_text), vtd.fio, vtd.speciality));	        	     
	        activity.startActivity(intent);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fio);
		dest.writeString(speciality);
		dest.writeInt(idSpeciality);
		// A null date is written as -1 and the reading constructor turns -1 back into null.
		dest.writeLong(date != null ? date.getTime() : -1);
		dest.writeInt(timeNumMinutes);
		
	}
	
    public static final Parcelable.Creator<VisitToDoctorData> CREATOR
    = new Parcelable.Creator<VisitToDoctorData>() {
        public VisitToDoctorData createFromParcel(Parcel in) {
            return new VisitToDoctorData(in);
        }

        public VisitToDoctorData[] newArray(int size) {
            return new VisitToDoctorData[size];
        }
    };

    /**
     * Reads in exactly the write order; unlike the event classes there is no superclass part to
     * read first.
     */
    public VisitToDoctorData(Parcel in) {
    	fio = in.readString();
    	speciality = in.readString();
    	idSpeciality = in.readInt();
    	long val = in.readLong();
    	date = val != -1 ? new Date(val) : null;
    	timeNumMinutes = in.readInt();
    }
}
