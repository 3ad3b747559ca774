/*
 * Shows the messages of one private chat in a RecyclerView, copying them from the application's
 * per-chat store (keyed by idChat) into a local list that filterMessage refreshes. Each row uses
 * one of two layouts, depending on whether the message is the user's own. onBindViewHolder fills
 * in the time, text, avatar, optional photo, reply preview and smiles row, and routes clicks to
 * the interaction listener. The message id is stored as the id of the message layout view, and the
 * image click handler and the popup menu actions read it back from there.
 */
package com.branovex.android;

import android.content.Context;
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

public class ChatMessagePrivateRecyclerViewAdapter extends RecyclerView.Adapter<ChatMessagePrivateRecyclerViewAdapter.ViewHolder>
{

	private final int idChat;
	private final ChatMessageFragment.OnChatMessageInteractionListener mChatMessageInteractionListener;
	private List<ChatMessage> mChatMessages = new ArrayList<>();
	/**
	 * One instance is shared by all holders. It recovers the message from the id that
	 * onBindViewHolder set on the clicked layout, fetches the message again from the application
	 * store, and passes its photo URL on.
	 */
	private View.OnClickListener imageClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int idMessage = view.getId();
			ChatMessage chatMessage = MyBabyApp.getApplication().getChatMessage(idChat, idMessage);
			if (chatMessage != null)
				mChatMessageInteractionListener.onImageClick(chatMessage.getPhotoURL());

		}
	};

	/**
	 * Returning true consumes the long press, so no ordinary click fires after the menu opens.
	 */
	private View.OnLongClickListener onLoncClickOwnMessage = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			showPopupMenu(view, view.getContext(), true);
			return true;
		}
	};

	private  View.OnLongClickListener onLoncClickOtherMessage = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			showPopupMenu(view, view.getContext(), false);
			return true;
		}
	};

	/**
	 * Loads the messages at once, so getItemCount is already correct before the first layout pass.
	 */
	ChatMessagePrivateRecyclerViewAdapter(int idChat, ChatMessageFragment.OnChatMessageInteractionListener listener)
	{
		this.idChat = idChat;
		mChatMessageInteractionListener = listener;
		filterMessage();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Type 0 comes from getItemViewType for the user's own messages; any other value gets the
		// layout for other users.
		if (viewType == 0)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatmessage_private_one_fragment_own, parent, false);
			return new ViewHolder(view);
		}
		else
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatmessage_private_one_fragment_other, parent, false);
			return new ViewHolder(view);
		}
	}

	/**
	 * Out-of-range positions give -1; for example, position 5 in a list of 5 messages.
	 */
	public int getChatMessageID(int position)
	{
		if (position >= 0 && mChatMessages != null && mChatMessages.size() > position)
		{
			return mChatMessages.get(position).getId();
		}
		return -1;
	}

	/**
	 * Scans from the end and returns the first index found whose id is not above idMessage. With
	 * ids [3,7,9] and idMessage 8 it returns 1 (id 7); with idMessage 2 it returns -1.
	 */
	public int getChatPosLessOrEqualId(int idMessage)
	{
		if (mChatMessages != null)
		{
			for (int i = mChatMessages.size() - 1; i >= 0; i--)
			{
				if (mChatMessages.get(i).getId() <= idMessage)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Stops at the first message from the end whose id is not above idMessage, and returns that
	 * index only if the id matches exactly. With ids [3,7,9], idMessage 7 gives 1, but 8 reaches
	 * id 7 and gives -1 without scanning further.
	 */
	public int getChatPosEqualId(int idMessage)
	{
		if (mChatMessages != null)
		{
			for (int i = mChatMessages.size() - 1; i >= 0; i--)
			{
				if (mChatMessages.get(i).getId() > idMessage)
					continue;
				return mChatMessages.get(i).getId() >= idMessage? i: -1;
			}
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position)
	{
		// These values must match the branch in onCreateViewHolder.
		boolean own = mChatMessages.get(position).isOwnMessage();
		return own? 0: 1;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		if (mChatMessages == null)
		{
			return;
		}
		// The holder keeps the bound message so that the click closures below read it when the
		// click happens.
		holder.chatMessage = mChatMessages.get(position);
		BaseActivity.setTextToTextView(holder.mChatMessageTimeView, holder.chatMessage.getMessageDateStr());
		String messageText = holder.chatMessage.getMessageText();
		// Holders are recycled, so visibility is set in both branches; an empty or null text hides
		// the view entirely.
		if (messageText == null || messageText.length() <= 0)
		{
			holder.mChatMessageText.setVisibility(View.GONE);
		}
		else
		{
			BaseActivity.setTextToTextViewWithLinks(holder.mChatMessageText, messageText, new BaseActivity.OnClickURL()
			{
				@Override
				public void onClick(String url)
				{
					BaseActivity.showWebPageStatic(holder.mChatMessageText.getContext(), url, R.string.app_name);
				}
			});
			holder.mChatMessageText.setVisibility(View.VISIBLE);
		}
		BaseActivity.setTextToTextView(holder.mChatMessageAvatarText, holder.chatMessage.getUserAvatarLetter());
		String url = holder.chatMessage.getUserAvatarURL();
		boolean hasUrl = url != null && url.length() > 0;
		// The avatar letter background gets one color when an avatar URL exists and another when
		// it does not.
		Utils.setDrawableBgColor(holder.mChatMessageAvatarText.getBackground(), hasUrl? 0xFFFFFF: 0xFFDF1962);
		holder.mChatMessageAvatarImage.setImageUrl(url, MyBabyApp.getApplication().getImageLoader());

		url = holder.chatMessage.getPhotoURL();
		// Clears any listener left from an earlier binding of this recycled holder before deciding
		// whether this message needs one.
		holder.mChatMessageTextLayout.setOnClickListener(null);
		// findViewById gives null when the inflated layout has no photo view, and then the photo
		// handling is skipped.
		if (holder.mChatPhotoImage != null)
		{
			if (url == null || url.length() <= 0)
				holder.mChatPhotoImage.setVisibility(View.GONE);
			else
			{
				holder.mChatPhotoImage.setImageUrl(url, MyBabyApp.getApplication().getImageLoader());
				holder.mChatPhotoImage.setVisibility(View.VISIBLE);
				holder.mChatMessageTextLayout.setOnClickListener(imageClick);
			}
		}

		// A click anywhere on the row reports the author's user id.
		holder.mOneMessageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != mChatMessageInteractionListener)
				{
					mChatMessageInteractionListener.onChatUserInteraction(holder.chatMessage.getIdUser());
				}
			}
		});

		// Both imageClick and the popup menu actions depend on this view id to know which message
		// was touched.
		holder.mChatMessageTextLayout.setId(holder.chatMessage.getId());
		// Set after the photo listener, so a message with both a photo and a URL link opens the
		// link on click.
		if (holder.chatMessage.getUrlLink() != null)
			holder.mChatMessageTextLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (null != mChatMessageInteractionListener)
					{
						mChatMessageInteractionListener.onChatBodyTextInteraction(holder.chatMessage.getUrlLink());
					}
				}
			});
		holder.mChatMessageTextLayout.setOnLongClickListener(holder.chatMessage.isOwnMessage()? onLoncClickOwnMessage: onLoncClickOtherMessage);

		// A reply id above zero marks a reply. If the source message is not in the local store,
		// the labels are blank and a click on the preview does nothing.
		if (holder.chatMessage.getIdMessageForReply() > 0)
		{
			holder.mChatReplyLayout.setVisibility(View.VISIBLE);
			holder.mChatReplySeparator.setVisibility(View.VISIBLE);
			final ChatMessage sourceChatMessage = MyBabyApp.getApplication().getChatMessage(idChat, holder.chatMessage.getIdMessageForReply());
			final String userName, textMessage;
			if (sourceChatMessage == null)
			{
				userName = "";
				textMessage = "";
			}
			else
			{
				userName = "-> " + sourceChatMessage.getNameUser();
				textMessage = sourceChatMessage.getMessageText();
			}

			BaseActivity.setTextToTextView(holder.mChatReplyUserName, userName);
			BaseActivity.setTextToTextView(holder.mChatReplyTextMessage, textMessage);
			// Captures the source message found at bind time, not at click time.
			holder.mChatReplyLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != mChatMessageInteractionListener && sourceChatMessage != null)
					{
						mChatMessageInteractionListener.onClickReplyMessage(sourceChatMessage.getId());
					}
				}
			});
		}
		else
		{
			// Resets the reply views so a recycled holder does not show a preview left from its
			// previous message.
			holder.mChatReplyLayout.setOnClickListener(null);
			holder.mChatReplyLayout.setVisibility(View.GONE);
			holder.mChatReplySeparator.setVisibility(View.GONE);
		}

		// Visibility is set in both branches so that a recycled row does not show a stale smiles
		// line.
		if (holder.chatMessage.isSmilesAdd())
		{
			holder.mChatLikeSeparator.setVisibility(View.VISIBLE);
			holder.mChatLikeTextMessage.setVisibility(View.VISIBLE);
			String textMessage = holder.chatMessage.getSmilesString();
			BaseActivity.setTextToTextView(holder.mChatLikeTextMessage, textMessage);
		}
		else
		{
			holder.mChatLikeSeparator.setVisibility(View.GONE);
			holder.mChatLikeTextMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the message actions for the long-pressed layout, whose view id holds the message id.
	 * The delete item is shown on other users' messages only when the chat data allows deletion,
	 * and own messages hide the disable item.
	 */
	private void showPopupMenu(final View view, final Context context, boolean ownMessage)
	{
		if (mChatMessageInteractionListener == null)
			return;

		PopupMenu popupMenu = new PopupMenu(context, view);
		popupMenu.inflate(R.menu.chat_message_popup_menu_private);

		if (!ownMessage)
		{
			ChatData chatData = MyBabyApp.getApplication().getProfile().getUsersChatByID(idChat);
			MenuItem delete = popupMenu.getMenu().findItem(R.id.chat_popup_menu_item_delete);
			// Delete also stays hidden when the chat cannot be found in the profile.
			if (delete != null)
				delete.setVisible(chatData != null && chatData.isAllowDeleteMessage);
		}
		else
			popupMenu.getMenu().findItem(R.id.chat_popup_menu_item_disable).setVisible(false);

		// Each action forwards the message id stored on the view; an unrecognised item returns
		// false, so the menu does not treat it as handled.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
					case R.id.chat_popup_menu_item_like:
						mChatMessageInteractionListener.onLikeMessage(view.getId());
						return true;
					case R.id.chat_popup_menu_item_reply:
						mChatMessageInteractionListener.onReplyMessage(view.getId());
						return true;
					case R.id.chat_popup_menu_item_delete:
						mChatMessageInteractionListener.onDeleteMessage(view.getId());
						return true;
					case R.id.chat_popup_menu_item_disable:
						mChatMessageInteractionListener.onDisableMessage(view.getId());
						return true;
					case R.id.chat_popup_menu_item_attach:
						mChatMessageInteractionListener.onAttachMessage(view.getId());
						return true;
				}
				return false;
			}
		});

		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
		{
			@Override
			public void onDismiss(PopupMenu menu)
			{
			}
		});
		popupMenu.show();
	}

	/**
	 * Replaces the contents in place while keeping the same list instance; a null result from the
	 * store leaves the list empty. It does not notify the RecyclerView, so callers must send a
	 * change notification afterwards.
	 */
	public void filterMessage()
	{
		ArrayList<ChatMessage> newChatMessages = MyBabyApp.getApplication().getChatMessages(idChat);
		mChatMessages.clear();
		if (newChatMessages != null)
			mChatMessages.addAll(newChatMessages);
	}

	@Override
	public int getItemCount()
	{
		// Returns 0 when the list is null.
		return mChatMessages == null? 0: mChatMessages.size();
	}

	/**
	 * Caches the views of one row; the same lookups serve both the own and the other-user layout.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		final View mOneMessageView;
		final TextView mChatMessageTimeView;
		final TextView mChatMessageText;
		final View mChatMessageTextLayout;
		final TextView mChatMessageAvatarText;
		final NetworkImageView mChatMessageAvatarImage;
		final NetworkImageView mChatPhotoImage;
		final View mChatReplyLayout;
		final TextView mChatReplyUserName;
		final TextView mChatReplyTextMessage;
		final View mChatReplySeparator;
		final TextView mChatLikeTextMessage;
		final View mChatLikeSeparator;

		/**
		 * Set on every bind and read later by the click closures.
		 */
		ChatMessage chatMessage;

		public ViewHolder(View view)
		{
			super(view);
			mOneMessageView = view;
			mChatMessageTimeView = (TextView) view.findViewById(R.id.chatmessage_oneitem_time);
			mChatMessageText = (TextView) view.findViewById(R.id.chatmessage_oneitem_chat_text);
			mChatMessageTextLayout = view.findViewById(R.id.chatmessage_oneitem_message_layout);
			mChatMessageAvatarText = (TextView) view.findViewById(R.id.chatmessage_oneitem_avatar_text);
			mChatMessageAvatarImage = (NetworkImageView) view.findViewById(R.id.chatmessage_oneitem_avatar_image);
			mChatPhotoImage = (NetworkImageView) view.findViewById(R.id.chatmessage_oneitem_chat_image);
			mChatReplyLayout = view.findViewById(R.id.chatmessage_oneitem_reply_body);
			mChatReplyUserName = (TextView) view.findViewById(R.id.chatmessage_oneitem_reply_user_name);
			mChatReplyTextMessage = (TextView) view.findViewById(R.id.chatmessage_oneitem_reply_source_message_text);
			mChatReplySeparator = view.findViewById(R.id.chatmessage_oneite_reply_separator);
			mChatLikeTextMessage = (TextView) view.findViewById(R.id.chatmessage_oneitem_like_text);
			mChatLikeSeparator = view.findViewById(R.id.chatmessage_oneite_like_separator);
		}
	}
}
