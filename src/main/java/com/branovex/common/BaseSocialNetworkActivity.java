/*
 * Builds a base activity that hosts a headless ASNE SocialNetworkManager fragment holding VK,
 * Facebook and Odnoklassniki networks, set up with app IDs and keys that subclasses supply. On
 * first creation the activity adds the fragment under SOCIAL_NETWORK_TAG; after recreation the
 * restored fragment links itself back to the new activity in onAttach, and activity results are
 * forwarded to it so the SDK login screens can finish. BaseLoginFragment either reports an
 * existing connection or asks the chosen network to log in. When loginCompleteToSocialNetwork is
 * called, ProfileFragment requests the detailed person and copies its fields into the shared
 * profile. Only then is the server login request sent, and on its success
 * loginCompleteFromFragment runs.
 */
package com.branovex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestDetailedSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.odnoklassniki.OkPerson;
import com.github.gorbin.asne.odnoklassniki.OkSocialNetwork;
import com.github.gorbin.asne.vk.VKPerson;
import com.github.gorbin.asne.vk.VkSocialNetwork;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.branovex.common.net.VkSocialNetworkWithShareDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Subclasses provide the network credentials; the activity itself is the manager's initialization
 * listener, so it is notified once the networks are ready.
 */
public abstract class BaseSocialNetworkActivity extends BaseActivity  implements SocialNetworkManager.OnInitializationCompleteListener   {

    /**
     * Social Network manager fragment
     */
    public  SocialNetworkFragment mSocialNetworkManager = null;

    /**
     * VK permission names passed to VkSocialNetworkWithShareDialog when the fragment registers its
     * networks.
     */
    protected static final String[] VK_NEED_SCOPE = new String[] { "wall", "photos", "email" };

    /**
     * Odnoklassniki scope strings passed unchanged to the OkSocialNetwork constructor.
     */
    protected static final String[] OK_SCOPE = new String[] { "VALUABLE ACCESS", "SET STATUS", "PHOTO CONTENT" };

    /**
     * Read through getActivity() in the fragment's onCreate, so this must already return a value
     * when the fragment is first created.
     */
    protected   abstract String getVKAppID();
    /**
     * The three Odnoklassniki values are read together and passed in this order: ID, public key,
     * secret key.
     */
    protected   abstract String getOKAppID();
    protected   abstract String getOKAppSecretKey();
    protected   abstract String getOKAppPublicKey();

    //Tag for Social network Fragment manager
    public static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG_LUCKY";



