package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.data.EventData;

import java.util.ArrayList;

public class DiseaseListStatisticFragment extends BaseListStatisticEventsFragment {

    /**
     * Takes no arguments; the list comes from getData().
     */
    public static DiseaseListStatisticFragment newInstance(){
        return new DiseaseListStatisticFragment();
    }

    @Override
    ArrayList<EventData> getData() {
        // Supplies the app-wide disease event list for the base fragment to display.
        return MyBabyApp.getApplication().getEventsDisease();
    }
}
