/*
 * Converts JSON responses from the server into the app's data objects, each wrapped in a fresh
 * RequestResultData. Most parse methods follow one pattern: read the mandatory "status" (a missing
 * one throws JSONException), copy "message" into errorMessage, and only on success read the
 * payload, usually a named array walked entry by entry, with entries that fail per-type checks
 * dropped. The private opt* helpers share one rule: a missing or JSON-null key yields the default,
 * and strings are URL-decoded as UTF-8. A few parsers (measures, list values, article sections,
 * banners) have no status field and set success themselves. Relative picture paths are joined onto
 * the fixed server address.
 */
package com.branovex.android.net;

import android.util.Log;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.AllergyData;
import com.branovex.android.data.AnalysisData;
import com.branovex.android.data.ArticleData;
import com.branovex.android.data.ArticleSectionData;
import com.branovex.android.data.BannerData;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.ChatMessage;
import com.branovex.android.data.DiseaseData;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.FeedDataOne;
import com.branovex.android.data.FeedsData;
import com.branovex.android.data.HealingData;
import com.branovex.android.data.InvolveData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.android.data.ListValueData;
import com.branovex.android.data.MeasureData;
import com.branovex.android.data.PhotoURI;
import com.branovex.android.data.PromocodeData;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.ToothData;
import com.branovex.android.data.VaccinationData;
import com.branovex.android.data.VideoData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.android.data.WalkData;
import com.branovex.android.data.WeightHeightData;
import com.branovex.common.BaseUtils;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.data.UserPublicData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private holder of static parsers with no fields, so methods share no state and can be
 * called in any order and from any thread.
 */
class NetParse {
    /**
     * Undoes URL encoding with UTF-8, so "a%20b+c" becomes "a b c". A malformed escape such as a
     * lone "%" makes URLDecoder throw; the stack trace is printed and null is returned, so every
     * string helper below can yield null even when given a non-null default.
     */
    private static String decodeValue(String value){
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing keys and JSON null both count as isNull and give "" without decoding; any other
     * value, including a number, is read as text and then decoded.
     */
    private static String optString(JSONObject jsonObject, String key){
        return jsonObject.isNull(key) ? "" : decodeValue(jsonObject.optString(key, ""));
    }

    /**
     * Same as the two-argument form but with a caller-chosen fallback; passing null lets callers
     * tell an absent field from an empty one, as optDate does. The fallback is returned as given
     * and is not decoded.
     */
    private static String optString(JSONObject jsonObject, String key, String defaultValue){
        return jsonObject.isNull(key) ? defaultValue : decodeValue(jsonObject.optString(key,defaultValue));
    }

    /**
     * Gives null for a missing or JSON-null key instead of "", which the measure, promocode and
     * list-value parsers use as their reject signal; getString is only reached for present keys,
     * and the throws clause covers that call.
     */
    private static String getStringWithNull(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? null : decodeValue(jsonObject.getString(key));
    }

    // Tries the date formats from the most to the least precise one
    private static Date optDate(JSONObject jsonObject, String key){
        // Each attempt re-reads and re-decodes the field, and a null from optString (absent, JSON
        // null or undecodable) is handed to BaseUtils unchanged; whatever the last attempted
        // format returns, possibly null, is the result.
        Date date = BaseUtils.getDateFromStrFormat(optString(jsonObject, key, null), "dd.MM.yyyy HH:mm:ss");
        if (date  == null)
            date = BaseUtils.getDateFromStrFormat(optString(jsonObject, key, null), "dd.MM.yyyy HH:mm");
        if (date == null)
            date = BaseUtils.getDateFromStrFormat(optString(jsonObject, key, null), "dd.MM.yyyy");
        return date;
    }

    /**
     * -1 is the shared "absent" marker that the event parsers test against, for example duration >
     * 0 and id >= 0.
     */
    private static int optInt(JSONObject jsonObject, String key){
        return optInt(jsonObject, key, -1);
    }

    /**
     * Missing and JSON-null keys give defaultValue; org.json's optInt also falls back to it for
     * values it cannot read as a number, coerces numeric strings so "7" gives 7, and truncates
     * fractions so 3.9 gives 3.
     */
    private static int optInt(JSONObject jsonObject, String key, int defaultValue){
        return jsonObject.isNull(key) ? defaultValue : jsonObject.optInt(key, defaultValue);
    }

    /**
     * Same null-or-missing rule for booleans; org.json's optBoolean also accepts the strings
     * "true" and "false".
     */
    private static boolean optBoolean(JSONObject jsonObject, String key, boolean def){
        return jsonObject.isNull(key) ? def : jsonObject.optBoolean(key,def);
    }

    /**
     * Reads sleep records from "dream_data". A failed status leaves data unset and only fills
     * errorMessage; an absent array on success yields an empty list rather than an error.
     */
    static RequestResultData parseSleepEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        // message defaults to "" and is stored whatever the status, so a failed request still
        // carries the server's text for display.
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonSleepEvents = jsonReceive.optJSONArray("dream_data");
            ArrayList<SleepData> fetchedEventsArray = new ArrayList<SleepData>();

            if(jsonSleepEvents != null){
                for (int i = 0; i < jsonSleepEvents.length(); i++) {
                    SleepData addElement = new SleepData();
                    // getJSONObject throws rather than returning null for an entry that is not an
                    // object, so one malformed entry makes the whole method throw instead of
                    // skipping that entry.
                    JSONObject object = jsonSleepEvents.getJSONObject(i);

                    if(object != null)
                    {
                        // A missing quality becomes 0, while a missing duration becomes -1 through
                        // the two-argument optInt; write_type is read with plain optInt, so JSON
                        // null also falls to -1 there.
                        int quality = optInt(object, "quality", 0);
                        Date beginTime = optDate(object, "startdate");
                        Date endTime = optDate(object, "enddate");
                        int duration = optInt(object, "duration");
                        int writeType = object.optInt("write_type", -1);

                        // write_type must be 1, 2 or 3. Types 1 and 2 also need an end date and a
                        // positive duration; type 3 needs only a start. Example: write_type 3 with
                        // no "enddate" and no "duration" is kept with a null end date and duration
                        // -1, while write_type 1 with the same data is dropped.
                        if(beginTime != null && writeType > 0 && writeType < 4)
                            if((endTime != null && duration > 0) || writeType == 3) {
                                addElement.setId(object.optInt("id", -1));
                                addElement.setRateQuality(quality);
                                addElement.setDate(beginTime);
                                addElement.setEndDate(endTime);
                                addElement.setDuration(duration);
                                addElement.setWriteType(writeType);
                                addElement.setComment(optString(object, "comment", ""));
                                // show_in_feed defaults to 1, so a record is shown in the feed
                                // unless the server sends another number such as 0.
                                addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);

                                fetchedEventsArray.add(addElement);
                            }
                    }
                }
            }

