/*
 * Keeps a filtered copy of one chat's messages and binds each one to a row. A row shows the sender
 * name with badges, the time, the avatar, an optional photo, text with links, a quoted reply and
 * reactions. The constructor or setFilter stores the filter criteria, and filterMessage then
 * rebuilds mChatMessages from the application-wide message store. The position lookup methods
 * search that list from its end. Taps and long presses go to the listener. The message layout
 * view's id is set to the message id, so the shared listeners can fetch the message from the store
 * again.
 */
package com.branovex.android;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.ChatMessage;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link ChatMessage}s of a public chat and makes calls to the
 * specified {@link ChatMessageFragment.OnChatMessageInteractionListener}.
 */
public class ChatMessagePublicRecyclerViewAdapter extends RecyclerView.Adapter<ChatMessagePublicRecyclerViewAdapter.ViewHolder> {

    /**
     * Messages currently shown, in the store's order. filterMessage clears and refills it in
     * place, so the same list object serves the adapter for its whole life.
     */
    private final List<ChatMessage> mChatMessages = new ArrayList<>();

    /**
     * Receives user actions. Most click paths skip the call when it is null.
     */
    private final ChatMessageFragment.OnChatMessageInteractionListener mChatMessageInteractionListener;
    private final int idChat;
    /**
     * Filter criteria. A value of -1 (or an empty name) leaves that criterion unset, because
     * isFiltered only counts ids and ages that are >= 0.
     */
    private int idFilteredMaternityHome = -1;
    private String nameMaternityHome = "";
    private int idCityFilteredMaternityHome = -1;
    private int childAgeFrom = -1;
    private int childAgeTo = -1;

    /**
     * Replaces all five criteria together and rebuilds the list at once. It does not notify the
     * RecyclerView of the change itself.
     */
    public void setFilter(int idFilteredMaternityHome, String nameMaternityHome, int idCityFilteredMaternityHome, int childAgeFrom, int childAgeTo){
        this.idFilteredMaternityHome = idFilteredMaternityHome;
        this.nameMaternityHome = nameMaternityHome;
        this.idCityFilteredMaternityHome = idCityFilteredMaternityHome;
        this.childAgeFrom = childAgeFrom;
        this.childAgeTo = childAgeTo;
        filterMessage();
    }

    /**
     * Filtering is on when any of these holds: a maternity home id >= 0, a non-empty name together
     * with a city id >= 0, or either age bound >= 0. A name without a city id does not turn it on.
     * For example, (-1, "X", -1, -1, -1) gives false, so every stored message is shown.
     */
    private boolean isFiltered(){
        if (idFilteredMaternityHome >=0 ||
                (nameMaternityHome != null && nameMaternityHome.length() > 0 && idCityFilteredMaternityHome >= 0) ||
                childAgeFrom >= 0 || childAgeTo >=0 ){
            return true;
        }
        return false;
    }

    /**
     * Reads the store again on every call, so messages added there appear after the next call.
     * When filtering is on, own messages always pass. Other messages must pass both the maternity
     * home test and the child age range test in ChatMessage. A null store list leaves the adapter
     * empty in both branches.
     */
    public void filterMessage(){
        ArrayList<ChatMessage> rawMessageList = MyBabyApp.getApplication().getChatMessages(idChat);
        if (isFiltered()) {
            mChatMessages.clear();
            List<ChatMessage> list = new ArrayList<>();
            if (rawMessageList != null) {
                for (ChatMessage chatMessage : rawMessageList) {
                    if (chatMessage.isOwnMessage() ||
                            (chatMessage.isMaternityHome(idFilteredMaternityHome, nameMaternityHome, idCityFilteredMaternityHome) &&
                                    chatMessage.isChildInRange(childAgeFrom, childAgeTo))) {
                        list.add(chatMessage);
                    }
                }
                mChatMessages.addAll(list);
            }
        }
        else{
            mChatMessages.clear();
            if (rawMessageList != null) {
                mChatMessages.addAll(rawMessageList);
            }
        }
    }

