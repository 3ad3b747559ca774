/*
 * Gives the shared statistics list fragment the application's allergy events through getData.
 * newInstance builds a new fragment with no arguments.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.data.EventData;

import java.util.ArrayList;

public class AllergyListStatisticFragment extends BaseListStatisticEventsFragment {

    public static AllergyListStatisticFragment newInstance(){
        return new AllergyListStatisticFragment();
    }
    @Override
    ArrayList<EventData> getData() {
        return MyBabyApp.getApplication().getEventsAllergy();
    }
}
