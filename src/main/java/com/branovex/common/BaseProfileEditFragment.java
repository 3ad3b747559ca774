/*
 * Serves as the base for a profile edit screen. initControls fills the fields from the profile and
 * requests the city list, isCheckData validates input and resolves the typed town to a city, and
 * saveData sends an update URL and, on success, copies the edits into the profile and finishes the
 * activity. Subclasses bind the field views before initControls and supply the current sex. The
 * password pair, phone and birthday fields are skipped wherever they are null. curCity is set by
 * isCheckData and read by buildProfileEditRequest and updateProfileData, so validation must come
 * first, as saveData does.
 */
package com.branovex.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.NetParse;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.branovex.common.net.WeakErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProfileEditFragment extends BaseActivity.BaseFragment {
    protected EditText fioEdit;
    protected EditText passEdit;
    protected EditText confirmPassEdit;
    protected EditText emailEdit;
    protected PhoneEditText phoneEdit;
    protected EditText birthdayEdit;
    protected AutoCompleteTextView town;

    /**
     * Runs when the city list arrives: it writes the profile's city name back into the town field
     * and hands the field to setCitys, and does nothing if no town view is bound.
     */
    protected ResponseListeners.ResponseSuccessListner succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
        @Override
        public void onResponseSuccess(RequestResultData data) {
            if (town != null) {
                BaseActivity.setTextToTextView(town, getProfile().getCityName());
                setCitys(town, true);
            }
        }
    };

    /**
     * Holds the city matched from the town text by the last isCheckData that got that far; it
     * stays null until then.
     */
    protected CityData curCity = null;

    public View initControls(View view, BaseProfileData profileData)
    {
        BaseActivity.setTextToTextView(fioEdit, profileData.fio);
        BaseActivity.setTextToTextView(emailEdit, profileData.email);
        // The email field is editable only while the stored email is not a valid address, and
        // isChangedEmail relies on this enabled state.
        emailEdit.setEnabled(!BaseActivity.isEmailValid(profileData.email));
        BaseActivity.setTextToPhoneEditText(phoneEdit, profileData.phone);
        if(birthdayEdit!=null) {
            BaseActivity.setTextToTextView(birthdayEdit, profileData.birthday);
            // Attaches a date picker to the birthday field; the instance is not stored.
            new EditTextDatePicker(getActivity(), birthdayEdit);
        }
        BaseActivity.setTextToTextView(town, profileData.getCityName());
        // The town text is set now and set again by succesReciveCityListener once the list is
        // received.
        Requests.requestCitys(this, succesReciveCityListener);
        return view;
    }

    protected abstract ChildData.Sexs getCurSex();


    /**
     * Checks fields in a fixed order and stops at the first failure, showing one message and
     * returning false. On success curCity holds the matched city.
     */
    public boolean isCheckData()
    {
        if(fioEdit.getText().length()<=0)
        {
            showMessageNeedEnterValue(R.string.l_profile_edit_fio_hint);
            return false;
        }
        if(phoneEdit!=null)
            if(!phoneEdit.isCorrectNumber())
            {
                showMessageNeedEnterValue(R.string.l_profile_edit_phone_hint);
                return false;
            }
        if(birthdayEdit!=null)
            if(birthdayEdit.getText().length()<=0)
            {
                showMessageNeedEnterValue(R.string.l_profile_edit_birthday_hint);
                return false;
            }
        if(town.getText().length()<=0)
        {
            showMessage(R.string.m_need_select_town);
            return false;
        }
        // No town can be matched until the city list is loaded, so this case gets its own message.
        if(LuckyChildCommonApp.getApplication().citys==null) {
            showMessage(R.string.m_need_recive_delivery_town);
            return false;
        }

        // The typed text is looked up by full name, and text that matches no city is rejected with
        // the same message as an empty town.
        curCity = getCurCity();
        if(curCity==null)
        {
            showMessage(R.string.m_need_select_town);
            return false;
        }
        // Both fields must exist for this check. Two empty fields compare equal and pass, and
        // buildProfileEditRequest then sends no password parameters.
        if(passEdit!=null && confirmPassEdit != null) {
            if (passEdit.getText().toString().compareTo(confirmPassEdit.getText().toString()) != 0) {
                showMessage(R.string.m_passwords_must_match);
                return false;
            }
        }
        // The email format is checked only when the field was editable and its text was changed.
        if(isChangedEmail()) {
            if (!BaseActivity.isEmailValid(emailEdit.getText().toString())) {
                showMessage(R.string.m_email_wrong_hint);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when the email field is enabled and its text differs from the stored
     * profile email; a disabled field always counts as unchanged.
     */
    boolean isChangedEmail()
    {
        if(emailEdit.isEnabled())
        {
            BaseProfileData data = getProfile();
            if(emailEdit.getText().toString().compareTo(data.email)!=0)
                return true;
        }
        return false;
    }

    private CityData getCurCity()
    {
        return LuckyChildCommonApp.getApplication().getCityWithFullName(town.getText().toString());
    }

    /**
     * Builds the update URL as query parameters. If password encryption throws, it shows an error
     * dialog and returns an empty string, which saveData treats as a signal to stop.
     */
    protected String buildProfileEditRequest(BaseProfileData profileData, boolean isChangedEmail)
    {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("https://server.example/api").append(String.format("/android/user.php?action=update&phpsessid=%1$s", profileData.getPhpsessid()));
        if(passEdit!=null)
            if(passEdit.getText().length()>0)
            {
                try {
                    // The new password is encrypted with a key from BaseUtils.getSecretKey for the
                    // stored email. That result fills both PASSWORD and CONFIRM_PASSWORD, and the
                    // stored profile password goes in OLD_PASSWORD.
                    String pass = BaseUtils.encrypt3DES(passEdit.getText().toString(), BaseUtils.getSecretKey(profileData.email));
                    urlBuffer.append(String.format("&OLD_PASSWORD=%1$s&PASSWORD=%2$s&CONFIRM_PASSWORD=%3$s", profileData.password, pass, pass));
                }catch (Exception e)
                {
                    show_Dialog(R.string.m_error, getStringResource(R.string.m_login_decode_error)+"\n"+e.getMessage());
                    return "";
                }
            }

        // Splits the name on single spaces into first, last and middle names. For example, "Ann
        // Lee Marie" gives NAME=Ann, LAST_NAME=Lee and SECOND_NAME=Marie, while a single word
        // leaves the other two empty.
        String[] fioSplit = fioEdit.getText().toString().split(" ");
        urlBuffer.append(Requests.encodeParam("NAME", fioSplit[0]));
        urlBuffer.append(Requests.encodeParam("LAST_NAME", fioSplit.length > 1 ? fioSplit[1] : ""));
        urlBuffer.append(Requests.encodeParam("SECOND_NAME", fioSplit.length > 2 ? fioSplit[2] : ""));
        if (phoneEdit != null)
            urlBuffer.append(Requests.encodeParam("PERSONAL_MOBILE", phoneEdit.getText().toString()));
        // EMAIL is sent only when the flag passed by the caller is set.
        if(isChangedEmail)
            urlBuffer.append(Requests.encodeParam("EMAIL", emailEdit.getText().toString()));
        // City parameters are added only when isCheckData matched a city.
        if(curCity!=null) {
            urlBuffer.append(Requests.encodeParam("UF_CITY", curCity.name));
            urlBuffer.append(Requests.encodeParam("UF_CITY_ID", String.valueOf(curCity.id)));
        }
        if(birthdayEdit!=null) {
            urlBuffer.append(Requests.encodeParam("PERSONAL_BIRTHDAY", birthdayEdit.getText().toString()));
        }
        // POL carries the subclass's current sex, converted to a string by ChildData.getSexString.
        urlBuffer.append(Requests.encodeParam("POL", ChildData.getSexString(getCurSex())));
        return urlBuffer.toString();
    }

    /**
     * Copies the accepted values into the in-memory profile after the server confirms the save;
     * email and password are not copied. It reads curCity, which isCheckData set during saveData.
     */
    protected void updateProfileData()
    {
        BaseProfileData profileData = getProfile();
        profileData.fio =fioEdit.getText().toString();
        if(phoneEdit != null)
            profileData.phone=phoneEdit.getCleanText();
        if(birthdayEdit!=null)
            profileData.birthday = birthdayEdit.getText().toString();
        profileData.sex = getCurSex();
        profileData.city_id = curCity.id;
    }

    /**
     * Locks or unlocks the name, phone, birthday and town fields while a save is running; the
     * email and password fields are left as they are.
     */
    protected void setEnabledAll(boolean enable)
    {
        fioEdit.setEnabled(enable);
        if(phoneEdit!=null)
            phoneEdit.setEnabled(enable);
        if(birthdayEdit!=null)
            birthdayEdit.setEnabled(enable);
        town.setEnabled(enable);
    }

    public void saveData()
    {
        // Validation runs first so that curCity is set before the URL is built. The save is also
        // dropped silently when the profile is not logged in to the server.
        if(!isCheckData())
            return;
        BaseProfileData profileData = getProfile();
        if(!profileData.isLoggedToServer())
            return;
        startShowWaitActivity();
        setEnabledAll(false);
        // Captures the email change flag before the request, so the response handler uses its
        // value from the time of submission.
        final boolean isChangedEmail = isChangedEmail();
        String url = buildProfileEditRequest(profileData, isChangedEmail);
        // An empty URL means encryption failed and its dialog is already showing, so only the wait
        // indicator and fields need restoring.
        if(url.length()<=0) {
            endShowWaitActivity();
            setEnabledAll(true);
            return;
        }
        Requests.requestData(url, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Ends the wait indicator before parsing, so it closes on every path
                            // through this handler, including a JSON error.
                            endShowWaitActivity();

                            RequestResultData resultData = NetParse.parseServerResponse(response);
                            if (resultData.isRequestSuccess()) {
                                updateProfileData();

                                // The fragment may no longer be attached when the reply arrives; a
                                // null activity means no result is set and nothing finishes.
                                BaseActivity activity = (BaseActivity)getActivity();
                                if (activity != null) {
                                    // When the email changed, the activity sets RESULT_OK and
                                    // finishes only after the info dialog is dismissed. The
                                    // dismiss handler checks the activity again before doing so.
                                    if(isChangedEmail) {
                                        activity.show_Dialog(R.string.m_info, R.string.m_email_entered_in_profile).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Activity a = getActivity();
                                                if (a == null)
                                                    return;
                                                a.setResult(Activity.RESULT_OK);
                                                a.finish();
                                            }
                                        });
                                    }
                                    else {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            } else {
                                show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error) + "\n" + resultData.errorMessage);
                            }
                        } catch (JSONException e) {
                            show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error) + "\n" + e.getMessage());
                        }
                        // Fields are re-enabled on both the success and error paths, even after
                        // finish was called.
                        setEnabledAll(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error, the UI is restored and the dialog shows
                        // the common error text, the save error and the Volley message.
                        endShowWaitActivity();
                        setEnabledAll(true);
                        show_Dialog(R.string.m_error, WeakErrorListener.getErrorCommonDescription(error)+LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error) + "\n" + error.getMessage());
                    }
                });
    }

}
