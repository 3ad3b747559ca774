package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;

import java.util.Date;

/**
 * One chat of the chat list, filled by NetParse.parseChatList. A chat is private when it has a
 * partner user id (UF_CHAT_TT_UID). -1 and null mean "not set".
 */
public class ChatData implements Parcelable {
    public int id = -1;
    public String name_chat = "";
    public String chat_owner_user_id = "";
    public int chat_member_count = -1;
    public boolean isNotifyInTape = false;
    public boolean isNotifyPush = false;
    public String icon_url = "";
    public int idAttachedMessage = -1;
    public String idUserAttachedMessage = null;
    public boolean isAllowDeleteMessage = false;
    public int numUnreadMessage = -1;

    public String last_message_text = null;
    public Date last_message_datetime = null;
    public String last_message_user_id = null;
    public int last_message_id = -1;

    private String idUserForPrivateChat = null;
    private int lastViewedMessageID = -1;

    public ChatData() {
    }

    public int getChatID() { return id; }

    public boolean isEqualID(int chat_id) { return id == chat_id; }

    public String getChatName() { return name_chat == null ? "" : name_chat; }

    public void setUserIdForPrivateChat(String idUser) { idUserForPrivateChat = idUser; }

    public boolean isPrivateChat() { return idUserForPrivateChat != null && idUserForPrivateChat.length() > 0; }

    /**
     * The other member of a private chat. The server names one user of the pair; when that is the
     * current user, the partner is the chat's owner.
     */
    public String getPrivateChatUserID() {
        if (MyBabyApp.getApplication().isCurrentUser(idUserForPrivateChat)
                && chat_owner_user_id != null && chat_owner_user_id.length() > 0)
            return chat_owner_user_id;
        return idUserForPrivateChat == null ? "" : idUserForPrivateChat;
    }

    /**
     * The partner's public name once it is loaded, the chat name until then.
     */
    public String getUserNameForPrivateChat() {
        String name = MyBabyApp.getApplication().getPublicUserName(getPrivateChatUserID());
        return name != null && name.length() > 0 ? name : getChatName();
    }

    public void setLastViewedMessageID(int idMessage) { lastViewedMessageID = idMessage; }

    public int getLastViewedMessageID() { return lastViewedMessageID; }

    public Date getDateLastMessage() { return last_message_datetime; }

    /**
     * "Author: text" of the last message; only the text while the author's name is unknown, and ""
     * without a last message.
     */
    public String getUserNameAndTextLastMessage() {
        if (last_message_text == null || last_message_text.length() <= 0) return "";
        String name = MyBabyApp.getApplication().getPublicUserName(last_message_user_id);
        return name != null && name.length() > 0 ? name + ": " + last_message_text : last_message_text;
    }

    /**
     * True when it is known who attached the chat's attached message.
     */
    public boolean isExistAttachedUserData() {
        return idAttachedMessage > 0 && idUserAttachedMessage != null && idUserAttachedMessage.length() > 0;
    }

    private ChatData(Parcel in) {
        id = in.readInt();
        name_chat = in.readString();
        chat_owner_user_id = in.readString();
        chat_member_count = in.readInt();
        isNotifyInTape = in.readInt() != 0;
        isNotifyPush = in.readInt() != 0;
        icon_url = in.readString();
        idAttachedMessage = in.readInt();
        idUserAttachedMessage = in.readString();
        isAllowDeleteMessage = in.readInt() != 0;
        numUnreadMessage = in.readInt();
        last_message_text = in.readString();
        long l = in.readLong();
        last_message_datetime = l != -1 ? new Date(l) : null;
        last_message_user_id = in.readString();
        last_message_id = in.readInt();
        idUserForPrivateChat = in.readString();
        lastViewedMessageID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name_chat);
        dest.writeString(chat_owner_user_id);
        dest.writeInt(chat_member_count);
        dest.writeInt(isNotifyInTape ? 1 : 0);
        dest.writeInt(isNotifyPush ? 1 : 0);
        dest.writeString(icon_url);
        dest.writeInt(idAttachedMessage);
        dest.writeString(idUserAttachedMessage);
        dest.writeInt(isAllowDeleteMessage ? 1 : 0);
        dest.writeInt(numUnreadMessage);
        dest.writeString(last_message_text);
        dest.writeLong(last_message_datetime != null ? last_message_datetime.getTime() : -1);
        dest.writeString(last_message_user_id);
        dest.writeInt(last_message_id);
        dest.writeString(idUserForPrivateChat);
        dest.writeInt(lastViewedMessageID);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Parcelable.Creator<ChatData> CREATOR = new Parcelable.Creator<ChatData>() {
        public ChatData createFromParcel(Parcel in) { return new ChatData(in); }
        public ChatData[] newArray(int size) { return new ChatData[size]; }
    };
}
