// Stand-in for ASNE social sign-in: VkSocialNetwork (not served by any reachable registry); never signs in.
package com.github.gorbin.asne.vk;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class VkSocialNetwork extends SocialNetwork {
    public static final int ID = 5;

    public VkSocialNetwork(Fragment fragment, String appId, String[] permissions) {
        super(fragment);
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    protected String getName() {
        return "ВКонтакте";
    }
}
