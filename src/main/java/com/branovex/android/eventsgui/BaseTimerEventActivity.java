package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Entry screen for a timed event with two tabs: the start/stop timer and the form for a past
 * event. Save sends the selected tab's event to the finish screen of its kind. An event still
 * being timed is either stopped first or saved running: it is then kept on the server as
 * uncompleted, and the start/stop fragment resumes it on the next start.
 */
public abstract class BaseTimerEventActivity extends BaseEnterEventActivity {
    private static final String START_STOP_FRAGMENT_KEY = "start-stop-fragment";
    private static final String ENTER_DATA_FRAGMENT_KEY = "enter-data-fragment";

    private BaseDataFragment startStopFragment;
    private BaseDataFragment enterDataFragment;
    private TabLayout tabLayout;

    protected abstract int getCaptionId();

    protected abstract BaseDataFragment newStartStopFragment();

    protected abstract BaseDataFragment newEnterDataFragment();

    protected abstract Class<?> getFinishActivityClass(EventData eventData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_event_activity);
        setViewBackground(findViewById(R.id.timer_event_appbar), R.drawable.n_ab_bg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.timer_event_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.timer_event_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithConfirm(((startStopFragment != null) && !startStopFragment.isNotEnteredData())
                        || ((enterDataFragment != null) && !enterDataFragment.isNotEnteredData()));
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.timer_event_toolbar_caption), getString(getCaptionId()));

        // Both tabs' fragments live for the whole screen; the tab only shows one and hides the
        // other. After recreation the fragment manager has restored them and their visibility.
        if (savedInstanceState == null) {
            startStopFragment = newStartStopFragment();
            enterDataFragment = newEnterDataFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.timer_event_content_frame, startStopFragment, START_STOP_FRAGMENT_KEY)
                    .add(R.id.timer_event_content_frame, enterDataFragment, ENTER_DATA_FRAGMENT_KEY)
                    .hide(enterDataFragment).commit();
        } else {
            startStopFragment = (BaseDataFragment) getSupportFragmentManager().findFragmentByTag(START_STOP_FRAGMENT_KEY);
            enterDataFragment = (BaseDataFragment) getSupportFragmentManager().findFragmentByTag(ENTER_DATA_FRAGMENT_KEY);
        }

        tabLayout = (TabLayout) findViewById(R.id.timer_event_tab_layout);
        tabLayout.addTab(setCustomViewOnTab(tabLayout.newTab(), getString(R.string.l_timer_tab_start_stop)));
        tabLayout.addTab(setCustomViewOnTab(tabLayout.newTab(), getString(R.string.l_timer_tab_enter_data)),
                (savedInstanceState != null) && (enterDataFragment != null) && !enterDataFragment.isHidden());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boolean isStartStop = (tab.getPosition() == 0);
                getSupportFragmentManager().beginTransaction()
                        .show(isStartStop ? startStopFragment : enterDataFragment)
                        .hide(isStartStop ? enterDataFragment : startStopFragment).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onSaveEvent() {
        final BaseDataFragment fragment = (tabLayout.getSelectedTabPosition() == 1) ? enterDataFragment : startStopFragment;
        if (fragment != null) {
            if (fragment.isRecordedInStartStopMode()) {
                // "Yes" stops the timer and saves a finished event; "no" saves it running.
                show_Dialog(getString(R.string.m_confirm), getString(R.string.m_timer_stop_before_save),
                        getString(R.string.m_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.stopCounting();
                                saveData(fragment);
                            }
                        }, getString(R.string.m_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveData(fragment);
                            }
                        });
            } else saveData(fragment);
        }
    }

    /**
     * The fragment shows its own message when its data is not complete.
     */
    private void saveData(BaseDataFragment fragment) {
        EventData eventData = (EventData) fragment.getCurrentData(true);
        if (eventData != null) {
            startFinishActivity(this, getFinishActivityClass(eventData), eventData);
        }
    }
}
