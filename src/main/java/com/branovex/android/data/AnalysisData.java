/*
 * Holds one analysis event: a name or a known analysis id, a doctor name, flags for a pending
 * result and a reminder, a result quality, a doctor-diagnosis flag, linked doctor visits and
 * attached photos. The object is passed between components as a Parcelable, where writeToParcel
 * and the private constructor must keep the same field order, and the nested ResutType enum is
 * stored as its integer index. Saving produces either an encoded query string or a POST parameter
 * map, and only the map carries photos. The view overrides build timeline and list captions from
 * the name, date and doctor name.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//==================================================
public class AnalysisData extends EventData {
    //=======================================================================================================================================
    //                                     Data
    //=======================================================================================================================================
    public String name;
    /**
     * -1 means there is no known analysis id, so saving sends the free-text name as analysistitle
     * instead.
     */
    public int idAnalyses;
    /**
     * True while the result is still pending. It is saved inverted, as ready "0".
     */
    public boolean isNotPresentResultYet;
    public boolean isRemindWrite;
    /**
     * Starts as UNKNOWN and is saved as its index: 1, 2 or 3.
     */
    public ResutType resutType;
    public boolean isDiagnostedByDoctor;
    private ArrayList<VisitToDoctorData> visitsToDoctor;
    /**
     * The public constructor does not set this, so it starts null, and getDoctorFIO turns that
     * into "".
     */
    public String doctorFIO;

    /**
     * The public constructor leaves this null as well, and getPhotoCount treats null as zero
     * photos.
     */
    public PhotoURI photosURI[];

    //=======================================================================================================================================
    //                                     Constructor
    //=======================================================================================================================================
    public AnalysisData() {
        super(EventType.TypeEvent.ANALYSES);
        name = null;
        idAnalyses = -1;
        isNotPresentResultYet = false;
        isRemindWrite = false;
        resutType = ResutType.UNKNOWN;
        isDiagnostedByDoctor = false;
        visitsToDoctor = new ArrayList<VisitToDoctorData>();
    }
    //=======================================================================================================================================
    //                                     PArcelable methods
    //=======================================================================================================================================
    public static final Parcelable.Creator<AnalysisData> CREATOR = new
            Parcelable.Creator<AnalysisData>() {
                public AnalysisData createFromParcel(Parcel in) {
                    return new AnalysisData(in);
                }

                public AnalysisData[] newArray(int size) {
                    return new AnalysisData[size];
                }
            };

    @Override
    public int describeContents() {
            return 0;
    }

    private AnalysisData(Parcel in) {
        // Base fields are read first, matching the super.writeToParcel call at the start of
        // writeToParcel.
        super(in);

        name = null;
        idAnalyses = -1;
        isNotPresentResultYet = false;
        isRemindWrite = false;
        resutType = ResutType.UNKNOWN;
        isDiagnostedByDoctor = false;
        visitsToDoctor = new ArrayList<VisitToDoctorData>();

        // The read order must mirror writeToParcel, where doctorFIO comes third, between
        // idAnalyses and the flags.
        name = in.readString();
        idAnalyses = in.readInt();
        doctorFIO = in.readString();
        isNotPresentResultYet = in.readInt() == 1;
        isRemindWrite = in.readInt() == 1;
        // ResutType.get maps any value other than 1 or 2 to UNKNOWN, so even an unexpected int
        // yields a valid constant.
        resutType = ResutType.get(in.readInt());
        isDiagnostedByDoctor = in.readInt() == 1;
        visitsToDoctor = new ArrayList<VisitToDoctorData>();

        in.readList(visitsToDoctor, VisitToDoctorData.class.getClassLoader());
        // Photos are read last as a typed array through PhotoURI.CREATOR, and a null array written
        // by writeTypedArray comes back as null.
        photosURI = in.createTypedArray(PhotoURI.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(name);
        out.writeInt(idAnalyses);
        out.writeString(doctorFIO);
        out.writeInt(isNotPresentResultYet ? 1 : 0);
        out.writeInt(isRemindWrite ? 1 : 0);
        // resutType is dereferenced here, so it must be non-null whenever the object is parcelled.
        out.writeInt(resutType.getIndex());
        out.writeInt(isDiagnostedByDoctor ? 1 : 0);

        out.writeList(visitsToDoctor);
        // This must stay paired with createTypedArray in the Parcel constructor.
        out.writeTypedArray(photosURI, flags);
    }

    //=======================================================================================================================================
    //                           Child Operations
    //=======================================================================================================================================
    public VisitToDoctorData getVisitToDoctor(int index) {
        // Returns null when the list is null or the index is at or past its end.
        if (visitsToDoctor != null && index < visitsToDoctor.size()) {
            return visitsToDoctor.get(index);
        }
        return null;
    }

    public void addVisitToDoctor(VisitToDoctorData visitToDoctor){
        if (visitsToDoctor != null){
            visitsToDoctor.add(visitToDoctor);
        }
    }

    public void setVisitToDoctor(ArrayList<VisitToDoctorData> visitToDoctor){
        // Keeps the caller's list, so later add, delete and clear calls act on it. A null list
        // turns those calls into no-ops.
        visitsToDoctor = visitToDoctor;
    }

    public void deleteVisitToDoctor(VisitToDoctorData visitToDoctor){
        if (visitsToDoctor != null){
            visitsToDoctor.remove(visitToDoctor);
        }
    }

    public void clearAllVisitToDoctor(){
        if (visitsToDoctor != null){
            // Empties the list in place, so a list passed to setVisitToDoctor is emptied for every
            // other holder as well.
            visitsToDoctor.clear();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getVisitsToDoctorCount(){
        return visitsToDoctor == null ? 0 : visitsToDoctor.size();
    }

    public int getPhotoCount(){ return photosURI == null ? 0 : photosURI.length; }
    //=======================================================================================================================================
    //                                     Helper methods
    //=======================================================================================================================================
    public String getNameStr() {
        return name == null ? "" : name;
    }

    public String getDoctorFIO() { return doctorFIO == null ? "" : doctorFIO; }

    //=======================================================================================================================================
    //                                     EventData overrides
    //=======================================================================================================================================
    @Override
    public String getStringForSave() {
        StringBuilder res = new StringBuilder();

        // Builds the query-string form, with the date formatted to include hours and minutes.
        res.append(Requests.encodeParam("action","addanalysis")).
                append(Requests.encodeParam("date", BaseUtils.getStringFromDateDDMMYYYYHM(getDate()))).
                append(Requests.encodeParam("docfio", getDoctorFIO()));

        // A known analysis id (0 or more) is sent instead of the title. Otherwise the title is
        // sent, or "" when name is null.
        if (idAnalyses >= 0){
            res.append(Requests.encodeParam("analysis_id", String.valueOf(idAnalyses)));
        } else {
            res.append(Requests.encodeParam("analysistitle", getNameStr()));
        }
        // ready is "0" while the result is pending. quality is 1 for GOOD_RESULT, 2 for BAD_RESULT
        // and 3 otherwise, the same numbers as the ResutType indices.
        res.append(Requests.encodeParam("ready", isNotPresentResultYet ? "0" : "1")).
                append(Requests.encodeParam("remainder", isRemindWrite ? "1" : "0")).
                append(Requests.encodeParam("quality",  resutType == ResutType.GOOD_RESULT ? "1" : (resutType == ResutType.BAD_RESULT ? "2" : "3"))).
                append(Requests.encodeParam("doctordiag", isDiagnostedByDoctor ? "1" : "0"));

        // This form carries no photos, since only getPostParamsForSave appends them.
        appendVisitsToDoctor(res, visitsToDoctor);

        return res.toString();
    }

    @Override
    public Map<String, String> getPostParamsForSave(boolean isNew) {
        Map<String, String> res = new HashMap<String, String>();
        // The same map serves both add and update, and an update also carries the record id.
        res.put("action", isNew ? "addanalysis" : "updateanalysis");
        if (!isNew) {
            res.put("id", String.valueOf(getId()));
        }
        res.put("date", BaseUtils.getStringFromDateDDMMYYYYHM(getDate()));
        res.put("docfio", getDoctorFIO());

        if (idAnalyses >= 0){
            res.put("analysis_id", String.valueOf(idAnalyses));
        } else {
            res.put("analysistitle", getNameStr());
        }

        res.put("ready", isNotPresentResultYet ? "0" : "1");
        res.put("remainder", isRemindWrite ? "1" : "0");
        res.put("quality",  resutType == ResutType.GOOD_RESULT ? "1" : (resutType == ResutType.BAD_RESULT ? "2" : "3"));
        res.put("doctordiag", isDiagnostedByDoctor ? "1" : "0");

        appendVisitsToDoctor(res, visitsToDoctor);
        // Photo entries are added after the visits by a helper inherited from EventData.
        appendPhotos(res, photosURI);
        return res;
    }

    //=======================================================================================================================================
    //                                     EventData overrides --- view
    //=======================================================================================================================================
    @Override
    public String getEventCaption1ForTimelineStr(){
        return BaseUtils.getStringFromDateDDMMYYYY(getDate());
    }

    @Override
    public String getEventCaption2ForTimelineStr(){
        // Joins the analyses list title, ". " and the name. A null name leaves the title followed
        // by ". " with nothing after it.
        return MyBabyApp.getApplication().getString(R.string.l_statistic_list_analyses_caption) + ". " + getNameStr();
    }

    @Override
    public String getEventDescriptionForTimelineStr(){
        // Fills the resource format with the doctor name, or "" if it is unset. getSubDescription
        // builds the same text.
        return String.format(MyBabyApp.getApplication().getString(R.string.l_timeline_analyses_description), getDoctorFIO());
    }

    @Override
    public int getEventTypeIconImageResourceId() {
        return R.drawable.ic_action_analyses;
    }

    @Override
    public int getIconID(){
        return getEventTypeIconImageResourceId();
    }

    @Override
    public String getMainCaption(){
        return MyBabyApp.getApplication().getString(R.string.l_statistic_list_analyses_caption);
    }

    @Override
    public String getMainSubCaption(){
        return getEventCaption1ForTimelineStr();
    }

    @Override
    public String getDescription() {
        return getNameStr();
    }

    @Override
    public String getSubDescription() {
        return String.format(MyBabyApp.getApplication().getString(R.string.l_timeline_analyses_description), getDoctorFIO());
    }

    //=======================================================================================================================================
    //                                     EventData overrides
    //=======================================================================================================================================
    @Override
    public String getDateTag() {
        return "diseaseDate";
    }

    @Override
    public boolean isShowMoreArrow() {
        return true;
    }

    @Override
    public String getActionDelete() {
        return "deleteanalysis";
    }

    @Override
    public boolean isSavedByPost() {
        return true;
    }

    //=======================================================================================================================================
    //                                     Containers and emums
    //=======================================================================================================================================
    public enum ResutType{
        /**
         * These indices are what is written to parcels and sent as quality, and get(int) turns
         * them back into constants.
         */
        GOOD_RESULT(1),
        BAD_RESULT(2),
        UNKNOWN(3);

        private final int index;
        ResutType(int index){
            this.index = index;
        }

        public int getIndex(){
            return index;
        }

        public String getName(){
            return getName(index);
        }

        /**
         * Any index other than 1 or 2, including 3, gives UNKNOWN.
         */
        public static ResutType get(int index){
            switch (index){
                case 1: return ResutType.GOOD_RESULT;
                case 2: return ResutType.BAD_RESULT;
                default : return ResutType.UNKNOWN;
            }
        }

        /**
         * Chooses the localized label for an index, and any value other than 1 or 2 gets the
         * unknown label.
         */
        public static String getName(int index){
            switch (index){
                case 1: return MyBabyApp.getStringResource(R.string.l_analyzes_result_yes);
                case 2: return MyBabyApp.getStringResource(R.string.l_analyzes_result_no);
                default : return MyBabyApp.getStringResource(R.string.l_analyzes_result_unknown);
            }
        }
    }
}
