package com.branovex.android.eventsgui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventType;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.Date;

/**
 * The walks of one day, as EatMilkBreastDataListFragment lists the feedings, in the rows of
 * SleepDataListFragment. A tap on a walk goes to the host, which must implement
 * OnListStatisticOneEventClickListener.
 */
public class WalkDataListFragment extends Fragment {
    private static final String ARG_DATE = "arg-date";

    private Date date = null;
    private RecyclerView recyclerView;

    OnListStatisticOneEventClickListener eventClickListner;

    public WalkDataListFragment() {
    }

    public static WalkDataListFragment newInstance(Date date) {
        WalkDataListFragment fragment = new WalkDataListFragment();
        Bundle args = new Bundle();
        // A null date is stored as -1, and onCreate maps it back to null.
        args.putLong(ARG_DATE, (date == null) ? -1 : date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            long time = getArguments().getLong(ARG_DATE);
            date = (time == -1) ? null : new Date(time);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.event_data_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.event_data_list_recyclerview);
        BaseActivity.setTextToTextView(view.findViewById(R.id.event_data_list_caption), Utils.getDateMonthNameNotCurYearString(date));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        notifyDataChange();
        return view;
    }

    /**
     * Reloads the walks of the same date. Before onCreateView this does nothing.
     */
    void notifyDataChange() {
        if (recyclerView != null) {
            recyclerView.setAdapter(new SleepDataListFragment.TimerEventsAdapter(
                    MyBabyApp.getApplication().getEventsByChartDate(EventType.TypeEvent.WALK, date), eventClickListner));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListStatisticOneEventClickListener) {
            eventClickListner = (OnListStatisticOneEventClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListStatisticOneEventClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventClickListner = null;
    }
}
