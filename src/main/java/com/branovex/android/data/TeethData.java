/*
 * Groups one or more ToothData records into a single teeth event. setTeeth replaces the list and
 * resets the event date to the earliest tooth date. addThisEventToEventsArray expands the group
 * into its individual teeth. getStringForSave sends all teeth as indexed parameters for a new
 * record, or the single held tooth for an update. The list travels through Parcel after the base
 * EventData fields.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.ArrayList;
import java.util.Date;

public class TeethData extends EventData {
    public static final Parcelable.Creator<TeethData> CREATOR = new Parcelable.Creator<TeethData>() {
        @Override
        public TeethData createFromParcel(Parcel in) {
            return new TeethData(in);
        }

        @Override
        public TeethData[] newArray(int size) {
            return new TeethData[size];
        }
    };
    // поля
    private ArrayList<ToothData> teeth;

    // конструктор
    public TeethData() {
        super(EventType.TypeEvent.TEETH);
        teeth = new ArrayList<>(1);
    }

    // Parcelable
    private TeethData(Parcel in) {
        super(in);
        // readList fills the list written by writeList in writeToParcel. ToothData's class loader
        // is passed so its CREATOR can be resolved while reading.
        teeth = new ArrayList();
        in.readList(teeth, ToothData.class.getClassLoader());
    }

    public boolean isTopJaw() {
        // The jaw of the whole group is taken from the first tooth; a null or empty list defaults
        // to the top jaw.
        return (teeth != null && teeth.size() > 0) ? teeth.get(0).isTopJaw() : true;
    }

    @Override
    public String getDateTag() {
        return "toothDate";
    }

    @Override
    public String getActionDelete() {
        return "deletetoothdata";
    }

    @Override
    public String getIdFieldDelete() {
        return "teeth_id";
    }

    @Override
    public void addThisEventToEventsArray(ArrayList<EventData> events) {
        // Adds the individual ToothData entries instead of this group object, and adds nothing
        // when the list is null or empty.
        if (teeth != null && teeth.size() > 0) {
            events.addAll(teeth);
        }
    }

    /**
     * Set teeth
     * Также заменяем дату
     */
    public void setTeeth(ArrayList<ToothData> teeth) {
        this.teeth = teeth;
        // Starting from null, Utils.getMinDate is folded over every tooth date. With a null or
        // empty list, the event date becomes null.
        Date date = null;
        if (teeth != null) {
            for (ToothData tooth : teeth) {
                date = Utils.getMinDate(date, tooth.getDate());
            }
        }
        super.setDate(date);
    }

    public ArrayList<ToothData> getTeeth() {
        return teeth;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(teeth);
    }

    /**
     * Возвращает строку для БД сервера
     *
     * @param isNew -новая или существующая
     */
    @Override
    public String getStringForSave(boolean isNew) {
        if (isNew) {
            StringBuilder result = new StringBuilder();
            result.append(Requests.encodeParam("action", "addtoothdata"));
            // The top jaw is coded "1" and the bottom "2". Each tooth then gets parameters
            // suffixed with its list index, such as jawside[0] and toothnum[0], with left coded
            // "1" and right "2".
            result.append(Requests.encodeParam("jaw", isTopJaw() ? "1" : "2"));
            if (teeth != null) {
                for (int i = 0; i < teeth.size(); i++) {
                    ToothData tmp = teeth.get(i);
                    result.append(Requests.encodeParam("jawside[" + i + "]", tmp.isLeft ? "1" : "2"));
                    result.append(Requests.encodeParam("toothnum[" + i + "]", String.valueOf(tmp.orderTooth)));
                    result.append(Requests.encodeParam("toothdate[" + i + "]", BaseUtils.getStringFromDateDDMMYYYY(tmp.getDate())));
                    result.append(Requests.encodeParam("toothcomment[" + i + "]", tmp.getCommentStr()));
                }
            }
            return result.toString();
        }
        // The update path serializes only when exactly one tooth is held; with zero or several
        // teeth the result is "".
        ToothData tooth = null;
        if (teeth != null && teeth.size() == 1) {
            tooth = teeth.get(0);
        }
        return (tooth != null) ? (Requests.encodeParam("action", "updatetoothdata")
                + Requests.encodeParam("teeth_id", String.valueOf(getId()))
                + Requests.encodeParam("jawside", tooth.isLeft ? "1" : "2")
                + Requests.encodeParam("toothnum", String.valueOf(tooth.orderTooth))
                + Requests.encodeParam("toothdate", BaseUtils.getStringFromDateDDMMYYYY(tooth.getDate()))
                + Requests.encodeParam("toothcomment", tooth.getCommentStr())) :
                "";
    }
}
