/*
 * Describes one tooth record: side, jaw, position number, date and comment. It supplies timeline
 * text (a date caption and a tooth-name description) and names looked up from resource arrays. It
 * round-trips through Parcel after the base EventData fields. TeethData groups these records and
 * reads their public fields when building its server request.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

public class ToothData extends EventData {
    /**
     * Loaded once when the class initializes, so the application resources must be available
     * before the class is first used.
     */
    private static String[] TEETH_NAME_LEFT= MyBabyApp.getResource().getStringArray(R.array.teethNameLeft);
    private static String[] TEETH_NAME_RIGHT=MyBabyApp.getResource().getStringArray(R.array.teethNameRight);
    public static final Parcelable.Creator<ToothData> CREATOR = new Parcelable.Creator<ToothData>() {
        @Override
        public ToothData createFromParcel(Parcel in) {
            return new ToothData(in);
        }

        @Override
        public ToothData[] newArray(int size) {
            return new ToothData[size];
        }
    };
    // поля
    public int orderTooth;
    public String comment = null;
    public boolean isLeft;
    private boolean isTopJaw;

    // конструкторы
    private ToothData(Parcel in) {
        // Booleans arrive as the ints 1 or 0, in the same order that writeToParcel writes them.
        super(in);
        orderTooth = in.readInt();
        isTopJaw = in.readInt() == 1;
        isLeft = in.readInt() == 1;
        comment = in.readString();
    }

    public ToothData(boolean isJawUp, boolean isLeft, int num) {
        super(EventType.TypeEvent.TEETH);
        isTopJaw = isJawUp;
        this.isLeft = isLeft;
        orderTooth = num;
        // A new tooth starts without a date, so the caller must set one before it is saved or
        // shown.
        super.setDate(null);
    }

    public boolean isTopJaw() {
        return isTopJaw;
    }

    public String getToothName() {//Имя зуба по номеру, с левой или правой стороны
        // Only numbers 1 to 5 have names; for example, tooth 3 on the left reads
        // TEETH_NAME_LEFT[2]. Any other number gives "".
        return (orderTooth >= 1 && orderTooth <= 5)?(isLeft?TEETH_NAME_LEFT[orderTooth-1]:TEETH_NAME_RIGHT[orderTooth-1]):"";
    }

    public String getJawName(){
        return MyBabyApp.getStringResource(isTopJaw?R.string.jaw_top_name:R.string.jaw_bottom_name);
    }

    public String getCommentStr(){
        return (comment==null)?"":comment;
    }

    public String getToothNumberStr() {
        return (orderTooth >= 1 && orderTooth <= 5)?(String.valueOf(orderTooth)):"";
    }

    @Override
    public String getDateTag() {
        return "toothDate";
    }

    /**
     * Возвращает строку для БД сервера
     */
    @Override
    public String getStringForSave() {
        // Sends the constant id value "2" together with the date formatted as DDMMYYYY.
        return Requests.encodeParam("id", "2") +
                Requests.encodeParam("toothDate", BaseUtils.getStringFromDateDDMMYYYY(getDate()));
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(orderTooth);
        // Booleans are written as 1 for true and 0 for false, matching the Parcel constructor.
        out.writeInt(isTopJaw ? 1 : 0);
        out.writeInt(isLeft ? 1 : 0);
        out.writeString(comment);
    }

    @Override
    public int getEventTypeIconImageResourceId() {
        return R.drawable.ic_action_teeth;
    }

    @Override
    public String getEventCaption1ForTimelineStr() {
        return BaseUtils.getStringFromDateDDMMYYYY(getDate());
    }

    @Override
    public String getEventCaption2ForTimelineStr() {
        return MyBabyApp.getApplication().getString(R.string.l_timeline_tooth_caption);
    }

    @Override
    public String getEventDescriptionForTimelineStr() {
        return getToothName();
    }
}
