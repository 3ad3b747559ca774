/*
 * Serves as the base for a registration screen that collects an email, a town from the loaded city
 * list and a registration code. isCheckData validates these and stores the matched city in
 * curCity, which requestRegistration reads, so validation must come first. On success the profile
 * is marked registered and given the session id from the reply. A dialog then shows the server's
 * message, and completeRegistrationFragment runs when it is confirmed. registrationSuccess and
 * completeRegistrationFragment are empty hooks for subclasses.
 */
package com.branovex.common;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;

public abstract class BaseRegistrationFragment extends BaseActivity.BaseFragment {
    protected EditText edt_email;
    protected AutoCompleteTextView town;
    protected TextInputLayout town_til=null;
    protected EditText edt_reg_code;
    protected CityData curCity;
    /**
     * Binds the received city list to the town field together with its input layout, which may
     * still be null.
     */
    protected ResponseListeners.ResponseSuccessListner succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
        @Override
        public void onResponseSuccess(RequestResultData data) {
            setCitys(town, town_til, true);
        }
    };
    protected ResponseListeners.ResponseSuccessListner succesReciveRegistrationListener;
    /**
     * Creates a new success listener on each call and keeps it in a field before sending. The
     * request reads curCity.id, so isCheckData must already have matched a city.
     */
    protected void requestRegistration()
    {
        succesReciveRegistrationListener = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData data) {
                // The subclass hook runs before the profile is marked registered and given the
                // session id from data.getId().
                registrationSuccess();
                getProfile().loginType = BaseProfileData.LoginType.REGISTERED;
                getProfile().setPhpsessid(data.getId());
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        completeRegistrationFragment();
                    }
                };
                // The dialog text comes from the reply's errorMessage field, and
                // completeRegistrationFragment runs only from the OK button.
                show_Dialog(R.string.m_register_user_success,data.errorMessage,R.string.m_ok, onClickListener);
            }
        };
        Requests.requestRegistration(this, edt_email.getText().toString(), curCity.id, edt_reg_code.getText().toString(), succesReciveRegistrationListener);
    }

    protected void registrationSuccess()
    {

    }
    protected void completeRegistrationFragment()
    {

    }

    /**
     * Stops at the first failed check and returns false. For an empty email, the message names the
     * field by its hint text.
     */
    public boolean isCheckData()
    {
        if(edt_email.getText().length()<=0)
        {
            showMessageNeedEnterValue(edt_email.getHint().toString());
            return false;
        }
        if(!BaseActivity.isEmailValid(edt_email.getText().toString())) {
            showMessage(R.string.m_email_wrong_hint);
            return false;
        }
        if(town.getText().length()<=0)
        {
            showMessage(R.string.m_need_select_town);
            return false;
        }
        // Matching needs the loaded city list, so this case gets its own message.
        if(LuckyChildCommonApp.getApplication().citys==null) {
            showMessage(R.string.m_need_recive_delivery_town);
            return false;
        }

        // Text that matches no city's full name is rejected with the same message as an empty
        // town.
        curCity = LuckyChildCommonApp.getApplication().getCityWithFullName(town.getText().toString());
        if(curCity==null)
        {
            showMessage(R.string.m_need_select_town);
            return false;
        }
        return true;
    }
}