    /**
     * Returns -1 for any position outside the list, which covers every position when the list is
     * empty.
     */
    public int getChatMessageID(int pos){
        if (pos >= 0 && mChatMessages.size() > pos){
            return mChatMessages.get(pos).getId();
        }
        return -1;
    }

    /**
     * Scans from the end and returns the last position whose id is <= idMessage. It returns -1
     * when every id is larger or the list is empty. For example, with ids [3, 5, 9] and idMessage
     * 7, the scan rejects 9 and accepts 5, giving position 1.
     */
    public int getChatPosLessOrEqualId(int idMessage)
    {
        for (int pos = mChatMessages.size()-1; pos >= 0; pos--) {
            ChatMessage message = mChatMessages.get(pos);
            if (message.getId() <= idMessage) {
                return pos;
            }
        }
        return  -1;
    }

    /**
     * Uses the same backward scan, but stops at the first id <= idMessage and returns that
     * position only if the id is exactly equal. With ids [3, 5, 9], idMessage 7 meets 5 first and
     * gives -1, while idMessage 5 gives 1. An equal id that lies before a smaller id met first is
     * never reached.
     */
    public int getChatPosEqualId(int idMessage)
    {
        for (int pos = mChatMessages.size()-1; pos >= 0; pos--) {
            ChatMessage message = mChatMessages.get(pos);
            if (message.getId() <= idMessage) {
                if (message.getId() < idMessage){
                    return -1;
                }
                return pos;
            }
        }
        return  -1;
    }

