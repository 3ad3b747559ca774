/*
 * Lists every chat from the current profile as a row. Each row shows a caption, a member-count or
 * private-chat label, and a checkbox marking whether the user is included in that chat. Checkbox
 * toggles and row taps go to the fragment's listener along with the bound chat; the adapter itself
 * never changes inclusion.
 */
package com.branovex.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.data.ChatData;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ChatData}.
 */
public class ChatSettingsRecyclerViewAdapter extends RecyclerView.Adapter<ChatSettingsRecyclerViewAdapter.ViewHolder> {

    /**
     * Fetched once, when the adapter is constructed.
     */
    private final List<ChatData> mChats = MyBabyApp.getApplication().getProfile().getChatAllList();
    private final ChatSettingsFragment.OnChatSettingClickListener mChatSettingListener;
    /**
     * True only while onBindViewHolder sets the checkbox itself, so the change listener can tell a
     * bind from a user tap.
     */
    private boolean isSettingChecked = false;

    public ChatSettingsRecyclerViewAdapter(ChatSettingsFragment.OnChatSettingClickListener listener) {
        mChatSettingListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_settings_one_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.chatData = mChats.get(position);

        // Private chats show the other user's name and a fixed label instead of a chat name and
        // member count.
        if (holder.chatData.isPrivateChat()) {
            BaseActivity.setTextToTextView(holder.mChatCaptionView, holder.chatData.getUserNameForPrivateChat());
            BaseActivity.setTextToTextView(holder.mChatUserCountView,
                    MyBabyApp.getApplication().getString(R.string.private_chat));
        } else {
            BaseActivity.setTextToTextView(holder.mChatCaptionView, holder.chatData.name_chat);
            BaseActivity.setTextToTextView(holder.mChatUserCountView, Utils.getMembersWord(holder.chatData.chat_member_count));
        }

        // A recycled holder still carries the listener from its previous bind, and that listener
        // reads holder.chatData, which already points at the new chat. The flag keeps setChecked
        // from reporting this state restore as a user toggle.
        isSettingChecked = true;
        holder.mChatSelectedCheckBox.setChecked(MyBabyApp.getApplication().getProfile().isUserIncludedInChat(holder.chatData.id));
        isSettingChecked = false;

        holder.mChatSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isSettingChecked) mChatSettingListener.onCheckedChatSetting(holder.chatData, isChecked);
            }
        });

        holder.mChatSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChatSettingListener != null) {
                    mChatSettingListener.onSelectChatSetting(holder.chatData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mChats == null ? 0 : mChats.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mChatSettingLayout;
        public final TextView mChatCaptionView;
        public final TextView mChatUserCountView;
        public final CheckBox mChatSelectedCheckBox;
        /**
         * Reassigned on every bind so the click and check listeners report the chat currently
         * shown, not one from an earlier bind.
         */
        public ChatData chatData;

        public ViewHolder(View layout) {
            super(layout);
            mChatSettingLayout = layout;
            mChatCaptionView = (TextView) layout.findViewById(R.id.chat_settings_oneitem_chat_caption);
            mChatUserCountView = (TextView) layout.findViewById(R.id.chat_settings_member_count);
            mChatSelectedCheckBox = (CheckBox) layout.findViewById(R.id.chat_settings_oneitem_selected_chk);
        }
    }
}
