/*
 * Turns JSON server replies into RequestResultData results and app data: city lists, growth lists,
 * the current user's profile and child-change results. Each response parser reads "status" with
 * getString, which throws JSONException when it is missing, and marks success when it equals
 * "success" in any case; most also copy "message" into errorMessage. String values go through
 * UTF-8 URL decoding in the private helpers, while ints and doubles are read as is.
 * parseUserProfile and parseChangeChild write into the profile object held by the application
 * instead of returning it, and relative photo paths get the server address prefixed.
 */
package com.branovex.common.net;

import android.util.Log;

import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.GrowthData;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.data.UserPublicData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetParse {
	/**
	 * Decodes percent escapes and turns '+' into a space; returns null only if UTF-8 is
	 * unsupported. A malformed escape makes URLDecoder throw IllegalArgumentException, which is
	 * not caught here.
	 */
	static private String decodeValue(final String valueString) {
		try {
			final String s = URLDecoder.decode(valueString, "UTF-8");
			return s;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	static private String getString(JSONObject jObject, final String key)
			throws JSONException
	{
		// Throws JSONException when the key is absent, which aborts the calling parser.
		final String s = jObject.getString(key);
		return decodeValue(s);
	}

	static private String optString(JSONObject jObject, final String key) {
		// isNull is true both for a missing key and for an explicit JSON null, and both give "".
		if (jObject.isNull(key)) return "";
		final String s = jObject.optString(key, "");
		return decodeValue(s);
	}

	static private String optString(JSONObject jObject, final String key, final String defColue) {
		// A missing or null value returns defColue without decoding, so a null default passes
		// through as null.
		if (jObject.isNull(key)) return defColue;
		final String s = jObject.optString(key, defColue);
		return decodeValue(s);
	}

	/**
	 * Missing, null or non-numeric values give -1.
	 */
	static public int optInt(JSONObject jObject, final String key) {
		return optInt(jObject, key, -1);
	}

	static private int optInt(JSONObject jObject, final String key, final int defColue) {
		// optInt also converts numeric strings, so "12" gives 12, while a non-numeric value gives
		// defColue.
		if (jObject.isNull(key)) return defColue;

		int i =  jObject.optInt(key, defColue);

		return i;
	}

	static public double optDouble(JSONObject jObject, final String key, final double defColue) {
		if (jObject.isNull(key)) return defColue;
		double d =  jObject.optDouble(key, defColue);
		return d;
	}

	/**
	 * The session id is read from "phpsessid" only on success; an empty one makes setId mark the
	 * result as failed. errorMessage is assigned after setId, so it replaces any message setId
	 * stored.
	 */
	static public RequestResultData parseLogin(JSONObject json) throws JSONException {
		RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
	    rqr.setRequestResult(requestResult);
	    if (rqr.isRequestSuccess()) {
            rqr.setId(getString(json, "phpsessid"));
	    }
	    
        rqr.errorMessage = optString(json, "message", "");

	    return rqr;
	}

    /**
     * Entries that are not objects are skipped, but each kept entry must have "id" and "name" or
     * JSONException is thrown. "zip" is copied only when it is an array; otherwise c.zip is left
     * as CityData sets it.
     */
    static ArrayList<CityData> parseCitysData (JSONArray jArray) throws JSONException {
        final ArrayList<CityData> citys = new ArrayList<>(jArray.length());

        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject jObject = jArray.optJSONObject(i);
            if (jObject == null) continue;

            final CityData c = new CityData();
            c.id = jObject.getInt("id");
            c.name = getString(jObject, "name");
            c.name_country = optString(jObject, "country_name");
            c.name_region = optString(jObject, "region_name");
            // The comparison is case-insensitive, so "y" and "Y" mark a popular city, while a
            // missing key falls back to "N".
            c.isPopular = (optString(jObject, "topcity", "N").toUpperCase().compareTo("Y") == 0);

            JSONArray zips = jObject.optJSONArray("zip");
            if (zips != null) {
                c.zip = new String[zips.length()];
                for (int i2 = 0; i2 < zips.length(); i2++) {
                    c.zip[i2] = zips.optString(i2);
                }
            }
            citys.add(c);
        }
        return citys;
    }

	public static RequestResultData parseServerResponse(JSONObject json) throws JSONException {
		RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
	    rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");

	    return rqr;
	}

	public static RequestResultData parserURLResponse(JSONObject json) throws JSONException {
		// Uses "data" as the key that holds the extra string.
		return parserURLResponse(json, "data");
	}

	public static RequestResultData parserURLResponse(JSONObject json, final String urlTag) throws JSONException {
		RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
		rqr.setRequestResult(requestResult);
        // A missing or null tag stores null as the extra data; a present value is URL-decoded.
        rqr.setDopData(optString(json, urlTag, null));
		return rqr;
	}

	public static RequestResultData parseServerResponseWithID(JSONObject json) throws JSONException {
		return parseServerResponseWithID(json, "id");
	}

	public static RequestResultData parseServerResponseWithID(JSONObject json, String searchID) throws JSONException {
		RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
		rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");
        // The id is read as an int, so a missing or non-numeric value becomes "-1", which is not
        // empty and therefore does not make setId mark failure.
        rqr.setId(String.valueOf(json.optInt(searchID, -1)));

		return rqr;
	}

	public static RequestResultData parseServerResponseWithIDAndDopData(JSONObject json, String searchID, String dopDataSearchString) throws JSONException {
		RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
		rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");
        rqr.setId(String.valueOf(json.optInt(searchID, -1)));
        // A missing or null extra field is stored as null.
        rqr.setDopData(optString(json, dopDataSearchString, null));
		return rqr;
	}

	/**
	 * Builds a failed result without any JSON, with msg as its error message.
	 */
	public static RequestResultData getErrorRequestResult(String msg) {
		RequestResultData rqr = new RequestResultData();
		rqr.setErrorResult();
		rqr.errorMessage = msg;
		return rqr;
	}

    /**
     * Joins the parts with single spaces and skips null or empty last and second names, for
     * example "A", "B", "" gives "A B"; a null NAME becomes the text "null" through concatenation.
     */
    private static String getNameFromProfileData(final String NAME, final String LAST_NAME, final String SECOND_NAME) {
        String _name = NAME;
        if ((LAST_NAME != null) && (LAST_NAME.length() > 0)) _name += (" " + LAST_NAME);
        if ((SECOND_NAME != null) && (SECOND_NAME.length() > 0)) _name += (" " + SECOND_NAME);
        return _name;
    }

	/**
	 * Updates the application's shared profile in place, and only when status is success. ID,
	 * EMAIL, NAME, LAST_NAME, PERSONAL_GENDER, PERSONAL_BIRTHDAY and PERSONAL_MOBILE are required;
	 * a missing one throws JSONException after earlier fields are already written.
	 */
	public static RequestResultData parseUserProfile(JSONObject json) throws JSONException {
        BaseProfileData profile = LuckyChildCommonApp.getApplication().getProfile();

        RequestResultData rqr = new RequestResultData();
        String requestResult = getString(json, "status");
        rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");
        if (rqr.isRequestSuccess()) {
            profile.id_user = getString(json, "ID");
            profile.email = getString(json, "EMAIL");
            profile.fio = getNameFromProfileData(getString(json, "NAME"), getString(json, "LAST_NAME"), optString(json, "SECOND_NAME"));
            profile.sex = ChildData.getSexFromString(getString(json, "PERSONAL_GENDER"));
            profile.city_id = json.optInt("UF_CITY_ID");
            profile.birthday = getString(json, "PERSONAL_BIRTHDAY");
            profile.phone = getString(json, "PERSONAL_MOBILE");

            profile.avatar_url = optString(json, "PERSONAL_PHOTO", "");
            // Score and balance default to 0 when absent and are rounded with BaseUtils.roundUp,
            // passing 2, before being narrowed to float.
            profile.user_ball = (float)BaseUtils.roundUp(json.optDouble("UF_BALL", 0), 2);
            profile.user_balance = (float)BaseUtils.roundUp(json.optDouble("BUDGET", 0), 2);
            profile.kinship_id = json.optInt("UF_KINSHIP", -1);
            profile.kinship_name = optString(json, "KINSHIP_NAME", "");
            profile.pregnancy_duration = json.optInt("PREGNANCY_WEEK", -1);
            Log.e("balance", "parse balance: " + profile.user_balance);

            // Only a non-empty relative path gets the server address prefixed; an empty avatar
            // stays "".
            if (profile.avatar_url.length() > 0) profile.avatar_url = "https://app-server.example" + profile.avatar_url;

            // Maternity homes and children are fully replaced on each parse, so entries from an
            // earlier parse do not remain.
            profile.clearAllMaternityHome();
            JSONArray maternity_home_json = json.optJSONArray("MATERNITY_HOMES");
            if (maternity_home_json != null) {
                for (int i = 0; i < maternity_home_json.length(); i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, which
                    // aborts the whole parse.
                    final JSONObject jObject2 = maternity_home_json.getJSONObject(i);
                    if (jObject2 != null) {
                        MaternityHomeData mhd = new MaternityHomeData();
                        mhd.id = jObject2.optInt("ID");
                        mhd.name = jObject2.optString("NAME");
                        mhd.id_city = jObject2.optInt("CITY");
                        mhd.name_city = jObject2.optString("CITY_NAME");

                        profile.addMaternityHomeData(mhd);
                    }
                }
            }

            profile.childsData.clear();
            JSONArray kid_json = json.optJSONArray("KIDS");
            if (kid_json != null) {

                for (int i = 0; i < kid_json.length(); i++) {
                    final JSONObject jObject2 = kid_json.getJSONObject(i);
                    // A missing height or weight becomes 0, and a missing Apgar score becomes -1.
                    final int height = optInt(jObject2, "HEIGHT", 0);
                    final int weight = optInt(jObject2, "WEIGHT", 0);
                    final int apgar1 = optInt(jObject2, "APGAR1", -1);
                    final int apgar2 = optInt(jObject2, "APGAR2", -1);

                    String file_avatar = optString(jObject2, "PHOTO");
                    if ((file_avatar != null) && (file_avatar.length() > 0)) file_avatar = "https://app-server.example" + file_avatar;

                    ChildData c = new ChildData(getString(jObject2, "ID"), getString(jObject2, "NAME"), optString(jObject2, "BIRTH_DATE"), optString(jObject2, "GROWTH"),
                            ChildData.getSexFromString(optString(jObject2, "POL")), height, weight, apgar1, apgar2, file_avatar);

                    JSONArray dostup_json = jObject2.optJSONArray("SHARED_FOR");
                    if (dostup_json != null) {
                        for (int i2 = 0; i2 < dostup_json.length(); i2++) {
                            final JSONObject jObject3 = dostup_json.getJSONObject(i2);
                            if (jObject3 != null) {
                                String f = optString(jObject3, "PERSONAL_PHOTO");
                                if (f != null && f.length() > 0)  f = "https://app-server.example" + f;
                                // Each user the child is shared with gets an ID read with
                                // optString and a name built from the required NAME and LAST_NAME;
                                // no kinship is set.
                                final UserPublicData upd = new UserPublicData(optString(jObject3, "ID"), getNameFromProfileData(getString(jObject3, "NAME"), getString(jObject3, "LAST_NAME"), ""), f);
                                c.addProfileAccess(upd);
                            }
                        }
                    }

                    profile.childsData.add(c);
                }
            }

            // Set only after every section has been parsed without an exception.
            profile.setProfileDataRecived(true);
        }

		return rqr;
	}

	/**
	 * The ID is read before the status, so setRequestResult then overrides the failure that setId
	 * sets for an empty ID; for example, a missing ID with status "success" gives a successful
	 * result whose id is "".
	 */
	public static RequestResultData parseChangeChild(JSONObject json) throws JSONException {
		RequestResultData rqr  = new RequestResultData();
        rqr.setId(optString(json, "ID"));
        String requestResult = getString(json, "status");
		rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");

        String url = optString(json, "url");
        // The returned url gets the server address prefixed only when it is non-empty.
        if ((url != null) && (url.length() > 0)) url = "https://app-server.example" + url;
        rqr.setDopData(url);

		// Only an explicit pregnancy value of 0 resets the profile's pregnancy_duration to -1; a
		// missing or null value gives -1 and leaves the profile unchanged.
		final boolean isNotPregnancy = (optInt(json, "pregnancy", -1) == 0);
		if (isNotPregnancy) {
            final BaseProfileData profile = LuckyChildCommonApp.getApplication().getProfile();
			if (profile != null) profile.pregnancy_duration = -1;
		}
		return rqr;
	}

    /**
     * On success "growths" must be an array or JSONException is thrown. Entries that are not
     * objects are skipped, and the list is stored in data as an ArrayList of GrowthData; on
     * failure data stays null.
     */
    static RequestResultData parseChildGrowths(JSONObject json) throws JSONException {
        final RequestResultData rqr  = new RequestResultData();

        final String requestResult = getString(json, "status");
        rqr.setRequestResult(requestResult);
        rqr.errorMessage = optString(json, "message", "");

        if (rqr.isRequestSuccess()) {
            JSONArray jArray = json.getJSONArray("growths");
            final ArrayList<GrowthData> growths = new ArrayList<>(jArray.length());

            for (int i = 0; i < jArray.length(); i++) {
                final JSONObject jObject = jArray.optJSONObject(i);
                if (jObject == null) continue;

                final GrowthData c = new GrowthData();
                c.id = optString(jObject, "id");
                c.growth_name = optString(jObject, "growth");

                growths.add(c);
            }

            rqr.data = growths;
        }

        return rqr;

    }

}
