/*
 * Timeline item for a chat: it adds a caption, a description and a bold flag to the EventData
 * fields and always has the CHAT type. The timeline reads it through the getters below, where the
 * first caption is the date formatted by BaseUtils and the second is the chat caption.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.R;
import com.branovex.common.BaseUtils;

/**
 * Chat entry for the timeline, built by MyBabyApp.updateChatEvents: its id is the chat id and its
 * date the chat's last message date. Parcel fields follow those written by EventData.
 */
public class ChatEventData extends EventData {
    public String chatCaption = "";
    public String chatDescription = "";
    public boolean isBoldTextDescription = false;

    public ChatEventData() { super(EventType.TypeEvent.CHAT); }

    private ChatEventData(Parcel in) {
        super(in);

        // Read right after super(in) and in the exact order that writeToParcel writes them. A
        // change on one side without the same change on the other makes the later fields read
        // shifted values.
        chatCaption = in.readString();
        chatDescription = in.readString();
        isBoldTextDescription = in.readInt() != 0;
    }

    public static final Parcelable.Creator<ChatEventData> CREATOR = new Parcelable.Creator<ChatEventData>() {
        public ChatEventData createFromParcel(Parcel in) { return new ChatEventData(in); }
        public ChatEventData[] newArray(int size) { return new ChatEventData[size]; }
    };

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(chatCaption);
        dest.writeString(chatDescription);
        dest.writeInt(isBoldTextDescription ? 1 : 0);
    }

    public int getEventTypeIconImageResourceId() { return R.drawable.ic_action_chat; }
    public String getEventCaption1ForTimelineStr() { return BaseUtils.getStringFromDateDDMMYYYYHM(getDate()); }
    /**
     * A null caption is shown as empty text instead of failing.
     */
    public String getEventCaption2ForTimelineStr() { return chatCaption == null ? "" : chatCaption; }
    public String getEventDescriptionForTimelineStr() { return chatDescription; }
    public boolean isBoldTextDescription() { return isBoldTextDescription; }
}
