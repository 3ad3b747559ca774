// Stand-in for ASNE social sign-in: OnPostingCompleteListener (not served by any reachable registry).
package com.github.gorbin.asne.core.listener;

public interface OnPostingCompleteListener {
    void onPostSuccessfully(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
