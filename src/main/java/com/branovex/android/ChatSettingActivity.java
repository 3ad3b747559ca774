/*
 * Lets the user choose which chats they are included in. onCreate sets up the toolbar and, when a
 * profile exists, requests the full chat list. On success it installs a fresh
 * ChatSettingsFragment, which reports clicks back through OnChatSettingClickListener. Toggling a
 * chat sends an include or exclude request, and on success the user's own chat list is requested
 * again with no listener.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.android.data.ChatData;
import com.branovex.android.net.Requests;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

public class ChatSettingActivity extends BaseMyBabyActivity implements ChatSettingsFragment.OnChatSettingClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting_activity);

        setViewBackground(findViewById(R.id.chat_setting_appbar), R.drawable.n_ab_bg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_setting_toolbar);
        toolbar.setTitle("");

        View button = toolbar.findViewById(R.id.chat_setting_toolbar_home);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        setTextToTextView(toolbar.findViewById(R.id.chat_setting_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.chat_settings_activity_caption));

        requestAllChatList();
    }

    ResponseListeners.ResponseSuccessListner successGetAllChatList;

    /**
     * With no profile, nothing is requested and the content area stays empty.
     */
    private void requestAllChatList() {
        if (getProfile().isProfilePresent()) {
            successGetAllChatList = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    showChatList();
                }
            };
            Requests.requestChatList(true, true, true, this, successGetAllChatList);
        }
    }

    private void requestUserChatList() {
        if (getProfile().isProfilePresent()) {
            Requests.requestChatList(false, false, true, this, null);
        }
    }

    /**
     * replace keeps at most one fragment in the container when the list is loaded again.
     * commitAllowingStateLoss avoids the IllegalStateException that commit throws when the reply
     * arrives after the activity's state was saved.
     */
    private void showChatList() {
        ChatSettingsFragment fragment = ChatSettingsFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chat_setting_content_layout, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Selecting a row has no effect on this screen.
     */
    @Override
    public void onSelectChatSetting(ChatData item) {

    }

    @Override
    public void onCheckedChatSetting(ChatData item, boolean checked) {
        setUserIncludeToChat(item, checked);
    }

    ResponseListeners.ResponseSuccessListner successSetChatInclude;

    /**
     * Sends the checkbox's new state together with the chat's id. After success only a refresh
     * request follows; the fragment is not redrawn here.
     */
    private void setUserIncludeToChat(ChatData item, boolean checked) {
        successSetChatInclude = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData requestResultData) {
                requestUserChatList();
            }
        };
        Requests.requestIncludeUserChat(checked, item.id, false, this, successSetChatInclude, null);
    }
}
