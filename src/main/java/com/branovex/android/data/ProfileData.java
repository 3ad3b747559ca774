/*
 * Extends the shared profile data with chat state: the user's own chat list, the list of all
 * chats, and the user id that the own list was received for. A setter accepts a list only when
 * isCurrentUser approves the given user id, and setting the own list also starts the application's
 * chat event update. Private-chat lookups search the own list before the all-chats list.
 * Notification flags are applied to both lists, and attached-message data is kept only on chats
 * from the own list. clearProfile drops all chat state along with the inherited profile fields.
 */
package com.branovex.android.data;

import com.branovex.android.MyBabyApp;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.CityData;

import java.util.ArrayList;

public class ProfileData extends BaseProfileData {
    //
    //  класс, хранящий данные о профиле
    //

    private ArrayList<ChatData> chatUserList            = null;
    private String              idUserRecivedChatUserList   = null; // id пользователя для которого первоначально получили список чата
    private ArrayList<ChatData> chatAllList             = null;

    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    //          CHAT block
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public void setChatUserList(String userId, ArrayList<ChatData> list) {
        // A list sent for a user id that isCurrentUser rejects is dropped, and no event is fired.
        if (isCurrentUser(userId)) {
            chatUserList = list;
            idUserRecivedChatUserList = userId;

            MyBabyApp.getApplication().updateChatEvents(userId, true);
        }
    }

    public ArrayList<ChatData> getChatUserList() {
        return chatUserList;
    }

    /**
     * True only when the profile's id_user equals the id recorded with the own chat list. After
     * the user id changes or clearProfile runs, it stays false until setChatUserList succeeds
     * again.
     */
    public boolean isRecivedChatUserList() {
        return ((id_user != null)
                && (idUserRecivedChatUserList != null)
                && (id_user.compareTo(idUserRecivedChatUserList) == 0));
    }


    public int getChatUserCount() {
        if (chatUserList == null)
            return 0;

        return chatUserList.size();
    }

    /**
     * Unlike setChatUserList, this records no owner id and fires no event.
     */
    public void setChatAllList(String userId, ArrayList<ChatData> list) {
        if (isCurrentUser(userId)) {
            chatAllList = list;
        }
    }

    public ArrayList<ChatData> getChatAllList() {
        return chatAllList;
    }

    public int getChatAllCount() {
        if (chatAllList == null)
            return 0;

        return chatAllList.size();
    }

    /**
     * A user counts as a member only when the chat id is found in the own list; the all-chats list
     * is not checked.
     */
    public boolean isUserIncludedInChat(int chatId) {
        return (getUsersChatByID(chatId) != null);
    }

    private ChatData getChatByIDFromChatList(ArrayList<ChatData> list, int chat_id) {
        if (list == null)
            return null;

        for (ChatData item : list) {
            if (item.isEqualID(chat_id))
                return item;
        }

        return null;
    }

    public ChatData getUsersChatByID(int chat_id) {
        return getChatByIDFromChatList(chatUserList, chat_id);
    }

    /**
     * Finds the first private chat whose partner id equals userID exactly; a null or empty id, or
     * a null list, gives null.
     */
    private ChatData getPrivateChatByUserID(ArrayList<ChatData> list, String userID) {
        if ((userID == null) || (userID.length() <= 0))
            return null;

        if (list == null)
            return null;

        for (ChatData item : list) {
            if (item.isPrivateChat() && (userID.compareTo(item.getPrivateChatUserID()) == 0))
                return item;
        }

        return null;
    }

    public ChatData getPrivateChatByUserID(String userID) {
        // The own list takes priority; the all-chats list is searched only when the own list has
        // no private chat with that user.
        ChatData data = getPrivateChatByUserID(chatUserList, userID);
        if (data == null)
            data = getPrivateChatByUserID(chatAllList, userID);

        return data;
    }

    private void setChatNotificationTape(ArrayList<ChatData> list, int chat_id, boolean checked) {
        // -1 is the no-chat marker and is skipped; otherwise only the first chat with a matching
        // id is changed.
        if (chat_id == -1)
            return;

        if (list == null)
            return;

        for (ChatData item : list) {
            if (item.isEqualID(chat_id)) {
                item.isNotifyInTape = checked;
                return;
            }
        }
    }

    /**
     * The flag is applied to both lists, so it changes whichever list holds the chat.
     */
    public void setChatNotificationTape(int chat_id, boolean checked) {
        setChatNotificationTape(chatUserList, chat_id, checked);
        setChatNotificationTape(chatAllList, chat_id, checked);
    }

    private void setChatNotificationPush(ArrayList<ChatData> list, int chat_id, boolean checked) {
        if (chat_id == -1)
            return;

        if (list == null)
            return;

        for (ChatData item : list) {
            if (item.isEqualID(chat_id)) {
                item.isNotifyPush = checked;
                return;
            }
        }
    }

    public void setChatNotificationPush(int chat_id, boolean checked) {
        setChatNotificationPush(chatUserList, chat_id, checked);
        setChatNotificationPush(chatAllList, chat_id, checked);
    }

    @Override
    public String getCityName() {
        // Looks up city_id in the shared application's city table and returns an empty string when
        // the city is unknown.
        CityData cityData = LuckyChildCommonApp.getApplication().getCityByID(this.city_id);
        if (cityData == null)
            return "";

        return cityData.getCityName();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //      Работа с подпиской
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private boolean isSubscriptionActive() {
        return false;
    }

    private boolean isBlockOnInactiveSubscription() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //      Методы работы с профайлом
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void clearProfile() {
        super.clearProfile();
        // Clearing the recorded owner id makes isRecivedChatUserList false until a new own list
        // arrives.
        chatUserList    = null;
        chatAllList     = null;
        idUserRecivedChatUserList   = null;
    }

    @Override
    public void setProfileDataRecived(boolean mStatus) {
        super.setProfileDataRecived(mStatus);
    }

    public boolean setChatAttachedEvent(int idChat, int lastEventID, String lastUserIDEvent) {
        // Only chats from the own list qualify, and the event's user must pass isCurrentUser;
        // otherwise nothing changes and false is returned.
        ChatData data = getUsersChatByID(idChat);
        if ((data == null) || !isCurrentUser(lastUserIDEvent)) {
            return false;
        }

        data.idAttachedMessage      = lastEventID;
        data.idUserAttachedMessage  = lastUserIDEvent;

        return true;
    }

    public boolean deleteChatAttachedEvent(int idChat) {
        ChatData data = getUsersChatByID(idChat);
        if (data == null) {
            return false;
        }

        // -1 and null mark the chat as having no attached message.
        data.idAttachedMessage         = -1;
        data.idUserAttachedMessage     = null;

        return true;
    }
}
