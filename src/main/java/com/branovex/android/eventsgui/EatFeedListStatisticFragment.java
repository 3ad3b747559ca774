package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.data.EventData;

import java.util.ArrayList;

/**
 * The list page of the feeding statistics: complementary food (FeedsData) and bottle milk
 * (EatMilkMillilitersData with isMilk false) together, one row per event.
 */
public class EatFeedListStatisticFragment extends BaseListStatisticEventsFragment {

    public static EatFeedListStatisticFragment newInstance(){
        return new EatFeedListStatisticFragment();
    }

    @Override
    ArrayList<EventData> getData() {
        // A merged list built on each call; the pager recreates this page after every change.
        return MyBabyApp.getApplication().getEventsFeeding();
    }
}
