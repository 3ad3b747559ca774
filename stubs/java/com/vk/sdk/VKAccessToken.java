// Stand-in for the VK SDK: VKAccessToken (its served build doesn't link with androidx fragments).
package com.vk.sdk;

public class VKAccessToken {
    /** The e-mail the user allowed to share at sign-in, if any. */
    public String email;
}
