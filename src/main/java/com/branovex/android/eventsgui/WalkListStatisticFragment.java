/*
 * Builds the walk statistics list from the app's walk events, merging each run of adjacent
 * same-day events into one item whose value1 is their total minutes, and gives the base fragment a
 * fixed caption, a fixed icon and a visible more-arrow.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;

import java.util.ArrayList;
import java.util.Date;

public class WalkListStatisticFragment extends BaseListStatisticFragment {

    public static WalkListStatisticFragment newInstance() {
        return new WalkListStatisticFragment();
    }

    @Override
    boolean isShowMoreArrow(){
        return true;
    }

    @Override
    String getOneItemCaption(int i){
        return MyBabyApp.getStringResource(R.string.l_statistic_walk_list_caption);
    }

    @Override
    ArrayList<ListStatisticOneItem> getData(){
        ArrayList<ListStatisticOneItem> result = new ArrayList<ListStatisticOneItem>();
        ArrayList<EventData> events = MyBabyApp.getApplication().getEventsWalk();
        ListStatisticOneItem tmpItem = new ListStatisticOneItem(0, -1);

        if (events != null) {
            // Goes from the last event to the first, so items come out in reverse list order, and
            // only adjacent same-day events merge: events [A 30 min, A 20 min, B 15 min] give
            // items B 15 then A 50.
            for (int i = events.size() - 1; i >= 0; --i) {
                WalkData curEvent = (WalkData) events.get(i);
                Date curEventDate = curEvent.getChartDate();
                if (!Utils.isDateDayEqual(tmpItem.date,curEventDate)){
                    // The starting item has no date yet, so it is never added empty.
                    if (tmpItem.date != null) {
                        result.add(tmpItem);
                        tmpItem = new ListStatisticOneItem(0, -1);
                    }
                }
                tmpItem.date = curEventDate;
                tmpItem.value1 += curEvent.getDurationInMinutes();
            }
            // Adds the last group, which the loop leaves pending; with no events nothing is added.
            if (tmpItem.date != null) {
                result.add(tmpItem);
            }
        }


        return result;
    }

    @Override
    int getIconResourceID(int i){
        return R.drawable.ic_action_walk;
    }
}
