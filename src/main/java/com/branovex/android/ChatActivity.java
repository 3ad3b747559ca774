/*
 * Runs one chat screen. It works out which chat to show from intent extras or saved state, and it
 * hosts a ChatMessageFragment that draws the messages held in the app-wide cache reached through
 * MyBabyApp. The user can send text and photos, reply, like with an emoji, delete, pin a message
 * and filter the list. Server calls go through Requests with callback listeners. After a change,
 * the screen writes a marker value under the Firebase key "chatid<id>", and each screen listening
 * on that key reloads, deletes or refetches. When the chat must first be loaded or joined, the
 * chat list is fetched, then all messages, and only then is the Firebase listener attached.
 */
package com.branovex.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.ChatMessage;
import com.branovex.android.data.PhotoURI;
import com.branovex.android.data.Utils;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.CityData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements the fragment's callback interface, so taps on users, links, images and message
 * actions in the list arrive here as on... calls. Picking an image comes from
 * BasePickImageActivity, with the overridden hooks setImageURIToTag and setImageToTag.
 */
public class ChatActivity
    extends BasePickImageActivity
    implements ChatMessageFragment.OnChatMessageInteractionListener {

    /**
     * Chat shown by this screen. It is null until it is resolved from extras, saved state or the
     * chat-list answer, and most actions return early while it is null. It is replaced by a fresh
     * profile lookup after chat-list and attach/detach answers, so code should not hold on to an
     * older instance.
     */
    private ChatData curChatData = null;

    /**
     * Extra key that carries the tapped user's id to ChatPrivateInfoActivity.
     */
    static final String CHAT_ID_USER = "chat-id-user";
    /**
     * Saved-state key. Only the chat id is stored, and onCreate looks the ChatData up again in the
     * profile.
     */
    private static final String CUR_CHAT_ID = "cur-chat-data";
    /**
     * Tag under which the message fragment is added. After recreation, onCreate uses it to find
     * the instance the fragment manager restored instead of adding a second one.
     */
    private static final String CHAST_MESSAGE_FRAGFMENT_KEY = "chat-message-fragment";
    private static final String MESSAGE_FOR_REPLY_ID = "message-for-reply-id";
    private static final String MESSAGE_FOR_LIKE_ID = "message-for-like-id";

    /**
     * Saved-state keys for the filter values. A -1 or null in each one means that part of the
     * filter is off.
     */
    private static final String FILTERED_ID_MATERNITY_HOME = "filtered-id-maternity-home";
    private static final String FILTERED_ID_CITY_MATERNITY_HOME = "filtered-id-city-maternity-home";
    private static final String FILTERED_NAME_MATERNITY_HOME = "filtered-name-maternity-home";
    private static final String FILTERED_CHILD_AGE_FROM = "filtered-child-age-from";
    private static final String FILTERED_CHILD_AGE_TO = "filtered-child-age-to";

    /**
     * Public extra with a chat id, used when the caller has no ChatData parcel. A missing or
     * non-positive value is ignored.
     */
    public static final String CHAT_ID_PARAM = "chat_id_param";
    /**
     * Extra with text to prefill the input. onCreate appends a newline and moves the cursor to the
     * end.
     */
    static final String MESSAGE_TEXT_PARAM = "message_text_param";

    private Toolbar toolbar;

    /**
     * Added in onCreate on a first start and found again by tag after recreation.
     */
    private ChatMessageFragment chatMessageFragment = null;

    /**
     * Firebase reference and listener for "chatid<id>". Both are set by
     * initFireBaseChatChangeListner and cleared together in onDestroy.
     */
    private DatabaseReference chatRef = null;
    private ValueEventListener postListener = null;

    /**
     * Separate emoji-only field driven by EmojIconActions. Text that appears in it is taken as a
     * like for idMessageForLike, not as message text.
     */
    private EmojiconEditText emojiconEditText;
    private ImageView selectEmojiImage;
    private EmojIconActions emojIconActions;
    /**
     * Input for outgoing text. sendMessage reads it and clears it.
     */
    private EditText messageEditText;

    /**
     * Request codes for startActivityForResult, handled in onActivityResult.
     */
    static final int FOR_RESULT_LEAVE_CHAT = 10001;
    static final int FOR_RESULT_PRIVATE_USER_INFO = 10002;
    static final int FOR_RESULT_FILTER_CHAT = 10003;

    /**
     * Result extra keys read in onActivityResult. The banned flag is 1 to close a private chat and
     * -1 to open the private chat passed under RESULT_PRIVATE_USER_INFO_CHAT_DATA.
     */
    static final String RESULT_PRIVATE_USER_INFO_IS_BANED = "res-private-info-banned";
    static final String RESULT_PRIVATE_USER_INFO_CHAT_DATA = "res-private-info-chat-data";
    static final String RESULT_CHAT_FILTER_MATERNITY_HOME_ID = "res-chat-filter-maternity-home-id";
    static final String RESULT_CHAT_FILTER_MATERNITY_HOME_NAME = "res-chat-filter-maternity-home-name";
    static final String RESULT_CHAT_FILTER_MATERNITY_HOME_CITY_ID = "res-chat-filter-maternity-home-city-id";
    static final String RESULT_CHAT_FILTER_CHILD_AGE_FROM = "res-chat-filter-child-age-from";
    static final String RESULT_CHAT_FILTER_CHILD_AGE_TO = "res-chat-filter-child-age-to";

    /**
     * Message that the next sent text replies to. showReplyMessage shows only ids above 0, so -1
     * means no reply.
     */
    private int idMessageForReply = -1;
    /**
     * Message waiting for an emoji like. It is set only once the picker opens, and
     * addLikeToMessage consumes it.
     */
    private int idMessageForLike = -1;

    /**
     * Filter state handed to the fragment; a -1 id and a null name mean unset. A name filter
     * counts only together with a city id, as isFiltered checks.
     */
    private int idFilteredMaternityHome = -1;
    private int idCityFilteredMaternityHome = -1;
    private String nameFilteredMaternityHome = null;

    /**
     * Child-age bounds. Either one at 0 or above turns the age filter on.
     */
    private int childAgeFromFiltered = -1;
    private int childAgeToFiltered = -1;

    /**
     * The chat is resolved in this order: a ChatData parcel, then the CHAT_ID_PARAM id looked up
     * in the profile. When recreating, the saved id is looked up instead, and the reply and filter
     * state is restored. If an id is known but the profile has no such chat, the user is first
     * included into it. The UI wiring follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);

        setViewBackground(findViewById(R.id.chat_appbar),R.drawable.n_ab_bg);

        toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        // Empty title, so only the caption view inside the toolbar shows text.
        toolbar.setTitle("");
        View  iToolbarHome = toolbar.findViewById(R.id.chat_toolbar_home);
        iToolbarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });

        setSupportActionBar(toolbar);

        messageEditText = (EditText)findViewById(R.id.chat_activity_send_message_edit);

        // True once a chat-list or join request has been started. In that case the Firebase
        // listener is attached only once requestAllChatMessages answers, instead of at the end
        // of onCreate.
        boolean isDataRequested = false;
        int curChatID = -1;

        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // A full ChatData parcel wins over a bare id.
                curChatData = extras.getParcelable("chat_data_param");
                if(curChatData == null) {
                    // getInt yields 0 when the key is absent, which the > 0 check treats as no
                    // chat.
                    curChatID = extras.getInt(CHAT_ID_PARAM);
                    if (curChatID > 0) {
                        curChatData = getProfile().getUsersChatByID(curChatID);
                    }
                }

                // Prefill for a forwarded private reply, for example "Hi" becomes "Hi\n" with the
                // cursor after the newline.
                String messageText = extras.getString(MESSAGE_TEXT_PARAM);
                if(messageText != null && messageText.length() > 0) {
                    setTextToTextView(messageEditText, messageText + "\n");
                    messageEditText.setSelection(messageEditText.getText().length());
                }
            }
            // Only a first start adds the fragment; a recreated activity looks it up by tag below.
            chatMessageFragment = new ChatMessageFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.chat_activity_content_layout, chatMessageFragment ,CHAST_MESSAGE_FRAGFMENT_KEY)
                    .commit();
            if(curChatData != null) {
                // Drops the cached messages for this chat, so the full fetch that follows the
                // chat-list answer starts from an empty list.
                MyBabyApp.getApplication().removeChatMessages(curChatData.getChatID());
                // Refreshes the chat list first, so curChatData is replaced by the profile's
                // current copy before messages load.
                requestChatListForGetCurChat(curChatData.getChatID());
                isDataRequested = true;
            }
        } else {
            // The saved id is -1 when no chat had been resolved before recreation, and then
            // nothing is looked up.
            curChatID = savedInstanceState.getInt(CUR_CHAT_ID);
            if (curChatID > 0) {
                curChatData = getProfile().getUsersChatByID(curChatID);
            }
            idMessageForReply = savedInstanceState.getInt(MESSAGE_FOR_REPLY_ID);
            idMessageForLike = savedInstanceState.getInt(MESSAGE_FOR_LIKE_ID);

            idFilteredMaternityHome = savedInstanceState.getInt(FILTERED_ID_MATERNITY_HOME);
            idCityFilteredMaternityHome = savedInstanceState.getInt(FILTERED_ID_CITY_MATERNITY_HOME);
            nameFilteredMaternityHome = savedInstanceState.getString(FILTERED_NAME_MATERNITY_HOME);

            childAgeFromFiltered = savedInstanceState.getInt(FILTERED_CHILD_AGE_FROM);
            childAgeToFiltered = savedInstanceState.getInt(FILTERED_CHILD_AGE_TO);

            // The fragment manager restores the fragment itself; adding a new one here would stack
            // a second list.
            chatMessageFragment = (ChatMessageFragment) getSupportFragmentManager().findFragmentByTag(CHAST_MESSAGE_FRAGFMENT_KEY);
        }

        // Null is passed on as it is while the chat is unresolved; requestChatListForGetCurChat
        // sets it again later.
        chatMessageFragment.setChatData(curChatData);
        chatMessageFragment.setFilterData(idFilteredMaternityHome, nameFilteredMaternityHome, idCityFilteredMaternityHome, childAgeFromFiltered, childAgeToFiltered);

        // The id is known but the profile has no such chat, so the include request runs. Its
        // answer leads to the chat-list lookup and the message fetch.
        if(curChatData == null && curChatID > 0) {
            setUserIncludeToChat(curChatID);
            isDataRequested = true;
        }

        View send_btn = findViewById(R.id.chat_activity_send_button);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.sendMessage();
            }
        });

        View root_view = findViewById(R.id.chat_activity_root_layout);

        View photo_btn = findViewById(R.id.chat_activity_send_message_add_photo);

        emojiconEditText = (EmojiconEditText) findViewById(R.id.chat_activity_emoji_edit_text);
        selectEmojiImage = (ImageView)findViewById(R.id.chat_activity_emoji_click_image);

        // EmojIconActions ties the emoji picker to emojiconEditText and the smiley image inside
        // root_view.
        emojIconActions = new EmojIconActions(getApplicationContext(), root_view, emojiconEditText , selectEmojiImage);
        emojIconActions.ShowEmojIcon();


        // Any text that lands in the emoji field is an emoji like. The picker closes, focus
        // returns to the message input, the keyboard hides and the text is sent as a like.
        // Clearing the field in onLikeMessage also fires this watcher, but length 0 skips it.
        emojiconEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    if(emojIconActions != null) {
                        emojIconActions.closeEmojIcon();
                    }
                    if(messageEditText != null) {
                        messageEditText.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);

                        addLikeToMessage(s.toString());
                    }
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void  onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.pickImage();
            }
        });

        // Draws the caption, the filter or pin banner and the reply bar from what is known now.
        // Each is redrawn when later answers arrive.
        showChatData();
        showAttachedMessageAndFilterInfo();
        showReplyMessage();

        if (!isDataRequested) {
          initFireBaseChatChangeListner();
        }
    }

    /**
     * Saves only ids and filter values. The ChatData itself is looked up again from the profile on
     * restore, and -1 marks no chat.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(CUR_CHAT_ID, curChatData == null ? -1: curChatData.getChatID());

        outState.putInt(MESSAGE_FOR_REPLY_ID, idMessageForReply);

        outState.putInt(MESSAGE_FOR_LIKE_ID, idMessageForLike);

        outState.putInt(FILTERED_ID_MATERNITY_HOME, idFilteredMaternityHome);
        outState.putInt(FILTERED_ID_CITY_MATERNITY_HOME, idCityFilteredMaternityHome);
        outState.putString(FILTERED_NAME_MATERNITY_HOME, nameFilteredMaternityHome);

        outState.putInt(FILTERED_CHILD_AGE_FROM, childAgeFromFiltered);
        outState.putInt(FILTERED_CHILD_AGE_TO, childAgeToFiltered);

    }

    /**
     * A private chat hides the member line and shows the other user's name. A group chat shows a
     * member-count word and the chat name, and with no chat a generic caption shows. It is called
     * again after public user data arrives, since a private chat's user name may only be known
     * then.
     */
    private void showChatData() {
        if(curChatData != null) {
            if(curChatData.isPrivateChat()) {
                View chat_activity_member_layout = findViewById(R.id.chat_activity_member_layout);
                chat_activity_member_layout.setVisibility(View.GONE);
                setTextToTextView(toolbar.findViewById(R.id.chat_toolbar_caption), curChatData.getUserNameForPrivateChat());
            } else {
                setTextToTextView(findViewById(R.id.chat_activity_member_count_text), Utils.getMembersWord(curChatData.chat_member_count));
                setTextToTextView(toolbar.findViewById(R.id.chat_toolbar_caption), curChatData.getChatName());
            }
        } else {
            setTextToTextView(toolbar.findViewById(R.id.chat_toolbar_caption),LuckyChildCommonApp.getStringResource(R.string.chat_activity_caption));
        }
    }

    /**
     * Last message id in the app cache for this chat, or -1 when there is no chat.
     */
    private int getCurrentChatLastMessageID () {
        return curChatData != null ?  MyBabyApp.getApplication().getChatLastMessageID(curChatData.getChatID()) : -1;
    }

    /**
     * Each field holds the callback of the latest request of its kind and is overwritten when the
     * next such request starts.
     */
    ResponseListeners.ResponseSuccessListner successGetChatMessages = null;
    ResponseListeners.ResponseSuccessListner successGetAllChatMessages = null;
    ResponseListeners.ResponseErrorListner errorSetChatInclude = null;
    ResponseListeners.ResponseSuccessListner successSetChatInclude = null;
    ResponseListeners.ResponseSuccessListner successGetChatList = null;
    ResponseListeners.ResponseSuccessListner successGetPublicUsersData = null;
    ResponseListeners.ResponseSuccessListner successCreatePrivateChat = null;
    ResponseListeners.ResponseSuccessListner successAddLikeToMessages = null;
    ResponseListeners.ResponseSuccessListner successAddChatMessages = null;
    ResponseListeners.ResponseSuccessListner successAddNoticeMessage = null;
    ResponseListeners.ResponseSuccessListner successChatMessageDelete = null;
    ResponseListeners.ResponseSuccessListner successChatMessageDisable = null;
    ResponseListeners.ResponseSuccessListner successChatAttachedMessageAdd = null;
    ResponseListeners.ResponseSuccessListner successChatAttachedMessageDelete = null;


    /**
     * Plain refresh with no liked message id.
     */
    private void requestChatMessages(boolean isScrollDown) {
        requestChatMessages(-1, isScrollDown);
    }


    /**
     * Fetches messages for the chat, passing the liked message id or -1. It then redraws the list,
     * takes a newer cached message into curChatData and requests unknown authors. The author
     * request runs even after a failed answer, using whatever is cached. isScrollDown is true for
     * new messages and false for like updates, so the list stays in place on a like.
     */
    private void requestChatMessages(int messageIDForLike, final boolean isScrollDown) {

        // Without a profile or a resolved chat, nothing is requested.
        if(getProfile().isProfilePresent() && curChatData != null) {
            Log.e("chat_update", "requestChatMessages in ChatActivity.  lastMessageID:" + getCurrentChatLastMessageID());

            successGetChatMessages = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    if (rrdData.isRequestSuccess()) {
                        Log.e("chat_update", "updateChatMessagesInfo in requestChatMessages");
                        updateChatMessagesInfo(isScrollDown);
                        execNewChatMessage();
                    } else {
                        Log.e("chat_update", "no isRequestSuccess requestChatMessages");
                    }
                    requestUsersPublicInfo();
                }
            };
            Requests.requestChatMessage (curChatData.getChatID(), messageIDForLike, ChatActivity.this, successGetChatMessages);
        }
    }

    /**
     * Same fetch as requestChatMessages with -1, but it always scrolls down and ends by attaching
     * the Firebase listener. It is used after the cache was cleared for a freshly resolved chat.
     */
    private void requestAllChatMessages() {
        if(getProfile().isProfilePresent()  && curChatData != null) {
            Log.e("chat_update", "requestAllChatMessages");

            successGetAllChatMessages = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    if (rrdData.isRequestSuccess()) {
                        Log.e("chat_update", "updateChatMessagesInfo in requestAllChatMessages");
                        updateChatMessagesInfo (true);
                        execNewChatMessage();
                    } else {
                        Log.e("chat_update", "no isRequestSuccess requestAllChatMessages");
                    }
                    // When onCreate started a request, this is the only place the listener gets
                    // attached; the result only tells whether the cache changed, so a chat with no
                    // messages yet gets live updates too.
                    initFireBaseChatChangeListner();
                    requestUsersPublicInfo();
                }
            };
            Requests.requestChatMessage(curChatData.getChatID(), -1, ChatActivity.this, successGetAllChatMessages);
        }
    }

    /**
     * Copies id, author, time and text of a newer cached message into curChatData, so the header
     * fields match the cache. If that text equals the attach or detach notice string, the chat
     * list is fetched again so the shown pin matches the server.
     */
    private void execNewChatMessage() {
        if (curChatData == null) return;

        ArrayList<ChatMessage> chatMessages = MyBabyApp.getApplication().getChatMessages(curChatData.getChatID());
        if (chatMessages != null) {
            boolean isNeedUpdateChatList = false;
            // take over the first message newer than the chat's last known one
            for (int i=0;i<chatMessages.size();i++) {
                ChatMessage cmChatMessageData = chatMessages.get(i);
                if(cmChatMessageData.getId() > curChatData.last_message_id) {
                    curChatData.last_message_id = cmChatMessageData.getId();
                    curChatData.last_message_user_id = cmChatMessageData.getIdUser();
                    curChatData.last_message_datetime = cmChatMessageData.getMessageDate();
                    curChatData.last_message_text = cmChatMessageData.getMessageText();

                    // Notices are matched by exact text against the same localized strings that
                    // onAttachMessage and requestDeleteAttachedMessage send.
                    if(curChatData.last_message_text.compareTo (LuckyChildCommonApp.getStringResource(R.string.l_chat_attach_message)) == 0 ) isNeedUpdateChatList = true;
                    if(curChatData.last_message_text.compareTo (LuckyChildCommonApp.getStringResource(R.string.l_chat_detach_message)) == 0 ) isNeedUpdateChatList = true;

                    break;
                }
            }

            if (isNeedUpdateChatList) requestChatListForUpdateLastMessage();
        }
    }

    /**
     * Fetches the chat list, then looks the chat up by id. If it is not found, an error dialog
     * closes the screen. If it is found, the header and reply bar are redrawn, the chat goes to
     * the fragment, its cached messages are cleared and all of them are loaded. Negative ids
     * return at once.
     */
    private void requestChatListForGetCurChat (final int setted_cur_chat_id)
    {
        if ( setted_cur_chat_id < 0 ) {
            return;
        }

        successGetChatList = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess (RequestResultData rrdData) {
                    curChatData = getProfile().getUsersChatByID(setted_cur_chat_id);
                    if (curChatData == null) {
                        showChatError();
                    } else {
                        showChatData();
                        showReplyMessage();
                        chatMessageFragment.setChatData(curChatData);
                        MyBabyApp.getApplication().removeChatMessages(setted_cur_chat_id);
                        Log.e("chat_update", "requestAllChatMessages in requestChatListForGetCurChat");

                        requestAllChatMessages();
                    }
                }
        };
        Requests.requestChatList(false, false, false,ChatActivity.this,successGetChatList);
    }

    /**
     * Both the OK button and any other dismissal finish the activity, so the screen never stays
     * open without a chat. showedDialog is reset to null on dismiss.
     */
    private void showChatError() {
        show_Dialog(getString(R.string.m_info), getString(R.string.m_chat_not_found), getString(R.string.m_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showedDialog = null;
                ChatActivity.this.finish();
            }
        });
    }

    /**
     * Asks the server to include the user in the chat. Success continues with the chat-list
     * lookup, and failure shows the error dialog that closes the screen.
     */
    private void setUserIncludeToChat (final int chat_id) {

        successSetChatInclude = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess (RequestResultData rrdData) {
                requestChatListForGetCurChat(chat_id);
            }
        };

        errorSetChatInclude = new ResponseListeners.ResponseErrorListner() {
            @Override
            public void onResponseError (String errorMessage) {
                showChatError();
            }
        };

        Requests.requestIncludeUserChat (true, chat_id, false, ChatActivity.this, successSetChatInclude, errorSetChatInclude);
    }

    /**
     * Refreshes the chat list after an attach or detach notice and replaces curChatData with the
     * profile's copy, so the banner shows the current pin.
     */
    private void requestChatListForUpdateLastMessage() {
        successGetChatList = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess (RequestResultData rrdData) {
                if(curChatData != null) {
                    curChatData = getProfile().getUsersChatByID(curChatData.getChatID());
                    showAttachedMessageAndFilterInfo();
                }
            }
        };
        Requests.requestChatList(false, false, false,ChatActivity.this,successGetChatList);
    }

    /**
     * Collects the authors of cached messages, plus the other user of a private chat, whose public
     * data the app has not yet received. It requests them in one call as a comma-joined list; the
     * set drops duplicates, so u1, u2, u1 give "u1,u2" or "u2,u1" in set order. The answer redraws
     * the list without scrolling and the caption. When the set is empty, nothing is requested.
     */
    public void requestUsersPublicInfo()
    {
        if(curChatData == null) return;
        ArrayList<ChatMessage> chatMessages = MyBabyApp.getApplication().getChatMessages(curChatData.getChatID());
        HashSet<String> userIdsToRequest = new HashSet<>();

         if (chatMessages != null) {
            for (ChatMessage cmChatMessageData : chatMessages) {
                String idUser = cmChatMessageData.getIdUser();
                if(idUser != null && idUser.length() > 0 && !MyBabyApp.getApplication().isRecivedUserData(idUser)) {
                    userIdsToRequest.add(idUser);
                }
            }
        }
        String id_user_for_private_chat = curChatData.getPrivateChatUserID();
        if(curChatData.isPrivateChat() && id_user_for_private_chat != null && id_user_for_private_chat.length() > 0 && !MyBabyApp.getApplication().isRecivedUserData(id_user_for_private_chat))
            userIdsToRequest.add(id_user_for_private_chat);


        if(userIdsToRequest.size() > 0) {

            successGetPublicUsersData = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    updateChatMessagesInfo(false);
                    showChatData();
                }
            };

            String joinedUserIds = TextUtils.join(",", userIdsToRequest.toArray());

            Requests.requestUsersPublicData(joinedUserIds, ChatActivity.this, successGetPublicUsersData);
        }
    }

    /**
     * Redraws the banner first, then hands the new filter to the fragment.
     */
    private void setFilter() {
        if(chatMessageFragment != null) {
            showAttachedMessageAndFilterInfo();
            chatMessageFragment.setFilter(idFilteredMaternityHome, nameFilteredMaternityHome, idCityFilteredMaternityHome, childAgeFromFiltered, childAgeToFiltered);
        }
    }
    /**
     * Asks the fragment to redraw from the cache, passing whether to scroll to the bottom.
     */
    private void updateChatMessagesInfo(boolean isScrollDown) {
        if (chatMessageFragment != null) {
            chatMessageFragment.notifyDataChanged(isScrollDown);
        }
    }

    /**
     * Sends text with the current reply target. The input is cleared as soon as the request
     * starts, not when the answer arrives. On success the reply target is reset and the new
     * message id is published to Firebase. Empty or null text, no profile or no chat does nothing.
     */
    private void sendMessage(String message) {
        if(message != null &&  message.length() > 0 && getProfile().isProfilePresent() && curChatData != null) {
            successAddChatMessages = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    idMessageForReply = -1;
                    if(curChatData != null) {
                        updateFirebaseChatInfoForAddMessage(rrdData);
                        showReplyMessage();
                    }
                }
            };
            Requests.requestAddMessageToChat (null, curChatData.getChatID(), message,  idMessageForReply, ChatActivity.this, successAddChatMessages);

            messageEditText.getText().clear();
        }
    }

    /**
     * Posts an attach or detach notice without touching the input box or the pending reply.
     */
    private void sendNoticeMessage(String message) {
        // Uses its own callback field, so a text send in flight keeps its listener.
        if (getProfile().isProfilePresent() && curChatData != null) {
            successAddNoticeMessage = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    if(curChatData != null) updateFirebaseChatInfoForAddMessage(rrdData);
                }
            };
            Requests.requestAddMessageToChat (null, curChatData.getChatID(), message,  -1, ChatActivity.this, successAddNoticeMessage);
        }
    }

    /**
     * Reads the message input; the overload checks for empty text.
     */
    private void sendMessage() {
        if (messageEditText != null) {
            sendMessage(messageEditText.getText().toString());
        }
    }

    /**
     * Uploads a bitmap as a message with no text and no reply id, through the five-argument
     * request. A null bitmap, no profile or no chat does nothing.
     */
    private void sendPhoto(Bitmap bmMessagePhoto) {

        if(bmMessagePhoto != null &&  getProfile().isProfilePresent() && curChatData != null) {
            successAddChatMessages = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess (RequestResultData rrdData) {
                    if(curChatData != null) {
                        // The id the server gave the photo message is published, so the value
                        // changes and every listener reloads.
                        updateFirebaseChatInfoForAddMessage(rrdData.getIdAsInt());
                    }
                }
            };
            Requests.requestAddMessageToChat (bmMessagePhoto, curChatData.getChatID(), null, ChatActivity.this, successAddChatMessages);
        }
    }

    /**
     * Publishes the server's id for the new message. A result below zero counts as no usable id,
     * and the cached last message id is used instead, so listeners still get a value.
     */
    private void updateFirebaseChatInfoForAddMessage(RequestResultData rrdData) {
        int newMessageId = BaseUtils.getCorrectInt(rrdData.getId(),10,-1);
        if (newMessageId < 0) newMessageId = getCurrentChatLastMessageID();
        updateFirebaseChatInfoForAddMessage(newMessageId);
    }

    /**
     * Writes the plain message id under "chatid<id>". Listeners treat any value that starts with
     * none of del, addlike or removelike as a reload. Chat ids of 0 or below are skipped.
     */
    private void updateFirebaseChatInfoForAddMessage(int receive_new_message_id) {

        if (curChatData != null && curChatData.getChatID() > 0 ) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();

            DatabaseReference myRef = database.getReference("chatid" + curChatData.getChatID());
            myRef.setValue(receive_new_message_id);

            Log.e("chat_update", "save in FB in chatid added message id" + receive_new_message_id);
        }
    }

    /**
     * Writes "del" plus the id, for example message 57 gives "del57", which each listener turns
     * into a local deleteMessage(57).
     */
    private void updateFirebaseChatInfoForDelMessage(int receive_new_message_id) {
        if (curChatData != null && curChatData.getChatID() > 0 ) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();

            DatabaseReference myRef = database.getReference("chatid" + curChatData.getChatID());
            myRef.setValue("del"+receive_new_message_id);

            Log.e("chat_update", "save in FB in chatid deleted message id: " + receive_new_message_id);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaches the Firebase listener so no reload runs for a destroyed screen; both fields are
     * cleared together.
     */
    @Override
    protected void onDestroy() {
        if (chatRef != null && postListener != null) {
            chatRef.removeEventListener(postListener);
            chatRef = null;
            postListener = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Attaches one ValueEventListener to "chatid<id>" and decodes each value. "del57" deletes
     * message 57 from the cache, and "addlike12" refetches with liked id 12 without scrolling. A
     * "removelike" value is ignored, and anything else, such as 85, reloads and scrolls down.
     * Firebase also calls it once with the current value on attach, which gives the first refresh.
     */
    private void initFireBaseChatChangeListner()
    {
        if (curChatData != null && curChatData.getChatID() > 0 ) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            String chatRefStr = "chatid" + curChatData.getChatID();
            chatRef = database.getReference(chatRefStr);

            postListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing value becomes the string "null", which matches no prefix and so
                    // counts as a reload.
                    String newChatStatus = dataSnapshot.getValue() + "";
                    if (newChatStatus.startsWith("del")) {
                        int iStartIndex = "del".length();
                        // "del".length() is 3, so "del57" yields the suffix "57". deleteMessage
                        // ignores negative ids.
                        int diletedMessageID = BaseUtils.getCorrectInt(newChatStatus.substring(iStartIndex),10,-1);
                        Log.e("chat_update", "requestChatMessages in del initFireBaseChatChangeListner");
                        deleteMessage(diletedMessageID);
                    } else if (newChatStatus.startsWith("addlike")) {
                        int iStartIndex = "addlike".length();
                        // "addlike".length() is 7, so "addlike12" yields "12".
                        int likedMessageID = BaseUtils.getCorrectInt(newChatStatus.substring(iStartIndex),10,-1);
                        Log.e("chat_update", "requestChatMessages in addlike initFireBaseChatChangeListner");
                        requestChatMessages(likedMessageID,false);
                    } else if (!newChatStatus.startsWith("removelike")) {
                        Log.e("chat_update", "requestChatMessages in initFireBaseChatChangeListner");
                        requestChatMessages (true);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("chat_update", "get cancelled: " , databaseError.toException());
                }
            };
            chatRef.addValueEventListener(postListener);
        }
    }

    /**
     * Info opens the group info screen with the chat, and a RESULT_OK from it closes this chat.
     * Filter opens the filter screen, whose answer sets the filter values; that branch returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if(id == R.id.action_info) {
            Intent privateUserInfo = new Intent(this, ChatGroupInfoActivity.class);
            privateUserInfo.putExtra("chat_data_param", curChatData);
            startActivityForResult(privateUserInfo, FOR_RESULT_LEAVE_CHAT);
            return true;
        }
        if(id == R.id.action_filter) {
            Intent chatFilter = new Intent(this, ChatFilterActivity.class);
            startActivityForResult(chatFilter, FOR_RESULT_FILTER_CHAT);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Private chats get no menu, so the info and filter actions exist only in group chats. A chat
     * that is not resolved yet gets the full menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(curChatData != null && curChatData.isPrivateChat()) {
            return true;
        }

        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    /**
     * Opens the user's private info screen unless the tapped user is the current one.
     */
    @Override
    public void onChatUserInteraction(String chatUserID) {
        if(!getProfile().isCurrentUser(chatUserID)) {
            Intent privateUserInfo = new Intent(this, ChatPrivateInfoActivity.class);
            privateUserInfo.putExtra(CHAT_ID_USER, chatUserID);
            startActivityForResult(privateUserInfo, FOR_RESULT_PRIVATE_USER_INFO);
        }
    }

    /**
     * Links tapped in message bodies are passed to showWebPage.
     */
    @Override
    public void onChatBodyTextInteraction(String url)
    {
        showWebPage(url, R.string.m_info, true);
    }

    /**
     * Handles only RESULT_OK answers. Every other result, and unknown request codes, go to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case FOR_RESULT_LEAVE_CHAT:
                    this.finish();
                    return;

                case FOR_RESULT_PRIVATE_USER_INFO:
                    // 0 is the default when the extra is missing, and it takes neither branch.
                    int is_baned = data.getIntExtra(RESULT_PRIVATE_USER_INFO_IS_BANED,0);
                    if(is_baned == 1) {
                        if(curChatData != null && curChatData.isPrivateChat()) {
                            this.finish();
                        }
                    } else if(is_baned == -1) {
                        // The current screen finishes and a new ChatActivity opens on the returned
                        // private chat.
                        ChatData chatDataPrivate = data.getParcelableExtra(RESULT_PRIVATE_USER_INFO_CHAT_DATA);
                        if(chatDataPrivate != null) {
                            this.finish();
                            Intent showPrivateChat = new Intent(this, ChatActivity.class);
                            showPrivateChat.putExtra("chat_data_param", chatDataPrivate);
                            startActivity(showPrivateChat);
                        }
                    }
                    return;

                case FOR_RESULT_FILTER_CHAT:
                    // Missing extras fall back to -1 or null, which turns that part of the filter
                    // off.
                    if(data != null) {
                        idFilteredMaternityHome = data.getIntExtra(RESULT_CHAT_FILTER_MATERNITY_HOME_ID, -1);
                        nameFilteredMaternityHome = data.getStringExtra(RESULT_CHAT_FILTER_MATERNITY_HOME_NAME);
                        idCityFilteredMaternityHome = data.getIntExtra(RESULT_CHAT_FILTER_MATERNITY_HOME_CITY_ID, -1);

                        childAgeFromFiltered = data.getIntExtra(RESULT_CHAT_FILTER_CHILD_AGE_FROM,-1);
                        childAgeToFiltered = data.getIntExtra(RESULT_CHAT_FILTER_CHILD_AGE_TO,-1);

                        setFilter();
                    }
                    return;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the cropper on the picked image, with guidelines shown and the crop window starting
     * at the image edges.
     */
    @Override
    public void setImageURIToTag  (Uri imageUri) {
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setInitialCropWindowPaddingRatio(0)
                    .start(this);
    }

    /**
     * Each bitmap handed here is sent straight away as a photo message.
     */
    @Override
    protected void setImageToTag(Bitmap image) {
        sendPhoto(image);
    }

    /**
     * Pins a message. The chat id and user id are captured now, so a late answer is applied only
     * while the same chat is open. On success, if the profile accepts the event, curChatData is
     * reloaded, an attach notice is posted and the banner is redrawn.
     */
    @Override
    public void onAttachMessage(final int attachedMessageId) {

        if (curChatData == null) return;

        final int idChatForAttachMessage = curChatData.getChatID();
        final String idUserAttachedMessage = MyBabyApp.getApplication().getProfile().id_user;

        successChatAttachedMessageAdd = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData rrdData) {
                if(MyBabyApp.getApplication().getProfile().setChatAttachedEvent(idChatForAttachMessage, attachedMessageId, idUserAttachedMessage)) {
                    if(curChatData != null && curChatData.getChatID() == idChatForAttachMessage) {
                        curChatData = getProfile().getUsersChatByID(idChatForAttachMessage);
                        sendNoticeMessage(LuckyChildCommonApp.getStringResource(R.string.l_chat_attach_message));
                        showAttachedMessageAndFilterInfo();
                    }
                }
            }
        };

        Requests.requestChatAttachMessageAdd (idChatForAttachMessage, attachedMessageId, ChatActivity.this, successChatAttachedMessageAdd);
    }

    /**
     * Unpins only the message currently attached to this chat; an id of 0 or below, or any other
     * id, does nothing. On success the profile drops the event, curChatData is reloaded, a detach
     * notice is posted and the banner is redrawn.
     */
    private void requestDeleteAttachedMessage(final int attachedMessageId) {
        if(curChatData != null && attachedMessageId > 0 && attachedMessageId == curChatData.idAttachedMessage) {
            final int idChatForDeleteAttachMessage = curChatData.getChatID();
            successChatAttachedMessageDelete = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData rrdData) {
                    if (MyBabyApp.getApplication().getProfile().deleteChatAttachedEvent(idChatForDeleteAttachMessage)) {
                        if (curChatData != null && curChatData.getChatID() == idChatForDeleteAttachMessage) {
                            curChatData = getProfile().getUsersChatByID(idChatForDeleteAttachMessage);
                            sendNoticeMessage(LuckyChildCommonApp.getStringResource(R.string.l_chat_detach_message));
                            showAttachedMessageAndFilterInfo();
                        }
                    }
                }
            };

            Requests.requestChatAttachMessageDelete(idChatForDeleteAttachMessage, attachedMessageId, ChatActivity.this, successChatAttachedMessageDelete);
        }
    }

    /**
     * The banner shows the filter when one is on, else the pinned message, else nothing, so an
     * active filter hides the pinned message. Both cases share the delete button, and the click
     * listeners are set again on every call.
     */
    private void showAttachedMessageAndFilterInfo() {
        if(curChatData == null) return;

        final int idAttachedMessage = curChatData.idAttachedMessage;

        if(isFiltered()) {
            View attached_message_layout = findViewById(R.id.chat_activity_attached_message_layout);
            attached_message_layout.setVisibility(View.VISIBLE);
            View attached_message_separator = findViewById(R.id.chat_activity_attached_message_separator);
            attached_message_separator.setVisibility(View.VISIBLE);

            // For example, a home id with ages 1 to 3 gives the home line, a newline, then the age
            // start, from part, to part and age end strings.
            String filterDescr ="";
            if (idFilteredMaternityHome >= 0) {
                filterDescr += String.format(LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_maternity_home), nameFilteredMaternityHome != null ? nameFilteredMaternityHome:"");
            } else {
                // Without a home id, a typed name is described as "name contains" within its city.
                // The city part is empty when the city is unknown.
                if(nameFilteredMaternityHome != null && nameFilteredMaternityHome.length() > 0) {
                    CityData cityData = MyBabyApp.getApplication().getCityByID(idCityFilteredMaternityHome);
                    filterDescr += String.format(LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_maternity_home_name_contains), cityData != null ? cityData.name:"",nameFilteredMaternityHome);
                }
            }

            // A lower bound of 2 with no upper bound (from 2, to -1) adds only the from part
            // between the start and end strings.
            if (childAgeFromFiltered >= 0 || childAgeToFiltered >= 0) {
                if (filterDescr.length() > 0) filterDescr += "\n";
                filterDescr += "" + LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_age_start);
                if(childAgeFromFiltered >= 0) filterDescr += LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_age_from) + Utils.getYearWordRodPad(childAgeFromFiltered);
                if(childAgeToFiltered >= 0) filterDescr += LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_age_to) + Utils.getYearWord(childAgeToFiltered);
                filterDescr += "" + LuckyChildCommonApp.getStringResource(R.string.m_filter_descr_age_end);
            }

            // Filter text may span several lines, unlike the one-line pinned message below.
            setTextToTextView(R.id.chat_activity_attached_mesage_text, filterDescr);
            ((TextView) findViewById(R.id.chat_activity_attached_mesage_text)).setMaxLines(Integer.MAX_VALUE);

            View attached_mesage_info = findViewById(R.id.chat_activity_attached_mesage_info);
            attached_mesage_info.setVisibility(View.GONE);

            // Tapping the banner or its delete button asks for confirmation, then sets all five
            // filter values back to off and applies the change.
            View.OnClickListener occlDeleteFilterHandler = v -> show_Dialog(
                    getString(R.string.m_confirm),
                    ChatActivity.this.getString(R.string.m_filter_del_confirmation),
                    ChatActivity.this.getString(R.string.m_yes),
                    v1 -> {
                        idFilteredMaternityHome = -1;
                        nameFilteredMaternityHome = null;
                        idCityFilteredMaternityHome = -1;
                        childAgeFromFiltered = -1;
                        childAgeToFiltered = -1;
                        setFilter();
                    },
                    ChatActivity.this.getString(R.string.m_cancel), null);

            View attachedMessageDelete = findViewById(R.id.chat_activity_attached_message_delete);
            attachedMessageDelete.setOnClickListener(occlDeleteFilterHandler);
            attached_message_layout.setOnClickListener(occlDeleteFilterHandler);

        } else if(idAttachedMessage > 0) {
            View attached_message_layout = findViewById(R.id.chat_activity_attached_message_layout);
            attached_message_layout.setVisibility(View.VISIBLE);
            View attached_message_separator = findViewById(R.id.chat_activity_attached_message_separator);
            attached_message_separator.setVisibility(View.VISIBLE);

            // The pinned text comes from the cached message. The info view shows only when
            // curChatData.isExistAttachedUserData() is true.
            setTextToTextView(R.id.chat_activity_attached_mesage_text,MyBabyApp.getApplication().getChatMessageText(curChatData.getChatID(),idAttachedMessage));
            ((TextView) findViewById(R.id.chat_activity_attached_mesage_text)).setMaxLines(1);

            if(curChatData.isExistAttachedUserData()) {
                View attached_mesage_info = findViewById(R.id.chat_activity_attached_mesage_info);
                attached_mesage_info.setVisibility(View.VISIBLE);
            } else {
                View attached_mesage_info = findViewById(R.id.chat_activity_attached_mesage_info);
                attached_mesage_info.setVisibility(View.GONE);
            }

            View attachedMessageDelete = findViewById(R.id.chat_activity_attached_message_delete);
            // Delete asks for confirmation, then unpins the id captured when the banner was drawn.
            attachedMessageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_Dialog(
                            ChatActivity.this.getString(R.string.m_confirm),
                            ChatActivity.this.getString(R.string.m_attached_message_del_confirmation),
                            ChatActivity.this.getString(R.string.m_yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (curChatData != null) {
                                            requestDeleteAttachedMessage(idAttachedMessage);
                                    }
                                }
                            },
                            ChatActivity.this.getString(R.string.m_cancel),
                            null);
                }
            });

            // Tapping the banner scrolls the list to the pinned message's index in the cached
            // list. Nothing happens if that message is not cached.
            attached_message_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(curChatData != null) {
                        ArrayList<ChatMessage> chatMessages = MyBabyApp.getApplication().getChatMessages(curChatData.getChatID());
                        if (chatMessages != null) {
                            for (int i = 0; i < chatMessages.size(); i++) {
                                ChatMessage cmChatMessageData = chatMessages.get(i);
                                if(cmChatMessageData.getId() == idAttachedMessage) {
                                    if(chatMessageFragment != null) {
                                        chatMessageFragment.scrollToPos(i);
                                    }
                                    break;
                                }
                            }
                            return;
                        }
                    }
                }
            });
        } else {
            View attached_message_layout = findViewById(R.id.chat_activity_attached_message_layout);
            attached_message_layout.setVisibility(View.GONE);
            View attached_message_separator = findViewById(R.id.chat_activity_attached_message_separator);
            attached_message_separator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the reply bar with the target's author and text while a reply id above 0 is set. If
     * the message is not cached, the text views are left unchanged. Its close button clears the
     * target and redraws.
     */
    private void showReplyMessage() {
        if(curChatData == null) return;
        if(idMessageForReply > 0) {
            View reply_layout = findViewById(R.id.chat_activity_reply_layout);
            reply_layout.setVisibility(View.VISIBLE);
            View reply_separator = findViewById(R.id.chat_activity_reply_separator);
            reply_separator.setVisibility(View.VISIBLE);

            ChatMessage chatMessage = MyBabyApp.getApplication().getChatMessage(curChatData.getChatID(),idMessageForReply);

            if (chatMessage != null) {
                setTextToTextView(R.id.chat_activity_reply_user_name,chatMessage.getNameUser());
                setTextToTextView(R.id.chat_activity_reply_source_message_text,chatMessage.getMessageText());
            }

            View reply_delete = findViewById(R.id.chat_activity_reply_delete);



            reply_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idMessageForReply = -1;
                    showReplyMessage();
                }
            });
        } else {
            View reply_layout = findViewById(R.id.chat_activity_reply_layout);
            reply_layout.setVisibility(View.GONE);
            View reply_separator = findViewById(R.id.chat_activity_reply_separator);
            reply_separator.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the reply target for the next sent text.
     */
    @Override
    public void onReplyMessage(int id_reply_message) {
        if(curChatData == null) return;
        idMessageForReply = id_reply_message;

        showReplyMessage();
    }

    /**
     * Replies privately to a message's author. The quoted prefill is "text. date", which goes into
     * the existing private chat or into one created first. Either path finishes this screen once
     * the chat is known.
     */
    @Override
    public void onReplyMessagePrivate(int id_message_for_reply) {
        if(curChatData == null) return;
        ChatMessage chatMessage = MyBabyApp.getApplication().getChatMessage(curChatData.getChatID(),id_message_for_reply);
        if (chatMessage == null) return;
        String id_user = chatMessage.getIdUser();

        ChatData chatDataPrivate = getProfile().getPrivateChatByUserID(id_user);
        String initialPrivateMessage = chatMessage.getMessageText() + ". " + chatMessage.getMessageDateStr();
        if (chatDataPrivate == null) {
            createPrivateChat (id_user, initialPrivateMessage);
        } else {
            showPrivateChat (chatDataPrivate, initialPrivateMessage);
        }
        showReplyMessage();
    }

    /**
     * Closes this screen and opens a new ChatActivity on the private chat with the prefill text.
     */
    private void showPrivateChat (ChatData chatDataPrivate,String initialPrivateMessage) {
        if(chatDataPrivate != null) {
            ChatActivity.this.finish();
            Intent showPrivateChat = new Intent(ChatActivity.this, ChatActivity.class);
            showPrivateChat.putExtra("chat_data_param", chatDataPrivate);
            showPrivateChat.putExtra(MESSAGE_TEXT_PARAM, initialPrivateMessage);
            startActivity(showPrivateChat);
        }
    }

    /**
     * Builds a minimal ChatData from the new chat id in the answer: no name, the other user set
     * and two members. It then switches to it. A null or empty user id does nothing.
     */
    private void createPrivateChat (final String id_user, final String initialPrivateMessage) {
        if(id_user != null && id_user.length() > 0) {
            successCreatePrivateChat = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData rrdData) {
                    ChatData chatDataPrivate = new ChatData();
                    chatDataPrivate.id = rrdData.getIdAsInt();
                    chatDataPrivate.name_chat = "";
                    chatDataPrivate.setUserIdForPrivateChat(id_user);
                    chatDataPrivate.chat_member_count = 2;
                    showPrivateChat (chatDataPrivate, initialPrivateMessage);
                }
            };

            Requests.requestCreatePrivateChat (id_user, ChatActivity.this, successCreatePrivateChat);
        }
    }

    /**
     * Deletes the message on the server, then publishes "del<id>". The local removal happens only
     * when this screen's own listener receives that value, the same as for every other listener.
     */
    @Override
    public void onDeleteMessage(final int idMessage) {
        if(curChatData == null) return;

        successChatMessageDelete = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData rrdData) {
                if(curChatData != null) {
                    updateFirebaseChatInfoForDelMessage(idMessage);
                }
            }
        };

        Requests.requestChatMessageDelete (curChatData.getChatID(), idMessage, ChatActivity.this, successChatMessageDelete);
    }

    /**
     * Disables the message on the server and removes it locally once the answer arrives. No
     * Firebase value is written for it.
     */
    @Override
    public void onDisableMessage(final int idMessage) {
        if(curChatData == null) return;

        successChatMessageDisable = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData rrdData) {
                if(curChatData != null) {
                    deleteMessage(idMessage);
                }
            }
        };

        Requests.requestChatMessageDisable (curChatData.getChatID(), idMessage, ChatActivity.this, successChatMessageDisable);
    }

    /**
     * Removes the message from the cache. If it was the latest known message, the header fields
     * are taken from the cache's new last message; for example, deleting 42 while last_message_id
     * is 42 moves them to 41 if 41 is now last. A deleted pinned message also clears the pin and
     * redraws the banner. Negative or uncached ids return without a redraw.
     */
    private void deleteMessage(int deleted_message_id) {
        if(deleted_message_id < 0 || curChatData == null) return;

        ChatMessage chatMessage = MyBabyApp.getApplication().deleteChatMessage (curChatData.getChatID(),deleted_message_id);
        if (chatMessage == null) return;

        if(chatMessage.getId() >= curChatData.last_message_id) {
            ChatMessage lastChatMessage = MyBabyApp.getApplication().getChatLastMessage(curChatData.getChatID());
            if(lastChatMessage != null) {
                curChatData.last_message_id = lastChatMessage.getId();
                curChatData.last_message_user_id = lastChatMessage.getIdUser();
                curChatData.last_message_datetime = lastChatMessage.getMessageDate();
                curChatData.last_message_text = lastChatMessage.getMessageText();
            }
        }
        if (curChatData.idAttachedMessage == chatMessage.getId()) {
            curChatData.idAttachedMessage = -1;
            showAttachedMessageAndFilterInfo();
        }
        updateChatMessagesInfo(false);
    }

    /**
     * Opens the image viewer with the server URI wrapped in a PhotoURI. Null or empty URIs are
     * ignored.
     */
    @Override
    public void onImageClick(String imgServerURI) {
        if (imgServerURI != null && imgServerURI.length() > 0) {
            Intent imageViewActicity = new Intent(this, ImageViewActivity.class);
            PhotoURI photoURI = new PhotoURI();
            photoURI.serverUri = imgServerURI;
            imageViewActicity.putExtra("photo-uri-param", photoURI);
            startActivity(imageViewActicity);
        }
    }

    /**
     * Starts an emoji like. It clears any pending like, then after 100 ms sets the target, empties
     * and focuses the emoji field, forces the keyboard and opens the picker by clicking the smiley
     * image. The chosen emoji then reaches addLikeToMessage through the text watcher.
     */
    @Override
    public void onLikeMessage(final int idMessage) {
        idMessageForLike = -1;
        if (selectEmojiImage != null) {
            Handler mainHandler = new Handler();
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    idMessageForLike = idMessage;
                    if(emojiconEditText != null) {
                        emojiconEditText.getText().clear();
                        emojiconEditText.setFocusableInTouchMode(true);
                        emojiconEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    if(selectEmojiImage != null) selectEmojiImage.performClick();
                }
            };
            mainHandler.postDelayed(myRunnable, 100);
        }
    }

    private void addLikeToMessage(String likeSmile) {
        // Consumes the pending like at once, so a second emoji without a new onLikeMessage finds
        // -1 and is dropped.
        final int idMessageForLike = this.idMessageForLike;
        this.idMessageForLike = -1;

        if (curChatData == null) return;
        int curChatID = curChatData.getChatID();
        // Also returns for an empty emoji string or a chat id of -1.
        if (curChatID == -1 || idMessageForLike == -1 || likeSmile == null || likeSmile.length() <= 0) return;

        successAddLikeToMessages = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData rrdData) {
                if(curChatData != null) {
                    updateFirebaseChatInfoForLikeMessage(idMessageForLike);
                }
            }
        };

        Requests.requestChatMessageSmileAdd (curChatID, idMessageForLike, likeSmile, ChatActivity.this, successAddLikeToMessages);
    }

    /**
     * Writes "removelike<id>" and then "addlike<id>". Firebase notifies only on a changed value,
     * so two likes on the same message in a row would otherwise send no event; listeners skip the
     * removelike step.
     */
    private void updateFirebaseChatInfoForLikeMessage(int idMessage) {
        if (curChatData != null && curChatData.getChatID() > 0 ) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
           DatabaseReference myRef = database.getReference("chatid" + curChatData.getChatID());

           myRef.setValue("removelike" + idMessage);
           myRef.setValue("addlike" + idMessage);
        }
    }

    /**
     * For example, home id 5 gives true, and the name "Central" with city -1 gives false. Ages
     * from -1 to 0 give true, and all values unset give false.
     */
    private boolean isFiltered() {
        if(idFilteredMaternityHome >= 0) return true;
        if(nameFilteredMaternityHome != null && nameFilteredMaternityHome.length() > 0 && idCityFilteredMaternityHome >= 0) return true;

        if(childAgeFromFiltered >= 0  || childAgeToFiltered >= 0) return true;

        return false;
    }

    /**
     * Scrolls the list to the message that a reply quotes.
     */
    @Override
    public void onClickReplyMessage(int idReplyMessage) {
        chatMessageFragment.scrollToMessageID(idReplyMessage);
    }
}
