/*
 * Lists timeline events in a RecyclerView, filtered by a time scale and an array of flags for the
 * selected event types. The scale and flags come from the creation arguments or from saved state.
 * onCreate loads the matching events from the application before onCreateView builds the list, so
 * the event list exists when the adapter is made. setNewEvents reloads the events and swaps in a
 * new adapter while keeping the scroll place. Clicks go to the hosting context, which onAttach
 * requires to implement the listener interface.
 */
package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.TimelineWtithPeriodFragment.TimelineScale;
import com.branovex.android.data.EventData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimelineFragment extends Fragment {
    private static final String EVENTS_SCALE_INDEX = "EVENTS_SCALE_INDEX";
    private static final String EVENTS_SELECTED_TYPE = "EVENTS_SELECTED_TYPE";
    private static final String SCROLL_POSITON = "SCROLL_POSITION";
    private OnListFragmentInteractionListener eventCardClickListner;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private TimelineRecyclerViewAdapter timelineRecyclerViewAdapter = null;
    private TimelineScale curScale = TimelineScale.ALL;
    private ArrayList<EventData> eventsData;
    private boolean[] selectedEventType=null;

    public TimelineFragment() {
    }

    public static TimelineFragment newInstance(TimelineScale timeLineScale, boolean[] eventType) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putInt(EVENTS_SCALE_INDEX, timeLineScale.getIndex());
        args.putBooleanArray(EVENTS_SELECTED_TYPE, eventType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first start the arguments decide the scale and flags; after recreation the saved
        // state wins and the arguments are ignored. If neither yields a scale, the ALL scale is
        // used.
        if(savedInstanceState==null) {
            Bundle args = getArguments();
            if(args != null && args.containsKey(EVENTS_SCALE_INDEX)) {
                curScale = TimelineScale.get(args.getInt(EVENTS_SCALE_INDEX));
            }
            if(args != null && args.containsKey(EVENTS_SELECTED_TYPE)) {
                selectedEventType=args.getBooleanArray(EVENTS_SELECTED_TYPE);
            }
        }
        else{
            curScale = TimelineScale.get(savedInstanceState.getInt(EVENTS_SCALE_INDEX));
            selectedEventType=savedInstanceState.getBooleanArray(EVENTS_SELECTED_TYPE);
        }
        if(curScale == null)
            curScale = TimelineScale.ALL;

        eventsData = getShowedEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(curScale != null)
            outState.putInt(EVENTS_SCALE_INDEX, curScale.getIndex());
        if(selectedEventType != null)
            outState.putBooleanArray(EVENTS_SELECTED_TYPE, selectedEventType);
        if(linearLayoutManager != null){
            // The layout manager's own state holds the scroll place; it is saved only once
            // onCreateView has made the manager.
            Parcelable scrollPosition = linearLayoutManager.onSaveInstanceState();
            outState.putParcelable(SCROLL_POSITON, scrollPosition);
        }
    }

    @Override
    public void onViewStateRestored(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onCreateView runs before this callback, so the manager made there gets the saved scroll
        // place back.
        if(savedInstanceState != null && linearLayoutManager != null) {
            Parcelable scrollPosition = savedInstanceState.getParcelable(SCROLL_POSITON);
            linearLayoutManager.onRestoreInstanceState(scrollPosition);
        }
    }

    /**
     * Replaces the scale and flags, reloads the events and, when the view exists, builds a fresh
     * adapter. The scroll state is taken before setAdapter and restored after it, so the new list
     * keeps the same place. Without a view only the event list is updated, and onCreateView uses
     * it later.
     */
    void setNewEvents(TimelineScale timeLineScale, boolean[] eventType){
        curScale = timeLineScale;
        selectedEventType=eventType;
        eventsData = getShowedEvents();

        if(recyclerView != null) {
            Parcelable scrollPosition = null;
            if(linearLayoutManager != null) {
                scrollPosition = linearLayoutManager.onSaveInstanceState();
            }
            timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter(eventsData, eventCardClickListner);
            recyclerView.setAdapter(timelineRecyclerViewAdapter);

            if(linearLayoutManager != null && scrollPosition != null) {
                linearLayoutManager.onRestoreInstanceState(scrollPosition);
            }
        }
    }

    void notifyDataChanged(){
        if(null != timelineRecyclerViewAdapter){
            timelineRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_list_events_fragment, container, false);
        // Only a RecyclerView root gets a layout manager and adapter; otherwise recyclerView stays
        // null and setNewEvents just reloads the data.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);

            timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter(eventsData, eventCardClickListner);
            recyclerView.setAdapter(timelineRecyclerViewAdapter);
        }
        return view;
    }

    void setScrollPositon(int posistion){
        if(null != linearLayoutManager){
            int itemCount = linearLayoutManager.getItemCount();
            // -1 and positions past the last item are ignored. With 5 items, position 5 does
            // nothing, while 4 scrolls the fifth item to the top with no offset.
            if(posistion == -1 || posistion >= itemCount)
                return;

            linearLayoutManager.scrollToPositionWithOffset(posistion, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context has to implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            eventCardClickListner = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventCardClickListner = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentClick(EventData item);
        void onListFragmentLongClick(EventData item);
    }

    private ArrayList<EventData> getShowedEvents() {
        // ALL ignores dates and takes every event that matches the selected types.
        if(curScale == TimelineScale.ALL)
            return MyBabyApp.getApplication().getAllEventsForTape(true, selectedEventType);

        Date curDate = MyBabyApp.getCurrentDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);

        // The start date is counted back from the app's current date: DAY goes one day back, WEEK
        // seven days and MONTH one calendar month. Calendar clamps the month step, so March 31
        // becomes the last day of February. A scale not listed here keeps the current date as the
        // start.
        switch (curScale){
            case DAY: calendar.add(Calendar.DAY_OF_MONTH, -1); break;
            case WEEK: calendar.add(Calendar.DAY_OF_MONTH, -7); break;
            case MONTH: calendar.add(Calendar.MONTH, -1); break;
        }

        Date fromDate = calendar.getTime();
        return MyBabyApp.getApplication().getAllEventsAfterDateForTape(fromDate, true, selectedEventType);
    }
}
