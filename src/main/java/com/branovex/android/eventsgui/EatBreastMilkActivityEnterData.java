package com.branovex.android.eventsgui;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Hosts the breast feeding entry fragment for editing a feeding, as WalkEditEnterDataActivity does
 * for a walk; only the tab of the edited kind (minutes per breast or millilitres) is offered. Save
 * sends the data to the finish screen of its kind, and that screen's confirmed result is passed
 * back to this activity's caller as it came.
 */
public class EatBreastMilkActivityEnterData extends BaseEditEnterDataActivity {

    @Override
    protected int getCaptionId() {
        return R.string.eat_breast_milk_caption;
    }

    @Override
    protected BaseDataFragment newEnterDataFragment(EventData eventData) {
        return EatMilkBreastEnterDataFragment.newInstance(eventData);
    }

    @Override
    protected Class<?> getFinishActivityClass(EventData eventData) {
        return EatBreastMilkActivity.getBreastMilkFinishActivityClass(eventData);
    }
}
