/*
 * Records one bottle feeding measured in millilitres, either breast milk or other food, and adapts
 * it to the EventData hooks for timeline, list, chart and server save. The isMilk flag drives the
 * event type and the choice of caption and icon, so changes to it go through setIsMilk to keep
 * typeEvent in step. Parcelling appends quantity and the milk flag after the fields that EventData
 * writes.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

public class EatMilkMillilitersData extends EventData {
	private int quantity = 0;
	private boolean isMilk;
	
	public EatMilkMillilitersData() {
	     // A new record starts as breast milk, which matches isMilk set to true on the next line.
	     super(EventType.TypeEvent.BREAST_MILK);		
	     isMilk = true;   
	} 

	@Override
	public EventType.TypeEvent getEventTypeForAdd() {
		// Returns FEEDING_MILK whatever isMilk holds, so adding a record does not depend on the
		// current typeEvent.
		return EventType.TypeEvent.FEEDING_MILK; 
	}

	private void setTypeEventAccordingMilkType() {
		// Keeps typeEvent in line with isMilk: true gives BREAST_MILK and false gives FEEDING_ALL.
		typeEvent = isMilk() ? EventType.TypeEvent.BREAST_MILK : EventType.TypeEvent.FEEDING_ALL;
	}
	
	public void setIsMilk(boolean value) {
		isMilk = value;
		setTypeEventAccordingMilkType();
	}

	public boolean isMilk() {
		return isMilk;
	}
	
	public int getQuantity() {
		return quantity;
	}

	public String getQuantityString() {
		// For example, a quantity of 120 gives "120 " followed by the localized millilitre unit
		// string.
		return String.valueOf(quantity) + " " + MyBabyApp.getStringResource(R.string.eat_milk_quantity_ml);
	}

	public void setQuantity(int val) {
		quantity = val;
	}
	
	public boolean isDataPresent() {
		// Zero or a negative quantity counts as no data entered.
		return (quantity > 0);
	}

	private EatMilkMillilitersData(Parcel pc) {	
		super(pc);
		
		// These reads follow the super(pc) reads and must stay in the same order as writeToParcel
		// below.
		quantity = pc.readInt();
		isMilk = (pc.readInt() == 1);
		// typeEvent is derived again from the restored flag, so the milk flag decides the type
		// after unparcelling.
		setTypeEventAccordingMilkType();
	}	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(quantity);
		dest.writeInt(isMilk() ? 1 : 0);
	}	

    @Override
    public String getDescription() {
    	return getQuantityString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getActionDelete() {
		return "delbreastfeedingmilk";
	}
	
    public static final Parcelable.Creator<EatMilkMillilitersData> CREATOR = new Parcelable.Creator<EatMilkMillilitersData>() {

        public EatMilkMillilitersData createFromParcel(Parcel in) {
            return new EatMilkMillilitersData(in);
        }

        public EatMilkMillilitersData[] newArray(int size) {
            return new EatMilkMillilitersData[size];
        }

    };
    
	@Override
	public  String getDateTag() {
		return "eatDateTime";
	}
    
	@Override
	public String getStringForSave(boolean isNew) {
		StringBuilder stb = new StringBuilder();
		// Editing sends the existing id, and adding does not. For example, an edit of id 7 with
		// 120 ml of breast milk sends action editbreastfeedingmilk, id 7, the start date, milktype
		// 1 and value 120.
		stb.append(Requests.encodeParam("action", isNew ? "addbreastfeedingmilk" : "editbreastfeedingmilk")); 
		if (!isNew)   
			stb.append(Requests.encodeParam("id", String.valueOf(getId())));        
		stb.append(Requests.encodeParam("startdate", BaseUtils.getStringFromDateDDMMYYYYHM(getDate()))); 
		stb.append(Requests.encodeParam("milktype", isMilk() ? "1" : "0"));
		stb.append(Requests.encodeParam("value", String.valueOf(getQuantity()))); 
		return stb.toString();
	}	

	@Override
	public String getEventCaption1ForTimelineStr() {
		return BaseUtils.getStringFromDateDDMMYYYYHM(getDate());
	}

	@Override
	public String getEventCaption2ForTimelineStr() {
		return MyBabyApp.getApplication().getString(isMilk ? R.string.l_timeline_breeast_milk_caption2 : R.string.l_timeline_feeding_caption2);
	}
	
	@Override
	public String getEventDescriptionForTimelineStr() {
		return getQuantityString();
	}
	
	@Override
	public int getEventTypeIconImageResourceId() {
	    return isMilk ? R.drawable.ic_action_breast : R.drawable.ic_action_food;
	}

	@Override
	public int getIconID() {
		return R.drawable.ic_milk_bottle_list;
	}

	@Override
	public String getMainCaption() {
		return MyBabyApp.getApplication().getString(R.string.l_statistic_list_milk_bottle_caption);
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
	public String getChatBarDescription() {
		// Fills the localized bar description with the time of day and the quantity string, in
		// that order.
		return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_day_breast_milk_feeding), 
				BaseUtils.getStringFromDateHHMM(getDate()),
				getQuantityString());					
	}
	
	@Override
	public int getChatIntValue() {
		return getQuantity();
	}	

	@Override
	public String getSubDescription() {
		return null;
	}
}
