/*
 * Records a walk: start date from the base event, an optional end date, duration in seconds, a
 * quality rating, a comment and a write type. A write type of 3 marks the walk as not completed,
 * and the timeline caption and description switch on that. It builds the encoded add or update
 * request, feeds chart bars with minutes and a description, and round-trips its fields through a
 * Parcel.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.Date;

public class WalkData extends EventData{
	
	private Date endDate = null;
	/**
	 * Seconds, as the minute conversion and the seconds formatter below treat it.
	 */
	private int duration = 0;
	private int rateQuality;
	private String comment;
	private int writeType;
	
	public WalkData() {
		super(EventType.TypeEvent.WALK);
	}
	
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getDuration() {
		return duration;
	}
	
	/**
	 * Rounds to the nearest minute: 89 s gives (89+30)/60 = 1, 90 s gives 2.
	 */
	public int getDurationInMinutes() {
		return (getDuration() + 30) / 60;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getRateQuality() {
		return rateQuality;
	}

	public void setRateQuality(int rateQuality) {
		this.rateQuality = rateQuality;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getWriteType() {
		return writeType;
	}

	public void setWriteType(int writeType) {
		this.writeType = writeType;
	}
	
	/**
	 * Empty unless both start and end are set; otherwise "HH:MM-HH:MM".
	 */
	public String getPeriodWalkString() {
		if (getEndDate() == null || getDate() == null)
			return "";
		
		return  BaseUtils.getStringFromDateHHMM(getDate()) + "-" + BaseUtils.getStringFromDateHHMM(getEndDate());
	}
	
	private String getPeriodTime() {
		// The dash is added only when an end date exists, so an open walk shows just its start
		// time.
		return Utils.getHMString(getDate()) + (endDate == null ? "" : "-") + Utils.getHMString(endDate);
	}

	@Override
	public String getStringForSave(boolean add) {
		
		// A quality of 0 means unrated and the quality parameter is left out; an unset end date
		// likewise drops end_date.
		int quality = getRateQuality();
		Date end = getEndDate();
		
		StringBuilder strForSave = new StringBuilder();
		// add picks addwalk or updatewalk; an update also needs the existing id.
		strForSave.append(Requests.encodeParam("action", add ? "addwalk" : "updatewalk"));
		if (!add)
			strForSave.append(Requests.encodeParam("id", String.valueOf(getId())));
		
		strForSave.append(Requests.encodeParam("start_date", BaseUtils.getStringFromDateDDMMYYYYHMS(getDate())));
		strForSave.append(end == null ? "" : Requests.encodeParam("end_date", BaseUtils.getStringFromDateDDMMYYYYHMS(end)));		
		strForSave.append(Requests.encodeParam("duration", String.valueOf(getDuration())));
		strForSave.append(Requests.encodeParam("write_type", String.valueOf(getWriteType())));
		strForSave.append(quality == 0 ? "" : Requests.encodeParam("quality", String.valueOf(getRateQuality())));
		// The comment is always sent, as "" when unset.
		strForSave.append(Requests.encodeParam("comment", getComment()));
		
		return strForSave.toString();
	}
	
	@Override
	public String getActionDelete() {
		return "delwalk";
	}
	
	@Override
	public int getEventTypeIconImageResourceId() {
		return R.drawable.ic_action_walk;
	}
	
	@Override
	public String getDateTag() {
		return "walkDate";
	}
	
	@Override
	public String getEventCaption1ForTimelineStr() {
		// A walk still in progress shows its start date and time. A finished one shows the date
		// and then the start-end period.
		return isNotCompletedEvent() ? BaseUtils.getStringFromDateDDMMYYYYHM(getDate()) : BaseUtils.getStringFromDateDDMMYYYY(getDate()) + " " + getPeriodTime();
	}
	
	@Override
	public String getEventCaption2ForTimelineStr() {
		return MyBabyApp.getApplication().getString(R.string.l_timeline_walk_caption2);
	}
	
	public String getWalkDurationStr() {
		return Utils.getStringFromNumSecondFull(getDuration());
	}
	
	@Override
	public String getEventDescriptionForTimelineStr() {
		return isNotCompletedEvent() ? MyBabyApp.getStringResource(R.string.l_walk_uncompleted) : Utils.getStringFromNumSecondFull(getDuration());
	}
	
	@Override
	public String getChatBarDescription() {
		Date start =  getDate();
		// The pattern gets start time, end time and full duration text. endDate is passed even
		// when it is null.
		return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_day_walk), 
										BaseUtils.getStringFromDateHHMM(start), 
										BaseUtils.getStringFromDateHHMM(endDate),
										Utils.getStringFromNumSecondFull(getDuration()));
	}
	
	@Override
	public int getChatIntValue() {
		// Chart bars measure walks in whole minutes, rounded as in getDurationInMinutes.
		return getDurationInMinutes();
	}
	
	@Override
	public boolean isNotCompletedEvent() {
		// Only the value 3 counts as not completed; every other write type is treated as finished.
		return writeType == 3;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads follow writeToParcel after the base fields: end date, duration, quality, comment,
	 * write type.
	 */
	private WalkData(Parcel in) {
		super(in);
		// -1 is the marker writeToParcel uses for a missing end date.
		long end = in.readLong();
		endDate = end != -1 ? new Date(end) : null;		
		duration = in.readInt();
		rateQuality = in.readInt();
		comment = in.readString();
		writeType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(endDate != null ? endDate.getTime() : -1);
		dest.writeInt(duration);
		dest.writeInt(rateQuality);
		dest.writeString(comment);
		dest.writeInt(writeType);
		
	}

	public static final Parcelable.Creator<WalkData> CREATOR = new Parcelable.Creator<WalkData>() {
		public WalkData createFromParcel(Parcel in) {
			return new WalkData(in);
		}

		public WalkData[] newArray(int size) {
			return new WalkData[size];
		}
	};
}
