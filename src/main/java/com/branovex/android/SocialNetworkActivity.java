/*
 * Base for this app's activities that use social-network login. It gives the base class its VK and
 * OK application IDs and keys from string resources, takes the profile from the application
 * object, and applies its own layout and styling to dialogs the base class builds. Results from
 * the two list-selection request codes are handled here before the base class sees them. The
 * nested login fragment passes a finished login on to the login activity that hosts it.
 */
package com.branovex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.branovex.android.data.ProfileData;
import com.branovex.common.BaseSocialNetworkActivity;

public abstract class SocialNetworkActivity extends BaseSocialNetworkActivity implements SocialNetworkManager.OnInitializationCompleteListener
{

    @Override
    protected String getVKAppID() {
        return MyBabyApp.getStringResource(R.string.vkontakte_app_id);
    }

    @Override
    protected String getOKAppID() {
        return MyBabyApp.getStringResource(R.string.ok_app_id);
    }

    @Override
    protected String getOKAppPublicKey() {
        return MyBabyApp.getStringResource(R.string.ok_public_key);
    }

    @Override
    protected String getOKAppSecretKey() {
        return MyBabyApp.getStringResource(R.string.ok_secret_key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for the two list-selection codes are consumed here and return
        // early; a canceled result or any other request code always falls through to the base
        // class.
        if (resultCode == Activity.RESULT_OK) {
            // request codes of the list selection screens
            if(requestCode == BaseMyBabyActivity.FOR_RESULT_SELECT_LIST_ITEM_FOR_FRAGMENT){
                BaseMyBabyActivity.execResultSelectListItem(data, this.getSupportFragmentManager());
                return;
            }
            else if(requestCode == BaseMyBabyActivity.FOR_RESULT_SELECT_LIST_ITEM){
                BaseMyBabyActivity.execResultSelectListItem(data, this);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog show_Dialog(String title, String message, String okButtonText, View.OnClickListener okListener, String button2Text, View.OnClickListener button2Listener) {
        // The base class builds the dialog first and customizeDialog then restyles it, so the
        // returned dialog carries both.
        Dialog dlg = super.show_Dialog(title, message, okButtonText, okListener, button2Text, button2Listener);
        BaseMyBabyActivity.customizeDialog(dlg);

        return dlg;
    }

    @Override
    public int getDialogCustomID() {
        return R.layout.dialog_custom_new;
    }

    @Override
    public ProfileData getProfile() {
        return MyBabyApp.getApplication().getProfile();
    }

    public static class LoginFragment extends BaseLoginFragment implements OnLoginCompleteListener {
        @Override
        protected void loginCompleteFromFragment() {
            super.loginCompleteFromFragment();
            // The cast assumes the host is a LoginActivity and throws under any other host;
            // getActivity() is null once the fragment is detached, so the callback is then
            // skipped.
            LoginActivity activity = (LoginActivity)getActivity();
            if(null != activity){
                activity.loginComplete(this);
            }
        };
    }
}
