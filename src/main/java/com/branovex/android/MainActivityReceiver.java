/*
 * Relays broadcast actions to the MainActivity it was built with. A chat-message or
 * chat-list-request action triggers request_ChatList, and a new-event action passes the
 * CUR_CHILD_ID extra to onReciveNewEvents. A non-MainActivity holder or a null action makes it do
 * nothing. The two ready-made filters cover the chat-message and new-event actions only.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MainActivityReceiver extends BroadcastReceiver {

    private Activity receivingActivity;

    public final static String MAIN_ACTIVITY_RECIVE_CHAT_MESSAGE_ACTION = "main.activity.recive_chat_message_action";
    public final static String MAIN_ACTIVITY_REQUEST_CHAT_LIST_ACTION = "main.activity.request_chat_list_action";
    public final static String MAIN_ACTIVITY_RECIVE_NEW_EVENT_ACTION = "main.activity.recive_new_event_action";
    public final static String CUR_CHILD_ID = "cur_child_id";

    public final static IntentFilter MAIN_ACTIVITY_RECEIVER_CHAT_MESSAGE_FILTER = new IntentFilter(MAIN_ACTIVITY_RECIVE_CHAT_MESSAGE_ACTION);
    public final static IntentFilter MAIN_ACTIVITY_RECEIVER_INVOLVE_EVENT_FILTER = new IntentFilter(MAIN_ACTIVITY_RECIVE_NEW_EVENT_ACTION);

    public MainActivityReceiver(Activity activity) {
        receivingActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Activity can be passed in, but only a MainActivity receives calls.
        if (!(receivingActivity instanceof MainActivity)) return;
        String action = intent.getAction();
        if (action == null) return;

        // compareTo equal to 0 means the strings have equal content.
        if (MAIN_ACTIVITY_RECIVE_CHAT_MESSAGE_ACTION.compareTo(action) == 0 ||
            MAIN_ACTIVITY_REQUEST_CHAT_LIST_ACTION.compareTo(action) == 0) {
            ((MainActivity)receivingActivity).request_ChatList();
        } else if (MAIN_ACTIVITY_RECIVE_NEW_EVENT_ACTION.compareTo(action) == 0) {
            // Null when the broadcast carries no such extra; it is passed on unchanged.
            String curChildID = intent.getStringExtra(CUR_CHILD_ID);
            ((MainActivity)receivingActivity).onReciveNewEvents(curChildID);
        }
    }
}
