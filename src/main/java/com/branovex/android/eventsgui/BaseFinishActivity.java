/*
 * Base activity for event detail screens. It loads the current event and the requested action,
 * chooses the menu from that action, and turns menu taps into save, edit-request or delete flows.
 * Subclasses take part through the hooks isNeedSaveEvent, onSaveDataInSaveInstanceState,
 * isMayChangeEvent and onSaveData. Network calls go through Requests with success listeners; each
 * listener updates the app-wide event store, returns RESULT_OK with an EventActionResult index and
 * closes the screen.
 */
package com.branovex.android.eventsgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.net.Requests;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

abstract public class BaseFinishActivity extends BaseMyBabyActivity {
    /**
     * This key is used only for the saved-instance bundle; the event arrives in the intent under
     * "EVENT-DATA-COMMUNICATION".
     */
    private static final String EVENT_DATA_KEY = "event-data-key";

    /**
     * Intent extra keys: the incoming EventAction index, and the outgoing EventActionResult index
     * set on every RESULT_OK.
     */
    public static final String EVENT_NEED_ACTION = "event-action";
    public static final String EVENT_ACTION_RESULT = "event-action-result";

    protected EventData curEventData = null;

    /**
     * Only the intent path in onCreate overwrites this, so when the event is restored from saved
     * state it keeps this default.
     */
    EventData.EventAction event_Action = EventData.EventAction.ACTION_ADD_NEW_EVENT;

    /**
     * Each field holds the listener for the latest request of its kind and is replaced on every
     * call.
     */
    ResponseListeners.ResponseSuccessListner successDeleteEvent;
    ResponseListeners.ResponseSuccessListner successEditEvent;
    ResponseListeners.ResponseSuccessListner successAddEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved bundle is used only when a subclass opts in through isNeedSaveEvent; otherwise
        // the event is reread from the intent even after recreation.
        if ((isNeedSaveEvent()) && (savedInstanceState != null)){
            curEventData = savedInstanceState.getParcelable(EVENT_DATA_KEY);
        }else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                curEventData = bundle.getParcelable("EVENT-DATA-COMMUNICATION");
                event_Action = EventData.EventAction.get(bundle.getInt(EVENT_NEED_ACTION, 0));
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The subclass hook runs before curEventData is stored, so it can update the event first.
        onSaveDataInSaveInstanceState();

