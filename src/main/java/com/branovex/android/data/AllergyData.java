/*
 * Models an allergy episode as an EventData subtype: a start date from the base class, an optional
 * end date or an ongoing flag, a cause, symptoms, food details that apply when the cause is a
 * food, and two child lists of doctor visits and treatments. Instances pass between Android
 * components through the Parcelable methods, and writeToParcel and the Parcel constructor must
 * keep the same field order. For saving, the fields become either an encoded query string or a
 * POST parameter map, and the cause is sent as a numeric id looked up in a string array resource.
 * The remaining overrides build timeline and list captions from the same fields.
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

//==================================================
public class AllergyData extends EventData {
    //==================================================

    //=======================================================================================================================================
    //                                     Data
    //=======================================================================================================================================
    public String symptomsDescription;
    /**
     * Free-text cause. Its text is matched case-insensitively against resource arrays to decide
     * whether the food fields apply and which numeric reason id is saved.
     */
    public  String reason;

    public  String eatName;
    /**
     * -1 means there is no known food id, so getPostParamsForSave sends food_name instead of
     * food_id.
     */
    public  int idEat;
    /**
     * Zero or below counts as unset and is shown or sent as an empty string.
     */
    public  int eatQuantity;
    public  String eatMeasure;
    /**
     * -1 means there is no known measure id, so the POST form sends the measure text as
     * mesure_name instead.
     */
    public  int idMeasure;
    public String addonComment;

    public Date endDate;
    /**
     * True while the allergy is still going on. The end date is then ignored for duration and
     * period, and "ended" is saved as "0".
     */
    public boolean isNotEnded;
    public boolean isDiagnostedByDoctor;

    /**
     * Both child lists start empty, but the setters can replace them with any list, including
     * null, so every accessor below checks for null.
     */
    private ArrayList<VisitToDoctorData> visitsToDoctor;
    private ArrayList<HealingData> healings;

    //=======================================================================================================================================
    //                                     Constructor
    //=======================================================================================================================================
    public AllergyData() {
        super(EventType.TypeEvent.ALLERGY);
        symptomsDescription = null;
        reason = null;

        eatName = null;
        idEat = -1;
        eatQuantity = -1;
        eatMeasure = null;
        idMeasure = -1;
        addonComment = null;

        endDate = null;
        isNotEnded = false;
        isDiagnostedByDoctor = false;

        visitsToDoctor = new ArrayList<VisitToDoctorData>();
        healings = new ArrayList<HealingData>();

    }
    //=======================================================================================================================================
    //                                     PArcelable methods
    //=======================================================================================================================================
    public static final Parcelable.Creator<AllergyData> CREATOR = new
            Parcelable.Creator<AllergyData>() {
                public AllergyData createFromParcel(Parcel in) {
                    return new AllergyData(in);
                }

                public AllergyData[] newArray(int size) {
                    return new AllergyData[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    private AllergyData(Parcel in) {
        // The base class reads its own part first, so this call must stay first to match
        // writeToParcel, which calls super first.
        super(in);

        symptomsDescription = null;
        reason = null;

        eatName = null;
        idEat = -1;
        eatQuantity = -1;
        eatMeasure = null;
        idMeasure = -1;
        addonComment = null;

        endDate = null;
        isNotEnded = false;
        isDiagnostedByDoctor = false;

        visitsToDoctor = new ArrayList<VisitToDoctorData>();
        healings = new ArrayList<HealingData>();

        // Reads must follow exactly the order and types used in writeToParcel. The defaults set
        // above are all overwritten here.
        symptomsDescription = in.readString();
        reason = in.readString();

        eatName = in.readString();
        idEat = in.readInt();
        eatQuantity = in.readInt();
        eatMeasure = in.readString();
        idMeasure = in.readInt();
        addonComment = in.readString();

        long msec = in.readLong();
        // The -1 written for a missing end date is read back as null.
        endDate = msec == -1 ? null : new Date(msec);

        // Booleans are stored as ints: 1 reads as true and any other value reads as false.
        isNotEnded = in.readInt() == 1;
        isDiagnostedByDoctor = in.readInt() == 1;

        visitsToDoctor = new ArrayList<VisitToDoctorData>();
        // readList fills the list created on the line above, using the class loader to rebuild
        // VisitToDoctorData elements.
        in.readList(visitsToDoctor, VisitToDoctorData.class.getClassLoader());

        healings = new ArrayList<HealingData>();
        in.readList(healings, HealingData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first so the Parcel constructor can read them back through super(in)
        // before this class's fields.
        super.writeToParcel(out, flags);

        out.writeString(symptomsDescription);
        out.writeString(reason);

        out.writeString(eatName);
        out.writeInt(idEat);
        out.writeInt(eatQuantity);
        out.writeString(eatMeasure);
        out.writeInt(idMeasure);
        out.writeString(addonComment);

        // -1 marks a missing end date
        out.writeLong(endDate == null ? -1 : endDate.getTime());

        out.writeInt(isNotEnded ? 1 : 0);
        out.writeInt(isDiagnostedByDoctor ? 1 : 0);

        // The two lists are written last, in the same order the Parcel constructor reads them.
        out.writeList(visitsToDoctor);
        out.writeList(healings);
    }

    public void setIdMeasure(int idMeasure) {
        this.idMeasure = idMeasure;
    }

    //=======================================================================================================================================
    //                           Child Operations
    //=======================================================================================================================================
    public VisitToDoctorData getVisitToDoctor(int index) {
        // Returns null instead of throwing when the list is null or the index is at or past its
        // size.
        if (visitsToDoctor != null && index < visitsToDoctor.size()) {
            return visitsToDoctor.get(index);
        }
        return null;
    }

    public void addVisitToDoctor(VisitToDoctorData visitToDoctor){
        // Does nothing if the list was replaced with null through setVisitToDoctor.
        if (visitsToDoctor != null){
            visitsToDoctor.add(visitToDoctor);
        }
    }

    public void setVisitToDoctor(ArrayList<VisitToDoctorData> visitToDoctor){
        // Stores the caller's list itself, so later add and delete calls change that same list.
        visitsToDoctor = visitToDoctor;
    }

    public void deleteVisitToDoctor(VisitToDoctorData visitToDoctor){
        if (visitsToDoctor != null){
            // Removes the first element that is equal by equals, and does nothing if none matches.
            visitsToDoctor.remove(visitToDoctor);
        }
    }

    public int getVisitsToDoctorCount(){
        return visitsToDoctor == null ? 0 : visitsToDoctor.size();
    }

    public HealingData getHealing(int index) {
        // Uses the same null and upper-bound handling as getVisitToDoctor.
        if (healings != null && index < healings.size()) {
            return healings.get(index);
        }
        return null;
    }

    public void addHealing(HealingData healing){
        if (healings != null){
            healings.add(healing);
        }
    }

    public void setHealing(ArrayList<HealingData> healing){
        // Keeps the caller's list reference, as setVisitToDoctor does.
        healings = healing;
    }

    public void deleteHealing(HealingData healing){
        if (healings != null){
            healings.remove(healing);
        }
    }

    public int getHealingsCount(){
        return healings == null ? 0 : healings.size();
    }

    //=======================================================================================================================================
    //                                     Helper methods
    //=======================================================================================================================================
    public String getSymptomsStr() {
        // These getters turn null into an empty string so callers can display or concatenate the
        // values without null checks.
        return symptomsDescription == null ? "" : symptomsDescription;
    }
    public String getReasonStr() {
        return reason == null ? "" : reason;
    }
    public String getEatNameStr() {
        return eatName == null ? "" : eatName;
    }
    public String getEatQuantityStr() {
        // Both the default -1 and 0 give an empty string, and that empty string is also what gets
        // saved as quantity.
        return eatQuantity <= 0 ? "" : String.valueOf(eatQuantity);
    }
    public String getEatQuantityAndMeasureStr() {
        // Builds "quantity measure". Quantity 200 with measure "g" gives "200 g", quantity -1 with
        // "g" gives " g" with a leading space, and neither set gives "".
        StringBuilder res = new StringBuilder();

        if (eatQuantity > 0) {
            res.append(eatQuantity);
        }

        if (eatMeasure != null && eatMeasure.length() > 0) {
            res.append(' ').append(eatMeasure);
        }

        return res.toString();
    }

    public String getAddonComment(){
        return addonComment == null ? "" : addonComment;
    }

    public boolean isPresentAddonComment() {
        return addonComment != null && addonComment.length() > 0;
    }
    //------------------------------------------------------------
    public String getDuration(){
        // For an ongoing allergy the span runs to today's date with the time cut off, otherwise to
        // endDate.
        Date today;
        if (isNotEnded){
            today = BaseUtils.getCurrentDateWithoutTime();
        } else {
            today = endDate;
        }
        // Counts days inclusively. With a start at midnight and an end two days later at midnight,
        // the difference is 2 days of milliseconds, the added 1 ms does not change the integer
        // division, and 2 + 1 = 3 is passed to Utils.getDayWord. A missing start or end gives "".
        return getDate() == null || today == null ? "" : Utils.getDayWord((int) ((today.getTime() - getDate().getTime()+1)/((long) 1000*60*60*24) +1 ), false);
    }
    //------------------------------------------------------------
    public String getPeriodStr() {
        // Returns empty when there is no start date, or when the allergy is marked ended but has
        // no end date. Otherwise the resource format gets the start date and either the end date
        // or the present-time label.
        return getDate() == null ||  (endDate == null && !isNotEnded)? "" : String.format(
                MyBabyApp.getStringResource(R.string.finish_duration_period),
                Utils.getDateMonthNameNotCurYearString(getDate()),
                isNotEnded ?  MyBabyApp.getStringResource(R.string.l_present_time) : Utils.getDateMonthNameNotCurYearString(endDate)
        );
    }

    //------------------------------------------------------------
    public static boolean isEatSelected(String reason){
        // A null reason never counts as a food cause.
        if (reason == null){
            return false;
        }
        // Compares the reason case-insensitively with every entry of allergyEatReason, and any
        // match means the food fields apply.
        String[] names = MyBabyApp.getResource().getStringArray(R.array.allergyEatReason);
        for (String name : names) {
            if (name.compareToIgnoreCase(reason) == 0) {
                return true;
            }
        }
        return false;
    }

    //------------------------------------------------------------
    private int getAllergyID() {
        // Returns 6 both for a null reason and when no entry matches.
        if (reason == null) {
            return 6;
        }
        String[] names = MyBabyApp.getResource().getStringArray(R.array.allergyReason);
        // Compares the reason with names[0] through names[length - 2] and returns the 1-based
        // position of the first match, so a match on names[1] gives 2.
        for (int i = 1; i < names.length; i++) {
            if (reason.compareToIgnoreCase(names[i - 1]) == 0) {
                return i;
            }
        }
        return 6;
    }

    //------------------------------------------------------------
    public void setReasonNameByID(int id) {
        String[] names = MyBabyApp.getResource().getStringArray(R.array.allergyReason);
        // Reverse of the lookup: id n selects names[n - 1], so id 1 gives the first entry. Ids
        // below 1 or above the array length set the reason to null.
        if (id > 0 && id <= names.length) {
            reason = names[id - 1];
        } else {
            reason = null;
        }
    }
    //=======================================================================================================================================
    //                                     DB methods
    //=======================================================================================================================================
    @Override
    public String getStringForSave() {
        StringBuilder res = new StringBuilder();

        // Builds the query-string form. enddate and comment are appended only when they are
        // non-null, and "ended" is "1" unless the allergy is ongoing.
        res.append(Requests.encodeParam("action","addallergy")).
                append(Requests.encodeParam("startdate", BaseUtils.getStringFromDateDDMMYYYY(getDate()))).
                append(endDate != null ? Requests.encodeParam("enddate", BaseUtils.getStringFromDateDDMMYYYY(endDate)) : "") .
                append(Requests.encodeParam("ended",  isNotEnded ?  "0" : "1")).
                append(Requests.encodeParam("reason",  String.valueOf(getAllergyID()))).
                append(Requests.encodeParam("doctordiag", isDiagnostedByDoctor ? "1" : "0")).
                append(Requests.encodeParam("description",  symptomsDescription)).
                append(addonComment != null ? Requests.encodeParam("comment", addonComment) : "");

        // Food fields are sent only when the reason matches a food cause. In this form the measure
        // is always sent as its id, even when that id is -1.
        if (isEatSelected()) {
            res.append(Requests.encodeParam("food_name", getEatNameStr())).
                    append(Requests.encodeParam("quantity", getEatQuantityStr())).
                    append(Requests.encodeParam("mesure", String.valueOf(idMeasure)));
        }

        // Child records are appended after the main fields by helpers inherited from EventData.
        appendVisitsToDoctor(res, visitsToDoctor);
        appendHealings(res, healings);

        return res.toString();
    }

    @Override
    public Map<String, String> getPostParamsForSave(boolean isNew) {
        Map<String, String> res = new HashMap<String, String>();
        // The same map serves both create and edit, and only an edit adds the record id.
        res.put("action", isNew ? "addallergy" : "editallergy");
        if (!isNew) {
            res.put("id", String.valueOf(getId()));
        }
        res.put("startdate", BaseUtils.getStringFromDateDDMMYYYY(getDate()));
        // Unlike the string form, this leaves out the end date for an ongoing allergy even if one
        // is set.
        if (endDate != null && !isNotEnded) {
            res.put("enddate", BaseUtils.getStringFromDateDDMMYYYY(endDate));
        }
        res.put("ended", isNotEnded ? "0" : "1");
        res.put("reason", String.valueOf(getAllergyID()));
        res.put("doctordiag", isDiagnostedByDoctor ? "1" : "0");
        // symptomsDescription is put even when it is null, since HashMap accepts null values.
        res.put("description", symptomsDescription);
        if (addonComment != null) {
            res.put("comment", addonComment);
        }
        if (isEatSelected()) {
            // A known food id (0 or more) replaces the free-text name. In the same way, a known
            // measure id replaces the measure text, which falls back to "" when null.
            if  (idEat >= 0){
                res.put("food_id", String.valueOf(idEat));
            } else {
                res.put("food_name", getEatNameStr());
            }
            res.put("quantity", getEatQuantityStr());
            if (idMeasure>= 0){
                res.put("mesure_id", String.valueOf(idMeasure));
            } else {
                res.put("mesure_name", eatMeasure == null ? "" : eatMeasure);
            }
        }
        appendVisitsToDoctor(res, visitsToDoctor);
        appendHealings(res, healings);

        return res;
    }

    public boolean isEatSelected(){
        return isEatSelected(reason);
    }

    //=======================================================================================================================================
    //                                     EventData overrides --- view
    //=======================================================================================================================================
    @Override
    public String getEventCaption1ForTimelineStr(){
        // Shows the start date, plus " - " and the end date whenever one is set, whether or not
        // isNotEnded is true.
        return BaseUtils.getStringFromDateDDMMYYYY(getDate()) + (endDate == null ? "" : " - " + BaseUtils.getStringFromDateDDMMYYYY(endDate));
    }

    @Override
    public String getEventCaption2ForTimelineStr(){
        return String.format(MyBabyApp.getApplication().getString(R.string.l_timeline_allergy_caption2), getReasonStr());
    }

    @Override
    public String getEventDescriptionForTimelineStr(){
        return getSymptomsStr();
    }

    @Override
    public int getEventTypeIconImageResourceId() {
        return R.drawable.ic_action_allergy;
    }

    @Override
    public int getIconID(){
        // Uses the same icon as the timeline.
        return getEventTypeIconImageResourceId();
    }

    @Override
    public String getMainCaption(){
        return MyBabyApp.getApplication().getString(R.string.l_statistic_list_allergy_caption);
    }

    @Override
    public String getMainSubCaption(){
        // The list subtitle reuses the timeline date range.
        return getEventCaption1ForTimelineStr();
    }

    @Override
    public String getDescription() {
        return getReasonStr();
    }

    @Override
    public String getSubDescription() {
        return getSymptomsStr();
    }

    //=======================================================================================================================================
    //                                     EventData overrides
    //=======================================================================================================================================
    @Override
    public String getDateTag() {
        return "allergyDate";
    }

    @Override
    public boolean isShowMoreArrow() {
        return true;
    }

    @Override
    public String getActionDelete() {
        return "delallergy";
    }

    @Override
    public boolean isSavedByPost() {
        return true;
    }
}
