package com.branovex.android.eventsgui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;

/**
 * Entry screen for a sleep with two tabs: the start/stop timer and the form for a past sleep.
 * Save sends the selected tab's sleep to SleepFinishActivity, whose result (event-action-result
 * with ADD_NEW_EVENT_DATA) is handed to the caller unchanged. A sleep still being timed is either
 * stopped first or saved running: it is then kept on the server as uncompleted, and
 * SleepStartStopFragment resumes it on the next start.
 */
public class SleepActivity extends BaseTimerEventActivity {
    private static final int NIGHT_BG_COLOR = 0xFF232A4A;

    @Override
    protected int getCaptionId() {
        return R.string.sleep_caption;
    }

    @Override
    protected BaseDataFragment newStartStopFragment() {
        return SleepStartStopFragment.newInstance();
    }

    @Override
    protected BaseDataFragment newEnterDataFragment() {
        return SleepEnterDataFragment.newInstance();
    }

    @Override
    protected Class<?> getFinishActivityClass(EventData eventData) {
        return SleepFinishActivity.class;
    }

    /**
     * Called by both sleep fragments whenever their start time moves between day and night. At
     * night the fragments hide their own backgrounds, so the screen shows a dark one instead.
     */
    public void setDayNightMode(boolean isNightMode) {
        showDayNightBackground(this, R.id.timer_event_appbar, R.id.timer_event_content_frame, isNightMode);
    }

    /**
     * The dark night background of a sleep screen's app bar and content, or their day ones.
     */
    static void showDayNightBackground(Activity activity, int idAppBar, int idContent, boolean isNightMode) {
        View appBarView = activity.findViewById(idAppBar);
        if (appBarView != null) {
            if (isNightMode) appBarView.setBackgroundColor(NIGHT_BG_COLOR);
            else BaseActivity.setViewBackgroundSt(appBarView, R.drawable.n_ab_bg);
        }
        View contentView = activity.findViewById(idContent);
        if (contentView != null) {
            contentView.setBackgroundColor(isNightMode ? NIGHT_BG_COLOR : Color.TRANSPARENT);
        }
    }
}
