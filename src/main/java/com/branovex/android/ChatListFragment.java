package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.data.ChatData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

import java.util.List;

/**
 * A fragment representing a list of chat.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnChatListInteractionListener}
 * interface.
 */
public class ChatListFragment extends BaseActivity.BaseFragment {

    private OnChatListInteractionListener chatSelectListener;

    private ChatListRecyclerViewAdapter chatListRecyclerViewAdapter;

    private List<ChatData> mChats;

    /**
     * Creates a new instance of this fragment.
     * @return A new instance of fragment ChatListFragment.
     */
    public static ChatListFragment newInstance() {
        ChatListFragment fragment = new ChatListFragment();

        return fragment;
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChatListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatlist_fragment, container, false);

        // The adapter is set and public data requested only when the inflated root is a
        // RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter shows the list taken here. The refresh only calls notifyDataSetChanged,
            // so a different list object needs a new fragment, which ChatListActivity.showChatList
            // creates.
            mChats = MyBabyApp.getApplication().getProfile().
                    getChatUserList();
            recyclerView.setAdapter(
                    chatListRecyclerViewAdapter = new ChatListRecyclerViewAdapter(mChats, chatSelectListener));

            requestUsersPublicInfo();
        }
        return view;
    }

    ResponseListeners.ResponseSuccessListner successGetPublicUsersData;

    /**
     * Requests public data only for users in mChats that lack it, then redraws the rows.
     */
    public void requestUsersPublicInfo(){
        successGetPublicUsersData = new ResponseListeners.ResponseSuccessListner(){
            @Override
            public void onResponseSuccess(RequestResultData result) {
                updateChatListInfo();
            }
        };

        Requests.requestUsersPublicData(Utils.getUsersIdWithoutPublicData(mChats),
                (BaseActivity)getActivity(), successGetPublicUsersData);

    }

    private void updateChatListInfo(){
        if(chatListRecyclerViewAdapter != null){
            chatListRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fails fast at attach if the host cannot receive chat selections.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChatListInteractionListener) {
            chatSelectListener = (OnChatListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChatListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        chatSelectListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnChatListInteractionListener {
        void onListFragmentInteraction(ChatData c);
    }
}
