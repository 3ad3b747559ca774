/*
 * Lists the user's chats and opens a chat when one is chosen. The list fragment reads chats from
 * the profile, so each onStart asks the server for the chat list. On success it swaps in a new
 * fragment that picks up the refreshed data. A notice about having no chats appears only after
 * such a reply leaves the profile with zero chats.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.android.data.ChatData;
import com.branovex.android.net.Requests;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

public class ChatListActivity extends BaseMyBabyActivity
        implements ChatListFragment.OnChatListInteractionListener{
    /**
     * Extra key for the chosen chat; ChatGroupInfoActivity reads the same string.
     */
    final static String CHAT_DATA_PARAM = "chat_data_param";
    /**
     * Stays false until a chat list reply arrives, so the no-chats notice never shows for data not
     * yet loaded.
     */
    private boolean isRequestedChatList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list_activity);
        setViewBackground(findViewById(R.id.chatlist_appbar), R.drawable.n_ab_bg);
        Toolbar chatListToolbar = (Toolbar)findViewById(R.id.chatlist_toolbar);
        chatListToolbar.setTitle("");
        View mHomeView = chatListToolbar.findViewById(R.id.chatlist_toolbar_home);
        mHomeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        setSupportActionBar(chatListToolbar);
        setTextToTextView(chatListToolbar.findViewById(R.id.chatlist_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.chatlist_activity_caption));
        // Shows the list at once from the profile's current data; onStart refreshes it afterwards.
        showChatList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the chat list is fetched again each time.
        requestChatList();

    }

    ResponseListeners.ResponseSuccessListner successGetChatList;

    private void requestChatList(){
        // Without a profile no request is made and the no-chats notice stays hidden.
        if(getProfile().isProfilePresent() == false){
            return;
        }

        successGetChatList = new ResponseListeners.ResponseSuccessListner(){
                @Override
                public void onResponseSuccess(RequestResultData result) {
                    isRequestedChatList = true;
                    showChatList();
                }
            };

        ArrayList<ChatData> curChats = MyBabyApp.getApplication().getProfile().getChatUserList();
        // The third argument is true exactly when the profile holds no chats yet (a null or empty
        // list).
        Requests.requestChatList(false,false,
                curChats == null || curChats.size() <= 0, this, successGetChatList);
    }

    private void showChatList(){
        // A reply can arrive after the activity started finishing; no fragment is swapped in then.
        if(isFinishing()) {
            return;
        }

        ChatListFragment chatListFragment = ChatListFragment.newInstance();

        findViewById(R.id.chatlist_not_entered_chat).setVisibility(
                (isRequestedChatList && getProfile().getChatUserCount() <= 0) ? View.VISIBLE : View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.chatlist_content_layout, chatListFragment);
        // Allows the commit even after state was saved, where commit() would throw. A transaction
        // lost this way is redone by the next showChatList.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_chat_setting) {
            Intent intent = new Intent(this, ChatSettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_list_menu, menu);
        return true;
    }

    /**
     * Called from the list fragment, which requires its activity to implement this interface.
     */
    @Override
    public void onListFragmentInteraction(ChatData c) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(CHAT_DATA_PARAM, c);
        startActivity(intent);
    }
}