        savedInstanceState.putParcelable(EVENT_DATA_KEY, curEventData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int idItem = item.getItemId();

        if (idItem == R.id.action_save_event) {
            if (curEventData != null){
                // When onSaveData returns false, nothing is sent and the screen stays open.
                if (onSaveData()) {
                    // A negative id marks an event not yet added; onSuccessAddEvent later assigns
                    // the id returned by the request, so id >= 0 goes to edit.
                    if (curEventData.getId() >= 0){
                        editEvent(curEventData);
                    }else{
                        addEvent(curEventData);
                    }
                }
            }

            return true;
        }

        if (idItem == R.id.action_edit_event) {
            if  (curEventData.getId() >= 0){
                // Editing is not done here: the event is handed back to the caller with the
                // request-edit result, and the screen closes.
                if (isMayChangeEvent()){
                    setResult(RESULT_OK, new Intent()
                            .putExtra(EVENT_ACTION_RESULT, EventData.EventActionResult.ACTION_RESULT_REQUEST_EDIT_EVENT.getIndex())
                            .putExtra("EVENT-DATA-COMMUNICATION", curEventData));
                    finish();
                }

            }else{
                show_Dialog(R.string.m_info,R.string.m_edit_impossible_message);
            }

            return true;
        }

        if (idItem == R.id.action_del_event) {

            if  (curEventData.getId() >= 0){
                // Deletion runs only from the yes button; the no button has no listener and only
                // dismisses.
                show_Dialog(  LuckyChildCommonApp.getStringResource(R.string.m_confirm),
                        LuckyChildCommonApp.getStringResource(R.string.m_confirm_delete_event),
                        LuckyChildCommonApp.getStringResource(R.string.m_yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteEvent(curEventData);
                            }
                        }, LuckyChildCommonApp.getStringResource(R.string.m_no),
                        null);

            }else{
                show_Dialog(R.string.m_info,R.string.m_delete_impossible_message);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (event_Action != EventData.EventAction.ACTION_VIEW_EVENT_ONLY_){
            // A view-only action shows no menu, the view-with-edit-and-delete action shows
            // event_view_menu, and any other action shows save_menu.
            getMenuInflater().inflate(event_Action == EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE ?
                    R.menu.event_view_menu : R.menu.save_menu, menu);
        }
        return true;
    }

    protected boolean isNeedSaveEvent(){
        return false;
    }

    protected void onSaveDataInSaveInstanceState(){

    }

    protected boolean isMayChangeEvent(){
        return true;
    }

    private void deleteEvent(final EventData deletedEventData){
        BaseProfileData profile = getProfile();

        // The request is sent only when the user is logged in and the event supplies a delete
        // action; otherwise the tap has no effect.
        if ((deletedEventData != null) && (profile.isLoggedToServer())){
            final String actionDelete = deletedEventData.getActionDelete();
            if (actionDelete != null){
                successDeleteEvent = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData result) {
                        // The local store changes only after the server reports success, so a
                        // failed request leaves both the store and the screen as they were.
                        MyBabyApp.getApplication().deleteEvent(deletedEventData);

                        setResult(RESULT_OK, new Intent()
                                .putExtra(EVENT_ACTION_RESULT, EventData.EventActionResult.ACTION_RESULT_DELETE_EVENT.getIndex()));
                        finish();
                    }
                };

                Requests.requestDeleteEvent(deletedEventData.getIdFieldDelete(),actionDelete,deletedEventData.getId(),this,successDeleteEvent);
            }
        }
    }

    void onSuccessEditEvent(final EventData editedEventData){
        MyBabyApp.getApplication().editEvent(editedEventData);

        setResult(RESULT_OK, new Intent()
                .putExtra(EVENT_ACTION_RESULT, EventData.EventActionResult.ACTION_RESULT_EDIT_EVENT.getIndex())
                .putExtra("EDITED_EVENT_DATA", editedEventData));
        finish();
    }

    private void editEvent(final EventData editedEventData){
        BaseProfileData profile = getProfile();

        // When not logged in, nothing is sent and the screen stays open.
        if (profile.isLoggedToServer()){
            successEditEvent = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData result) {
                    onSuccessEditEvent(editedEventData);
                }
            };

            // The event decides the request format: POST parameters or a single save string.
            if (editedEventData.isSavedByPost()){
                Requests.requestEditEventPost(editedEventData.getPostParamsForSave(false), this, successEditEvent);
            }else{
                Requests.requestEditEvent(editedEventData.getStringForSave(false), this, successEditEvent);
            }
        }

    }

    void onSuccessAddEvent(final EventData addEventData,int idEvent){
        // The id from the server is set before the event is stored and returned, so later saves of
        // it take the edit path.
        addEventData.setId(idEvent);
        MyBabyApp.getApplication().addEvent(addEventData);

        setResult(RESULT_OK, new Intent()
                .putExtra(EVENT_ACTION_RESULT, EventData.EventActionResult.ACTION_RESULT_ADD_NEW_EVENT.getIndex())
                .putExtra("ADD_NEW_EVENT_DATA", addEventData));

        finish();
    }

    protected void addEvent(final EventData eventData){
        BaseProfileData profile = getProfile();

        // When offline or no child is present, no request is made; curEventData goes back with
        // NEED_ADD_NEW_EVENT for the caller to handle.
        if ((!profile.isLoggedToServer()) || (!profile.isChildPresent())){
            setResult(RESULT_OK, new Intent()
                    .putExtra(EVENT_ACTION_RESULT, EventData.EventActionResult.ACTION_RESULT_NEED_ADD_NEW_EVENT.getIndex())
                    .putExtra("ADD_NEW_EVENT_DATA", curEventData));
            finish();
        }else{
            successAddEvent = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData result) {
                    onSuccessAddEvent(eventData,result.getIdAsInt());
                }
            };

            if (eventData.isSavedByPost()){
                Requests.requestAddEventPost(eventData.getTypeEvent(),eventData.getPostParamsForSave(), this, successAddEvent);
            }else{
                Requests.requestAddEvent(eventData.getTypeEvent(),eventData.getStringForSave(), this, successAddEvent);
            }

        }
    }


    /**
     * By default every save is accepted; subclasses override this to copy input into curEventData
     * or to refuse the save.
     */
    protected boolean onSaveData(){
        return true;
    }

}
