/*
 * Builds per-day sleep totals for a two-row statistic list, with row 0 captioned and iconed as day
 * sleep and row 1 as night sleep. getData walks the app's sleep events from last to first, adding
 * each event's two durations into the current item. It closes that item when the chart date moves
 * to another day, and adds the last item after the loop.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;

import java.util.ArrayList;
import java.util.Date;

public class SleepListStatisticFragment extends BaseListStatisticFragment {

  public static SleepListStatisticFragment newInstance() {
    return new SleepListStatisticFragment();
  }

  @Override
  String getOneItemCaption(int indexList) {
    return MyBabyApp.getStringResource(indexList == 0 ?
        R.string.l_statistic_sleep_list_day_night_day :
        R.string.l_statistic_sleep_list_day_night_night);
  }

  @Override
  ArrayList<ListStatisticOneItem> getData() {
    ArrayList<ListStatisticOneItem> retData = new ArrayList<ListStatisticOneItem>();
    ListStatisticOneItem oneStatItem = new ListStatisticOneItem();
    ArrayList<EventData> eventsSleep = MyBabyApp.getApplication().getEventsSleep();

    if (eventsSleep != null) {
      // Из отсортированных интервалов находим все события за один день и складываем их

      for (int i = eventsSleep.size() - 1; i >= 0; i--) {
        SleepData eventData = ((SleepData) eventsSleep.get(i));

        Date eventDate = eventData.getChartDate();
        int[] sleepArr = eventData.getSleepNightDayDuration();

        // Only neighbouring events are merged, so events of one day are summed together only if
        // they are adjacent in the list. The null check keeps the still-empty first item from
        // being added.
        if (!Utils.isDateDayEqual(oneStatItem.date, eventDate) && (oneStatItem.date != null)) {
          oneStatItem.setNegativeNotUsed();
          retData.add(oneStatItem);
          oneStatItem = new ListStatisticOneItem();
        }

        oneStatItem.date = eventDate;
        // Index 0 of getSleepNightDayDuration is summed into value1 and index 1 into value2.
        oneStatItem.value1 += sleepArr[0];
        oneStatItem.value2 += sleepArr[1];
      }
    }

    // A null or empty event list leaves the item's date null, so an empty list is returned.
    if (oneStatItem.date != null) {
      oneStatItem.setNegativeNotUsed();
      retData.add(oneStatItem);
    }

    return retData;
  }

  @Override
  int getIconResourceID(int indexList) {
    return (indexList == 0) ? R.drawable.icon_sleep_day : R.drawable.icon_sleep_night;
  }

  @Override
  boolean isShowMoreArrow() {
    return true;
  }
}
