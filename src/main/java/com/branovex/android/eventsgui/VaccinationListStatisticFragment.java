package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.data.EventData;

import java.util.ArrayList;

public class VaccinationListStatisticFragment extends BaseListStatisticEventsFragment {

    /**
     * Takes no arguments; the list comes from getData().
     */
    public static VaccinationListStatisticFragment newInstance(){
        return new VaccinationListStatisticFragment();
    }

    @Override
    ArrayList<EventData> getData() {
        // Supplies the app-wide vaccination event list for the base fragment to display.
        return MyBabyApp.getApplication().getEventsVaccination();
    }
}
