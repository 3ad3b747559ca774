// Stand-in for ASNE social sign-in: OkSocialNetwork (not served by any reachable registry); never signs in.
package com.github.gorbin.asne.odnoklassniki;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class OkSocialNetwork extends SocialNetwork {
    public static final int ID = 6;

    public OkSocialNetwork(Fragment fragment, String appId, String appPublicKey, String appSecretKey, String[] scope) {
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    protected String getName() {
        return "Одноклассники";
    }
}
