/*
 * Fragment that lists EventData items in a RecyclerView, with the newest-index end pinned to the
 * bottom. Subclasses supply the list through getData. The host Activity must implement the click
 * listener, which is passed into the adapter. scrollToDay jumps to an item's day, and
 * notifyDataChange refreshes the adapter kept from onCreateView.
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
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public abstract class BaseListStatisticEventsFragment extends Fragment {

    OnListStatisticOneEventClickListener eventClickListner;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> curAdapter = null;


    /**
     * This is called again for each adapter creation and each scrollToDay, so it should return the
     * same list the adapter shows.
     */
    abstract ArrayList<EventData> getData();

    RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter(){
        return new  ListStatisticOneItemEventRecyclerViewAdapter(getData(), eventClickListner);
    }

    public boolean scrollToDay(int year, int month, int day){
        ArrayList<EventData> arr = getData();
        // Returns false before onCreateView has created the layout manager, or when there is no
        // data.
        if ((arr != null) && (mLayoutManager != null)){
            // Builds a day key that must match Utils.getUniqueDayDate, for example year 2020,
            // month 3, day 5 gives ((24240 + 3) * 31) + 5 = 751538.
            int checkDate = (((year * 12) + month) * 31) + day;

            // Searching from the end means the highest matching index wins when several events
            // share a day.
            for (int i = arr.size()-1; i >=0; i--){
                if (Utils.getUniqueDayDate(arr.get(i).getDate()) == checkDate){
                    mLayoutManager.scrollToPositionWithOffset(i, 0);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistic_list_event_fragment, container, false);

            RecyclerView mRecyclerView = (RecyclerView)view.findViewById(R.id.static_list_event_recycler_view);
            Context context = view.getContext();
            mLayoutManager = new LinearLayoutManager(context);
            // Reverse layout plus stack-from-end draws index 0 at the bottom, with the list
            // filling upward from there.
            mLayoutManager.setReverseLayout(true);
            mLayoutManager.setStackFromEnd(true);

            mRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter is kept so that notifyDataChange can refresh it later.
            mRecyclerView.setAdapter(curAdapter = getAdapter());

        return view;
    }

    public void notifyDataChange(){
        if (curAdapter != null){
            // With the reversed layout, the last index sits at the top of the list.
            curAdapter.notifyDataSetChanged();
            //scroll to end position
            mLayoutManager.scrollToPosition(curAdapter.getItemCount() - 1);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws at once.
        if (context instanceof OnListStatisticOneEventClickListener) {
            eventClickListner = (OnListStatisticOneEventClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListStatisticOneEventClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventClickListner = null;
    }

}
