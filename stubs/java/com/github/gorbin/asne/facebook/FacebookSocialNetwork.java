// Stand-in for ASNE social sign-in: FacebookSocialNetwork (not served by any reachable registry); never signs in.
package com.github.gorbin.asne.facebook;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    protected String getName() {
        return "Facebook";
    }
}
