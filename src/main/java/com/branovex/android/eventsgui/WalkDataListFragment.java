package com.branovex.android.eventsgui;

import com.branovex.android.data.EventType;

import java.util.Date;

/**
 * The walks of one day, as EatMilkBreastDataListFragment lists the feedings, in the rows of
 * SleepDataListFragment. A tap on a walk goes to the host, which must implement
 * OnListStatisticOneEventClickListener.
 */
public class WalkDataListFragment extends BaseTimerDataListFragment {

    public WalkDataListFragment() {
    }

    public static WalkDataListFragment newInstance(Date date) {
        return withDate(new WalkDataListFragment(), date);
    }

    @Override
    protected EventType.TypeEvent getTypeEvent() {
        return EventType.TypeEvent.WALK;
    }
}
