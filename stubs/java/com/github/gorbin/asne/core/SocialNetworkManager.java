// Stand-in for ASNE social sign-in: SocialNetworkManager (not served by any reachable registry); a view-less fragment holding the networks.
package com.github.gorbin.asne.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Networks are registered by id; the listener hears once the fragment is created that they are ready. */
public class SocialNetworkManager extends Fragment {
    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    private final Map<Integer, SocialNetwork> socialNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener initializationListener;

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        socialNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    /** null when no network with that id was added. */
    public SocialNetwork getSocialNetwork(int id) {
        return socialNetworks.get(id);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return new ArrayList<>(socialNetworks.values());
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        initializationListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initializationListener != null) initializationListener.onSocialNetworkManagerInitialized();
    }
}
