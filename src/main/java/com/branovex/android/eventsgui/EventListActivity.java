/*
 * Shows the list of one kind of event (sleep, walk or breast feeding) for the date passed in the
 * launching intent, using a matching list fragment, and opens detail screens for tapped items.
 * onCreate reads the date and event type, sets the toolbar caption and adds the fragment under a
 * fixed tag, or finds it again by that tag after recreation. Tapping an item opens a finish screen
 * in view-with-edit-and-delete mode. Its result either refreshes the list after a delete or opens
 * the edit screen, whose own result refreshes the list again. Each refresh also sets RESULT_OK for
 * this activity's caller.
 */
package com.branovex.android.eventsgui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventData.EventAction;
import com.branovex.android.data.EventData.EventActionResult;
import com.branovex.android.data.EventType;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.WalkData;

import java.util.Date;

public class EventListActivity extends BaseMyBabyActivity implements OnListStatisticOneEventClickListener {
    /**
     * Intent extra keys: the date as epoch milliseconds, and the event type as the int that
     * TypeEvent.get converts.
     */
    public static final String DATE_PARAM = "date_param";
    public static final String EVENT_TYPE_PARAM = "event_type_param";

    /**
     * Request codes that let onActivityResult tell the view screen's result from the edit screen's
     * result.
     */
    protected static final int FOR_RESULT_SHOW_LIST_EVENT_ACTION = 10001;
    protected static final int FOR_RESULT_CHANGE_LIST_EVENT = 10002;

    /**
     * Set from DATE_PARAM and handed to the list fragment so it shows events of that day.
     */
    Date date = null;
    private TypeEvent curTypeEvent = null;
    /**
     * The fragment is added only on first creation, so this tag is how it is found again after the
     * activity is recreated.
     */
    private static final String ONE_DATA_FRAGMENT_KEY = "feeding-data-fragment";

