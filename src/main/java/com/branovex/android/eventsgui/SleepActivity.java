package com.branovex.android.eventsgui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Entry screen for a sleep with two tabs: the start/stop timer and the form for a past sleep.
 * Save sends the selected tab's sleep to SleepFinishActivity, whose result (event-action-result
 * with ADD_NEW_EVENT_DATA) is handed to the caller unchanged. A sleep still being timed is either
 * stopped first or saved running: it is then kept on the server as uncompleted, and
 * SleepStartStopFragment resumes it on the next start.
 */
public class SleepActivity extends BaseMyBabyActivity {
    protected static final int FOR_RESULT_FINISH_SLEEP = 10001;
    private static final String START_STOP_FRAGMENT_KEY = "sleep-start-stop-fragment";
    private static final String ENTER_DATA_FRAGMENT_KEY = "sleep-enter-data-fragment";
    private static final int NIGHT_BG_COLOR = 0xFF232A4A;

    private BaseDataFragment startStopFragment;
    private BaseDataFragment enterDataFragment;
    private TabLayout tabLayout;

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
                closeWithConfirm();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.timer_event_toolbar_caption), getString(R.string.sleep_caption));

        // Both tabs' fragments live for the whole screen; the tab only shows one and hides the
        // other. After recreation the fragment manager has restored them and their visibility.
        if (savedInstanceState == null) {
            startStopFragment = SleepStartStopFragment.newInstance();
            enterDataFragment = SleepEnterDataFragment.newInstance();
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

    /**
     * Called by both sleep fragments whenever their start time moves between day and night. At
     * night the fragments hide their own backgrounds, so the screen shows a dark one instead.
     */
    public void setDayNightMode(boolean isNightMode) {
        View appBarView = findViewById(R.id.timer_event_appbar);
        if (appBarView != null) {
            if (isNightMode) appBarView.setBackgroundColor(NIGHT_BG_COLOR);
            else setViewBackground(appBarView, R.drawable.n_ab_bg);
        }
        View contentView = findViewById(R.id.timer_event_content_frame);
        if (contentView != null) {
            contentView.setBackgroundColor(isNightMode ? NIGHT_BG_COLOR : Color.TRANSPARENT);
        }
    }

    private BaseDataFragment getCurrentFragment() {
        return (tabLayout.getSelectedTabPosition() == 1) ? enterDataFragment : startStopFragment;
    }

    /**
     * Closing asks for confirmation only when one of the tabs holds entered data.
     */
    private void closeWithConfirm() {
        if (((startStopFragment != null) && !startStopFragment.isNotEnteredData())
                || ((enterDataFragment != null) && !enterDataFragment.isNotEnteredData())) {
            show_Dialog(getString(R.string.m_confirm), getString(R.string.m_confirm_data_close_not_saved),
                    getString(R.string.m_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, getString(R.string.m_no), null);
        } else finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_event) {
            final BaseDataFragment fragment = getCurrentFragment();
            if (fragment != null) {
                if (fragment.isRecordedInStartStopMode()) {
                    // "Yes" stops the timer and saves a finished sleep; "no" saves it running.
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
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment shows its own message when its data is not complete.
     */
    private void saveData(BaseDataFragment fragment) {
        EventData eventData = (EventData) fragment.getCurrentData(true);
        if (eventData != null) {
            Intent intent = new Intent(this, SleepFinishActivity.class);
            intent.putExtra("EVENT-DATA-COMMUNICATION", eventData);
            startActivityForResult(intent, FOR_RESULT_FINISH_SLEEP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finish screen has saved the sleep; its answer goes back as it came.
        if ((requestCode == FOR_RESULT_FINISH_SLEEP) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
