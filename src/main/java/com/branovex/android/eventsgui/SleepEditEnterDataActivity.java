package com.branovex.android.eventsgui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.SleepData;

/**
 * Hosts the sleep entry fragment for editing a sleep, as WalkEditEnterDataActivity does for a
 * walk. Save sends the sleep to SleepFinishActivity, and that screen's confirmed result is passed
 * back to this activity's caller as it came.
 */
public class SleepEditEnterDataActivity extends BaseMyBabyActivity {
    SleepEnterDataFragment curFragment = null;
    protected static final int FOR_RESULT_FINISH_SLEEP_EDIT_ENTER_DATA = 10001;
    private static final String SLEEP_EDIT_ENTER_DATA_FRAGMENT_KEY = "sleep-edit-enter-data-fragment";
    private static final String SLEEP_EDIT_ID_EDITED_EVENT_KEY = "sleep-edit-id-editing-event-fragment";
    private static final int NIGHT_BG_COLOR = 0xFF232A4A;
    /**
     * -1 means a new sleep. A non-negative value is the id of the event being edited, and it is
     * copied onto the data sent for saving.
     */
    private int idEditedEvent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_data_activity);
        setViewBackground(findViewById(R.id.fragment_enter_data_appbar), R.drawable.n_ab_bg);
        if (savedInstanceState == null) {
            EventData eventData = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                eventData = bundle.getParcelable("EVENT-DATA-COMMUNICATION");
            }
            if (eventData != null) {
                idEditedEvent = eventData.getId();
            }
            curFragment = SleepEnterDataFragment.newInstance(eventData);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_enter_data_content_frame, curFragment,
                    SLEEP_EDIT_ENTER_DATA_FRAGMENT_KEY).commit();
        } else {
            idEditedEvent = savedInstanceState.getInt(SLEEP_EDIT_ID_EDITED_EVENT_KEY, -1);
            curFragment = (SleepEnterDataFragment) getSupportFragmentManager().findFragmentByTag(SLEEP_EDIT_ENTER_DATA_FRAGMENT_KEY);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_enter_data_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.fragment_enter_data_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation only after the fragment reports user changes.
                if (curFragment != null && !curFragment.isNotEnteredData()) {
                    show_Dialog(getString(R.string.m_confirm),
                            getString(R.string.m_confirm_data_close_not_saved),
                            getString(R.string.m_yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            },
                            getString(R.string.m_no), null);
                } else finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.fragment_enter_data_toolbar_caption), MyBabyApp.getStringResource(R.string.sleep_caption));
    }

    /**
     * Called by SleepEnterDataFragment when the sleep's start moves between day and night. At night
     * the fragment hides its own background, so the screen shows a dark one instead.
     */
    public void setDayNightMode(boolean isNightMode) {
        View appBarView = findViewById(R.id.fragment_enter_data_appbar);
        if (appBarView != null) {
            if (isNightMode) appBarView.setBackgroundColor(NIGHT_BG_COLOR);
            else setViewBackground(appBarView, R.drawable.n_ab_bg);
        }
        View contentView = findViewById(R.id.fragment_enter_data_content_frame);
        if (contentView != null) {
            contentView.setBackgroundColor(isNightMode ? NIGHT_BG_COLOR : Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SLEEP_EDIT_ID_EDITED_EVENT_KEY, idEditedEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_event) {
            if (curFragment != null) {
                if (!curFragment.isDataPresent()) {
                    showError(R.string.m_need_enter_sleep_data);
                } else {
                    SleepData eventData = curFragment.getCurrentData(true);
                    if (eventData != null) {
                        if (idEditedEvent >= 0) {
                            eventData.setId(idEditedEvent);
                        }
                        Intent intent = new Intent(this, SleepFinishActivity.class);
                        intent.putExtra("EVENT-DATA-COMMUNICATION", eventData);
                        startActivityForResult(intent, FOR_RESULT_FINISH_SLEEP_EDIT_ENTER_DATA);
                    }
                }
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finish screen's answer (event-action-result) goes back as it came.
        if ((requestCode == FOR_RESULT_FINISH_SLEEP_EDIT_ENTER_DATA) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
