/*
 * Records one breastfeeding session as a list of timed periods, each on the left or the right
 * breast. The add methods validate and round a period, append it and set the event date to the
 * earliest start. Duration and text getters sum or list only periods that have an end date. A
 * period with no end date marks a side still being timed, and the two clone methods copy the
 * session with or without such periods. Save parameters, timeline and chart text all come from the
 * same list.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.ArrayList;
import java.util.Date;

public class EatMilkBreastData extends EventData {
	private ArrayList<EatMilkBreastPeriodData> periods;
	/**
	 * True when the session was timed with start/stop controls; it selects the source value sent
	 * on save.
	 */
	private boolean isStartStopBreastMilk;
	private boolean isUncompleted; // data was not completed yet
	public EatMilkBreastData(boolean isStartStopBreastMilk){
		super(EventType.TypeEvent.FEEDING_BREAST);
		periods = new ArrayList<EatMilkBreastPeriodData>();
		this.isStartStopBreastMilk = isStartStopBreastMilk;
		isUncompleted = false;
	}
	
	/**
	 * Returns the start of the first left-side period that is still open, or null when no left
	 * period is open.
	 */
	public Date getDateStartEatingLeft(){
		for(EatMilkBreastPeriodData period : periods ){
			if(period.endDate == null && period.isLeft){
				return period.startDate;
			}
		}
		return null;
	}
	public Date getDateStartEatingRight(){
		for(EatMilkBreastPeriodData period : periods ){
			if(period.endDate == null && !period.isLeft){
				return period.startDate;
			}
		}
		return null;
	}
	/**
	 * Copies only periods that have an end date and clears the uncompleted flag, leaving this
	 * object unchanged; the period objects are new but share their Date objects with the original.
	 */
	public EatMilkBreastData cloneEatMilkBreastDataWithoutUncompletePeriod(){
		EatMilkBreastData res = new EatMilkBreastData(isStartStopBreastMilk);
		res.setDate(getDate());
		res.setId(getId());
		res.isUncompleted = false;
		res.periods = new ArrayList<EatMilkBreastPeriodData>();
		for(EatMilkBreastPeriodData period : periods ){
			if(period.endDate != null){
				res.addPeriodWithoutCheck(period.startDate, period.endDate, period.isLeft);
			}
		}
		return res;
	}	
	
	public EatMilkBreastData cloneEatMilkBreastData(){
		EatMilkBreastData res = new EatMilkBreastData(isStartStopBreastMilk);
		res.setDate(getDate());
		res.setId(getId());
		res.isUncompleted = isUncompleted;
		res.periods = new ArrayList<EatMilkBreastPeriodData>();
		for(EatMilkBreastPeriodData period : periods ){
			res.addPeriodWithoutCheck(period.startDate, period.endDate, period.isLeft);
		}
		return res;
	}
	
	public boolean isStartStopBreastMilk(){
		return isStartStopBreastMilk;
	}
	public void setIsStartStop(boolean isStartStopBreastMilk){
		this.isStartStopBreastMilk = isStartStopBreastMilk;
	}
	
	public void setIsUncompleted(boolean isUncompleted){
		this.isUncompleted = isUncompleted;
	}	
	public boolean isUncompleted(){
		return isUncompleted;
	}
	ArrayList<EatMilkBreastPeriodData> getPeriods(){
		return periods;
	}	
	/**
	 * Accepts a period with a start and either an end after it or, when isAllowEmptyEndDate is
	 * true, no end at all; rejected input returns false and leaves the list unchanged.
	 */
	public boolean addPeriod(Date startDate, Date endDate, boolean isLeft, boolean isAllowEmptyEndDate){
		boolean isCorrectPeriod = (isAllowEmptyEndDate && (endDate == null)) || ((endDate != null) && (startDate != null) && endDate.after(startDate));
		if(startDate == null || !isCorrectPeriod){
			return false;
		}
		EatMilkBreastPeriodData period = new EatMilkBreastPeriodData();
		period.startDate = startDate;
		period.endDate  = endDate;
		period.isLeft = isLeft;
		// Rounding before adding keeps stored periods on whole seconds, or on whole minutes once
		// they pass one minute.
		correctPeriod(period);		
		periods.add(period);
		setDate(Utils.getMinDate(period.startDate, getDate()));
		return true;
	}
	public boolean addPeriod(Date startDate, Date endDate, boolean isLeft){
		return addPeriod(startDate, endDate, isLeft, false);
	}
	/**
	 * Adds the period exactly as given, with no validation or rounding; the clone methods use it
	 * to copy periods that were already rounded.
	 */
	public void addPeriodWithoutCheck(Date startDate, Date endDate, boolean isLeft){
		EatMilkBreastPeriodData period = new EatMilkBreastPeriodData();
		period.startDate = startDate;
		period.endDate  = endDate;
		period.isLeft = isLeft;
		periods.add(period);
		setDate(Utils.getMinDate(period.startDate, getDate()));
	}
	/**
	 * Closes a period at the current time; it is rejected when the start is null, not before now,
	 * or less than one second back.
	 */
	public boolean addPeriod(Date startDate, boolean isLeft){
		Date curDate = BaseUtils.getCurrentDate();
		if(startDate == null || !curDate.after(startDate) || (curDate.getTime()-startDate.getTime() < 1000)){
			return false;
		}
		EatMilkBreastPeriodData period = new EatMilkBreastPeriodData();
		period.startDate = startDate;
		period.endDate  = curDate;
		period.isLeft = isLeft;
		correctPeriod(period);
		if(period.endDate.getTime() - period.startDate.getTime() >= 1000){
			periods.add(period);
			setDate(Utils.getMinDate(period.startDate, getDate()));
		}
		return true;
	}
	/**
	 * Rounds the length to the nearest second and, above 60 seconds, down to whole minutes, then
	 * rebuilds the end from the rounded start. Example: 150600 ms gives (150600 + 500) / 1000 =
	 * 151 s, cut to 120 s, so the end becomes start plus two minutes. Open periods are left
	 * untouched.
	 */
	private void correctPeriod(EatMilkBreastPeriodData period){
		if(period.endDate != null){
			int numSecond = (int)(period.endDate.getTime()+500-period.startDate.getTime())/1000;
			if(numSecond > 60) numSecond = (numSecond/60)*60; // longer periods are cut down to whole minutes
			period.startDate = BaseUtils.roundToSecond(period.startDate);
			period.endDate = Utils.addSecondToDate(period.startDate, numSecond);
		}
	}
	public Date getStartDate(){
		return getDate();
	}
	/**
	 * Returns the later of the requested start and the latest recorded end, so a new period cannot
	 * begin before recorded ones finish.
	 */
	public Date getAllowNewPeriodStartDate(Date nextStartDate){
		return Utils.getMaxDate(nextStartDate, getEndDate()); 
	}
	/**
	 * Folds Utils.getMaxDate over every period's end, starting from null.
	 */
	private Date getEndDate(){
		Date endDate = null;
		for(EatMilkBreastPeriodData period : periods ){
			endDate = Utils.getMaxDate(endDate, period.endDate);
		}
		return endDate;
	}
	/**
	 * Sums closed left-side periods in seconds, each rounded to the nearest second; open periods
	 * add nothing.
	 */
	public int getDurationLeft(){
		int left = 0;
		for(EatMilkBreastPeriodData period : periods ){
			if(period.isLeft && period.endDate != null) left += (period.endDate.getTime()+500-period.startDate.getTime())/1000; 
		}
		return left;
	}	
	public int getDurationRight(){
		int right = 0;
		for(EatMilkBreastPeriodData period : periods ){
			if(!period.isLeft && period.endDate != null) right += (period.endDate.getTime()+500-period.startDate.getTime())/1000;
		}
		return right;
	}	
	public int getDurationAll(){
		int all = 0;
		for(EatMilkBreastPeriodData period : periods ){
			if(period.endDate != null) all += (period.endDate.getTime()+500-period.startDate.getTime())/1000;
		}
		return all;
	}		
	
	/**
	 * Rounds to the nearest minute: 89 s gives (89 + 30) / 60 = 1, and 90 s gives 2.
	 */
	private int getDurationAllInMinutes(){
		return (getDurationAll() + 30)/60;
	}
	public int getDurationLeftInMinutes(){
		return (getDurationLeft() + 30)/60;
	}
	public int getDurationRightInMinutes() {
		return (getDurationRight() + 30)/60;
	}
	/**
	 * Produces one line per closed left-side period, joined by newlines; periods under a minute
	 * show seconds, and longer ones show only hours and minutes.
	 */
	public String getPeriodsLeft(){
		StringBuilder res = new StringBuilder();
		for(EatMilkBreastPeriodData period : periods ){
			if(period.isLeft && period.endDate != null) {
				if(res.length() > 0) res.append("\n");
				int numSecond = (int)(period.endDate.getTime()+500-period.startDate.getTime())/1000;
				// The end is rebuilt from the start plus the rounded seconds, so the text matches
				// what getDurationLeft counts.
				Date endDate = Utils.addSecondToDate(period.startDate, numSecond);
				if(numSecond < 60){
					res.append(BaseUtils.getStringFromDateHHMMSS(period.startDate));
					res.append("-");				
					res.append(BaseUtils.getStringFromDateHHMMSS(endDate));
				}else{
					res.append(BaseUtils.getStringFromDateHHMM(period.startDate));
					res.append("-");				
					res.append(BaseUtils.getStringFromDateHHMM(endDate));
				}
				
			}
		}
		return res.toString();
	}
	public String getPeriodsRight(){
		StringBuilder res = new StringBuilder();
		for(EatMilkBreastPeriodData period : periods ){
			if(!period.isLeft && period.endDate != null) {
				if(res.length() > 0) res.append("\n");
				int numSecond = (int)(period.endDate.getTime()+500-period.startDate.getTime())/1000;
				Date endDate = Utils.addSecondToDate(period.startDate, numSecond);				
				if(numSecond < 60){
					res.append(BaseUtils.getStringFromDateHHMMSS(period.startDate));
					res.append("-");				
					res.append(BaseUtils.getStringFromDateHHMMSS(endDate));
				}else{
					res.append(BaseUtils.getStringFromDateHHMM(period.startDate));
					res.append("-");				
					res.append(BaseUtils.getStringFromDateHHMM(endDate));
				}
			}
		}
		return res.toString();
	}
	public boolean isDataPresent(){
		return (periods.size() > 0);
	}
	/**
	 * True when the closed left periods add up to more than zero rounded seconds, so an open left
	 * period alone does not count.
	 */
	public boolean isWasEatingLeft(){
		return (getDurationLeft() > 0);
	}	
	public boolean isWasEatingRight(){
		return (getDurationRight() > 0);
	}	
	/**
	 * Spans from the event date to the latest period end, and is empty when no periods exist.
	 */
	public String getPeriodEatingString(boolean isSeconds){
		return isDataPresent() ? (isSeconds ? (BaseUtils.getStringFromDateHHMMSS(getDate()) + "-" + BaseUtils.getStringFromDateHHMMSS(getEndDate())) :
			(BaseUtils.getStringFromDateHHMM(getDate()) + "-" + BaseUtils.getStringFromDateHHMM(getEndDate()))) : "";
	}
	/**
	 * Reads the base fields, then the period count and that many periods, then the two flags,
	 * mirroring writeToParcel.
	 */
	private EatMilkBreastData(Parcel in) {
		super(in);
		periods = new ArrayList<EatMilkBreastPeriodData>();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			EatMilkBreastPeriodData period = (EatMilkBreastPeriodData) in.readParcelable(EatMilkBreastPeriodData.class.getClassLoader());
			periods.add(period);
		}		
		isStartStopBreastMilk = (in.readInt() == 1);
		isUncompleted = (in.readInt() == 1);
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(periods.size());
		for (EatMilkBreastPeriodData period : periods){
			out.writeParcelable(period, flags);
		}
		out.writeInt(isStartStopBreastMilk() ? 1 : 0);
		out.writeInt(isUncompleted ? 1 : 0);
	}
	/**
	 * Source is "0" for a session not timed with start/stop, and otherwise "2" when uncompleted
	 * and "1" when complete. Periods go out as startdate, enddate and breastside arrays indexed
	 * from 1, with breastside "1" for left.
	 */
	@Override
	public String getStringForSave(boolean isNew){
		StringBuilder encodedParams = new StringBuilder();
		encodedParams.append(Requests.encodeParam("action", isNew ? "addbreastfeeding" : "editbreastfeeding"));
		if(!isNew) encodedParams.append(Requests.encodeParam("id", String.valueOf(getId())));
		encodedParams.append(Requests.encodeParam("source", isStartStopBreastMilk ? (isUncompleted ? "2" : "1") : "0" ));
		for (int i = 0; i < periods.size(); i++){
			EatMilkBreastPeriodData period = periods.get(i);
			int curIndex = i+1;
			encodedParams.append(Requests.encodeParam("startdate[" + curIndex +"]", BaseUtils.getStringFromDateDDMMYYYYHMS(period.startDate)));
			encodedParams.append(Requests.encodeParam("enddate[" + curIndex +"]", BaseUtils.getStringFromDateDDMMYYYYHMS(period.endDate)));
			encodedParams.append(Requests.encodeParam("breastside[" + curIndex +"]", period.isLeft ? "1" : "0"));
		}
		return encodedParams.toString();
	}

	@Override
	public String getEventCaption1ForTimelineStr() {
		// An uncompleted session shows only its start date and time; a completed one shows the
		// date and the time span of its periods.
		return isNotCompletedEvent() ? BaseUtils.getStringFromDateDDMMYYYYHM(getDate()) : (BaseUtils.getStringFromDateDDMMYYYY(getDate()) + " " + getPeriodEatingString(false));
	}

	@Override
	public String getEventCaption2ForTimelineStr() {
		return MyBabyApp.getApplication().getString(R.string.l_timeline_breeast_milk_caption2);
	}

	@Override
	public String getEventDescriptionForTimelineStr() {
		return isNotCompletedEvent() ? MyBabyApp.getStringResource(R.string.l_breast_milk_uncompleted) : Utils.getStringFromNumSecondFull(getDurationAll());
	}

	@Override
	public String getChatBarDescription() {
		return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_day_breast_feeding), 
				BaseUtils.getStringFromDateHHMM(getDate()), BaseUtils.getStringFromDateHHMM(getEndDate()), Utils.getStringFromNumMinutesFull(getDurationAllInMinutes(), false));
	}

	@Override
	public int getEventTypeIconImageResourceId() {
		return R.drawable.ic_action_breast;
	}
	/**
	 * The chart value is the total closed duration in whole minutes, rounded to the nearest
	 * minute.
	 */
	@Override
	public int getChatIntValue() {
		return getDurationAllInMinutes();
	}
	
	/**
	 * Depends only on the uncompleted flag, not on whether any open periods exist.
	 */
	@Override
	public boolean isNotCompletedEvent(){
		return isUncompleted;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String getActionDelete(){
		return "delbreastfeeding";
	}
	
	@Override
	public String getDateTag(){
		return "eatDateTime";
	}	
	
    public static final Parcelable.Creator<EatMilkBreastData> CREATOR = new Parcelable.Creator<EatMilkBreastData>() {
        public EatMilkBreastData createFromParcel(Parcel in) {
            return new EatMilkBreastData(in);
        }

        public EatMilkBreastData[] newArray(int size) {
            return new EatMilkBreastData[size];
        }
        
    };	
	
}