    /**
     * Kept so updateEventOnChange can tell the shown list fragment to reload.
     */
    Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_activity);

        setViewBackground(findViewById(R.id.event_list_activity_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar=findViewById(R.id.event_list_activity_toolbar);
        toolbar.setTitle("");
        // The custom home view inside the toolbar closes the activity.
        toolbar.findViewById(R.id.event_list_activity_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        String text="";
        Bundle b = getIntent().getExtras();

        if (b != null) {
            // getLong returns 0 when the key is absent, which gives the epoch date.
            long dateLong = b.getLong(DATE_PARAM);
            date = new Date(dateLong);

            curTypeEvent = TypeEvent.get(b.getInt(EVENT_TYPE_PARAM));

            // Only these three types have a list fragment and an edit screen below; any other type
            // stops the activity here.
            if (curTypeEvent != TypeEvent.SLEEP && curTypeEvent != TypeEvent.WALK && curTypeEvent != TypeEvent.BREAST_MILK) {
                throw new RuntimeException(toString() + " need SLEEP or WALK Events for show");
            }
        }

        switch (curTypeEvent) {
            case SLEEP:
                text=getString(R.string.sleep_caption);
                break;
            case WALK:
                text=getString(R.string.walk_caption);
                break;
            case BREAST_MILK:
                text=getString(R.string.eat_breast_milk_caption);
                break;
        }

        setTextToTextView(toolbar.findViewById(R.id.event_list_activity_toolbar_caption),
                text);

        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only without saved state; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragment = null;

            if (curTypeEvent != null) {
                switch (curTypeEvent) {
                    case SLEEP: {
                        fragment = SleepDataListFragment.newInstance(date);
                        break;
                    }
                    case WALK: {
                        fragment = WalkDataListFragment.newInstance(date);
                        break;
                    }
                    case BREAST_MILK: {
                        fragment = EatMilkBreastDataListFragment.newInstance(date);
                        break;
                    }
                }

                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.event_list_activity_container, fragment, ONE_DATA_FRAGMENT_KEY).commit();
                }
            }
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(ONE_DATA_FRAGMENT_KEY);
        }
    }

    /**
     * Maps an event type to the screen that edits one of its events; other types give null, and
     * the caller then starts nothing.
     */
    private Class<?> getClassForEditByTypeEvent(TypeEvent type) {
        switch (type) {
            case SLEEP:
                return SleepEditEnterDataActivity.class;
            case WALK:
                return WalkEditEnterDataActivity.class;
            case BREAST_MILK:
                return EatBreastMilkActivityEnterData.class;
        }
        return null;
    }

    /**
     * The finish screen is chosen from the runtime class of the tapped item, not from
     * curTypeEvent, so breast-feeding data and milliliter data open different screens. The item
     * travels under the key that onActivityResult reads back, together with the index of the
     * view-with-edit-and-delete action.
     */
    @Override
    public void onItemClick(EventData itemData) {
        if (curTypeEvent == EventType.TypeEvent.BREAST_MILK || curTypeEvent == EventType.TypeEvent.WALK || curTypeEvent == EventType.TypeEvent.SLEEP) {
            if (itemData != null) {

                Class activityClass=null;

                if (itemData instanceof EatMilkBreastData) {
                    activityClass = EatMilkFinishBreastActivity.class;
                } else if (itemData instanceof EatMilkMillilitersData) {
                    activityClass = EatMilkFinishMillilitersActivity.class;
                } else if (itemData instanceof WalkData) {
                    activityClass = WalkFinishActivity.class;
                } else if (itemData instanceof SleepData) {
                    activityClass = SleepFinishActivity.class;
                }

                if (activityClass != null) {
                    Intent intent = new Intent(this, activityClass);
                    intent.putExtra("EVENT-DATA-COMMUNICATION", itemData);
                    intent.putExtra(BaseFinishActivity.EVENT_NEED_ACTION, EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE.getIndex());

                    startActivityForResult(intent, FOR_RESULT_SHOW_LIST_EVENT_ACTION);
                }
            }
        }
    }

    /**
     * Cancelled results and results without extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        Bundle b = null;

        b = data.getExtras();

        if (b == null) {
            return;
        }

        switch (requestCode) {
            case FOR_RESULT_SHOW_LIST_EVENT_ACTION: {
                // A missing result extra is read as -1 before conversion.
                EventActionResult result = EventActionResult.get(b.getInt(BaseFinishActivity.EVENT_ACTION_RESULT, -1));
                // After a delete the list reloads and a success message is shown; an edit request
                // instead opens the edit screen with the event the view screen returned.
                if (result == EventActionResult.ACTION_RESULT_DELETE_EVENT) {
                    updateEventOnChange();
                    show_Dialog(R.string.m_info, R.string.m_del_message_success);
                } else if (result == EventActionResult.ACTION_RESULT_REQUEST_EDIT_EVENT) {
                    EventData updatedEventData=b.getParcelable("EVENT-DATA-COMMUNICATION");
                    if (updatedEventData!=null) {
                        // The edit screen is picked from the list's event type, not from the
                        // returned item's class.
                        Class<?> editActivityClass=getClassForEditByTypeEvent(curTypeEvent);
                        if (editActivityClass!=null) {
                            Intent intent = new Intent(this, editActivityClass);
                            intent.putExtra("EVENT-DATA-COMMUNICATION", updatedEventData);
                            startActivityForResult(intent, FOR_RESULT_CHANGE_LIST_EVENT);
                        }
                    }
                }
                break;
            }
            // Any OK result from the edit screen reloads the list and reports success.
            case FOR_RESULT_CHANGE_LIST_EVENT: {
                updateEventOnChange();
                show_Dialog(R.string.m_info, R.string.m_edit_message_success);
                break;
            }
        }
    }

    /**
     * Tells whichever of the three list fragments is shown to reload, and sets RESULT_OK so the
     * caller knows events changed; with no fragment it does nothing.
     */
    private void updateEventOnChange() {
        if (fragment!=null) {
            if (fragment instanceof EatMilkBreastDataListFragment) {
                ((EatMilkBreastDataListFragment) fragment).notifyDataChange();
                setResult(Activity.RESULT_OK);
            } else if (fragment instanceof WalkDataListFragment) {
                ((WalkDataListFragment) fragment).notifyDataChange();
                setResult(Activity.RESULT_OK);
            } else if (fragment instanceof SleepDataListFragment) {
                ((SleepDataListFragment) fragment).notifyDataChange();
                setResult(Activity.RESULT_OK);
            }
        }
    }

}
