/*
 * Stores one measurement event: weight in grams, height in millimetres, an optional comment and
 * the change from the previous measurement. Setters drop values above the app's maximums, and
 * helpers split weight into kilograms and grams. Static and instance formatters build text with
 * units from string resources for the timeline, charts and deltas. It also builds the encoded add
 * or update request and round-trips its fields through a Parcel.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.Locale;

public class WeightHeightData extends EventData {
	private int weight = 0;
	private int height = 0;
	private String comment;
	/**
	 * -1 means there is no previous measurement. The delta formatters return "" for any negative
	 * value, so a decrease also shows nothing.
	 */
	public int deltaWeightFromPrev = -1;
	public int deltaHeightFromPrev = -1;
	
	public WeightHeightData() {
		super(EventType.TypeEvent.WEIGHT_GROWTH);
	}
	
	public int getWeight() {
		return weight;
	}

	/**
	 * A value above the maximum is silently ignored and the old value stays. No lower bound is
	 * checked, here or in setHeight.
	 */
	public void setWeight(int weight) {
		if (weight <= MyBabyApp.getApplication().getMaxWeight())
			this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		if (height <= MyBabyApp.getApplication().getMaxHeight())
			this.height = height;
	}

	public String getCommentString() {
		return comment == null ? "" : comment;
	}

	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Replaces the kilograms and keeps the grams: weight 3450 with kg 4 gives 4450. Neither helper
	 * checks the maximum. The grams setter ignores negatives, but 1200 is added as is and carries
	 * into the kilograms.
	 */
	public void setWeighKG(int kg) { weight = kg * 1000 + getWeightGramm(); };
	public void setWeighGramm(int gramm) { if (gramm >= 0) weight = getWeightKG() * 1000 + gramm; };
	
	public int getWeightKG() { return weight / 1000; };
	public int getWeightGramm() { return weight % 1000; };
	
	public String getStrHeightSm() {
		return getStrHeightSm(height);
	}
	
	/**
	 * Millimetres to centimetres with one decimal: 523 gives "52.3", and -15 gives "-1.5" because
	 * the remainder is made positive.
	 */
	public static String getStrHeightSm(int height) {
		int diff = height / 10;
		int diff2 = height % 10;
		return String.valueOf(diff) + "." + String.valueOf(Math.abs(diff2));
	}
	
	public static String getStrHeightSmEdIzm(String heightValue) {
		return String.format(MyBabyApp.getStringResource(R.string.l_weight_height_height_value), heightValue);
	}
	
	public String getStrHeightSmEdIzm() {
		return getStrHeightSmEdIzm(getStrHeightSm());
	}
	
	public String getStrWeightKgEdIzm() {		
		float val = weight / 1000F;		
		// Whole kilograms print as an integer, 3000 gives "3". Otherwise three decimals with
		// Locale.ROOT, so 3450 gives "3.450" with a dot whatever the device locale.
		String weightStr = getWeightGramm() == 0 ? String.valueOf(getWeightKG()) : String.format(Locale.ROOT, "%1$.3f", val);
		return weightStr + " " + MyBabyApp.getStringResource(R.string.l_weight_height_weight_kg_short);
	}
		
	public static String getStrWeightKgGrEdIzm(String kg, String gramm) {
		return String.format(MyBabyApp.getStringResource(R.string.l_weight_height_weight_value), kg, gramm);
	}
	
	public String getStrWeightKgGrEdIzm() {
		return getStrWeightKgGrEdIzm(String.valueOf(getWeightKG()), String.valueOf(getWeightGramm()));
	}
	
	/**
	 * Splits grams into kilograms and remainder: 1250 gives "+1 kg 250 g" with the short unit
	 * words from resources. Negative input gives "".
	 */
	public static String getStrDeltaWeightKgGrEdIzm(int deltaWeighGr) {
		if (deltaWeighGr < 0)
			return "";
		else
			return "+" + String.valueOf(deltaWeighGr/1000) + " " + MyBabyApp.getStringResource(R.string.l_weight_height_weight_kg_short)+ " " + 
			       String.valueOf(deltaWeighGr%1000) + " " + MyBabyApp.getStringResource(R.string.l_weight_height_weight_gramm_short);
	}
	
	public String getStrDeltaWeightKgGrEdIzm() {
		return getStrDeltaWeightKgGrEdIzm(deltaWeightFromPrev);	
	};
	
	/**
	 * Millimetres to centimetres with one decimal: 25 gives "+2.5" and the short unit word.
	 */
	public static String getStrDeltaHeightSmrEdIzm(int deltaHeightMiliMetr) {
		if (deltaHeightMiliMetr < 0)
			return "";
		else
			return "+" + String.valueOf(deltaHeightMiliMetr/10) + "." + String.valueOf(deltaHeightMiliMetr%10) + " " + MyBabyApp.getStringResource(R.string.l_weight_height_height_sm_short);
	}
	
	public String getStrDeltaHeightSmrEdIzm() {
		return getStrDeltaHeightSmrEdIzm(deltaHeightFromPrev); 
	}
	
	@Override
	public String getStringForSave(boolean isNew){
		StringBuilder strForSave = new StringBuilder();
		// isNew picks the add or update action; an update must also carry the existing id.
		strForSave.append(Requests.encodeParam("action", isNew ? "addweightlength" : "updateweightlength"));
		if (!isNew)
			strForSave.append(Requests.encodeParam("id",String.valueOf(getId())));
		strForSave.append(Requests.encodeParam("date",BaseUtils.getStringFromDateDDMMYYYYHMS(getDate())));
		strForSave.append(Requests.encodeParam("weight",String.valueOf(getWeight())));
		// Height is sent in millimetres under the name "length".
		strForSave.append(Requests.encodeParam("length",String.valueOf(getHeight())));
		strForSave.append(Requests.encodeParam("comment",getCommentString()));
		return strForSave.toString();
	}

	@Override
	public String getActionDelete() {
		return "deleteweightlength";
	}
	
	@Override
	public int getEventTypeIconImageResourceId() {
		return R.drawable.ic_action_wh;
	}
	
	@Override
	public String getDateTag() {
		return "measureData";
	}

	@Override
	public String getEventCaption1ForTimelineStr() {
		return BaseUtils.getStringFromDateDDMMYYYY(getDate());
	}
	
	@Override
	public String getEventCaption2ForTimelineStr() {
		return MyBabyApp.getApplication().getString(R.string.l_statistic_list_weight_heigh_caption);
	}
	
	@Override
	public String getEventDescriptionForTimelineStr() {
		return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_list_weight_heigh_caption2), getStrWeightKgGrEdIzm(), getStrHeightSmEdIzm());
	}

	@Override
	public int getIconID() {
		return getEventTypeIconImageResourceId();
	}
	
	@Override
	String getChatPodpValue() {
		return BaseUtils.getStringFromDateDDMMYYYY(getDate());
	}
	
	/**
	 * Returns the raw stored value, millimetres when isRost is true and grams otherwise.
	 */
	public int getChatIntValue(boolean isRost) {
		return isRost ? height : weight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads follow writeToParcel after the base fields, including both deltas so the
	 * previous-measurement differences survive the trip.
	 */
	private WeightHeightData(Parcel in) {		
		super(in);
		weight = in.readInt();
		height = in.readInt();
		comment = in.readString();		
		deltaWeightFromPrev = in.readInt();
		deltaHeightFromPrev = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(weight);
		dest.writeInt(height);
		dest.writeString(comment);	
		dest.writeInt(deltaWeightFromPrev);
		dest.writeInt(deltaHeightFromPrev);
	}
	
	public static final Parcelable.Creator<WeightHeightData> CREATOR = new Parcelable.Creator<WeightHeightData>() {
		public WeightHeightData createFromParcel(Parcel in) {
			return new WeightHeightData(in);
		}

		public WeightHeightData[] newArray(int size) {
			return new WeightHeightData[size];
		}
	};
}
