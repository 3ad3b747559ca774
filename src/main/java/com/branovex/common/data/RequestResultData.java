/*
 * Carries the outcome of one server request: a success flag, an id, an extra string, an error
 * message and an optional data payload. The flag starts false and is set from a status string, set
 * or cleared directly, or cleared again by setId when the id is null or empty.
 */
package com.branovex.common.data;

import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;

import java.util.Locale;

public class RequestResultData {


    private boolean isSuccess = false;
    private String id = "";
    private String dopData = "";
    public String errorMessage = "";

    public Object data = null;

    public RequestResultData() {
    }

    public RequestResultData(boolean rRequestResult) {
        isSuccess = rRequestResult;
    }

    public RequestResultData(String id) {
        this.id = id;
    }

    public void setRequestResult(final String resultText) {
        // Compared case-insensitively, so "SUCCESS" counts as success and any other text counts as
        // failure; a null resultText throws NullPointerException.
        isSuccess = (resultText.toLowerCase(Locale.US).compareTo("success") == 0);
    }

    public void setSuccessResult() {
        isSuccess = true;
    }

    public void setErrorResult() {
        isSuccess = false;
    }

    public boolean isRequestSuccess() {
        return isSuccess;
    }

    public void setId(String id) {
        // A null or empty id forces failure and replaces errorMessage with the no-id message from
        // resources; the id is still stored as given.
        if ((id == null) || (id.length() <= 0)) {
            isSuccess = false;
            errorMessage = LuckyChildCommonApp.getApplication().getString(R.string.m_no_id);
        }

        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDopData(String data) {
        dopData = data;
    }

    public String getDopData() {
        return dopData;
    }

    public int getIdAsInt() {
        // Converts the string id through BaseUtils.getCorrectInt, passing 10 and -1 as its other
        // arguments.
        return BaseUtils.getCorrectInt(id, 10, -1);
    }

}
