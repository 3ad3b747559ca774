/*
 * Shows one day's breast-milk feeding events as a titled list. newInstance stores the date in the
 * arguments as epoch milliseconds, and onCreate reads it back. onCreateView then asks the
 * application object for BREAST_MILK events on that date and hands them to a new adapter, together
 * with the click listener taken from the context in onAttach. notifyDataChange repeats the fetch
 * and replaces the adapter, but only after the view exists.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventType;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.Date;

public class EatMilkBreastDataListFragment extends Fragment {
    private static final String ARG_DATE = "arg-date";

    private Date date = null;
    EatMilkBreastDataListOneItemRecyclerViewAdapter curAdapter = null;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;

    OnListStatisticOneEventClickListener eventClickListner;

    public EatMilkBreastDataListFragment() {
    }

    public static EatMilkBreastDataListFragment newInstance(Date date) {
        EatMilkBreastDataListFragment fragment = new EatMilkBreastDataListFragment();
        Bundle args = new Bundle();
        // A Bundle long cannot hold null, so -1 stands for a missing date; onCreate maps -1 back
        // to null.
        args.putLong(ARG_DATE, (date == null)?-1:date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments (plain constructor) date stays null and is passed on as null to the
        // title and the event query.
        if (getArguments() != null) {
            long time = getArguments().getLong(ARG_DATE);
            date = (time == -1)?null:new Date(time);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.event_data_list_fragment, container, false);

        //RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.event_data_list_recyclerview);

        TextView tvTitle = (TextView) view.findViewById(R.id.event_data_list_caption);
        BaseActivity.setTextToTextView(tvTitle, Utils.getDateMonthNameNotCurYearString(date));

        Context context = view.getContext();
        mLayoutManager =  new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // onAttach runs before onCreateView, so the listener is already set here, or attaching
        // would have thrown.
        curAdapter = new EatMilkBreastDataListOneItemRecyclerViewAdapter(MyBabyApp.getApplication().getEventsByChartDate(EventType.TypeEvent.BREAST_MILK, date), eventClickListner);

        recyclerView.setAdapter(curAdapter);

        return view;
    }

    void notifyDataChange()
    {
        // recyclerView is null until onCreateView has run, so calls made before then do nothing.
        // Rebuilding the adapter also keeps curAdapter pointing at the adapter on screen.
        if(recyclerView != null) {
            curAdapter = new EatMilkBreastDataListOneItemRecyclerViewAdapter(MyBabyApp.getApplication().getEventsByChartDate(EventType.TypeEvent.BREAST_MILK, date), eventClickListner);

            recyclerView.setAdapter(curAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host context that does not implement OnListStatisticOneEventClickListener makes
        // attaching throw, so this fragment can only live in such hosts.
        if (context instanceof OnListStatisticOneEventClickListener) {
            eventClickListner = (OnListStatisticOneEventClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListStatisticOneEventClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only adapters built after this see a null listener; an adapter made earlier keeps its
        // own final copy.
        eventClickListner = null;
    }
}
