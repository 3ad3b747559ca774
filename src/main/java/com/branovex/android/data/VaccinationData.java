/*
 * Holds one vaccination event: which vaccination and which vaccine, each as a catalog id or a
 * typed name, plus the doctor, the recommendation, a comment and photos. The timeline and
 * statistics list read captions built from string resources. Saving builds either an encoded
 * parameter string or a POST parameter map. All fields round-trip through a Parcel after the base
 * event fields.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.HashMap;
import java.util.Map;

public class VaccinationData extends EventData {
	
	/**
	 * Paired with idVaccination: -1 means no catalog id, so both save paths send this name as
	 * grafttitle instead of graft_id.
	 */
	public String name = null;
	public int idVaccination = -1;
		
	/**
	 * Paired with idVaccineName the same way, but only getPostParamsForSave uses the pair
	 * (vaccine_id or vaccine_title).
	 */
	public String nameVaccine = null;
	public int idVaccineName = -1;
	
	public String doctorFIO;
	
	public String doctorRecommendation;
	
	public String comment;
	
	/**
	 * May be null; getPhotoCount counts null as zero photos.
	 */
	public PhotoURI []photosURI;
	
	public VaccinationData() {
		super(EventType.TypeEvent.VACCINATION);
	}
	
	/**
	 * These getters turn null into "", so String.format and the request encoders get an empty
	 * string instead of null.
	 */
	public String getCommentStr() {
		return comment == null ? "" : comment;
	}
	
	public String getNameStr() {
		return name == null ? "" : name;
	}
	
	public String getVaccineNameStr() {
		return nameVaccine == null ? "" : nameVaccine;
	}
	
	public String getDoctorFIO() {
		return doctorFIO == null ? "" : doctorFIO;
	}
	
	public String getDoctorRecommendation() {
		return doctorRecommendation == null ? "" : doctorRecommendation;
	}
	
	public int getPhotoCount() {
		return photosURI == null ? 0 : photosURI.length;
	}
	
	@Override
	public String getEventCaption1ForTimelineStr() {
		return BaseUtils.getStringFromDateDDMMYYYY(getDate()); 
	}
	@Override
	public String getEventCaption2ForTimelineStr() {
		// The resource string is a format pattern that gets the vaccination name; an unset name
		// gives "".
		return String.format(MyBabyApp.getApplication().getString(R.string.l_timeline_vaccination_caption2), getNameStr());
	}
	@Override
	public String getEventDescriptionForTimelineStr() {
		return getCommentStr();
	}
	
	@Override
	public boolean isSavedByPost() {
		return true;
	}
	 
	@Override
	public String getStringForSave() {		
		StringBuilder res = new StringBuilder();		
		res.append(Requests.encodeParam("action", "addgraftevent"));
		res.append(Requests.encodeParam("date", BaseUtils.getStringFromDateDDMMYYYYHM(getDate())));
		if (idVaccination >= 0)
			res.append(Requests.encodeParam("graft_id", String.valueOf(idVaccination)));
		else
			res.append(Requests.encodeParam("grafttitle",getNameStr()));
		
		res.append(Requests.encodeParam("doctorfio",getDoctorFIO()));
		
		res.append(Requests.encodeParam("doctorrecomend",getDoctorRecommendation()));
		
		if (comment != null)
			res.append(Requests.encodeParam("comment",getCommentStr()));
		
		return res.toString();
	}
	
	@Override
	public Map<String, String> getPostParamsForSave(boolean add) {
		Map<String, String> params = new HashMap<String, String>();
		// The add flag picks the action; an edit must also carry the existing event id so the
		// right record is changed.
		params.put("action", add ? "addgraftevent" : "editgraftevent");
		if (!add)
			params.put("id", String.valueOf(getId()));
		params.put("date", BaseUtils.getStringFromDateDDMMYYYYHM(getDate()));
		
		// Zero counts as a valid catalog id; only a negative id falls back to the typed name.
		if (idVaccination >= 0)
			params.put("graft_id", String.valueOf(idVaccination));
		else
			params.put("grafttitle",getNameStr());
		
		if (idVaccineName >= 0)
			params.put("vaccine_id",String.valueOf(idVaccineName));
		else
			params.put("vaccine_title",nameVaccine);
		
		params.put("doctorfio",getDoctorFIO());
		
		params.put("doctorrecomend",getDoctorRecommendation());
		
		if (comment != null)
			params.put("comment",getCommentStr());
		
		// The photo array is handed to the inherited helper as is, including when it is null.
		appendPhotos(params, photosURI);
		
		return params;
	}
	
	@Override
	public String getActionDelete() {
		return "delgraftevent";
	} 
	
	@Override
	public int getEventTypeIconImageResourceId() {
		return R.drawable.ic_action_vaccination;
	}

	@Override
	public int getIconID() {
		return getEventTypeIconImageResourceId();
	}

	@Override
	public String getMainCaption() {
		return MyBabyApp.getApplication().getString(R.string.l_statistic_list_vaccination_caption);
	}

	@Override
	public String getMainSubCaption() {
		return getEventCaption1ForTimelineStr();
	}

	@Override
	public boolean isShowMoreArrow() {
		return true;
	}

	@Override
	public String getDescription() {
		return getNameStr();
	}

	@Override
	public String getSubDescription() {
		// The resource pattern gets the doctor's name, "" when unset.
		return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_list_vaccination_sub_description), getDoctorFIO());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads must follow writeToParcel field for field and in the same order, after the superclass
	 * has read its part. Any mismatch shifts every later value.
	 */
	private VaccinationData(Parcel in) {
		super(in);
		name = in.readString();
		idVaccination = in.readInt();
		nameVaccine = in.readString();
		idVaccineName = in.readInt();
		doctorFIO = in.readString();
		doctorRecommendation = in.readString();
		comment = in.readString();
		// Pairs with writeTypedArray; Android writes a null array as a marker and reads it back as
		// null, so "no photos" survives the trip.
		photosURI = in.createTypedArray(PhotoURI.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeInt(idVaccination);
		dest.writeString(nameVaccine);
		dest.writeInt(idVaccineName);
		dest.writeString(doctorFIO);
		dest.writeString(doctorRecommendation);
		dest.writeString(comment);
		dest.writeTypedArray(photosURI, flags);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<VaccinationData> CREATOR = new Parcelable.Creator<VaccinationData>() {
		public VaccinationData createFromParcel(Parcel in) {
			return new VaccinationData(in);
		}

		public VaccinationData[] newArray(int size) {
			return new VaccinationData[size];
		}
	};


}
