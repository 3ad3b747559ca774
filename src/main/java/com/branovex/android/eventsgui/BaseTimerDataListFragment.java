package com.branovex.android.eventsgui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;
import com.branovex.common.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sleeps or walks of one day, as EatMilkBreastDataListFragment lists the feedings. A tap on an
 * event goes to the host, which must implement OnListStatisticOneEventClickListener.
 */
public abstract class BaseTimerDataListFragment extends Fragment {
    private static final String ARG_DATE = "arg-date";

    private Date date = null;
    private RecyclerView recyclerView;

    OnListStatisticOneEventClickListener eventClickListner;

    protected abstract EventType.TypeEvent getTypeEvent();

    static <T extends BaseTimerDataListFragment> T withDate(T fragment, Date date) {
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
     * Reloads the events of the same date. Before onCreateView this does nothing.
     */
    void notifyDataChange() {
        if (recyclerView != null) {
            recyclerView.setAdapter(new TimerEventsAdapter(
                    MyBabyApp.getApplication().getEventsByChartDate(getTypeEvent(), date), eventClickListner));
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

    /**
     * One row per sleep or walk: its icon, its period and its duration. A tap passes the event to
     * the listener, if there is one.
     */
    static class TimerEventsAdapter extends RecyclerView.Adapter<TimerEventsAdapter.ViewHolder> {
        private final List<EventData> events;
        private final OnListStatisticOneEventClickListener eventClickListner;

        TimerEventsAdapter(List<EventData> items, OnListStatisticOneEventClickListener eventClickListner) {
            events = (items == null) ? new ArrayList<EventData>(0) : items;
            this.eventClickListner = eventClickListner;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_data_one_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.eventData = events.get(position);
            holder.icon.setImageResource(holder.eventData.getEventTypeIconImageResourceId());
            String period = "";
            int duration = 0;
            if (holder.eventData instanceof SleepData) {
                period = ((SleepData) holder.eventData).getPeriodSleepString();
                duration = ((SleepData) holder.eventData).getDuration();
            } else if (holder.eventData instanceof WalkData) {
                period = ((WalkData) holder.eventData).getPeriodWalkString();
                duration = ((WalkData) holder.eventData).getDuration();
            }
            BaseActivity.setTextToTextView(holder.period, period);
            BaseActivity.setTextToTextView(holder.duration, Utils.getStringFromNumSecondFull(duration));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventClickListner != null) {
                        eventClickListner.onItemClick(holder.eventData);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView period;
            final TextView duration;
            EventData eventData;

            ViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.timer_data_one_item_icon);
                period = (TextView) view.findViewById(R.id.timer_data_one_item_period);
                duration = (TextView) view.findViewById(R.id.timer_data_one_item_duration);
            }
        }
    }
}
