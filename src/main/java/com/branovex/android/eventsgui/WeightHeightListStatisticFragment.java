package com.branovex.android.eventsgui;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.WeightHeightData;

import java.util.ArrayList;

/**
 * One row per measurement, newest first: value1 is the height in millimetres and value2 the
 * weight in grams, as StatisticDetailActivity.onItemSelect reads them back, with the gain since
 * the measurement before under each value.
 */
public class WeightHeightListStatisticFragment extends BaseListStatisticFragment {

    public static WeightHeightListStatisticFragment newInstance() {
        return new WeightHeightListStatisticFragment();
    }

    @Override
    StatisticConvertor getValueConvertor() {
        return new StatisticConvertor() {
            @Override
            public String getValue(int index, int value) {
                // For example, 523 mm gives "52.3 cm" and 4250 g gives "4 kg 250 g".
                return index == 0 ? WeightHeightData.getStrHeightSmEdIzm(WeightHeightData.getStrHeightSm(value)) :
                        WeightHeightData.getStrWeightKgGrEdIzm(String.valueOf(value / 1000), String.valueOf(value % 1000));
            }
        };
    }

    @Override
    String getOneItemCaption(int i) {
        return MyBabyApp.getStringResource(i == 0 ? R.string.weight_height_height : R.string.weight_height_weight);
    }

    @Override
    int getIconResourceID(int i) {
        return R.drawable.ic_action_wh;
    }

    @Override
    boolean isShowMoreArrow() {
        return true;
    }

    @Override
    ArrayList<ListStatisticOneItem> getData() {
        ArrayList<ListStatisticOneItem> result = new ArrayList<>();
        ArrayList<EventData> events = MyBabyApp.getApplication().getEventsWeightHeight();
        if (events == null) return result;
        WeightHeightData prev = null;
        // The stored list is sorted by date, so each measurement is compared with the one before
        // it. The deltas are also kept on the events, where WeightHeightFinishActivity shows them.
        for (EventData eventData : events) {
            WeightHeightData data = (WeightHeightData) eventData;
            data.deltaHeightFromPrev = prev == null ? -1 : data.getHeight() - prev.getHeight();
            data.deltaWeightFromPrev = prev == null ? -1 : data.getWeight() - prev.getWeight();
            ListStatisticOneItem item = new ListStatisticOneItem(data.getHeight(), data.getWeight());
            item.id = data.getId();
            item.date = data.getDate();
            // A loss gives a negative delta, which is shown as nothing.
            item.subDescription1 = data.deltaHeightFromPrev >= 0 ? data.getStrDeltaHeightSmrEdIzm() : null;
            item.subDescription2 = data.deltaWeightFromPrev >= 0 ? data.getStrDeltaWeightKgGrEdIzm() : null;
            item.addonDescription = data.getComment();
            result.add(0, item);
            prev = data;
        }
        return result;
    }
}
