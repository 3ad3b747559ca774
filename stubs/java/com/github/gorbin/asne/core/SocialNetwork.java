// Stand-in for ASNE social sign-in: SocialNetwork (not served by any reachable registry); no sign-in service is reached, every request answers with an error.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestDetailedSocialPersonCompleteListener;

/** One network registered in a SocialNetworkManager. Never connected: each request reports an error to its listener. */
public abstract class SocialNetwork {
    public static final String REQUEST_GET_DETAIL_PERSON = "SocialNetwork.REQUEST_GET_DETAIL_PERSON";
    private static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    private static final String REQUEST_POST_DIALOG = "SocialNetwork.REQUEST_POST_DIALOG";

    /** The manager fragment this network was made for. */
    protected Fragment mSocialNetworkManager;
    private OnLoginCompleteListener loginListener;
    private OnRequestDetailedSocialPersonCompleteListener<?> personListener;

    protected SocialNetwork(Fragment fragment) {
        mSocialNetworkManager = fragment;
    }

    public abstract int getID();

    /** The network's name as the error message shows it. */
    protected abstract String getName();

    public boolean isConnected() {
        return false;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        loginListener = listener;
    }

    public void requestLogin() {
        if (loginListener != null) loginListener.onError(getID(), REQUEST_LOGIN, unavailable(), null);
    }

    public void setOnRequestDetailedSocialPersonCompleteListener(OnRequestDetailedSocialPersonCompleteListener<?> listener) {
        personListener = listener;
    }

    public void requestDetailedCurrentPerson() {
        if (personListener != null) personListener.onError(getID(), REQUEST_GET_DETAIL_PERSON, unavailable(), null);
    }

    public void requestPostDialog(Bundle bundle, OnPostingCompleteListener listener) {
        if (listener != null) listener.onError(getID(), REQUEST_POST_DIALOG, unavailable(), null);
    }

    private String unavailable() {
        return "Сервис «" + getName() + "» недоступен";
    }
}