    /**
     * The fragment is created only on a fresh start; after recreation mSocialNetworkManager stays
     * null until the restored fragment's onAttach sets it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * When the activity is recreated, the fragment is restored by the system
         * and attaches itself in SocialNetworkFragment.onAttach
         */
        if (savedInstanceState == null) {
            /*
             * Instantiate Social network manager
             */
            mSocialNetworkManager = new SocialNetworkFragment();
            // commit() only schedules the add, so the fragment's onAttach and onCreate run later.
            // By then the field is already set, so onAttach skips its re-link branch, and the
            // listener registered just below is in place before initialization finishes.
            getSupportFragmentManager().beginTransaction().add(mSocialNetworkManager, SOCIAL_NETWORK_TAG).commit();
            /*
             * Notify this activity when the social networks are initialized
             */
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        }


    }



    @Override
    protected void onDestroy() {
        Log.e("mysocial", "BaseSocialNetworkActivity.onDestroy");
        super.onDestroy();
        // Clearing the field after super.onDestroy drops this instance's link to the fragment; the
        // null checks in onSocialNetworkManagerInitialized and onAttach rely on this field being
        // either set or null.
        mSocialNetworkManager = null;
    }

    @Override
        protected void onStart() {
            Log.e("state", "BaseSocialNetworkActivity.onStart");
            super.onStart();;
        }

        /**
         * Social Network specific initialization.
         *
         * @param socialNetwork Social network that should been initialized
         */
        private void initSocialNetwork(SocialNetwork socialNetwork) {
            // Runs once for each network the manager reports as initialized; networks that are not
            // connected are skipped.
            if (socialNetwork.isConnected()) {
                socialNetwork.getID();
            }
        }

        @Override
        public void onSocialNetworkManagerInitialized() {
            // Guards against the callback arriving while the field is null, for example before
            // onAttach has re-linked the fragment after recreation.
            if (mSocialNetworkManager!= null ) {
                for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
                    initSocialNetwork(socialNetwork);
                }
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
            super.onActivityResult(requestCode, responseCode, intent);
            Log.e("mysocial", "BaseSocialNetworkActivity.onActivityResult");
            // The lookup by tag finds the fragment whether this activity added it or the system
            // restored it, so SDK login results still reach the networks after recreation.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
            if(fragment != null){
                fragment.onActivityResult(requestCode, responseCode, intent);
            }
        }

        /**
         * Fragment managing the behaviors, interactions and presentation of the social network component.
         * You can perform login, logout, make requests and more.
         *
         */
        public static class SocialNetworkFragment extends SocialNetworkManager {
            /**
             * Assumes the host is a BaseSocialNetworkActivity and that its mSocialNetworkManager
             * already points to this fragment. That holds because the activity sets the field
             * before commit, or onAttach sets it before onCreate.
             */
            private void addSocialNetwork() {

                // add the social networks to manager:
                // VK, Facebook, Odnoklassniki

                BaseSocialNetworkActivity activity = (BaseSocialNetworkActivity)(getActivity());
                VkSocialNetworkWithShareDialog vkNetwork = new VkSocialNetworkWithShareDialog(this, activity.getVKAppID(), VK_NEED_SCOPE);
                activity.mSocialNetworkManager.addSocialNetwork(vkNetwork);
                Log.e("mysocial", "addSocialNetwork: "+vkNetwork);

                ArrayList<String> fbScope = new ArrayList<String>();
                String FB_LOGIN_PERMISSION = "public_profile, email";
                fbScope.addAll(Arrays.asList(FB_LOGIN_PERMISSION));
                FacebookSocialNetwork newSocNetFacebook = new FacebookSocialNetwork(this, fbScope);
                activity.mSocialNetworkManager.addSocialNetwork(newSocNetFacebook);


                String okAppID = activity.getOKAppID();
                String okAppPublicKey = activity.getOKAppPublicKey();
                String okAppSecretKey = activity.getOKAppSecretKey();
                // Odnoklassniki needs the app ID, public key and secret key as well as the scope.
                OkSocialNetwork okNetwork = new OkSocialNetwork(this, okAppID,okAppPublicKey,okAppSecretKey,OK_SCOPE);
                activity.mSocialNetworkManager.addSocialNetwork(okNetwork);
            }


            @Override
            public void onCreate(Bundle savedInstanceState) {
                // The networks are registered before super.onCreate, so the manager's own creation
                // step sees all three of them.
                addSocialNetwork();
                super.onCreate(savedInstanceState);
            }

            @Override
            public void onAttach(Activity activity) {
                super.onAttach(activity);

                //onAttach is called again when the activity is recreated (onCreate is not),
                //so the activity gets its manager reference back here
                BaseSocialNetworkActivity baseSocialNetworkActivity = (BaseSocialNetworkActivity) activity;
                if (baseSocialNetworkActivity.mSocialNetworkManager == null) {
                    baseSocialNetworkActivity.mSocialNetworkManager = this;
                    // Re-registering the new activity as listener means
                    // onSocialNetworkManagerInitialized reaches the recreated instance, not the
                    // destroyed one.
                    this.setOnInitializationCompleteListener(baseSocialNetworkActivity);
                    Log.e("mysocial", "setOnInitializationCompleteListener");
                }
            }

            @Override
            public void onDestroy() {
                Log.e("mysocial", "SocialNetworkFragment. OnDestroy");
                super.onDestroy();
            }
        }

        /**
         * Login flow on top of ProfileFragment; onConnectedToSocialNetwork and
         * loginCompleteFromFragment are empty hooks for subclasses.
         */
        public static class BaseLoginFragment extends ProfileFragment implements OnLoginCompleteListener {

            @Override
            public void onLoginSuccess(int networkId) {
                Log.e("ASNE", "socialNetwork. onLoginSuccess: " + networkId);
            }

            /**
             * Called instead of a login request when the network is already connected; it does
             * nothing by default.
             */
            public void onConnectedToSocialNetwork(int networkId) {
            }

            /**
             * Maps ASNE network ID constants to profile login types. For example,
             * VkSocialNetwork.ID gives VKONTAKTE, and any ID outside the three cases stays
             * NOT_LOGGED.
             */
            public BaseProfileData.LoginType getLoginType(int networkId) {
                BaseProfileData.LoginType loginType = BaseProfileData.LoginType.NOT_LOGGED;
                switch (networkId) {
                    case FacebookSocialNetwork.ID: {
                        loginType = BaseProfileData.LoginType.FACEBOOK;


                        break;
                    }
                    case VkSocialNetwork.ID: {
                        loginType = BaseProfileData.LoginType.VKONTAKTE;

                        break;
                    }
                    case OkSocialNetwork.ID: {
                        loginType = BaseProfileData.LoginType.ODNOKLASSNIKI;
                        break;
                    }
                }
                return loginType;
            }

            public void setLoginType(int networkId) {
                Log.e("test06", "setLoginType:  "+networkId);
                BaseProfileData.LoginType loginType = getLoginType(networkId);
                // Writes into the profile object returned by getProfile(), which other screens
                // read through the same accessor.
                getProfile().soc_net_loginType = loginType;
            }


            @Override
            public void onError(int networkId, String requestID, String errorMessage, Object data) {

                // A failed detailed-person request ends the wait indicator started in
                // loginCompleteToSocialNetwork and shows the profile error; every other error,
                // such as a failed login, shows the authentication dialog.
                if (requestID == SocialNetwork.REQUEST_GET_DETAIL_PERSON) {
                    endShowWaitActivity();
                    showErrorGetProfile(errorMessage);
                } else {
                    show_Dialog(R.string.m_authentication_error, errorMessage);
                }
            }

            /**
             * Holds the last listener given to Requests.requestLoginFromSocialNetwork; it is
             * replaced on each call.
             */
            ResponseListeners.ResponseSuccessListner succesReciveLoginToSocialNetworkListener;
            private void requestLoginFromSocialNetwork() {
                Log.e("ASNE", "requestLoginFromSocialNetwork.");
                succesReciveLoginToSocialNetworkListener = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData requestResultData) {
                        // The wait indicator is closed first, then the subclass hook runs.
                        endShowWaitActivity();
                        loginCompleteFromFragment();
                    }
                };
                Requests.requestLoginFromSocialNetwork(this, succesReciveLoginToSocialNetworkListener);
            }

            @Override
            public void onRequestDetailedSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
                Log.e("ASNE", "onRequestDetailedSocialPersonSuccess.");
                // super copies the person into the profile first, so the profile is filled before
                // the server login request is sent.
                super.onRequestDetailedSocialPersonSuccess(networkId, socialPerson);
                requestLoginFromSocialNetwork();
            }

            protected void loginCompleteFromFragment() {

            }

            /**
             * Entry point after a successful network login: shows the wait indicator that onError
             * or the server success listener later ends.
             */
            protected void loginCompleteToSocialNetwork() {
                Log.e("ASNE", "loginCompleteToSocialNetwork");
                startShowWaitActivity();
                requestProfileDataFromSocialNetwork();
            }

            /**
             * Returns without action when no activity is given. Otherwise the network is looked up
             * by ID in the activity's manager.
             */
            protected void loginToSocialNetwork(int networkId, BaseSocialNetworkActivity baseSocialNetworkActivity) {
                if (baseSocialNetworkActivity == null)
                    return;
                    SocialNetwork socialNetwork = baseSocialNetworkActivity.mSocialNetworkManager.getSocialNetwork(networkId);
                    if (socialNetwork.isConnected()) {
                        Log.e("ASNE", "socialNetwork.isConnected()");
                        onConnectedToSocialNetwork(networkId);
                    } else {
                        Log.e("ASNE", "socialNetwork. requestLogin()");
                        // The listener is set before requestLogin so the SDK's result reaches
                        // onLoginSuccess or onError of this fragment.
                        socialNetwork.setOnLoginCompleteListener(this);
                        socialNetwork.requestLogin();
                    }
            }
        }

    /**
     * Requests the logged-in user's detailed social profile and copies it into the shared profile;
     * BaseLoginFragment extends the success step.
     */
    public static class ProfileFragment extends BaseFragment implements OnRequestDetailedSocialPersonCompleteListener<SocialPerson> {
        /**
         * Does nothing unless the profile is marked as logged to a social network. The result
         * arrives asynchronously through onRequestDetailedSocialPersonSuccess or onError, and any
         * exception thrown while starting the request is shown as a profile error.
         */
        protected boolean requestProfileDataFromSocialNetwork() {
            if (getProfile().isLoggedToSocialNetwork()) {

                try {
                    //getLoggedSocialNetworkID() is only valid when logged to a social network
                    BaseSocialNetworkActivity activity = (BaseSocialNetworkActivity)getActivity();
                    if (activity != null) {
                        SocialNetwork socialNetwork = activity.mSocialNetworkManager.getSocialNetwork(getProfile().getLoggedSocialNetworkID());
                        // The listener must be registered before the request is started so the
                        // result comes back to this fragment.
                        socialNetwork.setOnRequestDetailedSocialPersonCompleteListener(this);
                        socialNetwork.requestDetailedCurrentPerson();
                        Log.e("ASNE", "requestDetailedCurrentPerson.");
                    }
                } catch (Exception e) {
                    showErrorGetProfile(e.getMessage());
                    endShowWaitActivity();
                }
            }
            return false;
        }

        /**
         * Common fields are copied first and sex is reset to UNKNOWN, so a network or gender value
         * not matched below leaves it UNKNOWN. Each network then sets its login type, birthday,
         * city and other extras.
         */
        protected void setDataToProfileFromSocialNet(int networkId, SocialPerson socialPerson) {
            getProfile().id_user = socialPerson.id;
            Log.e("action_coupon", "socialPerson.id : "+socialPerson.id);
            getProfile().fio = BaseUtils.getStrVal(socialPerson.name);
            getProfile().email = BaseUtils.getStrVal(socialPerson.email);
            getProfile().avatar_url = BaseUtils.getStrVal(socialPerson.avatarURL);
            getProfile().sex = ChildData.Sexs.UNKNOWN;
            switch (networkId) {
                case FacebookSocialNetwork.ID: {

                    getProfile().soc_net_loginType = BaseProfileData.LoginType.FACEBOOK;
                    Log.e("soclog", "setDataToProfileFromSocialNet. Set LoginType.FACEBOOK  ");
                    FacebookPerson facebookPerson = (FacebookPerson) socialPerson;

                    // Facebook birthdays are read in month-day-year order; VK uses day-month-year
                    // and Odnoklassniki uses year-month-day below.
                    getProfile().birthday = BaseUtils.getUnifyDateMMDDYYYY(facebookPerson.birthday);
                    Log.e("soclog", "birthday:  " + getProfile().birthday);

                    getProfile().city_name = BaseUtils.getStrVal(facebookPerson.city);
                    Log.e("soclog", "city_name:  " + getProfile().city_name);

                    // Replaces the avatarURL copied above with a Graph API picture address built
                    // from the Facebook id.
                    getProfile().avatar_url = String.format("https://graph.facebook.com/%1$s/picture?type=large", BaseUtils.getStrVal(facebookPerson.id));
                    //Facebook sex..
                    if (facebookPerson.gender != null) {
                        // Compared in lower case under Locale.US, so "Male" gives MALE; any other
                        // value keeps UNKNOWN.
                        if (facebookPerson.gender.toLowerCase(Locale.US).compareTo("male") == 0)
                            getProfile().sex = ChildData.Sexs.MALE;
                        if (facebookPerson.gender.toLowerCase(Locale.US).compareTo("female") == 0)
                            getProfile().sex = ChildData.Sexs.FEMALE;
                    }
                    break;
                }
                case VkSocialNetwork.ID: {
                    getProfile().soc_net_loginType = BaseProfileData.LoginType.VKONTAKTE;

                    Log.e("soclog", "setDataToProfileFromSocialNet. Set LoginType.VKONTAKTE  ");
                    VKPerson vkPerson = (VKPerson) socialPerson;
                    getProfile().birthday = BaseUtils.getUnifyDateDDMMYYYY(vkPerson.birthday);
                    Log.e("soclog", "birthday:  " + getProfile().birthday);
                    getProfile().city_name = BaseUtils.getStrVal(vkPerson.city);
                    Log.e("soclog", "city_name:  " + getProfile().city_name);

                    //VK sex: 1 - female, 2 - male
                    Log.e("ASNE", "vkPerson.sex: '"+vkPerson.sex+"'");
                    // Example: sex 0 or any value other than 1 and 2 maps to UNKNOWN.
                    getProfile().sex = vkPerson.sex == 1 ? ChildData.Sexs.FEMALE : (vkPerson.sex == 2 ? ChildData.Sexs.MALE : ChildData.Sexs.UNKNOWN);

                    // The mobile number wins over the home number; when both are null or empty,
                    // phone keeps its previous value.
                    if (vkPerson.mobilePhone!=null && vkPerson.mobilePhone.length() > 0) {
                        getProfile().phone = BaseUtils.getStrVal(vkPerson.mobilePhone);
                    } else if (vkPerson.homePhone!=null && vkPerson.homePhone.length() > 0) {
                        getProfile().phone = BaseUtils.getStrVal(vkPerson.homePhone);
                    }

                    //no email in the person - take it from the access token
                    if (vkPerson.email == null || vkPerson.email.length() <= 0) {
                        VKAccessToken accessToken = VKSdk.getAccessToken();
                        if (accessToken!= null && accessToken.email!= null && accessToken.email.length() > 0) {
                            getProfile().email = BaseUtils.getStrVal(accessToken.email);
                        }
                    }


                    break;
                }
                case OkSocialNetwork.ID: {
                    getProfile().soc_net_loginType = BaseProfileData.LoginType.ODNOKLASSNIKI;

                    Log.e("soclog", "setDataToProfileFromSocialNet. Set LoginType.ODNOKLASSNIKI  ");
                    OkPerson okPerson = (OkPerson) socialPerson;
                    // Odnoklassniki gender uses the same case-insensitive male/female test as
                    // Facebook below.
                    getProfile().birthday = BaseUtils.getUnifyDateYYYYMMDD(okPerson.birthday);
                    Log.e("soclog", "birthday:  " + getProfile().birthday);

                    getProfile().city_name = BaseUtils.getStrVal(okPerson.city);
                    Log.e("soclog", "city_name:  " + getProfile().city_name);

                    if (okPerson.gender != null) {
                        if (okPerson.gender.toLowerCase(Locale.US).compareTo("male") == 0)
                            getProfile().sex = ChildData.Sexs.MALE;
                        if (okPerson.gender.toLowerCase(Locale.US).compareTo("female") == 0)
                            getProfile().sex = ChildData.Sexs.FEMALE;
                    }

                    break;
                }
            }
        }

        @Override
        public void onRequestDetailedSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
            // In this class a success only fills the profile; BaseLoginFragment also sends the
            // server login afterwards.
            setDataToProfileFromSocialNet(networkId, socialPerson);
        }

        @Override
        public void onError(int networkId, String requestID, String errorMessage, Object data) {

            showErrorGetProfile(errorMessage);

        }

        protected void showErrorGetProfile(String errorMessage) {

            // The resource string is used as a format pattern with the SDK's error message as its
            // argument.
            show_Dialog(R.string.m_error, String.format(getStringResource(R.string.m_error_get_social_network_profile), errorMessage));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Retaining the instance keeps this fragment object, and fields such as the login
            // listener, across configuration changes.
            setRetainInstance(true);
        }
    }

}
