/*
 * Shows another user's public profile and lets the viewer open or create a private chat with that
 * user, block or unblock them, and switch tape and push notifications for an existing chat.
 * onCreate reads the user id from the "chat-id-user" extra and takes any cached public data and
 * private chat. It renders what it has, then requests public data, ban status and a banner. The
 * public-data and ban-status replies can arrive in either order, so a ban status that comes first
 * is parked in recivedBanStatus until the user data lands. The caller gets results through
 * setResult: "res-private-info-banned" is 1 after a ban, and -1 with "res-private-info-chat-data"
 * when a chat is opened.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.NetworkImageView;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.data.UserPublicData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

public class ChatPrivateInfoActivity extends BaseMyBabyActivity implements View.OnClickListener {
    TextView mNickName;
    TextView mLastEntered;
    TextView mAvatarText;
    NetworkImageView mAvatarImage;

    Button blockButton;

    TextView mCityName;
    TextView mChildInfo;
    TextView mPregnancyInfo;
    TextView mMaternityHomeInfo;

    /**
     * Stays null when the intent has no extras. requestUsersPublicInfo, requestUsersBanInfo and
     * createPrivateChat then send nothing.
     */
    private String idUser = null;
    UserPublicData userData = null;
    ChatData privateChatData = null;

    /**
     * Ban status received while userData was still null. UNKNOWN means nothing is parked, so
     * requestUsersPublicInfo's listener only applies a value other than UNKNOWN.
     */
    private UserPublicData.BanStatusType recivedBanStatus = UserPublicData.BanStatusType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_private_info_activity);

        setViewBackground(findViewById(R.id.chat_private_info_appbar), R.drawable.n_ab_bg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_private_info_toolbar);
        toolbar.setTitle("");

        View button = toolbar.findViewById(R.id.chat_private_info_toolbar_home);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idUser = bundle.getString("chat-id-user");
        }

        userData = MyBabyApp.getApplication().getPublicUserData(idUser);
        privateChatData = getProfile().getPrivateChatByUserID(idUser);

        setTextToTextView(toolbar.findViewById(R.id.chat_private_info_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.chat_private_info_activity_caption));

        mNickName = (TextView) findViewById(R.id.chat_private_info_nickname);
        mLastEntered = (TextView) findViewById(R.id.chat_private_info_last_entered);
        mAvatarText = (TextView) findViewById(R.id.chat_private_info_avatar_text);
        mAvatarImage = (NetworkImageView) findViewById(R.id.chat_private_info_avatar_image);

        blockButton = (Button) findViewById(R.id.chat_private_info_block_user_button);

        mCityName = (TextView) findViewById(R.id.chat_private_info_cityname);
        mChildInfo = (TextView) findViewById(R.id.chat_private_info_childinfo);
        mPregnancyInfo = (TextView) findViewById(R.id.chat_private_info_pregnancyinfo);
        mMaternityHomeInfo = (TextView) findViewById(R.id.chat_private_info_maternityhomeinfo);

        // The two notification rows and their separator appear only when a private chat with this
        // user already exists.
        findViewById(R.id.chat_private_info_notification_tape_layout).setVisibility(privateChatData == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_private_info_notification_push_layout).setVisibility(privateChatData == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_private_info_notification_separator).setVisibility(privateChatData != null ? View.VISIBLE : View.GONE);

        CheckBox checkBox = (CheckBox) findViewById(R.id.chat_private_info_notification_tape_chk);
        // Unchecked when there is no chat. The listener is attached after setChecked, so setting
        // the initial state does not send a request.
        checkBox.setChecked((privateChatData != null) && privateChatData.isNotifyInTape);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTapeNotification(isChecked);
            }
        });
        // The same variable is reused for the push checkbox, which follows the same pattern as the
        // tape checkbox.
        checkBox = (CheckBox) findViewById(R.id.chat_private_info_notification_push_chk);
        checkBox.setChecked((privateChatData != null) && privateChatData.isNotifyPush);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPushNotification(isChecked);
            }
        });

        button = findViewById(R.id.chat_private_info_write_message_button);
        button.setOnClickListener(this);
        blockButton.setOnClickListener(this);

        // Renders cached data at once. With userData still null this does nothing, and the screen
        // fills in when the public-data reply arrives.
        showUserInfo();

        requestUsersPublicInfo();
        requestUsersBanInfo();

        successReciveBanner = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData requestResultData) {
                BaseMyBabyActivity.showBanner(3, findViewById(R.id.chat_private_info_banner_layout));
            }
        };
        Requests.requestBanner(3, this, successReciveBanner);
    }

    /**
     * Sends the new tape flag for this chat's id. The reply is ignored and the local
     * isNotifyInTape flag is not changed here. With no chat nothing is sent, and the checkbox is
     * hidden in that case anyway.
     */
    private void setTapeNotification(boolean checked) {
        if (privateChatData != null) {
            successSetTapeNotification = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                }
            };

            Requests.requestTapeNotificationChat(checked, privateChatData.id, false, ChatPrivateInfoActivity.this, successSetTapeNotification);
        }
    }

    /**
     * Same as setTapeNotification but for the push flag. Nothing is sent when there is no private
     * chat.
     */
    private void setPushNotification(boolean checked) {
        if (privateChatData != null) {
            successSetPushNotification = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                }
            };

            Requests.requestPushNotificationChat(checked, privateChatData.id, false, ChatPrivateInfoActivity.this, successSetPushNotification);
        }
    }

    /**
     * Each request keeps its listener in one of these fields, and the field is overwritten
     * whenever the matching request is sent again.
     */
    ResponseListeners.ResponseSuccessListner successReciveBanner;
    ResponseListeners.ResponseSuccessListner succesReciveCityListener;
    ResponseListeners.ResponseSuccessListner successGetPublicUserData;
    ResponseListeners.ResponseSuccessListner successGetStatusBanChatUser;
    ResponseListeners.ResponseSuccessListner successSetTapeNotification;
    ResponseListeners.ResponseSuccessListner successSetPushNotification;

    /**
     * Sends a request only when nothing was cached and an id is known. On success it does not read
     * the reply; it reads the user again from the app cache. It then applies any parked ban status
     * and redraws the whole screen.
     */
    public void requestUsersPublicInfo() {
        if ((userData == null) && (idUser != null)) {
            successGetPublicUserData = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    userData = MyBabyApp.getApplication().getPublicUserData(idUser);
                    if (recivedBanStatus != UserPublicData.BanStatusType.UNKNOWN) {
                        userData.setBanStatus(recivedBanStatus);
                    }
                    showUserInfo();
                }
            };
            Requests.requestUsersPublicData(idUser, this, successGetPublicUserData);
        }
    }

    /**
     * A reply id of 1 means banned and any other value means unbanned. For example, 1 gives BANED
     * and the button reads "unblock". Before userData exists the value is parked; otherwise it is
     * applied and the button is refreshed.
     */
    public void requestUsersBanInfo() {
        if ((idUser != null)) {
            successGetStatusBanChatUser = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    if (userData == null) {
                        recivedBanStatus = requestResultData.getIdAsInt() == 1 ? UserPublicData.BanStatusType.BANED : UserPublicData.BanStatusType.UNBANED;
                    } else {
                        userData.setBanStatus(requestResultData.getIdAsInt() == 1 ? UserPublicData.BanStatusType.BANED : UserPublicData.BanStatusType.UNBANED);
                        setBanStatusState();
                    }
                }
            };
            Requests.requestChatUserBanStatus(idUser, this, successGetStatusBanChatUser);
        }
    }

    /**
     * The button stays hidden while the status is UNKNOWN. It shows the unblock label for BANED
     * and the block label for UNBANED.
     */
    private void setBanStatusState() {
        if (userData != null) {
            blockButton.setVisibility(userData.getBanStatus() == UserPublicData.BanStatusType.UNKNOWN ? View.GONE : View.VISIBLE);
            setTextToTextView(blockButton, userData.getBanStatus() == UserPublicData.BanStatusType.BANED
                    ? R.string.l_chat_private_info_unblock : R.string.l_chat_private_info_block);
        }
    }

    /**
     * Called again after each data reply, so every field is rewritten each time. Does nothing
     * while userData is null.
     */
    private void showUserInfo() {
        if (userData != null) {
            setTextToTextView(mNickName, userData.getName());
            setTextToTextView(mAvatarText, userData.getUserAvatarLetter());

            setBanStatusState();

            String avatarUrl = userData.getAvatarURL();
            // An empty URL counts as no avatar. With an avatar, the letter's background gets
            // 0xffffff, whose alpha byte is zero. Without one it gets the opaque 0xFF40C6E0.
            boolean avatarIsExist = avatarUrl != null && avatarUrl.length() > 0;
            Utils.setDrawableBgColor(mAvatarText.getBackground(), avatarIsExist ? 0xffffff : 0xFF40C6E0);
            mAvatarImage.setImageUrl(avatarUrl, MyBabyApp.getApplication().getImageLoader());

            String ci = userData.getCityName();
            // A negative city_id shows the "not set" text. Otherwise the cached name is shown, and
            // if that name is empty the city list is requested and the name is read again on
            // success.
            if (userData.city_id >= 0) {
                setTextToTextView(mCityName, ci);

                if ((ci == null) || (ci.length() <= 0)) {
                    succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
                        @Override
                        public void onResponseSuccess(RequestResultData requestResultData) {
                            setTextToTextView(mCityName, userData.getCityName());
                        }
                    };
                    com.branovex.common.net.Requests.requestCitys(null, succesReciveCityListener);
                }
            } else {
                setTextToTextView(mCityName, R.string.l_chat_private_info_city_dont_set);
            }

            // Each age is padded with three spaces on each side, and its span skips only the
            // outermost space. For example, age "2y" appended at pos 10 becomes 8 characters, and
            // the span covers 11 to 17. The span's color depends on the matching kidsSex entry:
            // true gives 0xFF33A2F3, false gives 0xFFFF1F56, and a missing entry gives grey.
            ArrayList<String> kidsAge = userData.getKidsAgeStr();
            if ((kidsAge != null) && (kidsAge.size() > 0)) {
                SpannableStringBuilder childSpannable = new SpannableStringBuilder(LuckyChildCommonApp.getStringResource(R.string.l_chat_private_info_child));
                for (int i = 0; i < kidsAge.size(); i++) {
                    int pos = childSpannable.length();
                    String childAge = "   " + kidsAge.get(i) + "   ";
                    childSpannable.append(childAge);

                    int color = 0xFFCCCCCC;
                    if ((userData.kidsSex != null) && userData.kidsSex.size() > i) {
                        color = userData.kidsSex.get(i) ? 0xFF33A2F3 : 0xFFFF1F56;
                    }
                    RadiusBgSpan span = new RadiusBgSpan(color, Color.WHITE, MyBabyApp.convertDpToPixel(4), mChildInfo.getTextSize());
                    childSpannable.setSpan(span, pos + 1, pos + childAge.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setTextToTextView(mChildInfo, R.string.l_chat_private_info_child_dont_set);
                BaseActivity.setTextToTextView(mChildInfo, childSpannable);
            } else {
                setTextToTextView(mChildInfo, R.string.l_chat_private_info_child_dont_set);
            }

            // A negative pregnancy_duration hides the row. Otherwise the label is followed by the
            // week count.
            if (userData.pregnancy_duration >= 0) {
                mPregnancyInfo.setVisibility(View.VISIBLE);
                setTextToTextView(mPregnancyInfo, LuckyChildCommonApp.getStringResource(R.string.l_chat_private_info_pregnancy)
                        + Utils.getWeekWord(userData.pregnancy_duration));
            } else {
                mPregnancyInfo.setVisibility(View.GONE);
            }

            // Names are joined one per line. For example, homes A and B give "A\nB".
            if ((userData.maternityHomes != null) && (userData.maternityHomes.size() > 0)) {
                StringBuilder maternities = new StringBuilder();
                for (int i = 0; i < userData.maternityHomes.size(); i++) {
                    if (i > 0) {
                        maternities.append("\n");
                    }
                    maternities.append(userData.maternityHomes.get(i).name);
                }

                setTextToTextView(mMaternityHomeInfo, maternities.toString());
            } else {
                setTextToTextView(mMaternityHomeInfo, R.string.l_chat_private_info_maternity_homes_dont_set);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The write button opens the existing chat, or creates one first when none exists.
        switch (v.getId()) {
            case R.id.chat_private_info_write_message_button:
                if (privateChatData == null) {
                    createPrivateChat();
                } else {
                    showPrivateChat();
                }
                break;

            case R.id.chat_private_info_block_user_button:
                banUnbanUser();
                break;
        }
    }

    ResponseListeners.ResponseSuccessListner successBanUnbanChatUser;

    /**
     * Ignored until both the user data and a known ban status are present. It sends the opposite
     * of the current status, captured in isBanned when the request is made. A successful ban
     * returns result 1 and closes the screen. A successful unban stays on the screen and switches
     * the button back to "block".
     */
    private void banUnbanUser() {
        if ((userData != null) && (userData.getBanStatus() != UserPublicData.BanStatusType.UNKNOWN)) {
            final boolean isBanned = userData.getBanStatus() == UserPublicData.BanStatusType.BANED;
            successBanUnbanChatUser = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    if (!isBanned) {
                        Intent intent = new Intent();
                        intent.putExtra("res-private-info-banned", 1);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        userData.setBanStatus(UserPublicData.BanStatusType.UNBANED);
                        setBanStatusState();
                    }
                }
            };

            Requests.requestChatUserBan(idUser, !isBanned, this, successBanUnbanChatUser);
        }
    }

    /**
     * The -1 in the banned extra tells the caller this result is a chat to open, not a ban.
     * putExtra accepts ChatData only because it is Parcelable or Serializable.
     */
    private void showPrivateChat() {
        if (privateChatData != null) {
            Intent intent = new Intent();
            intent.putExtra("res-private-info-banned", -1);
            intent.putExtra("res-private-info-chat-data", privateChatData);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    ResponseListeners.ResponseSuccessListner successCreatePrivateChat;

    /**
     * Needs a non-empty user id. From the returned id it builds a local ChatData with an empty
     * name, this user and two members, then returns it exactly as for an existing chat.
     */
    private void createPrivateChat() {
        if ((idUser != null) && (idUser.length() > 0)) {
            successCreatePrivateChat = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    privateChatData = new ChatData();
                    privateChatData.id = requestResultData.getIdAsInt();
                    privateChatData.name_chat = "";
                    privateChatData.setUserIdForPrivateChat(idUser);
                    privateChatData.chat_member_count = 2;
                    showPrivateChat();
                }
            };
            Requests.requestCreatePrivateChat(idUser, this, successCreatePrivateChat);
        }
    }
}
