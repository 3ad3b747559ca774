/*
 * Shows one group chat passed in by the caller and lets the user leave it or switch its feed and
 * push notifications, each through a server request. Leaving sets RESULT_OK and closes the screen
 * only once the request succeeds. The notification toggles send their request at once and ignore
 * the reply. Without chat data only the caption is shown, both boxes start unchecked and toggling
 * them does nothing.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.data.ChatData;
import com.branovex.android.net.Requests;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

public class ChatGroupInfoActivity extends BaseMyBabyActivity {
    /**
     * Null when the intent has no extras or no parcel under the key; every handler checks it
     * before use.
     */
    private ChatData curChatData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_info_activity);
        setViewBackground(findViewById(R.id.chat_group_info_appbar), R.drawable.n_ab_bg);
        Toolbar chatToolbar = (Toolbar) findViewById(R.id.chat_group_info_toolbar);
        chatToolbar.setTitle("");
        View mHomeView = chatToolbar.findViewById(R.id.chat_group_info_toolbar_home);
        mHomeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        setSupportActionBar(chatToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Same key string as ChatListActivity.CHAT_DATA_PARAM.
            curChatData = extras.getParcelable("chat_data_param");
        }

        setTextToTextView(chatToolbar.findViewById(R.id.chat_group_info_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.chat_group_info_activity_caption));
        // The chat caption and the leave button are wired only when chat data arrived.
        if(curChatData != null) {
            setTextToTextView(findViewById(R.id.chat_group_info_caption), curChatData.getChatName());
            View chatLeave = findViewById(R.id.chat_group_info_leave_chat_button);
            chatLeave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new listener replaces the field on each tap. The screen closes only from
                    // its success callback, so a failed request leaves it open.
                    successSetChatExclude = new ResponseListeners.ResponseSuccessListner(){
                        @Override
                        public void onResponseSuccess(RequestResultData result) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    };

                    Requests.requestIncludeUserChat(false, curChatData.getChatID(), true,
                            ChatGroupInfoActivity.this, successSetChatExclude, null);
                }
            });
        }

        CheckBox cb = (CheckBox) findViewById(R.id.chat_group_info_notification_tape_chk);
        // The state is set before the listener is attached, so this initial setChecked sends no
        // request.
        cb.setChecked(curChatData != null && curChatData.isNotifyInTape);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setTapeNotification(isChecked);
            }
        });

        cb = (CheckBox) findViewById(R.id.chat_group_info_notification_push_chk);
        // Same ordering for the push box: its initial state is applied before its listener exists.
        cb.setChecked(curChatData != null && curChatData.isNotifyPush);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setPushNotification(isChecked);
            }
        });
    }

    /**
     * Does nothing without chat data. The empty success handler means the checkbox is neither
     * confirmed nor reverted by the reply.
     */
    private void setTapeNotification(boolean isNotify){
        if(curChatData == null){
            return;
        }
        successSetTapeNotification = new ResponseListeners.ResponseSuccessListner(){
            @Override
            public void onResponseSuccess(RequestResultData result) {

            }
        };
        Requests.requestTapeNotificationChat(isNotify, curChatData.id, false, this, successSetTapeNotification);
    }

    ResponseListeners.ResponseSuccessListner successSetTapeNotification;

    /**
     * Same flow as the feed setting, for push notifications.
     */
    private void setPushNotification(boolean isNotify){
        if(curChatData == null){
            return;
        }
        successSetPushNotification = new ResponseListeners.ResponseSuccessListner(){
            @Override
            public void onResponseSuccess(RequestResultData result) {

            }
        };
        Requests.requestPushNotificationChat(isNotify, curChatData.id, false, this, successSetPushNotification);
    }

    ResponseListeners.ResponseSuccessListner successSetPushNotification;
    ResponseListeners.ResponseSuccessListner successSetChatExclude;
}
