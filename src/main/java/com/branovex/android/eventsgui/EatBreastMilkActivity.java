package com.branovex.android.eventsgui;

import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Entry screen for a breast feeding with two tabs: the left/right start/stop timer and the form
 * for a past feeding, either minutes per breast or expressed milk in millilitres. Save sends the
 * data to the finish screen of its kind, whose result (event-action-result with
 * ADD_NEW_EVENT_DATA) is handed to the caller unchanged. A feeding still being timed is either
 * stopped first or saved running: it is then kept on the server as uncompleted, and
 * EatMilkBreastStartStopFragment resumes it on the next start.
 */
public class EatBreastMilkActivity extends BaseTimerEventActivity {

    @Override
    protected int getCaptionId() {
        return R.string.eat_breast_milk_caption;
    }

    @Override
    protected BaseDataFragment newStartStopFragment() {
        return EatMilkBreastStartStopFragment.newInstance();
    }

    @Override
    protected BaseDataFragment newEnterDataFragment() {
        return EatMilkBreastEnterDataFragment.newInstance();
    }

    @Override
    protected Class<?> getFinishActivityClass(EventData eventData) {
        return getBreastMilkFinishActivityClass(eventData);
    }

    /**
     * Minutes per breast and expressed millilitres each have their own finish screen.
     */
    static Class<?> getBreastMilkFinishActivityClass(EventData eventData) {
        return (eventData instanceof EatMilkBreastData) ? EatMilkFinishBreastActivity.class : EatMilkFinishMillilitersActivity.class;
    }
}
