/*
 * Holds the setup and entries for a selectable list: a caption, edit-field hints, description
 * texts, a town-selection flag and a list of ListSelectOneItemData entries. addListItem adds
 * entries one at a time and creates the list on first use, while setListItem replaces the list
 * whole. The name lookup, the popular subset and the substring filter each walk listItems in order
 * and accept a null list. The object is passed between components as a Parcelable: the strings, a
 * null marker for the list, the items and the town flag are written in a fixed order, and the
 * parcel constructor reads them back in that same order.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;

import java.util.ArrayList;

public class ListSelectData implements Parcelable {

    public ListSelectData() {
    }

    //******************************************************************************
    //  PARAMS
    //******************************************************************************
    public String captionName = "";

    public String textEditHint  = "";
    /**
     * The query hint and both descriptions are filled from string resources when the object is
     * built; the parcel constructor later overwrites them with the values that were sent.
     */
    public String textEditQueryHint  = MyBabyApp.getStringResource(R.string.l_list_select_fragment_edittext_query_hint);
    public String textEditHintInList = "";

    public String descriptionSelect         = MyBabyApp.getStringResource(R.string.l_list_select_describe_select);
    public String descriptionPopularSelect  = MyBabyApp.getStringResource(R.string.l_list_select_describe_popular_select);


    /**
     * Stays null until an item is added or a list is set, so every reader below checks for null
     * first.
     */
    public ArrayList<ListSelectOneItemData> listItems = null;


    public boolean isSelectTown = false;

    //******************************************************************************
    //  utilities
    //******************************************************************************

    public int getIdByName(String nameItem) {
        // Returns the id of the first item whose name matches ignoring case, so "moscow" finds an
        // item named "Moscow"; -1 means null input, no list or no match.
        if (nameItem == null)
            return -1;

        if (listItems != null)
            for (ListSelectOneItemData item : listItems)
                if (nameItem.compareToIgnoreCase(item.name) == 0)
                    return item.id;

        return -1;
    }

    public void createEmptyListItem() {
        listItems = new ArrayList<>();
    }

    public void addListItem(ListSelectOneItemData item) {
        // Creates the backing list lazily, so the first call on a fresh object needs no setup.
        if (listItems == null) {
            createEmptyListItem();
        }

        listItems.add(item);
    }

    public void setListItem(ArrayList<ListSelectOneItemData> items) {
        this.listItems = items;
    }

    public boolean isPresentPopulareItem() {
        if (listItems != null)
            for (ListSelectOneItemData oneData : listItems)
                if (oneData.isPopular)
                    return true;

        return false;
    }

    public ArrayList<ListSelectOneItemData> getPopularList() {
        ArrayList<ListSelectOneItemData> list = new ArrayList<>();
        if (this.listItems != null)
            for (final ListSelectOneItemData item : this.listItems)
                if (item.isPopular)
                    list.add(item);

        return list;
    }

    /**
     * Returns null, not an empty list, when there are no items; otherwise it returns a new list of
     * the matches in their original order.
     */
    public ArrayList<ListSelectOneItemData> getFilteredListItems(String filter) {
        if (listItems != null) {

            ArrayList<ListSelectOneItemData> resultList = new ArrayList<>();
            // The filter is lowercased once because isAcceptFilter compares it with lowercased
            // names: "Mos" becomes "mos" and matches "Moscow". The filter must be non-null
            // whenever items exist.
            filter = filter.toLowerCase();

            for (ListSelectOneItemData item : listItems)
                if (item.isAcceptFilter(filter))
                    resultList.add(item);

            return resultList;
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  IMPLEMENT PARCELABLE protocol
    //

    private ListSelectData(Parcel in) {

        this.captionName = in.readString();

        this.textEditHint = in.readString();
        this.textEditQueryHint = in.readString();
        this.textEditHintInList = in.readString();

        this.descriptionSelect = in.readString();
        this.descriptionPopularSelect = in.readString();

        // A 1 here means the writer had a null list, so listItems stays null instead of becoming
        // empty.
        boolean isNullList = (in.readInt() == 1) ? true : false;

        if (!isNullList) {
            this.listItems = new ArrayList<ListSelectOneItemData>();
            in.readList(this.listItems, ListSelectOneItemData.class.getClassLoader());
        }

        this.isSelectTown = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.captionName);

        out.writeString(this.textEditHint);
        out.writeString(this.textEditQueryHint);
        out.writeString(this.textEditHintInList);

        out.writeString(this.descriptionSelect);
        out.writeString(this.descriptionPopularSelect);

        // Writes 1 for a null list and 0 otherwise, and the items follow only in the second case,
        // which matches the read side.
        out.writeInt(this.listItems == null ? 1 : 0);
        if (this.listItems != null)
            out.writeList(this.listItems);

        out.writeInt(this.isSelectTown ? 1 : 0);
    }

    public static final Parcelable.Creator<ListSelectData> CREATOR
            = new Parcelable.Creator<ListSelectData>() {
        public ListSelectData createFromParcel(Parcel in) {
            return new ListSelectData(in);
        }

        public ListSelectData[] newArray(int size) {
            return new ListSelectData[size];
        }
    };
}
