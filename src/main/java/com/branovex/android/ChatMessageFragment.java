package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.data.ChatData;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

/**
 * The message list of one chat, read from the app's message cache. A private chat gets the
 * private adapter; a public chat gets the public one, which also applies the filter. The host
 * activity MUST implement {@link OnChatMessageInteractionListener}.
 */
public class ChatMessageFragment extends BaseActivity.BaseFragment {

    private OnChatMessageInteractionListener mListener;
    private ChatData chatData = null;

    private RecyclerView recyclerView = null;
    private ChatMessagePublicRecyclerViewAdapter publicAdapter = null;
    private ChatMessagePrivateRecyclerViewAdapter privateAdapter = null;
    /**
     * Set once messages have been shown the first time; the first showing scrolls to the last
     * message the user has seen.
     */
    private boolean isMessagesShown = false;

    private int idFilteredMaternityHome = -1;
    private String nameFilteredMaternityHome = null;
    private int idCityFilteredMaternityHome = -1;
    private int childAgeFrom = -1;
    private int childAgeTo = -1;

    public ChatMessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatmessage_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.chatmessage_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // Called after every layout that changes the visible range too, so newly shown messages
        // are reported as viewed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) setLastViewedMessage();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) setLastViewedMessage();
            }
        });
        createAdapter();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    public void setChatData(ChatData chatData) {
        this.chatData = chatData;
        createAdapter();
    }

    /**
     * Keeps the filter for the adapter; -1 and null mean "not set", as in ChatActivity.
     */
    public void setFilterData(int idFilteredMaternityHome, String nameFilteredMaternityHome, int idCityFilteredMaternityHome,
                              int childAgeFrom, int childAgeTo) {
        this.idFilteredMaternityHome = idFilteredMaternityHome;
        this.nameFilteredMaternityHome = nameFilteredMaternityHome;
        this.idCityFilteredMaternityHome = idCityFilteredMaternityHome;
        this.childAgeFrom = childAgeFrom;
        this.childAgeTo = childAgeTo;
        if (publicAdapter != null) {
            publicAdapter.setFilter(idFilteredMaternityHome, nameFilteredMaternityHome, idCityFilteredMaternityHome, childAgeFrom, childAgeTo);
        }
    }

    /**
     * Applies a new filter and shows the result from its newest message.
     */
    public void setFilter(int idFilteredMaternityHome, String nameFilteredMaternityHome, int idCityFilteredMaternityHome,
                          int childAgeFrom, int childAgeTo) {
        setFilterData(idFilteredMaternityHome, nameFilteredMaternityHome, idCityFilteredMaternityHome, childAgeFrom, childAgeTo);
        notifyDataChanged(true);
    }

    /**
     * The adapter is made once both the view and the chat are known, for the chat's kind.
     */
    private void createAdapter() {
        if (recyclerView == null || chatData == null) return;
        if (chatData.isPrivateChat()) {
            publicAdapter = null;
            privateAdapter = new ChatMessagePrivateRecyclerViewAdapter(chatData.getChatID(), mListener);
            recyclerView.setAdapter(privateAdapter);
        } else {
            privateAdapter = null;
            publicAdapter = new ChatMessagePublicRecyclerViewAdapter(chatData.getChatID(), mListener, idFilteredMaternityHome,
                    nameFilteredMaternityHome, idCityFilteredMaternityHome, childAgeFrom, childAgeTo);
            recyclerView.setAdapter(publicAdapter);
        }
        isMessagesShown = false;
        showFirstTime();
    }

    /**
     * Rereads the message cache. isScrollDown moves the list to its newest message.
     */
    public void notifyDataChanged(boolean isScrollDown) {
        if (publicAdapter != null) {
            publicAdapter.filterMessage();
            publicAdapter.notifyDataSetChanged();
        } else if (privateAdapter != null) {
            privateAdapter.filterMessage();
            privateAdapter.notifyDataSetChanged();
        } else {
            return;
        }
        if (!showFirstTime() && isScrollDown) scrollToPos(getItemCount() - 1);
    }

    /**
     * The first time there are messages, the list goes to the last one viewed (from the chat
     * list), or to the newest when none was viewed. Returns true when it did so now.
     */
    private boolean showFirstTime() {
        if (isMessagesShown || getItemCount() <= 0) return false;
        isMessagesShown = true;
        int idLastViewed = chatData.getLastViewedMessageID();
        int pos = idLastViewed > 0 ? getChatPosLessOrEqualId(idLastViewed) : -1;
        scrollToPos(pos >= 0 ? pos : getItemCount() - 1);
        return true;
    }

    public void scrollToPos(int pos) {
        if (recyclerView != null && pos >= 0 && pos < getItemCount()) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public void scrollToMessageID(int idMessage) {
        int pos = publicAdapter != null ? publicAdapter.getChatPosEqualId(idMessage)
                : privateAdapter != null ? privateAdapter.getChatPosEqualId(idMessage) : -1;
        scrollToPos(pos);
    }

    private int getItemCount() {
        return publicAdapter != null ? publicAdapter.getItemCount() : privateAdapter != null ? privateAdapter.getItemCount() : 0;
    }

    private int getChatPosLessOrEqualId(int idMessage) {
        return publicAdapter != null ? publicAdapter.getChatPosLessOrEqualId(idMessage) : privateAdapter.getChatPosLessOrEqualId(idMessage);
    }

    ResponseListeners.ResponseSuccessListner successSetLastViewedMessage;

    /**
     * The newest message on screen, when newer than the last one viewed, is sent to the server as
     * viewed, so the chat list's unread count follows what was read.
     */
    private void setLastViewedMessage() {
        if (recyclerView == null || chatData == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int idMessage = publicAdapter != null ? publicAdapter.getChatMessageID(pos)
                : privateAdapter != null ? privateAdapter.getChatMessageID(pos) : -1;
        if (idMessage <= chatData.getLastViewedMessageID()) return;

        chatData.setLastViewedMessageID(idMessage);
        ChatData profileChatData = MyBabyApp.getApplication().getProfile().getUsersChatByID(chatData.getChatID());
        if (profileChatData != null) profileChatData.setLastViewedMessageID(idMessage);
        successSetLastViewedMessage = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
            }
        };
        Requests.requestChatSetLastViewedMessage(chatData.getChatID(), idMessage, this, successSetLastViewedMessage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChatMessageInteractionListener) {
            mListener = (OnChatMessageInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChatMessageInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Message actions, passed to the host activity. Ids are chat message ids.
     */
    public interface OnChatMessageInteractionListener {
        void onChatUserInteraction(String chatUserID);

        void onChatBodyTextInteraction(String url);

        void onImageClick(String imgServerURI);

        void onReplyMessage(int idMessage);

        void onReplyMessagePrivate(int idMessage);

        void onClickReplyMessage(int idReplyMessage);

        void onLikeMessage(int idMessage);

        void onDeleteMessage(int idMessage);

        void onDisableMessage(int idMessage);

        void onAttachMessage(int idMessage);
    }
}
