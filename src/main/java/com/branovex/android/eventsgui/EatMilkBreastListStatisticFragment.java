/*
 * Builds a per-day statistics list from the application's breast-milk events. getData walks the
 * events from the last index to the first and merges consecutive events on the same day into one
 * ListStatisticOneItem. Breast durations are summed into value 1 and milliliter quantities into
 * value 2. The value convertor formats index 0 as a duration and any other index as milliliters,
 * and getIconResourceID picks the matching icon by that same index.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.Utils;

import java.util.ArrayList;
import java.util.Date;

public class EatMilkBreastListStatisticFragment extends BaseListStatisticFragment {

    @Override
    StatisticConvertor getValueConvertor(){
        return new StatisticConvertor() {
            @Override
            public String getValue(int index, int value) {
                // Index 0 holds the summed breast duration in seconds. Any other index is a
                // milliliter total, shown as the number, a space and the ml unit string, so 120
                // becomes "120" followed by that unit.
                if (index == 0)
                    return Utils.getStringFromNumSecondFull(value);
                else
                    return String.valueOf(value) + " " + MyBabyApp.getStringResource(R.string.eat_milk_quantity_ml);
            }
        };
    }

    public static EatMilkBreastListStatisticFragment newInstance() {
        return new EatMilkBreastListStatisticFragment();
    }


    @Override
    String getOneItemCaption(int cutItem){
        return MyBabyApp.getStringResource(R.string.l_statistic_breast_milk_list_caption);
    }

    @Override
    ArrayList<ListStatisticOneItem> getData(){
        ArrayList<ListStatisticOneItem> listStatistic = new ArrayList<>();
        // The item's date stays null until the first event is read, and the null check below keeps
        // this empty starter item out of the list.
        ListStatisticOneItem nextStatisticWeekItem = new ListStatisticOneItem(-1, -1);
        ArrayList<EventData> eventsBreastMilk = MyBabyApp.getApplication().getEventsBreastMilk();
        // Each event is compared only with the item being built. Only runs of neighbouring
        // same-day events are merged, and the output follows the reverse of the stored order.
        for (int i = eventsBreastMilk.size() - 1; i >= 0; i--){
            EventData oneEventData = eventsBreastMilk.get(i);
            Date curDate = oneEventData.getChartDate();
            // When the day changes, the finished item is appended and a fresh one is started for
            // the new day.
            if (!Utils.isDateDayEqual(nextStatisticWeekItem.date, curDate)){
                if (nextStatisticWeekItem.date != null){
                    listStatistic.add(nextStatisticWeekItem);
                    nextStatisticWeekItem = new ListStatisticOneItem(-1, -1);
                }
            }
            nextStatisticWeekItem.date = curDate;
            // An event of neither type still sets the day but adds nothing to either total.
            if (oneEventData instanceof EatMilkBreastData){
                nextStatisticWeekItem.addValue1(((EatMilkBreastData)oneEventData).getDurationAll());
            }
            if (oneEventData instanceof EatMilkMillilitersData){
                nextStatisticWeekItem.addValue2(((EatMilkMillilitersData)oneEventData).getQuantity());
            }
        }
        // Appends the last open item. With no events, the date stays null and the list is returned
        // empty.
        if (nextStatisticWeekItem.date != null){
            listStatistic.add(nextStatisticWeekItem);
        }
        return listStatistic;
    }

    @Override
    int getIconResourceID(int cutItem){
        return cutItem == 0 ? R.drawable.icon_min : R.drawable.icon_ml;
    }

    @Override
    boolean isShowMoreArrow(){
        return true;
    }

}
