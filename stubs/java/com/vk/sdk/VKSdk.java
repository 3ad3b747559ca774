// Stand-in for the VK SDK: VKSdk (its served build doesn't link with androidx fragments); no one is ever signed in.
package com.vk.sdk;

public class VKSdk {
    private VKSdk() {
    }

    /** The signed-in user's token: always null, as no sign-in is made. */
    public static VKAccessToken getAccessToken() {
        return null;
    }
}
