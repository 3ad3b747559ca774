// Stand-in for ASNE social sign-in: OnLoginCompleteListener (not served by any reachable registry).
package com.github.gorbin.asne.core.listener;

public interface OnLoginCompleteListener {
    void onLoginSuccess(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
