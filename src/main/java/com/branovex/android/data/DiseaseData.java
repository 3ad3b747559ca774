/*
 * Models a disease event: a catalog id or a free-text name, symptoms, a start taken from the base
 * event date, an end date or an ongoing flag, whether a doctor diagnosed it, and lists of doctor
 * visits and healings. Getters turn these fields into display strings for timeline and statistics
 * lists. Two builders turn them into server request parameters, one as an encoded string and one
 * as a map, and isSavedByPost returns true. The Parcel constructor reads the fields back in the
 * same order writeToParcel writes them.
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
import java.util.HashMap;
import java.util.Map;

public class DiseaseData extends EventData {
	public String name;
	/**
	 * Catalog id of the disease; -1 means none was chosen, and both save builders then send the
	 * free-text name instead.
	 */
	public int idDisease;
	public String symptomsDescription;
	public Date endDate;
	/**
	 * True while the disease is still going on; duration and period text then run to the present
	 * instead of to endDate.
	 */
	public boolean isNotEnded;
	public boolean isDiagnostedByDoctor;
	/**
	 * Both lists start empty but the setters can replace them, even with null, so every accessor
	 * below checks for null first.
	 */
	private ArrayList<VisitToDoctorData> visitsToDoctor;
	private ArrayList<HealingData> healings;
	public DiseaseData(){
		super(EventType.TypeEvent.DISEASE);
		name = null;
		idDisease = -1;
		symptomsDescription = null;
		endDate = null;
		isNotEnded = false;
		isDiagnostedByDoctor = false;
		visitsToDoctor = new ArrayList<VisitToDoctorData>();
		healings = new ArrayList<HealingData>();
	}
	/**
	 * Returns null for an index past the end or for a missing list; a negative index still reaches
	 * ArrayList.get, which throws.
	 */
	public VisitToDoctorData getVisitToDoctor(int index){
		if (visitsToDoctor != null && index < visitsToDoctor.size()) {
			return visitsToDoctor.get(index);
		}
		return null;
	}
	public void addVisitToDoctor(VisitToDoctorData visitToDoctor){
		if (visitsToDoctor != null) {
			visitsToDoctor.add(visitToDoctor);
		}
	}
	public void setVisitToDoctor(ArrayList<VisitToDoctorData> visitsToDoctor){
		this.visitsToDoctor = visitsToDoctor;
	}
	/**
	 * Removes the first element equal to the argument, as ArrayList.remove(Object) does.
	 */
	public void deleteVisitToDoctor(VisitToDoctorData visitToDoctor){
		if (visitsToDoctor != null) {
			visitsToDoctor.remove(visitToDoctor);
		}		
	}
	public int getVisitsToDoctorCount(){
		return (visitsToDoctor == null) ? 0 : visitsToDoctor.size();
	}	
	public HealingData getHealing(int index){
		if (healings != null && index < healings.size()) {
			return healings.get(index);
		}
		return null;
	}
	public void addHealing(HealingData healing){
		if (healings != null) {
			healings.add(healing);
		}
	}
	public void setHealing(ArrayList<HealingData> healings){
		this.healings = healings;
	}
	public void deleteHealing(HealingData healing){
		if (healings != null) {
			healings.remove(healing);
		}		
	}
	public int getHealingsCount(){
		return (healings == null) ? 0 : healings.size();
	}	
	public String getSymptomsStr(){
		return symptomsDescription == null ?  "" : symptomsDescription;
	}
	public String getNameStr(){
		return name == null ?  "" : name;
	}
	private String getBeginDateStr(){
		return getDateShortString();
	}
	private String getEndDateStr(){
		return endDate == null ?  "" : BaseUtils.getStringFromDateDDMMYYYY(endDate);
	}
	/**
	 * Counts calendar days including both ends, up to today when ongoing or up to endDate
	 * otherwise, and returns an empty string if either end is missing.
	 */
	public String getDuration(){
		Date curDate;
		if(isNotEnded){
			curDate = BaseUtils.getCurrentDateWithoutTime();
		}else{
			curDate = endDate;
		}
		
		// Example: start and end two days apart at midnight differ by 172800000 ms; adding 1 and
		// dividing by 86400000 gives 2, and the final +1 makes 3 days.
		if(getDate() != null && curDate != null){
			// number of days, counting both the first and the last day
			return Utils.getDayWord((int)((curDate.getTime() - getDate().getTime() + 1L) / 86400000L + 1L), false);
		}
		return "";
	}
	/**
	 * Empty unless there is a start and either an end date or the ongoing flag; an ongoing disease
	 * shows the present-time label in place of the end.
	 */
	public String getPeriodStr() {
		return ((getDate() != null) && ((endDate != null) || isNotEnded)) ? String.format(MyBabyApp.getStringResource(R.string.finish_duration_period),
				Utils.getDateMonthNameNotCurYearString(getDate()), isNotEnded ? MyBabyApp.getStringResource(R.string.l_present_time) : Utils.getDateMonthNameNotCurYearString(endDate)) : "";		
	}	
	private String getNotEndedeStr(){
		return isNotEnded ? "1" : "0";
	}
	private String getDiagnostedByDoctorStr(){
		return isDiagnostedByDoctor ? "1" : "0";
	}
	/**
	 * Builds a URL-encoded parameter string that always uses the add action and never sends an id,
	 * unlike getPostParamsForSave.
	 */
	@Override
	public String getStringForSave(){
		StringBuilder encodedParams = new StringBuilder();
		encodedParams.append(Requests.encodeParam("action", "addillnes"));
		encodedParams.append(Requests.encodeParam("startdate",BaseUtils.getStringFromDateDDMMYYYY(getDate())));
		if(endDate != null) encodedParams.append(Requests.encodeParam("enddate", BaseUtils.getStringFromDateDDMMYYYY(endDate)));
		// A catalog id of zero or more is sent as illnes_id; otherwise the name goes out as
		// illtitle, so exactly one of the two is present.
		if(idDisease >= 0)encodedParams.append(Requests.encodeParam("illnes_id", String.valueOf(idDisease)));
		else encodedParams.append(Requests.encodeParam("illtitle", getNameStr()));
		// The server flag is the inverse of isNotEnded: "1" means the disease has ended.
		encodedParams.append(Requests.encodeParam("ended", isNotEnded ? "0" : "1")  );
		encodedParams.append(Requests.encodeParam("doctordiag", isDiagnostedByDoctor ? "1" : "0"));
		encodedParams.append(Requests.encodeParam("description", symptomsDescription));
		appendVisitsToDoctor(encodedParams, visitsToDoctor);
		appendHealings(encodedParams, healings);
		return encodedParams.toString();		
	}
	/**
	 * A new disease uses the add action and no id; an existing one uses the edit action plus its
	 * id from the base event.
	 */
	@Override
	public Map<String, String> getPostParamsForSave(boolean isNew) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", isNew ? "addillnes" : "editillnes");
		if(!isNew) params.put("id", String.valueOf(getId()));
		params.put("startdate", BaseUtils.getStringFromDateDDMMYYYY(getDate()));
		if(endDate != null) params.put("enddate", BaseUtils.getStringFromDateDDMMYYYY(endDate));
		if(idDisease >= 0)params.put("illnes_id", String.valueOf(idDisease));
		else params.put("illtitle", getNameStr());
		params.put("ended", isNotEnded ? "0" : "1");
		params.put("doctordiag", isDiagnostedByDoctor ? "1" : "0");
		// The description goes in as stored, so it can be null here, while the name always passes
		// through getNameStr.
		params.put("description", symptomsDescription);
		appendVisitsToDoctor(params, visitsToDoctor);
		appendHealings(params, healings);
		return params;		
	}
	@Override
	public int getEventTypeIconImageResourceId(){
		return R.drawable.ic_action_disease;
	}
	@Override
	public String getDateTag() {
		return "diseaseDate";
	}
	@Override
	public String getDescription() {
		return getNameStr();
	}
	@Override
	public int getIconID() {
		return getEventTypeIconImageResourceId();
	}	
	@Override
	public String getMainCaption() {
		return MyBabyApp.getApplication().getString(R.string.l_statistic_list_disease_caption);
	}
	@Override
	public String getMainSubCaption() {
		return getEventCaption1ForTimelineStr();
	}
	@Override
	public String getSubDescription() {
		return getSymptomsStr();
	}
	/**
	 * Base event fields are written first, then this class's fields; the Parcel constructor must
	 * read them in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(name);
		out.writeInt(idDisease);
		out.writeString(symptomsDescription);
		// A missing end date is written as -1, and the Parcel constructor turns -1 back into null.
		out.writeLong(endDate != null ? endDate.getTime() : -1);
		out.writeInt(isNotEnded ? 1 : 0);
		out.writeInt(isDiagnostedByDoctor ? 1 : 0);
		out.writeList(visitsToDoctor);
		out.writeList(healings);
	}	
	/**
	 * Private, so a parcelled instance is rebuilt only through CREATOR.
	 */
	private DiseaseData(Parcel in) {
		super(in);
		name = null;
		idDisease = -1;
		symptomsDescription = null;
		endDate = null;
		isNotEnded = false;
		isDiagnostedByDoctor = false;
		visitsToDoctor = new ArrayList<VisitToDoctorData>();
		healings = new ArrayList<HealingData>();
		name = in.readString();
		idDisease = in.readInt();
		symptomsDescription = in.readString();
		long longValue = in.readLong();
		endDate = longValue != -1 ? new Date(longValue) : null;
		isNotEnded = (in.readInt() == 1);
		isDiagnostedByDoctor = (in.readInt() == 1);
		visitsToDoctor =  new ArrayList<VisitToDoctorData>();			
        in.readList(visitsToDoctor, VisitToDoctorData.class.getClassLoader());
		healings =  new ArrayList<HealingData>();			
        in.readList(healings, HealingData.class.getClassLoader());
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<DiseaseData> CREATOR = new Parcelable.Creator<DiseaseData>() {
		public DiseaseData createFromParcel(Parcel in) {
			return new DiseaseData(in);
		}

		public DiseaseData[] newArray(int size) {
			return new DiseaseData[size];
		}		
	};	

	@Override
	public String getEventDescriptionForTimelineStr() {
		return getSymptomsStr();
	}
	@Override
	public String getEventCaption2ForTimelineStr() {
		return String.format(MyBabyApp.getApplication().getString(R.string.l_timeline_disease_caption2), getNameStr());
	}
	@Override
	public String getEventCaption1ForTimelineStr() {
		// Shows the start date, plus " - " and the end date when one is set; an ongoing disease
		// with no end date shows just its start.
		return BaseUtils.getStringFromDateDDMMYYYY(getDate()) + (endDate == null ? "" : (" - " + BaseUtils.getStringFromDateDDMMYYYY(endDate)));
	}
	@Override
	public String getActionDelete() {
		return "delillnes";
	}
	@Override
	public boolean isShowMoreArrow() {
		return true;
	}
	@Override
	public boolean isSavedByPost() {
		return true;
	}
}
