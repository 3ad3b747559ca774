package com.branovex.android.eventsgui;

import com.branovex.android.data.EventType;

import java.util.Date;

/**
 * The sleeps of one day, as EatMilkBreastDataListFragment lists the feedings. A tap on a sleep goes
 * to the host, which must implement OnListStatisticOneEventClickListener.
 */
public class SleepDataListFragment extends BaseTimerDataListFragment {

    public SleepDataListFragment() {
    }

    public static SleepDataListFragment newInstance(Date date) {
        return withDate(new SleepDataListFragment(), date);
    }

    @Override
    protected EventType.TypeEvent getTypeEvent() {
        return EventType.TypeEvent.SLEEP;
    }
}