    /**
     * Stores the chat id and the initial criteria, then builds the list, so the items exist before
     * the first layout pass.
     */
    ChatMessagePublicRecyclerViewAdapter(int chatId, ChatMessageFragment.OnChatMessageInteractionListener listener, int idFilteredMaternityHome,
                                         String nameMaternityHome, int idCityFilteredMaternityHome, int childAgeFrom, int childAgeTo) {
        idChat = chatId;
        mChatMessageInteractionListener = listener;
        this.idFilteredMaternityHome = idFilteredMaternityHome;
        this.nameMaternityHome = nameMaternityHome;
        this.idCityFilteredMaternityHome = idCityFilteredMaternityHome;
        this.childAgeFrom = childAgeFrom;
        this.childAgeTo = childAgeTo;
        filterMessage();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every position inflates the same row layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatmessage_one_fragment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(mChatMessages == null) return;
        // The click listeners below read holder.chatMessage when clicked, so they act on whatever
        // message the holder is bound to at that moment.
        holder.chatMessage = mChatMessages.get(position);
        BaseActivity.setTextToTextView(holder.mChatMessageNickName, holder.chatMessage.getNameUser());
        // Builds the nickname line: the user name, then a badge for the pregnancy duration and one
        // for each child's age. Each badge is the text padded with three spaces on each side and
        // drawn with RadiusBgSpan.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(holder.chatMessage.getNameUser());
        String durationStr = holder.chatMessage.getPublicUserPregnancyDurationStr();
        if (durationStr != null && durationStr.length() > 0 ) {
            int pos = stringBuilder.length();
            stringBuilder.append("   ").append(durationStr).append("   ");
            // The span leaves one padding space outside on each side. For example, with a duration
            // of "12w" appended at pos 4, the chars run from 4 to 12 and the span covers 5 up to
            // 12 exclusive: two spaces, the text and two spaces.
            stringBuilder.setSpan( new RadiusBgSpan(Color.LTGRAY, Color.WHITE, MyBabyApp.convertDpToPixel(4.0F), holder.mChatMessageNickName.getTextSize()),
                    pos + 1, pos + durationStr.length() + 5,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ArrayList<String> kidsAges = holder.chatMessage.getPublicUserArrayKidsAge();
        ArrayList<Boolean> kidsBySex = holder.chatMessage.getPublicUserArrayKidsSex();
        // The view is emptied here and gets the finished builder only after all badges are added.
        holder.mChatMessageNickName.setText(null);
        if (kidsAges != null){
            for (int i = 0; i < kidsAges.size(); i++ ) {
                int pos = stringBuilder.length();
                // str.length() is the age length plus 6, so the span from pos + 1 to pos + length
                // - 1 leaves one outer space, as above. For example, "2y" has a str length of 8
                // and a span from pos + 1 to pos + 7.
                String str = "   " + kidsAges.get(i) + "   ";
                stringBuilder.append(str);
                // kidsBySex is read by the same index as kidsAges, so it must be non-null and at
                // least as long whenever kidsAges is non-null. True selects the first color.
                int color = kidsBySex.get(i) ? 0xFF33A2F3 : 0xFFFF1F56;
                stringBuilder.setSpan( new RadiusBgSpan(color, Color.WHITE, MyBabyApp.convertDpToPixel(4.0F), holder.mChatMessageNickName.getTextSize()),
                        pos + 1, pos + str.length() - 1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        BaseActivity.setTextToTextView(holder.mChatMessageNickName, stringBuilder);
        BaseActivity.setTextToTextView(holder.mChatMessageTimeView, holder.chatMessage.getMessageDateStr());
        BaseActivity.setTextToTextView( holder.mChatMessageAvatarText, holder.chatMessage.getUserAvatarLetter());
        // True only for a non-empty URL. It decides the background color of the avatar letter
        // below.
        boolean bAvatarImage = false;
        String url = holder.chatMessage.getUserAvatarURL();
        if (url != null && url.length() > 0)
        {
            bAvatarImage = true;
        }
        // The URL is passed even when null or empty, so a recycled row takes the new binding's
        // value instead of keeping the previous one.
        holder.mChatMessageAvatarImage.setImageUrl(url, MyBabyApp.getApplication().getImageLoader());
        // The bubble background, the avatar letter background and the name color each depend on
        // whether the message is the user's own.
        Utils.setDrawableBgColor(holder.mChatMessageTextLayout.getBackground(),
                holder.chatMessage.isOwnMessage() ? 0x14DF1962 : 0x1440C6E0);
        Utils.setDrawableBgColor(holder.mChatMessageAvatarText.getBackground(),
                bAvatarImage ? 0xffffff : holder.chatMessage.isOwnMessage() ? 0xFFDF1962 : 0xFF40C6E0);
        holder.mChatMessageNickName.setTextColor(holder.chatMessage.isOwnMessage() ? 0xFFDF1962 : 0xFF40C6E0);
        // Tapping anywhere in the row reports the sender's user id.
        holder.mOneMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mChatMessageInteractionListener) {
                    mChatMessageInteractionListener.onChatUserInteraction(holder.chatMessage.getIdUser());
                }
            }
        });
        // The layout view's id carries the message id. imageClick and both long-click handlers
        // read it back with v.getId() to fetch the message from the store.
        holder.mChatMessageTextLayout.setId(holder.chatMessage.getId());
        // The reset drops a listener left by a previous binding. A link then installs the link
        // handler, but a photo replaces it with imageClick below, so a message with both a link
        // and a photo opens the image.
        holder.mChatMessageTextLayout.setOnClickListener(null);
        if (holder.chatMessage.getUrlLink() != null){
            holder.mChatMessageTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mChatMessageInteractionListener) {
                        mChatMessageInteractionListener.onChatBodyTextInteraction(holder.chatMessage.getUrlLink());
                    }
                }
            });
        }

        String imageURL = holder.chatMessage.getPhotoURL();
        // The photo view is checked for null, so a layout without it simply skips photo handling.
        if (holder.mChatPhotoImage != null){
            if (imageURL != null && imageURL.length() > 0){
                holder.mChatPhotoImage.setImageUrl(imageURL, MyBabyApp.getApplication().getImageLoader());
                holder.mChatPhotoImage.setVisibility(View.VISIBLE);
                holder.mChatMessageTextLayout.setOnClickListener(imageClick);
            }
            else {
                holder.mChatPhotoImage.setVisibility(View.GONE);
            }
        }

        String messageText = holder.chatMessage.getMessageText();
        if (messageText != null && messageText.length() > 0) {
            // Links inside the text open through showWebPageStatic, using the text view's context.
            BaseActivity.setTextToTextViewWithLinks(holder.mChatMessageText, messageText, new BaseActivity.OnClickURL() {
                @Override
                public void onClick(String url) {
                    BaseActivity.showWebPageStatic(holder.mChatMessageText.getContext(), url, R.string.app_name);
                }
            });
            holder.mChatMessageText.setVisibility(View.VISIBLE);
        }
        else {
            holder.mChatMessageText.setVisibility(View.GONE);
        }

        // The chosen variant decides whether the popup treats the message as the user's own.
        View.OnLongClickListener onLongClickListener = holder.chatMessage.isOwnMessage() ? onLoncClickOwnMessage : onLoncClickOtherMessage;
        holder.mChatMessageTextLayout.setOnLongClickListener(onLongClickListener);

        // An id > 0 marks a reply. The quoted message is looked up in the store for this chat and
        // may be missing; then the name and text are empty and a tap does nothing.
        if (holder.chatMessage.getIdMessageForReply() > 0){
            holder.mChatReplyLayout.setVisibility(View.VISIBLE);
            holder.mChatReplySeparator.setVisibility(View.VISIBLE);
            final ChatMessage messageForReply = MyBabyApp.getApplication().getChatMessage(idChat,
                    holder.chatMessage.getIdMessageForReply());
            BaseActivity.setTextToTextView(holder.mChatReplyUserName,
                    messageForReply == null ? "" : "-> " + messageForReply.getNameUser());
            BaseActivity.setTextToTextView(holder.mChatReplyTextMessage,
                    messageForReply != null ? messageForReply.getMessageText() : "");
            if (messageForReply != null) {
                holder.mChatReplyUserName.setTextColor(messageForReply.isOwnMessage() ? 0xFFDF1962 : 0xFF40C6E0);
            }
            holder.mChatReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mChatMessageInteractionListener && messageForReply != null) {
                        mChatMessageInteractionListener.onClickReplyMessage(messageForReply.getId());
                    }
                }
            });
        }
        else {
            // The listener is cleared and the views hidden so a recycled row does not keep the
            // reply parts of an earlier message.
            holder.mChatReplyLayout.setOnClickListener(null);
            holder.mChatReplyLayout.setVisibility(View.GONE);
            holder.mChatReplySeparator.setVisibility(View.GONE);
        }

        // The reactions line is shown only when the message has smiles, and hidden otherwise for
        // the same recycling reason.
        if (holder.chatMessage.isSmilesAdd()){
            holder.mChatLikeSeparator.setVisibility(View.VISIBLE);
            holder.mChatLikeTextMessage.setVisibility(View.VISIBLE);
            BaseActivity.setTextToTextView(holder.mChatLikeTextMessage, holder.chatMessage.getSmilesString());
        }
        else {
            holder.mChatLikeSeparator.setVisibility(View.GONE);
            holder.mChatLikeTextMessage.setVisibility(View.GONE);
        }
    }

    /**
     * A shared listener set on the message layout. It finds the message through the view id in the
     * store, not through the filtered list, so row positions do not matter.
     */
    private View.OnClickListener imageClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int idMessage = v.getId();
            ChatMessage message  = MyBabyApp.getApplication().getChatMessage(idChat,idMessage );
            if (message != null){
                mChatMessageInteractionListener.onImageClick(message.getPhotoURL());
            }
        }
    };

    /**
     * Returning true marks the long press as handled, so the view's click listener does not also
     * fire.
     */
    private View.OnLongClickListener onLoncClickOwnMessage = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showPopupMenu(v, v.getContext(), true);
            return true;
        }
    };

    private View.OnLongClickListener onLoncClickOtherMessage = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showPopupMenu(v, v.getContext(), false);
            return true;
        }
    };

    /**
     * Shows nothing if the message is no longer in the store or there is no listener. The menu
     * resource follows the stored message's own flag, while bOwnMessage, taken from the listener
     * that fired, decides whether the delete rule below applies.
     */
    private void showPopupMenu(View v, Context ctx, boolean bOwnMessage){
        final int idMessage = v.getId();
        ChatMessage message  = MyBabyApp.getApplication().getChatMessage(idChat,idMessage );
        if (message != null && mChatMessageInteractionListener != null){
            PopupMenu popup = new PopupMenu(ctx, v);
            popup.inflate(message.isOwnMessage() ? R.menu.chat_message_popup_menu_own : R.menu.chat_message_popup_menu_other);
            if (!bOwnMessage)
            {
                // deleting other users' messages is allowed only where the chat permits it
                ChatData chatData = MyBabyApp.getApplication().getProfile().getUsersChatByID(idChat);
                // findItem returns null when the inflated menu has no delete item, and then the
                // item is left alone.
                MenuItem itemDelete = popup.getMenu().findItem(R.id.chat_popup_menu_item_delete);
                if (itemDelete != null){
                    itemDelete.setVisible(chatData != null && chatData.isAllowDeleteMessage);
                }
            }
            // Each handled item passes the captured id to the matching listener method and returns
            // true. Items that are not handled return false.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // All cases use idMessage captured when the menu was shown.
                    switch (item.getItemId()){
                        case R.id.chat_popup_menu_item_disable:
                            mChatMessageInteractionListener.onDisableMessage(idMessage);
                            return true;
                        case R.id.chat_popup_menu_item_delete:
                            mChatMessageInteractionListener.onDeleteMessage(idMessage);
                            return true;
                        case R.id.chat_popup_menu_item_reply:
                            mChatMessageInteractionListener.onReplyMessage(idMessage);
                            return true;
                        case R.id.chat_popup_menu_item_reply_private:
                            mChatMessageInteractionListener.onReplyMessagePrivate(idMessage);
                            return true;
                        case R.id.chat_popup_menu_item_like:
                            mChatMessageInteractionListener.onLikeMessage(idMessage);
                            return true;
                        case R.id.chat_popup_menu_item_attach:
                            mChatMessageInteractionListener.onAttachMessage(idMessage);
                            return true;
                        default:
                            return false;
                    }
                }
            });

            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {

                }
            });

            popup.show();

        }
    }

    @Override
    public int getItemCount() {
        // mChatMessages is final and set at construction, so this gives the current list size.
        return mChatMessages == null ? 0 : mChatMessages.size();
    }

    /**
     * Finds all row views once per inflated view. chatMessage is the only mutable field and is set
     * on every bind. Of these views, only mChatPhotoImage is null-checked during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mChatMessageNickName;
        final TextView mChatMessageTimeView;
        final TextView mChatMessageText;
        final TextView mChatMessageAvatarText;
        final NetworkImageView mChatMessageAvatarImage;
        final NetworkImageView mChatPhotoImage;
        ChatMessage chatMessage;
        final View mOneMessageView;
        final View mChatMessageTextLayout;
        final View mChatReplyLayout;
        final TextView mChatReplyUserName;
        final TextView mChatReplyTextMessage;
        final View mChatReplySeparator;
        final TextView mChatLikeTextMessage;
        final View mChatLikeSeparator;

        public ViewHolder(View view) {
            super(view);
            mOneMessageView = view;
            mChatMessageNickName = view.findViewById(R.id.chatmessage_oneitem_chat_nickname);
            mChatMessageTimeView = view.findViewById(R.id.chatmessage_oneitem_time);
            mChatMessageText = view.findViewById(R.id.chatmessage_oneitem_chat_text);
            mChatMessageTextLayout =  view.findViewById(R.id.chatmessage_oneitem_message_layout);
            mChatMessageAvatarText = view.findViewById(R.id.chatmessage_oneitem_avatar_text);
            mChatMessageAvatarImage = view.findViewById(R.id.chatmessage_oneitem_avatar_image);
            mChatPhotoImage = view.findViewById(R.id.chatmessage_oneitem_chat_image);
            mChatReplyLayout = view.findViewById(R.id.chatmessage_oneitem_reply_body);
            mChatReplyUserName = view.findViewById(R.id.chatmessage_oneitem_reply_user_name);
            mChatReplyTextMessage =  view.findViewById(R.id.chatmessage_oneitem_reply_source_message_text);
            mChatReplySeparator = view.findViewById(R.id.chatmessage_oneite_reply_separator);
            mChatLikeTextMessage =  view.findViewById(R.id.chatmessage_oneitem_like_text);
            mChatLikeSeparator = view.findViewById(R.id.chatmessage_oneite_like_separator);
        }

    }
}
