package com.branovex.android.eventsgui;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Hosts the sleep entry fragment for editing a sleep, as WalkEditEnterDataActivity does for a
 * walk. Save sends the sleep to SleepFinishActivity, and that screen's confirmed result is passed
 * back to this activity's caller as it came.
 */
public class SleepEditEnterDataActivity extends BaseEditEnterDataActivity {

    @Override
    protected int getCaptionId() {
        return R.string.sleep_caption;
    }

    @Override
    protected BaseDataFragment newEnterDataFragment(EventData eventData) {
        return SleepEnterDataFragment.newInstance(eventData);
    }

    @Override
    protected Class<?> getFinishActivityClass(EventData eventData) {
        return SleepFinishActivity.class;
    }

    @Override
    protected boolean checkDataPresent() {
        if (!((SleepEnterDataFragment) curFragment).isDataPresent()) {
            showError(R.string.m_need_enter_sleep_data);
            return false;
        }
        return true;
    }

    /**
     * Called by SleepEnterDataFragment when the sleep's start moves between day and night. At night
     * the fragment hides its own background, so the screen shows a dark one instead.
     */
    public void setDayNightMode(boolean isNightMode) {
        SleepActivity.showDayNightBackground(this, R.id.fragment_enter_data_appbar, R.id.fragment_enter_data_content_frame,
                isNightMode);
    }
}