            // data is set even when the list is empty, so a successful response always carries a
            // list here.
            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads breastfeeding sessions from "breastfeeding", each with a list of periods; which
     * sessions survive is decided by EatMilkBreastData itself.
     */
    static RequestResultData parseBreastFeedingEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonBreastFeedingEvents = jsonReceive.optJSONArray("breastfeeding");
            ArrayList<EatMilkBreastData> fetchedEventsArray = new ArrayList<EatMilkBreastData>();

            if(jsonBreastFeedingEvents != null){
                for (int i = 0; i < jsonBreastFeedingEvents.length(); i++) {
                    JSONObject object = jsonBreastFeedingEvents.getJSONObject(i);

                    if(object != null)
                    {
                        // source 1 and 2 both pass true to the constructor, and 2 additionally
                        // marks the record uncompleted; any other value, including the
                        // missing-field default 0, passes false.
                        int source = object.optInt("source", 0);
                        EatMilkBreastData addElement = new EatMilkBreastData(source == 1 || source == 2);
                        addElement.setId(object.optInt("id", -1));
                        // The uncompleted flag must be set before the periods are added, because
                        // each addPeriod call receives addElement.isUncompleted() as its last
                        // argument.
                        addElement.setIsUncompleted(source == 2);
                        addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);

                        JSONArray periods = object.optJSONArray("period");
                        if(periods != null) {
                            for (int j = 0; j < periods.length(); j++) {
                                JSONObject period = periods.getJSONObject(j);
                                // Period dates go through optDate and may be null; breastside 1 or
                                // missing gives true, any other number false. A non-object period
                                // throws just like a non-object outer entry.
                                addElement.addPeriod(optDate(period, "startdate"), optDate(period, "enddate"),
                                                     optInt(period, "breastside", 1) == 1, addElement.isUncompleted());
                            }
                        }

                        // Only sessions that EatMilkBreastData reports as holding data are kept,
                        // so a session with no usable periods is dropped.
                        if(addElement.isDataPresent())
                            fetchedEventsArray.add(addElement);
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads bottle feedings from "breastfeedingmilk", keeping only entries with both an amount and
     * a start time.
     */
    static RequestResultData parseFeedingMilkEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonFeedingMilkEvents = jsonReceive.optJSONArray("breastfeedingmilk");
            ArrayList<EatMilkMillilitersData> fetchedEventsArray = new ArrayList<EatMilkMillilitersData>();

            if(jsonFeedingMilkEvents != null){
                for (int i = 0; i < jsonFeedingMilkEvents.length(); i++) {
                    EatMilkMillilitersData addElement = new EatMilkMillilitersData();
                    JSONObject object = jsonFeedingMilkEvents.getJSONObject(i);

                    if(object != null)
                    {
                        // The -1 default makes a missing "value" fail the quantity > 0 test below,
                        // so the record is dropped rather than stored with a zero amount.
                        int quantity = optInt(object, "value", -1);
                        Date beginTime = optDate(object, "startdate");
                        int id = object.optInt("id", -1);

                        if(quantity > 0 && beginTime != null)
                        {
                            addElement.setId(id);
                            addElement.setQuantity(quantity);
                            addElement.setDate(beginTime);
                            // milktype 1 or missing sets the milk flag; any other number sets it
                            // false.
                            addElement.setIsMilk(optInt(object, "milktype", 1) == 1);
                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Same shape and acceptance rules as the sleep parser, but reads "walks" and uses the
     * underscored keys "start_date" and "end_date".
     */
    static RequestResultData parseWalkEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonWalkEvents = jsonReceive.optJSONArray("walks");
            ArrayList<WalkData> fetchedEventsArray = new ArrayList<WalkData>();

            if(jsonWalkEvents != null){
                for (int i = 0; i < jsonWalkEvents.length(); i++) {
                    WalkData addElement = new WalkData();
                    JSONObject object = jsonWalkEvents.getJSONObject(i);

                    if(object != null)
                    {
                        int quality = optInt(object, "quality", 0);
                        Date beginTime = optDate(object, "start_date");
                        Date endTime = optDate(object, "end_date");
                        int duration = optInt(object, "duration");
                        int writeType = object.optInt("write_type", -1);

                        // As for sleep: write_type 3 needs only a start date, while 1 and 2 also
                        // need an end date and a positive duration.
                        if(beginTime != null && writeType > 0 && writeType < 4)
                            if((endTime != null && duration > 0) || writeType == 3) {
                                addElement.setId(object.optInt("id", -1));
                                addElement.setRateQuality(quality);
                                addElement.setDate(beginTime);
                                addElement.setEndDate(endTime);
                                addElement.setDuration(duration);
                                addElement.setWriteType(writeType);
                                addElement.setComment(optString(object, "comment", ""));
                                addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);

                                fetchedEventsArray.add(addElement);
                            }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads vaccinations from "graftevents"; a record is kept only when its "date" parses, and
     * every other field is optional.
     */
    static RequestResultData parseVaccinationEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonGraftEvents = jsonReceive.optJSONArray("graftevents");
            ArrayList<VaccinationData> fetchedEventsArray = new ArrayList<VaccinationData>();

            if(jsonGraftEvents != null){
                for (int i = 0; i < jsonGraftEvents.length(); i++) {
                    VaccinationData addElement = new VaccinationData();
                    JSONObject object = jsonGraftEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");
                        if(beginTime != null) {
                            addElement.setDate(beginTime);
                            addElement.setId(object.optInt("id", -1));

                            // Doctor strings use the single-default optString and become "" when
                            // absent, while the comment below defaults to null instead.
                            addElement.doctorFIO = optString(object, "doctorfio");
                            addElement.doctorRecommendation = optString(object, "doctorrecomend");

                            // graft_id and vaccine_id become -1 when absent or JSON null.
                            addElement.idVaccination = optInt(object, "graft_id");
                            addElement.name = optString(object, "grafttitle");

                            addElement.idVaccineName = optInt(object, "vaccine_id");
                            addElement.nameVaccine = optString(object, "vaccine_title");

                            addElement.comment = optString(object, "comment", null);
                            // Photos come back as full URLs, an empty array when "photos" is
                            // missing, or null if reading the array failed.
                            addElement.photosURI = parsePhotosURI(object.optJSONArray("photos"));

                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads lab analyses from "analysis", attaching doctor visits and photos to each record with a
     * parsable date.
     */
    static RequestResultData parseAnalysesEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonAnalysisEvents = jsonReceive.optJSONArray("analysis");
            ArrayList<AnalysisData> fetchedEventsArray = new ArrayList<AnalysisData>();

            if(jsonAnalysisEvents != null){
                for (int i = 0; i < jsonAnalysisEvents.length(); i++) {
                    AnalysisData addElement = new AnalysisData();
                    JSONObject object = jsonAnalysisEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");
                        if(beginTime != null) {
                            addElement.setDate(beginTime);
                            addElement.setId(object.optInt("id", -1));

                            addElement.doctorFIO = optString(object, "docfio");

                            addElement.idAnalyses = optInt(object, "analysis_id");
                            addElement.name = optString(object, "analysistitle");

                            // A missing "ready" defaults to 1, so results count as present unless
                            // the server sends 0; doctordiag and remainder default to 0, so those
                            // flags stay false unless set to 1.
                            addElement.isNotPresentResultYet = optInt(object, "ready", 1) == 0;
                            addElement.isDiagnostedByDoctor = optInt(object, "doctordiag", 0) == 1;
                            addElement.isRemindWrite = optInt(object, "remainder", 0) == 1;
                            // quality maps 1 to GOOD_RESULT, 2 to BAD_RESULT and any other value
                            // to UNKNOWN; a missing field takes the default 3 and so lands on
                            // UNKNOWN.
                            int resultType = optInt(object, "quality", 3);
                            addElement.resutType = resultType == 1 ? AnalysisData.ResutType.GOOD_RESULT :
                                                   resultType == 2 ? AnalysisData.ResutType.BAD_RESULT : AnalysisData.ResutType.UNKNOWN;

                            // Visits come from "doctorvisits" and may be null if any visit failed
                            // to parse; photos for analyses are read from "photo", not "photos".
                            addElement.setVisitToDoctor(parseVisitsToDoctor(object.optJSONArray("doctorvisits")));
                            addElement.photosURI = parsePhotosURI(object.optJSONArray("photo"));

                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads illnesses from "illnesevents"; each record needs a parsable start date, while the end
     * date may be null.
     */
    static RequestResultData parseDiseaseEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonDiseaseEvents = jsonReceive.optJSONArray("illnesevents");
            ArrayList<DiseaseData> fetchedEventsArray = new ArrayList<DiseaseData>();

            if(jsonDiseaseEvents != null){
                for (int i = 0; i < jsonDiseaseEvents.length(); i++) {
                    DiseaseData addElement = new DiseaseData();
                    JSONObject object = jsonDiseaseEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "startdate");
                        if(beginTime != null) {
                            addElement.setDate(beginTime);
                            addElement.setId(object.optInt("id", -1));
                            addElement.endDate = optDate(object, "enddate");
                            addElement.symptomsDescription = optString(object, "description");

                            addElement.idDisease = optInt(object, "illnes_id");
                            addElement.name = optString(object, "illtitle");

                            // A missing "ended" defaults to 1, giving isNotEnded false; only an
                            // explicit 0 marks the illness as ongoing.
                            addElement.isNotEnded = optInt(object, "ended", 1) == 0;
                            addElement.isDiagnostedByDoctor = optInt(object, "doctordiag", 0) == 1;

                            addElement.setVisitToDoctor(parseVisitsToDoctor(object.optJSONArray("doctorvisits")));
                            // parseHealings does not catch exceptions, unlike parseVisitsToDoctor,
                            // so a malformed treatment entry makes the whole disease parse throw.
                            addElement.setHealing(parseHealings(object.optJSONArray("treatment")));

                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads teeth from "tooths", which groups entries by jaw; the result is one flat list of
     * ToothData across both jaws.
     */
    static RequestResultData parseTeethEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonTeethArray = jsonReceive.optJSONArray("tooths");
            ArrayList<ToothData> fetchedEventsArray = new ArrayList<ToothData>();

            if(jsonTeethArray != null){
                for (int i = 0; i < jsonTeethArray.length(); i++) {
                    JSONObject object = jsonTeethArray.getJSONObject(i);

                    if(object != null)
                    {
                        // Only jaw 1 or 2 is read, and jaw == 1 is passed to ToothData as a
                        // boolean; any other jaw value skips the whole group.
                        int jaw = optInt(object, "jaw", -1);

                        if(jaw > 0 && jaw < 3){
                            JSONArray toothArray = object.optJSONArray("toothdata");

                            if(toothArray != null){
                                for (int j = 0; j < toothArray.length(); j++) {
                                    // object is reused for the inner entries; the outer record's
                                    // fields were already read into jaw and toothArray, so only
                                    // the inner loop uses the new value.
                                    object = toothArray.getJSONObject(j);

                                    if(object != null)
                                    {
                                        int jawSide = optInt(object, "jawside", -1);
                                        int toothNum = optInt(object, "toothnum", -1);
                                        Date beginTime = optDate(object, "toothdate");

                                        // An inner entry needs jawside 1 or 2, toothnum 1 through
                                        // 5 and a parsable "toothdate". Example: jaw 2, jawside 1,
                                        // toothnum 3 builds ToothData(false, true, 3).
                                        if(jawSide > 0 && jawSide < 3 && toothNum > 0 && toothNum < 6 && beginTime != null) {
                                            ToothData addElement = new ToothData(jaw == 1, jawSide == 1, toothNum);
                                            addElement.setDate(beginTime);
                                            // Unlike the other parsers, the id comes from
                                            // "teeth_id" on the inner entry, read through the
                                            // null-aware optInt.
                                            addElement.setId(optInt(object, "teeth_id", -1));
                                            addElement.comment = optString(object, "toothcomment");

                                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                                            fetchedEventsArray.add(addElement);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads measurements from "weightlengths"; the height value is taken from the "length" key.
     */
    static RequestResultData parseWeightHeightEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonWeightHeightEvents = jsonReceive.optJSONArray("weightlengths");
            ArrayList<WeightHeightData> fetchedEventsArray = new ArrayList<WeightHeightData>();

            if(jsonWeightHeightEvents != null){
                for (int i = 0; i < jsonWeightHeightEvents.length(); i++) {
                    WeightHeightData addElement = new WeightHeightData();
                    JSONObject object = jsonWeightHeightEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");
                        int weight = optInt(object, "weight", -1);
                        int height = optInt(object, "length", -1);

                        // Both values must be positive; a missing field takes -1 and drops the
                        // record. They are read as ints, so a fractional number from the server is
                        // truncated by org.json.
                        if(beginTime != null && weight > 0 && height > 0)
                        {
                            addElement.setDate(beginTime);
                            addElement.setWeight(weight);
                            addElement.setHeight(height);

                            addElement.setComment(optString(object, "comment"));

                            addElement.setId(object.optInt("id", -1));

                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);
                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads feed entries from "involvement", with colors, links and action codes for each dated
     * entry.
     */
    static RequestResultData parseInvolveEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonInvolveEvents = jsonReceive.optJSONArray("involvement");
            ArrayList<InvolveData> fetchedEventsArray = new ArrayList<>();

            if(jsonInvolveEvents != null){
                // Logs the entry count at error level under the "involve" tag on every successful
                // call that has the array.
                Log.e("involve","parseInvolveEventsData. Count: " + jsonInvolveEvents.length());
                for (int i = 0; i < jsonInvolveEvents.length(); i++) {
                    InvolveData addElement = new InvolveData();
                    JSONObject object = jsonInvolveEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");

                        if(beginTime != null)
                        {
                            addElement.setDate(beginTime);

                            addElement.setId(object.optInt("id", -1));

                            addElement.setCaption(optString(object, "title", ""));
                            addElement.setText(optString(object, "text", ""));
                            // A non-empty picture path is prefixed with the server address; an
                            // empty one stays "" rather than becoming a bare prefix.
                            String imageURL = optString(object, "picture", "");
                            if(imageURL.length() > 0)
                                imageURL = "https://app-server.example" + imageURL;
                            addElement.setImageUrl(imageURL);
                            addElement.setLinkUrl(optString(object, "url", ""));

                            // Colors are read as ints; absent or JSON-null values fall back to the
                            // app's color resources, which are looked up for every record because
                            // Java evaluates the default argument before the call.
                            addElement.setCaptionColor(optInt(object, "title_color",
                                                              MyBabyApp.getColorResource(R.color.defaultEventCaptionColor)));
                            addElement.setTextColor(optInt(object, "text_color",
                                                           MyBabyApp.getColorResource(R.color.defaultEventDescriptionColor)));
                            // The action code, lent action, linked event type and linked id all
                            // default to -1 when absent.
                            addElement.setInvolveAction(optInt(object, "action", -1));
                            addElement.setLentAction(optInt(object, "lent_action", -1));

                            addElement.setLinkEventType(optInt(object, "event_type", -1));
                            addElement.setLinkEventID(optInt(object, "id_link", -1));

                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads the same "involvement" array key as the other feed parsers but maps each dated entry
     * to VideoData, taking its id from "video_id".
     */
    static RequestResultData parseVideoEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonVideoEvents = jsonReceive.optJSONArray("involvement");
            ArrayList<VideoData> fetchedEventsArray = new ArrayList<>();

            if(jsonVideoEvents != null){
                for (int i = 0; i < jsonVideoEvents.length(); i++) {
                    VideoData addElement = new VideoData();
                    JSONObject object = jsonVideoEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");

                        if(beginTime != null)
                        {
                            addElement.setDate(beginTime);

                            addElement.setId(object.optInt("video_id", -1));

                            addElement.setCaption(optString(object, "title", ""));
                            addElement.setDescriptoion(optString(object, "text", ""));
                            // Unlike the picture in parseInvolveEventsData, the video and preview
                            // paths are stored without the server prefix.
                            addElement.setVideoUrl(optString(object, "video_path", ""));
                            addElement.setPicturePreviewUrl(optString(object, "picture", ""));

                            addElement.setCaptionColor(optInt(object, "title_color",
                                    MyBabyApp.getColorResource(R.color.defaultEventCaptionColor)));

                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads articles from the "involvement" array; each dated entry carries article and section
     * ids alongside its display fields.
     */
    static RequestResultData parseArticleEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonArticleEvents = jsonReceive.optJSONArray("involvement");
            ArrayList<ArticleData> fetchedEventsArray = new ArrayList<>();

            if(jsonArticleEvents != null){
                for (int i = 0; i < jsonArticleEvents.length(); i++) {
                    ArticleData addElement = new ArticleData();
                    JSONObject object = jsonArticleEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object, "date");

                        if(beginTime != null)
                        {
                            addElement.setDate(beginTime);

                            addElement.setId(object.optInt("id", -1));

                            addElement.setArticleCaption(optString(object, "title", ""));
                            addElement.setArticleDescription(optString(object, "text", ""));
                            addElement.setPhotoUrl(optString(object, "picture", ""));
                            addElement.setArticleUrl(optString(object, "url", ""));

                            addElement.setCaptionColor(optInt(object, "title_color",
                                    MyBabyApp.getColorResource(R.color.defaultEventCaptionColor)));

                            // article_id and section_id use plain optInt, so JSON null falls to -1
                            // as well; section_name defaults to null rather than "".
                            addElement.setArticleID(object.optInt("article_id", -1));
                            addElement.setSectionID(object.optInt("section_id", -1));
                            addElement.setSectionName(optString(object, "section_name", null));

                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Converts a visits array into VisitToDoctorData without filtering. A null array gives an
     * empty list, but any exception, such as a non-object entry, is swallowed and null is returned
     * in place of a partial list, and callers pass that null straight on.
     */
    private static ArrayList<VisitToDoctorData> parseVisitsToDoctor(JSONArray jsonVisitsToDoctor) {
        try {
            ArrayList<VisitToDoctorData> retVal = new ArrayList<VisitToDoctorData>();

            if (jsonVisitsToDoctor != null) {
                for (int i = 0; i < jsonVisitsToDoctor.length(); i++) {
                    VisitToDoctorData addElement = new VisitToDoctorData();
                    JSONObject object = jsonVisitsToDoctor.getJSONObject(i);
                    addElement.fio = optString(object, "doctorfio");
                    addElement.idSpeciality = optInt(object, "doctortype");
                    addElement.speciality = optString(object, "doctortypetitle");
                    // The visit date may be null when it does not parse; the entry is still added,
                    // and doctortype becomes -1 when absent.
                    addElement.setDateTime(optDate(object, "visitdate"));
                    retVal.add(addElement);
                }
            }

            return retVal;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Turns an array of relative paths into PhotoURI objects whose serverUri is the server address
     * plus the path. Empty strings are skipped, so ["", "/a.jpg"] yields one element. A null array
     * yields an empty array, while any failure returns null.
     */
    private static PhotoURI[] parsePhotosURI(JSONArray array) {
        try {
            ArrayList<PhotoURI> retVal = new ArrayList<PhotoURI>();

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String photoURL = array.getString(i);
                    if(photoURL != null && photoURL.length() > 0) {
                        PhotoURI uriAdd = new PhotoURI();
                        uriAdd.serverUri = "https://app-server.example" + photoURL;
                        retVal.add(uriAdd);
                    }
                }
            }

            return retVal.toArray(new PhotoURI[0]);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Builds one HealingData per treatment entry with no filtering; title and type become "" when
     * absent and photos go through parsePhotosURI. A non-object entry throws out to the caller.
     */
    private static ArrayList<HealingData> parseHealings(JSONArray array) throws Exception{
        ArrayList<HealingData> retVal = new ArrayList<HealingData>();

        if(array != null) {
            for (int i = 0; i < array.length(); i++) {
                HealingData addElem = new HealingData();
                JSONObject object = array.getJSONObject(i);

                addElem.drugName = optString(object, "title");
                addElem.typeUse = optString(object, "type");

                addElem.photosURI = parsePhotosURI(object.optJSONArray("photos"));

                retVal.add(addElem);
            }
        }
        return retVal;
    }

    /**
     * Reads allergies from "allergy", attaching the food involved, doctor visits and treatments to
     * each record with a parsable start date.
     */
    static RequestResultData parseAllergyEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonAllergyEvents = jsonReceive.optJSONArray("allergy");
            ArrayList<AllergyData> fetchedEventsArray = new ArrayList<AllergyData>();

            if(jsonAllergyEvents != null){
                for (int i = 0; i < jsonAllergyEvents.length(); i++) {
                    AllergyData addElement = new AllergyData();
                    JSONObject object = jsonAllergyEvents.getJSONObject(i);

                    if(object != null)
                    {
                        Date beginTime = optDate(object,"startdate");

                        if(beginTime != null) {
                            addElement.setDate(beginTime);
                            addElement.setId(object.optInt("id", -1));

                            addElement.endDate = optDate(object,"enddate");

                            // ended is read here with the -1 default, so a missing field still
                            // yields isNotEnded false, the same outcome as the disease parser's
                            // default of 1.
                            addElement.isNotEnded = optInt(object,"ended") == 0;
                            addElement.setReasonNameByID(optInt(object, "reason"));
                            addElement.isDiagnostedByDoctor = optInt(object, "doctordiag", 0) == 1;
                            addElement.symptomsDescription = optString(object, "discription");
                            addElement.addonComment = optString(object, "comment");

                            // The food id, quantity and measure id default to -1, and the food and
                            // measure names default to "".
                            addElement.eatName = optString(object, "food_name");
                            addElement.idEat = optInt(object, "food_id", -1);
                            addElement.eatQuantity = optInt(object, "quantity", -1);
                            addElement.setIdMeasure(optInt(object, "mesure_id", -1));
                            addElement.eatMeasure = optString(object, "mesure_name");

                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);

                            // Visits here come from "docvisit", not from "doctorvisits" as in the
                            // disease and analysis parsers.
                            addElement.setVisitToDoctor(parseVisitsToDoctor(object.optJSONArray("docvisit")));
                            addElement.setHealing(parseHealings(object.optJSONArray("treatment")));

                            fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Reads solid-food records from "weanings", each holding a list of foods under "weaning".
     */
    static RequestResultData parseFeedingEatEventsData(JSONObject jsonReceive) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonFeedingEatArray = jsonReceive.optJSONArray("weanings");
            ArrayList<FeedsData> fetchedEventsArray = new ArrayList<FeedsData>();

            if(jsonFeedingEatArray != null){
                for (int i = 0; i < jsonFeedingEatArray.length(); i++) {
                    JSONObject object = jsonFeedingEatArray.getJSONObject(i);

                    if(object != null)
                    {
                        // The date is not checked here; a record is built whenever it has a
                        // "weaning" array, and is then kept only if FeedsData reports correct
                        // data.
                        Date beginTime = optDate(object, "date");
                        JSONArray feedingEventArray = object.optJSONArray("weaning");
                        int id = object.optInt("id", -1);

                        if(feedingEventArray != null) {
                            FeedsData addElement = new FeedsData();
                            addElement.setDate(beginTime);
                            addElement.setId(id);
                            addElement.setShowInTape(object.optInt("show_in_feed", 1) == 1);

                            for (int j = 0; j < feedingEventArray.length(); j++) {
                                JSONObject item = feedingEventArray.getJSONObject(j);

                                if (item != null) {
                                    // Each food item gets -1 for missing ids and quantity and null
                                    // for missing names; FeedDataOne.isDataCorrect decides whether
                                    // the item is attached.
                                    FeedDataOne feedOne = new FeedDataOne();

                                    addElement.setDate(beginTime);
                                    feedOne.idEat = optInt(item, "food", -1);
                                    feedOne.name = optString(item, "title", null);
                                    feedOne.setIdMeasure(optInt(item, "mesure", -1));
                                    feedOne.value = optInt(item, "quantity", -1);
                                    feedOne.eatMeasure = optString(item, "mesuretitle", null);

                                    if (feedOne.isDataCorrect())
                                        addElement.add(feedOne);
                                }
                            }

                            if (addElement.isDataCorrect())
                                fetchedEventsArray.add(addElement);
                        }
                    }
                }
            }

            retVal.data = fetchedEventsArray;
        }

        return retVal;
    }

    /**
     * Has no status field: success means the "mesure" array is present and failure that it is
     * absent, with errorMessage left untouched. Entries need a non-negative "ID"; both names may
     * be null.
     */
    static RequestResultData parseMeasureData(JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        JSONArray mesure_array = host.optJSONArray("mesure");

        if(mesure_array != null){
            retVal.setSuccessResult();
            ArrayList<MeasureData> arrayList = new ArrayList<MeasureData>();

            for (int i = 0; i < mesure_array.length(); i++) {
                // getJSONObject throws on a non-object entry, which together with getString is
                // what the throws clause covers.
                JSONObject object = mesure_array.getJSONObject(i);
                MeasureData addElement = new MeasureData();
                addElement.id = object.optInt("ID", -1);
                addElement.name = getStringWithNull(object, "full_name");
                addElement.shortName = getStringWithNull(object, "short_name");
                if(addElement.id >= 0)
                    arrayList.add(addElement);
            }

            retVal.data = arrayList;
        }
        else
            retVal.setErrorResult();

        return retVal;
    }

    /**
     * Always succeeds and never throws: the banner object is read field by field, with "" for
     * missing strings.
     */
    static RequestResultData parseBannerData(JSONObject objectBanner){
        RequestResultData retVal = new RequestResultData();

        BannerData bannerData = new BannerData();
        bannerData.imageUrl = optString(objectBanner, "picture");
        bannerData.caption = optString(objectBanner, "title");
        bannerData.text = optString(objectBanner,"text");
        bannerData.linkUrl = optString(objectBanner, "link");
        // As an int, 0xFFFFFFFF is -1, so a server that sends -1 and one that omits the field give
        // the same color.
        bannerData.captionColor = objectBanner.optInt("title_color", 0xFFFFFFFF); //Color.WHITE
        bannerData.textColor = objectBanner.optInt("text_color", 0xFFFFFFFF); //Color.WHITE

        retVal.data = bannerData;
        retVal.setSuccessResult();
        return retVal;
    }

    /**
     * Reads promo codes from "promocodes", keeping only codes that have an amount, a value and a
     * recognized status.
     */
    static RequestResultData parsePromocodesListData(JSONObject host) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray listArray = host.optJSONArray("promocodes");
            if(listArray != null){
                ArrayList<PromocodeData> retValList = new ArrayList<PromocodeData>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject object = listArray.getJSONObject(i);
                    PromocodeData addData = new PromocodeData();
                    addData.summ = object.optInt("summ",-1);
                    addData.code = getStringWithNull(object,"code");
                    addData.dateCreate = optDate(object,"dateCreate");
                    addData.dateExpire = optDate(object,"activeTo");
                    // status goes through org.json's plain optString, so it is not URL-decoded and
                    // a missing value arrives as "".
                    addData.setStatus(object.optString("status"));

                    // When "promocodes" is missing on success, data is left at whatever
                    // RequestResultData starts with rather than an empty list.
                    if(addData.summ >= 0 && addData.code != null && addData.getStatus() != PromocodeData.PromocodeStatusType.UNKNOWN)
                        retValList.add(addData);
                }
                retVal.data = retValList;
            }
        }
        return retVal;
    }

    /**
     * Reads maternity homes from "maternity_homes" together with the city each one belongs to.
     */
    static RequestResultData parseMaternityHomeListData(JSONObject host) throws Exception{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray listArray = host.optJSONArray("maternity_homes");
            if(listArray != null)
            {
                ArrayList<MaternityHomeData> retValList = new ArrayList<MaternityHomeData>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject object = listArray.getJSONObject(i);
                    MaternityHomeData addData = new MaternityHomeData();
                    addData.id = object.optInt("ID",-1);
                    addData.name = optString(object,"NAME","");
                    addData.id_city = object.optInt("CITY",-1);
                    addData.name_city = optString(object, "CITY_NAME","");

                    // Both ids must be non-negative and the name non-empty; the null check covers
                    // a name that failed URL decoding. Example: ID 5 with a missing CITY (-1) is
                    // dropped.
                    if(addData.id >= 0 && addData.id_city >= 0 && addData.name != null
                            && addData.name.length() > 0)
                        retValList.add(addData);
                }
                retVal.data = retValList;
            }
        }
        return retVal;
    }

    /**
     * Stores the returned "id" as a decoded string, "" when absent, through setId; no numeric
     * check is made.
     */
    static RequestResultData parseChatIdForArticleOrSection(JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            retVal.setId(optString(host, "id", ""));
        }
        return retVal;
    }

    /**
     * Builds two parallel collections from the named array: names in data.values and their ids in
     * data.id at matching positions. Success depends only on the array being present.
     */
    static RequestResultData parseListValueData(String subDocumentKeyName, JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        JSONArray listArray = host.optJSONArray(subDocumentKeyName);

        if(listArray != null){
            retVal.setSuccessResult();
            ListValueData data = new ListValueData();
            // Sized for every entry, since at most that many can be accepted.
            int[] int_id_arr = new int[listArray.length()];
            data.values = new ArrayList<String>();

            for (int i = 0; i < listArray.length(); i++) {
                JSONObject object = listArray.getJSONObject(i);
                int id = object.optInt("id", Integer.MIN_VALUE);
                String name = getStringWithNull(object, "name");

                // Integer.MIN_VALUE marks a missing id, so an entry whose real id is MIN_VALUE is
                // rejected too. Example: [{id:4,name:"a"}, {name:"b"}, {id:9,name:"c"}] gives
                // values ["a","c"] and int_id_arr [4,9,0].
                if(id != Integer.MIN_VALUE && name != null) {
                    data.values.add(name);
                    int_id_arr[data.values.size() - 1] = id;
                }
            }

            // keep only the ids of the accepted entries
            data.id = new int[data.values.size()];
            // Continuing the example, data.id becomes [4,9], dropping the unused trailing slot.
            System.arraycopy(int_id_arr,0,data.id,0,data.id.length);

            retVal.data = data;
        }
        else
            retVal.setErrorResult();
        return retVal;
    }

    /**
     * Same acceptance rule as parseListValueData but returns ListSelectOneItemData items. When
     * keyForSetDopInfo is non-empty, that field is copied into dopId if present; otherwise dopId
     * keeps whatever the constructor gave it.
     */
    static RequestResultData parseListValueDataForCurChild(String subDocumentKeyName, String keyForSetDopInfo, JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        JSONArray listArray = host.optJSONArray(subDocumentKeyName);

        // The list is created before the check but only attached to the result on success.
        ArrayList<ListSelectOneItemData> arrayList = new ArrayList<ListSelectOneItemData>();
        if(listArray != null){
            retVal.setSuccessResult();

            for (int i = 0; i < listArray.length(); i++) {
                JSONObject object = listArray.getJSONObject(i);
                int id = object.optInt("id", Integer.MIN_VALUE);
                String name = getStringWithNull(object, "name");

                if(id != Integer.MIN_VALUE && name != null) {
                    ListSelectOneItemData addItem = new ListSelectOneItemData(id, name);

                    if(keyForSetDopInfo != null && keyForSetDopInfo.length() > 0){
                        int dopId = object.optInt(keyForSetDopInfo, Integer.MIN_VALUE);
                        if(dopId != Integer.MIN_VALUE)
                            addItem.dopId = dopId;
                    }

                    arrayList.add(addItem);
                }
            }

            retVal.data = arrayList;
        }
        else
            retVal.setErrorResult();
        return retVal;
    }

    /**
     * Reads chats from "chats", including per-chat notification flags, unread counts and the
     * latest message.
     */
    static RequestResultData parseChatList(JSONObject jsonReceive) throws JSONException{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonChatsArray = jsonReceive.optJSONArray("chats");
            ArrayList<ChatData> fetchedArray = new ArrayList<>();

            if(jsonChatsArray != null){
                for (int i = 0; i < jsonChatsArray.length(); i++) {
                    // optJSONObject returns null for a non-object entry, so such entries are
                    // skipped here instead of aborting the parse as getJSONObject would.
                    JSONObject object = jsonChatsArray.optJSONObject(i);

                    if(object != null)
                    {
                        int id = optInt(object, "ID", -1);
                        if(id >= 0)
                        {
                            ChatData addElement = new ChatData();
                            addElement.id = id;
                            addElement.name_chat = optString(object,"UF_CHAT_TITLE");
                            addElement.chat_owner_user_id = optString(object,"UF_CHAT_OWNER_ID");
                            addElement.chat_member_count = optInt(object,"UF_CHAT_USERS", -1);
                            addElement.setUserIdForPrivateChat(optString(object, "UF_CHAT_TT_UID"));
                            // Flag strings are compared after toUpperCase, so "y" or "Y" gives
                            // true and anything else, including the "N" default, gives false.
                            addElement.isNotifyInTape = optString(object, "UF_CHAT_NTF", "N").toUpperCase().
                                    compareTo("Y") == 0;
                            addElement.isNotifyPush = optString(object, "UF_CHAT_PUSH", "N").toUpperCase().
                                    compareTo("Y") == 0;
                            addElement.icon_url = optString(object, "UF_CHAT_ICON");
                            addElement.idAttachedMessage = optInt(object, "UF_ATTACH_MESSAGE_ID", -1);
                            // Admin status sets isAllowDeleteMessage; optBoolean accepts true or
                            // false and their string forms.
                            addElement.isAllowDeleteMessage = optBoolean(object, "IS_ADMIN", false);
                            addElement.setLastViewedMessageID(optInt(object, "LAST_VIEWED_MESSAGE", -1));
                            addElement.numUnreadMessage = optInt(object, "CNT_NEW_MESSAGES", -1);

                            // The chat is added before its last message is read; the list holds
                            // the same object, so the fields set below still show up in it.
                            fetchedArray.add(addElement);

                            JSONObject jsonLastMessage = object.optJSONObject("LAST_MESSAGE");

                            if(jsonLastMessage != null)
                            {
                                // Last-message text and user id default to null, and the id to -1,
                                // when the nested object lacks them.
                                addElement.last_message_text = optString(jsonLastMessage, "UF_CHAT_MESSAGE",null);
                                addElement.last_message_datetime = optDate(jsonLastMessage, "UF_CHAT_MESSAGE_DT");
                                addElement.last_message_user_id = optString(jsonLastMessage, "UF_CHAT_USER_ID",null);
                                addElement.last_message_id = optInt(jsonLastMessage, "ID", -1);
                            }
                        }
                    }
                }
            }
            retVal.data = fetchedArray;
        }

        return retVal;
    }

    /**
     * Character.toChars returns one char for code points up to 0xFFFF and a surrogate pair above,
     * so 0x41 gives "A" and 0x10000 a two-char string; an invalid code point throws
     * IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }


    /**
     * Reads messages from "messages"; each needs a non-negative "ID", and photo, link, reply id
     * and smiles are optional.
     */
    static RequestResultData parseChatMessages(JSONObject jsonReceive) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonChatMessagesArray = jsonReceive.optJSONArray("messages");
            ArrayList<ChatMessage> fetchedArray = new ArrayList<>();

            if(jsonChatMessagesArray != null){
                for (int i = 0; i < jsonChatMessagesArray.length(); i++) {
                    JSONObject object = jsonChatMessagesArray.optJSONObject(i);

                    if(object != null)
                    {
                        int id = optInt(object, "ID", -1);
                        if(id >= 0)
                        {
                            ChatMessage addElement = new ChatMessage();

                            addElement.setId(id);
                            addElement.setMessageText(optString(object, "UF_CHAT_MESSAGE"));
                            addElement.setIdUser(optString(object, "UF_CHAT_USER_ID"));
                            addElement.setMessageDate(optDate(object, "UF_CHAT_MESSAGE_DT"));
                            addElement.setIdMessageForReply(optInt(object, "UF_REPLY_MESSAGE_ID", -1));

                            // Only a non-empty photo path is prefixed with the server address;
                            // otherwise the photo URL is not set at all.
                            String photoURL = optString(object, "UF_CHAT_PHOTO", null);
                            if(photoURL != null && photoURL.length() > 0)
                                addElement.setPhotoURL("https://app-server.example" + photoURL);

                            // The link is stored without prefixing and may be null.
                            addElement.setUrlLink(optString(object, "UF_URL_LINK", null));

                            JSONArray jsonArraySmiles = object.optJSONArray("SMILES");

                            if(jsonArraySmiles != null)
                            {
                                for (int j = 0; j < jsonArraySmiles.length(); j++) {
                                    // Smile entries use optJSONObject and a raw optString, so
                                    // their unicode values are not URL-decoded and a missing value
                                    // is passed to addSmile as null.
                                    JSONObject objectSmile = jsonArraySmiles.optJSONObject(j);
                                    addElement.addSmile(objectSmile.optString("UF_SMILE_UNICODE", null));
                                }
                            }

                            fetchedArray.add(addElement);
                        }
                    }
                }
            }
            retVal.data = fetchedArray;
        }

        return retVal;
    }

    /**
     * Reads public user profiles from "users", each with its maternity homes and children's
     * birthdays.
     */
    static RequestResultData parseUsersPublicData(JSONObject jsonReceive) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(jsonReceive.getString("status"));
        retVal.errorMessage = optString(jsonReceive, "message", "");

        if(retVal.isRequestSuccess()){
            JSONArray jsonUserPublicArray = jsonReceive.optJSONArray("users");
            ArrayList<UserPublicData> fetchedArray = new ArrayList<>();

            if(jsonUserPublicArray != null){
                for (int i = 0; i < jsonUserPublicArray.length(); i++) {
                    JSONObject object = jsonUserPublicArray.optJSONObject(i);

                    if(object != null)
                    {
                        // The id is kept as a decoded string; users without one, or whose id fails
                        // decoding, are skipped.
                        String id = optString(object, "ID");
                        if(id != null && id.length() > 0)
                        {
                            UserPublicData addElement = new UserPublicData();

                            addElement.id = id;
                            addElement.name = optString(object, "NAME");
                            addElement.avatar_url = optString(object, "PHOTO");
                            addElement.city_id = optInt(object, "CITY_ID", -1);
                            addElement.city_name = optString(object, "CITY", "");
                            addElement.pregnancy_duration = optInt(object, "PREGNANCY_WEEK", -1);

                            addElement.clearAllMaternityHome();

                            JSONArray jsonArrayMaternityHomes = object.optJSONArray("MATERNITY_HOMES");
                            if(jsonArrayMaternityHomes != null){
                                for (int j = 0; j < jsonArrayMaternityHomes.length(); j++) {
                                    JSONObject itemMatHome = jsonArrayMaternityHomes.getJSONObject(j);

                                    if(itemMatHome != null){
                                        MaternityHomeData addMatHome = new MaternityHomeData();
                                        // These nested fields use org.json directly, so missing
                                        // ids give 0 and missing names "", with no URL decoding
                                        // and no filtering.
                                        addMatHome.id = itemMatHome.optInt("ID");
                                        addMatHome.name = itemMatHome.optString("NAME");
                                        addMatHome.id_city = itemMatHome.optInt("CITY");
                                        addMatHome.name_city = itemMatHome.optString("CITY_NAME");
                                        addElement.addMaternityHomeData(addMatHome);
                                    }
                                }
                            }

                            JSONArray jsonArrayKids = object.optJSONArray("KIDS");
                            if(jsonArrayKids != null){
                                // arrKids keeps one slot per JSON entry and leaves null where a
                                // birth date is missing or unparsable, so its positions match the
                                // server array; only non-null dates go to addKidsAge. SEX 1 gives
                                // true, and a missing SEX gives -1 and so false.
                                Date[] arrKids = new Date[jsonArrayKids.length()];

                                for (int j = 0; j < jsonArrayKids.length(); j++) {
                                    JSONObject itemKid = jsonArrayKids.getJSONObject(j);

                                    if(itemKid != null) {
                                        Date birthdayDate = optDate(itemKid, "BIRTH_DATE");
                                        arrKids[j] = birthdayDate;

                                        if(birthdayDate != null)
                                            addElement.addKidsAge(birthdayDate, optInt(itemKid, "SEX") == 1);
                                    }
                                }
                                addElement.addKidsBirthday(arrKids);
                            }

                            fetchedArray.add(addElement);
                        }
                    }
                }
            }
            retVal.data = fetchedArray;
        }

        return retVal;
    }

    /**
     * Returns the new message id as a decoded string through setId, "" when absent.
     */
    static RequestResultData parseAddChatMessages(JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            retVal.setId(optString(host, "id", ""));
        }
        return retVal;
    }


    /**
     * The id must be a positive number: 0, a negative value or a missing field (-1) throws
     * JSONException with a localized message, so the caller sees a failure even though the status
     * said success.
     */
    static RequestResultData parseCreateChatMessages(JSONObject host) throws JSONException {
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            int id = host.optInt("id", -1);
            if(id <= 0)
                throw new JSONException(MyBabyApp.getStringResource(R.string.m_wrong_chat_id));

            // The id is stored as text, so 42 becomes "42".
            retVal.setId(String.valueOf(id));
        }
        return retVal;
    }

    /**
     * Encodes the ban flag as "1" or "0" in the id field: "y" and "Y" give "1", and the "N"
     * default or any other text gives "0".
     */
    static RequestResultData parseGetBanStatusChat(JSONObject host) throws JSONException{
        RequestResultData retVal = new RequestResultData();
        retVal.setRequestResult(host.getString("status"));
        retVal.errorMessage = optString(host, "message", "");

        if(retVal.isRequestSuccess()){
            int val = optString(host,"value","N").toUpperCase().
                    compareTo("Y") == 0 ? 1 : 0;
            retVal.setId(String.valueOf(val));
        }
        return retVal;
    }

    /**
     * No status check: the result is always marked successful and data is always a list, which is
     * empty when "sections" is absent.
     */
    static RequestResultData parseArticleSectionData(JSONObject host) {
        RequestResultData retVal = new RequestResultData();
        retVal.setSuccessResult();

        JSONArray jsonSectionsArray = host.optJSONArray("sections");
        ArrayList<ArticleSectionData> fetchedArray = new ArrayList<>();

        if(jsonSectionsArray != null){
            for (int i = 0; i < jsonSectionsArray.length(); i++) {
                JSONObject object = jsonSectionsArray.optJSONObject(i);

                if(object != null)
                {
                    int id = optInt(object, "ID", -1);
                    if(id >= 0)
                    {
                        ArticleSectionData addElement = new ArticleSectionData();
                        addElement.id = id;
                        addElement.name = optString(object, "NAME");
                        // An entry is kept only with a non-negative ID and a non-empty NAME and
                        // URL; the URL is read only after the name passes.
                        if(addElement.name.length() > 0)
                        {
                            addElement.url = optString(object, "URL");
                            if(addElement.url.length() > 0)
                                fetchedArray.add(addElement);
                        }
                    }
                }
            }
        }
        retVal.data = fetchedArray;

        return retVal;
    }

}
