/*
 * Base for dated events that sort by date and travel through Android Parcels. Each instance
 * carries an event type, a timestamp and a flag for showing it in the tape. The protected
 * constructor requires a type and stamps the current time with seconds removed, while the Parcel
 * constructor restores the three values that writeToParcel writes, in the same order. Subclasses
 * supply getDateTag and getStringForSave, and the date string helpers format the stored date.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

import java.util.Date;

public abstract class BaseEventData implements Comparable<BaseEventData>, Parcelable {
	/**
	 * Package-private, so code in this package can set it; a null type makes isOldEvent return
	 * true.
	 */
	EventType.TypeEvent typeEvent = null;

	private Date _date;

	private boolean isShowInTape = true;

    public boolean isOldEvent() { return typeEvent == null; }

	/**
	 * Reads the type index, the time and the flag in writeToParcel's order, with -1 standing for a
	 * null type or null date. For example, a stored index of -1 restores typeEvent as null, so
	 * isOldEvent returns true.
	 */
	public BaseEventData(Parcel pIn) {
		int i = pIn.readInt();
		typeEvent = i >= 0 ? EventType.TypeEvent.get(i) : null;
		long l = pIn.readLong();
		_date = l != -1 ? new Date(l) : null;
		isShowInTape = pIn.readInt() != 0;
	}

	protected BaseEventData(EventType.TypeEvent pTypeEvent) {
		if (pTypeEvent == null)
			throw new IllegalArgumentException(MyBabyApp.getStringResource(R.string.m_null_event_type_error));
        typeEvent = pTypeEvent;

        _date = BaseUtils.removeSecond(new Date());
    }

	abstract public String getDateTag();

	abstract public String getStringForSave();

	/**
	 * Base defaults, returned unless a subclass overrides these three methods.
	 */
	public int getDayAgo() {
		return Integer.MIN_VALUE;
	}

	public int getParamDayInPeriod() {
		return -1;
	}

	public int getParamMinuteInPeriod() {
		return -1;
	}

	public Date getDate() { return _date; }
	public void setDate(Date date) { _date = date; }

    public boolean isShowInTape() { return isShowInTape; }
    public void setShowInTape(boolean showInTape) { isShowInTape = showInTape; }

    public EventType.TypeEvent getTypeEvent() { return typeEvent; }

	/**
	 * Sorts by date ascending: a null date ranks before any real date, and a null argument ranks
	 * below this event. For example, a dated event compared with one whose date is null returns 1.
	 */
	public int compareTo(BaseEventData bed) {
		if (bed == null) return 1;

		Date currentEventDataDate = getDate();
		Date bedDate = bed.getDate();
		if (currentEventDataDate == null) {
			if (bedDate == null)
				return 0;
			else
				return -1;
		} else {
			if (bedDate == null)
				return 1;
		}
		return currentEventDataDate.compareTo(bedDate);
	}

	public int describeContents() { return 0; }

	/**
	 * Writes the type index or -1, the time in milliseconds or -1, then the flag as 1 or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(typeEvent == null ? -1 : typeEvent.getIndex());
		dest.writeLong(_date != null ? _date.getTime() : -1);
		dest.writeInt(isShowInTape ? 1 : 0);
	}

	public String getDateFullStringNotCurYear() { return Utils.getDateMonthNameNotCurYearString(_date); }
	public String getDateFullString() { return Utils.getDateMonthNameYearString(_date); }
	public String getDateFullAndHMString() { return Utils.getDateMonthNameNotCurYearString(_date) + ", " + BaseUtils.getStringFromDateHHMM(_date); }
	public String getDateFullAndHMSString() { return Utils.getDateMonthNameNotCurYearString(_date) + ", " + BaseUtils.getStringFromDateHHMMSS(_date); }
	public String getDateShortString() { return BaseUtils.getStringFromDateDDMMYYYY(_date); }
	public String getDateShortStringAndHMString() { return BaseUtils.getStringFromDateDDMMYYYY(_date) + ", " + BaseUtils.getStringFromDateHHMM(_date); }
}
