package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

/**
 * Hosts an event's entry fragment for editing the event, as WalkEditEnterDataActivity does for a
 * walk. Save sends the event to the finish screen of its kind, and that screen's confirmed result
 * is passed back to this activity's caller as it came.
 */
public abstract class BaseEditEnterDataActivity extends BaseEnterEventActivity {
    private static final String EDIT_ENTER_DATA_FRAGMENT_KEY = "edit-enter-data-fragment";
    private static final String EDIT_ID_EDITED_EVENT_KEY = "edit-id-editing-event-fragment";

    BaseDataFragment curFragment = null;
    /**
     * -1 means a new event. A non-negative value is the id of the event being edited, and it is
     * copied onto the data sent for saving.
     */
    private int idEditedEvent = -1;

    protected abstract int getCaptionId();

    protected abstract BaseDataFragment newEnterDataFragment(EventData eventData);

    protected abstract Class<?> getFinishActivityClass(EventData eventData);

    /**
     * False, after telling the user, when the fragment holds no data to save. Only screens that
     * check this override it.
     */
    protected boolean checkDataPresent() {
        return true;
    }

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
            curFragment = newEnterDataFragment(eventData);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_enter_data_content_frame, curFragment,
                    EDIT_ENTER_DATA_FRAGMENT_KEY).commit();
        } else {
            idEditedEvent = savedInstanceState.getInt(EDIT_ID_EDITED_EVENT_KEY, -1);
            curFragment = (BaseDataFragment) getSupportFragmentManager().findFragmentByTag(EDIT_ENTER_DATA_FRAGMENT_KEY);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_enter_data_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.fragment_enter_data_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation only after the fragment reports user changes.
                closeWithConfirm(curFragment != null && !curFragment.isNotEnteredData());
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.fragment_enter_data_toolbar_caption), MyBabyApp.getStringResource(getCaptionId()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EDIT_ID_EDITED_EVENT_KEY, idEditedEvent);
    }

    @Override
    protected void onSaveEvent() {
        if (curFragment != null && checkDataPresent()) {
            // The fragment shows its own message when its data is not complete.
            EventData eventData = (EventData) curFragment.getCurrentData(true);
            if (eventData != null) {
                if (idEditedEvent >= 0) {
                    eventData.setId(idEditedEvent);
                }
                startFinishActivity(this, getFinishActivityClass(eventData), eventData);
            }
        }
    }
}
