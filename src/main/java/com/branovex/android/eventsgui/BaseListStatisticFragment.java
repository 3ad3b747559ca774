/*
 * Fragment that lists ListStatisticOneItem rows in a RecyclerView, top to bottom. Subclasses
 * supply the data, two icons and two captions by index, and optionally a value formatter and a
 * more-arrow flag, and getAdapter passes all of these into one adapter. The host Activity must
 * implement the interaction listener. scrollToDay scrolls to the first row for a given day.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.R;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.Utils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public abstract class BaseListStatisticFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;


    OnListStatisticInteractionListener eventClickListner;

    abstract ArrayList<ListStatisticOneItem> getData();

    /**
     * getAdapter calls this and getOneItemCaption only with indexes 0 and 1.
     */
    abstract int getIconResourceID(int i);

    boolean isShowMoreArrow(){
        return false;
    }

    abstract String getOneItemCaption(int i);

    /**
     * Turns a raw statistic value into display text; id identifies which statistic the value
     * belongs to.
     */
    public interface StatisticConvertor{
        String getValue(int id,int value);
    }

    StatisticConvertor getValueConvertor(){
        return new StatisticConvertor() {
            @Override
            public String getValue(int id, int value) {
                // The default ignores id and formats the value as a number of minutes.
                return Utils.getStringFromNumMinutesFull(value,true,false);
            }
        };
    }

    public boolean scrollToDay(int year, int month, int day){
        ArrayList<ListStatisticOneItem> arr = getData();
        if ((arr != null) && (mLayoutManager != null)){
            // Same day-key formula as the events list, so it must match Utils.getUniqueDayDate;
            // for example 2020, 3, 5 gives 751538.
            int checkDate = (((year * 12) + month) * 31) + day;

            // A forward search returns the earliest row with that day.
            for (int i = 0; i < arr.size(); i++){
                if (Utils.getUniqueDayDate(arr.get(i).date) == checkDate){
                    mLayoutManager.scrollToPositionWithOffset(i, 0);
                    return true;
                }
            }
        }
        return false;
    }

    RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter(){
        return new  ListStatisticOneItemRecyclerViewAdapter(getData(), eventClickListner,getValueConvertor(), getIconResourceID(0), getIconResourceID(1),getOneItemCaption(0),getOneItemCaption(1),isShowMoreArrow());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistic_list_fragment, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(getAdapter());

        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws at once.
        if (context instanceof OnListStatisticInteractionListener) {
            eventClickListner = (OnListStatisticInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSleepListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventClickListner = null;
    }

}
