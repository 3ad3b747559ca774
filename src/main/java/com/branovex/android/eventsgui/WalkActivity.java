package com.branovex.android.eventsgui;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Entry screen for a walk with two tabs: the start/stop timer and the form for a past walk. Save
 * sends the selected tab's walk to WalkFinishActivity, whose result (event-action-result with
 * ADD_NEW_EVENT_DATA) is handed to the caller unchanged. A walk still being timed is either stopped
 * first or saved running: it is then kept on the server as uncompleted, and WalkStartStopFragment
 * resumes it on the next start.
 */
public class WalkActivity extends BaseTimerEventActivity {

    @Override
    protected int getCaptionId() {
        return R.string.walk_caption;
    }

    @Override
    protected BaseDataFragment newStartStopFragment() {
        return WalkStartStopFragment.newInstance();
    }

    @Override
    protected BaseDataFragment newEnterDataFragment() {
        return WalkEnterDataFragment.newInstance();
    }

    @Override
    protected Class<?> getFinishActivityClass(EventData eventData) {
        return WalkFinishActivity.class;
    }
}
