/*
 * Lists chats with a setting control for each, using ChatSettingsRecyclerViewAdapter. When its
 * view is created it gives the host's listener to the adapter. It then looks for private chats
 * whose other user has no public data, fetches that data in one request, and refreshes the adapter
 * when the data arrives, or at once if nothing is missing. The host must implement
 * OnChatSettingClickListener, which onAttach enforces.
 */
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

public class ChatSettingsFragment extends BaseMyBabyActivity.BaseMyBabyFragment {
    private OnChatSettingClickListener mChatSettingClickListener;
    private ChatSettingsRecyclerViewAdapter chatSettingsRecyclerViewAdapter;

    public ChatSettingsFragment() {
    }


    /**
     * Takes no arguments, so the fragment needs nothing from a Bundle.
     */
    public static ChatSettingsFragment newInstance() {
        ChatSettingsFragment fragment = new ChatSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the layout's root is not a RecyclerView, no adapter is made and no public data is
        // requested.
        View view = inflater.inflate(R.layout.chat_settings_fragment, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // onAttach runs before onCreateView, so the listener passed here is already set.
            chatSettingsRecyclerViewAdapter = new ChatSettingsRecyclerViewAdapter(mChatSettingClickListener);
            recyclerView.setAdapter(chatSettingsRecyclerViewAdapter);

            requestUsersPublicInfo();
        }
        return view;
    }

    /**
     * The adapter exists only after onCreateView has found a RecyclerView root, so a reply
     * arriving before that is ignored.
     */
    private void notifyDataChanged() {
        if (chatSettingsRecyclerViewAdapter != null) {
            chatSettingsRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    ResponseListeners.ResponseSuccessListner successGetPublicUsersData;

    private void requestUsersPublicInfo() {
        // A null or empty result means every private chat already has its user's public data, so
        // the list is refreshed without a request.
        String usersIdForPublicData = Utils.getUsersIdForPrivateChatWithoutPublicData(MyBabyApp.getApplication().getProfile().getChatAllList());
        if ((usersIdForPublicData == null) || (usersIdForPublicData.length() <= 0)) {
            notifyDataChanged();
        } else {
            successGetPublicUsersData = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData requestResultData) {
                    notifyDataChanged();
                }
            };
            // Casting the host to BaseActivity throws ClassCastException if the host is not one.
            Requests.requestUsersPublicData(usersIdForPublicData, (BaseActivity) getActivity(), successGetPublicUsersData);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnChatSettingClickListener) {
            mChatSettingClickListener = (OnChatSettingClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChatSettingClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fragment drops its host reference after detach. The adapter was given its own
        // reference in onCreateView.
        mChatSettingClickListener = null;
    }

    /**
     * The host gets a row selection through onSelectChatSetting, and a checkbox toggle with its
     * new state through onCheckedChatSetting.
     */
    public interface OnChatSettingClickListener {
        void onSelectChatSetting(ChatData item);

        void onCheckedChatSetting(ChatData item, boolean checked);
    }
}
