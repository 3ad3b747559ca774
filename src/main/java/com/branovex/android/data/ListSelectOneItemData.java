/*
 * Describes one selectable entry: a display name, an optional extra name and id, its own id and a
 * popularity flag. ListSelectData filters these entries through isAcceptFilter and selects the
 * popular ones, while getFullName and getResultName build display text that copes with null names.
 * Each entry is parcelled field by field in a fixed order.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

public class ListSelectOneItemData implements Parcelable {

    public String name          = "";

    public String dopName       = "";
    public int dopId            = -1;

    public int id;
    public boolean isPopular    = false;

    public ListSelectOneItemData() {
    }

    public ListSelectOneItemData(int key, String name) {
        this.id = key;
        this.name = name;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  utilities
    //

    boolean isAcceptFilter(String textSearch) {
        // Expects textSearch to be lowercased already by the caller. Matching is a substring test
        // on the lowercased name, so an empty search accepts every item that has a name.
        if (name == null)
            return false;

        String lowerName = name.toLowerCase();
        if (lowerName.contains(textSearch))
            return true;

        return false;
    }

    public String getFullName() {
        // Fills the resource format with name and dopName, and uses an empty string when either is
        // null or when dopName is empty.
        return String.format(MyBabyApp.getStringResource(R.string.l_list_select_one_item_text),
                (BaseUtils.isNull(name)) ? "" : name,
                ((BaseUtils.isNull(dopName)) || (dopName.length() <= 0)) ? "" : dopName);
    }

    public String getResultName() {
        return (BaseUtils.isNull(name)) ? "" : name;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  IMPLEMENT PARCELABLE protocol
    //

    private ListSelectOneItemData(Parcel in) {
        // The read order must mirror writeToParcel: name, dopName, id, popularity as 1/0, then
        // dopId.
        this.name = in.readString();
        this.dopName = in.readString();
        this.id = in.readInt();
        this.isPopular = (in.readInt() == 1) ? true : false;
        this.dopId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.name);
        out.writeString(this.dopName);
        out.writeInt(this.id);
        out.writeInt(this.isPopular ? 1 : 0);
        out.writeInt(this.dopId);
    }

    public static final Parcelable.Creator<ListSelectOneItemData> CREATOR
            = new Parcelable.Creator<ListSelectOneItemData>() {
        public ListSelectOneItemData createFromParcel(Parcel in) {
            return new ListSelectOneItemData(in);
        }

        public ListSelectOneItemData[] newArray(int size) {
            return new ListSelectOneItemData[size];
        }
    };
}
