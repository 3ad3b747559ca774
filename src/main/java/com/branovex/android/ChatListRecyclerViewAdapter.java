/*
 * Binds each ChatData of the caller's list into a chat-list row. The list is kept by reference, so
 * whatever the caller changes shows after a notify call. Each row shows a caption and icon, which
 * differ for private and group chats, the last message or a fallback line, its date, and an unread
 * badge. A tapped row reports the ChatData currently bound to its holder to the listener.
 */
package com.branovex.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the user's {@link ChatData}s with their last message
 * and unread count, and reports a tapped chat to the
 * {@link ChatListFragment.OnChatListInteractionListener}.
 */
public class ChatListRecyclerViewAdapter extends RecyclerView.Adapter<ChatListRecyclerViewAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports an empty list.
     */
    private final List<ChatData> mChats;
    /**
     * May be null, in which case row taps are ignored.
     */
    private final ChatListFragment.OnChatListInteractionListener mChatSelectListener;

    public ChatListRecyclerViewAdapter(List<ChatData> chats, ChatListFragment.OnChatListInteractionListener listener) {
        mChats = chats;
        mChatSelectListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatlist_one_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound chat so the click listener reads the chat of the row at tap
        // time. A recycled holder is simply rebound with another chat.
        holder.chatData = mChats.get(position);

        // A private chat shows the other user's name and avatar, a group chat its name and icon.
        String iconUrl;
        if (holder.chatData.isPrivateChat()) {
            BaseActivity.setTextToTextView(holder.mChatCaptionView, holder.chatData.getUserNameForPrivateChat());
            iconUrl = MyBabyApp.getApplication().getPublicUserAvatarURL(holder.chatData.getPrivateChatUserID());
        } else {
            BaseActivity.setTextToTextView(holder.mChatCaptionView, holder.chatData.getChatName());
            iconUrl = holder.chatData.icon_url;
        }
        // An empty URL becomes null. Volley's NetworkImageView then cancels any load still pending
        // for a recycled row and shows its default image.
        holder.mChatIconView.setImageUrl(iconUrl != null && iconUrl.length() > 0 ? iconUrl : null,
                MyBabyApp.getApplication().getImageLoader());

        // Without a last message the line tells the kind of chat instead.
        String lastMessage = holder.chatData.getUserNameAndTextLastMessage();
        // getUserNameAndTextLastMessage is expected to return non-null text here. For example, a
        // group chat with 5 members and no messages shows Utils.getMembersWord(5) instead.
        if (lastMessage.length() <= 0) {
            lastMessage = holder.chatData.isPrivateChat() ? MyBabyApp.getApplication().getString(R.string.private_chat)
                    : Utils.getMembersWord(holder.chatData.chat_member_count);
        }
        BaseActivity.setTextToTextView(holder.mChatLastMessageView, lastMessage);
        BaseActivity.setTextToTextView(holder.mChatDateView,
                Utils.getDateMonthNameNotCurYearAndHMString(holder.chatData.getDateLastMessage()));

        // The badge is hidden explicitly when the count is zero or less, because a recycled row
        // may still show an earlier chat's count.
        if (holder.chatData.numUnreadMessage > 0) {
            BaseActivity.setTextToTextView(holder.mChatUnreadView, String.valueOf(holder.chatData.numUnreadMessage));
            holder.mChatUnreadView.setVisibility(View.VISIBLE);
        } else {
            holder.mChatUnreadView.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, replacing the one from the row's previous chat.
        holder.mChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChatSelectListener != null) {
                    mChatSelectListener.onListFragmentInteraction(holder.chatData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChats == null ? 0 : mChats.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mChatLayout;
        public final NetworkImageView mChatIconView;
        public final TextView mChatCaptionView;
        public final TextView mChatLastMessageView;
        public final TextView mChatDateView;
        public final TextView mChatUnreadView;
        public ChatData chatData;

        public ViewHolder(View layout) {
            super(layout);
            mChatLayout = layout;
            mChatIconView = (NetworkImageView) layout.findViewById(R.id.chatlist_oneitem_icon);
            mChatCaptionView = (TextView) layout.findViewById(R.id.chatlist_oneitem_caption);
            mChatLastMessageView = (TextView) layout.findViewById(R.id.chatlist_oneitem_last_message);
            mChatDateView = (TextView) layout.findViewById(R.id.chatlist_oneitem_date);
            mChatUnreadView = (TextView) layout.findViewById(R.id.chatlist_oneitem_unread);
        }
    }
}
