/*
 * Gives the shared statistics list fragment the application's analysis events through getData.
 * newInstance builds a new fragment with no arguments.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.data.EventData;

import java.util.ArrayList;

public class AnalysisListStatisticFragment extends BaseListStatisticEventsFragment {

    public static AnalysisListStatisticFragment newInstance(){
        return new AnalysisListStatisticFragment();
    }


    @Override
    ArrayList<EventData> getData() {
        return MyBabyApp.getApplication().getEventsAnalyses();
    }
}
