/*
 * Hosts the walk entry fragment for adding or editing a walk, then hands the entered walk to
 * WalkFinishActivity and passes that screen's result back to its own caller. On a fresh start it
 * reads an EventData from the "EVENT-DATA-COMMUNICATION" extra, remembers its id and builds the
 * fragment with it. After recreation it restores the id from the saved state and looks the
 * existing fragment up by tag. The save menu item checks the data through the fragment and starts
 * the finish screen for a result. An OK result carrying "EDITED_EVENT_DATA" is returned as
 * "ADD_NEW_EVENT_DATA", and then this activity closes.
 */
package com.branovex.android.eventsgui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.WalkData;

public class WalkEditEnterDataActivity extends BaseMyBabyActivity {
    /**
     * Assigned in both branches of onCreate, but it can still be null if the tag lookup finds
     * nothing, which is why the home button and save handlers test it.
     */
    WalkEnterDataFragment curFragment = null;
    /**
     * Request code that onActivityResult matches to recognise the reply from WalkFinishActivity.
     */
    protected static final int FOR_RESULT_FINISH_WALK_EDIT_ENTER_DATA   = 10001;
    private static final String WALK_EDIT_ENTER_DATA_FRAGMENT_KEY       = "walk-edit-enter-data-fragment";
    private static final String WALK_EDIT_ID_EDITED_EVENT_KEY           = "walk-edit-id-editing-event-fragment";
    /**
     * Id of the walk being edited; -1 means a new walk, in which case no id is set on the data
     * sent on. It survives recreation through onSaveInstanceState.
     */
    private int idEditedEvent                                           = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_data_activity);
        setViewBackground(findViewById(R.id.fragment_enter_data_appbar), R.drawable.n_ab_bg);
        // The fragment is added only on a fresh start; after recreation the fragment manager has
        // already restored it under the same tag, and adding again would stack a second copy.
        if(savedInstanceState == null) {
            EventData eventData = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                eventData = bundle.getParcelable("EVENT-DATA-COMMUNICATION");
            }
            if (eventData != null) {
                idEditedEvent = eventData.getId();
            }
            // eventData is null for a new walk, and the fragment then starts both times at the
            // current minute.
            curFragment = WalkEnterDataFragment.newInstance(eventData);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_enter_data_content_frame, curFragment,
                    WALK_EDIT_ENTER_DATA_FRAGMENT_KEY).commit();
        }
        else {
            idEditedEvent = savedInstanceState.getInt(WALK_EDIT_ID_EDITED_EVENT_KEY, -1);
            curFragment = (WalkEnterDataFragment)getSupportFragmentManager().findFragmentByTag(WALK_EDIT_ENTER_DATA_FRAGMENT_KEY);
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.fragment_enter_data_toolbar);
        toolbar.setTitle("");
        View homeButton = toolbar.findViewById(R.id.fragment_enter_data_toolbar_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation is shown only when the fragment reports changed data; "Yes"
                // finishes, while "No" passes a null listener and leaves the screen open.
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
        setTextToTextView(toolbar.findViewById(R.id.fragment_enter_data_toolbar_caption), MyBabyApp.getStringResource(R.string.walk_caption));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(WALK_EDIT_ID_EDITED_EVENT_KEY, idEditedEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_event) {
            if (curFragment != null) {
                if (!curFragment.isDataPresent()) {
                    showError(R.string.m_need_enter_walk_data);
                } else {
                    // With true, getCurrentData shows its own message and returns null for bad
                    // dates, so nothing more happens here in that case.
                    WalkData eventData = curFragment.getCurrentData(true);
                    if (eventData != null) {
                        if (idEditedEvent >= 0) { //  this data  update. Set id for it.
                            eventData.setId(idEditedEvent);
                        }
                        Intent intent = new Intent(this, WalkFinishActivity.class);
                        intent.putExtra("EVENT-DATA-COMMUNICATION", eventData);
                        startActivityForResult(intent, FOR_RESULT_FINISH_WALK_EDIT_ENTER_DATA);
                    }
                }
            }
            // The save item is reported as handled even when checking fails and no screen is
            // started.
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOR_RESULT_FINISH_WALK_EDIT_ENTER_DATA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The walk is forwarded as a Parcelable without being read; a result
                        // without extras leaves this activity open.
                        Parcelable walkData = bundle.getParcelable("EDITED_EVENT_DATA");
                        Intent intent = new Intent();
                        intent.putExtra("ADD_NEW_EVENT_DATA", walkData);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

}
