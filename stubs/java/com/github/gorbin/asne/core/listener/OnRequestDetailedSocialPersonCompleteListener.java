// Stand-in for ASNE social sign-in: OnRequestDetailedSocialPersonCompleteListener (not served by any reachable registry).
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.persons.SocialPerson;

public interface OnRequestDetailedSocialPersonCompleteListener<T extends SocialPerson> {
    void onRequestDetailedSocialPersonSuccess(int socialNetworkID, T socialPerson);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
