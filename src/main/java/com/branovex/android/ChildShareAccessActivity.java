/*
 * Screen for granting another person access to a child's record. The user enters an email and
 * picks a kinship from a list, and the request is sent with the child id taken from the launching
 * intent. onCreate builds the toolbar, loads the kinship choices and wires the send button.
 * sendAccess checks the input in order and only then sends the request. On success an info dialog
 * shows the server's message, and closing that dialog in any way reports RESULT_OK to the caller
 * and finishes the screen.
 */
package com.branovex.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.net.Requests;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

public class ChildShareAccessActivity extends BaseMyBabyActivity {

    /**
     * A new listener is built on each valid send and passed to the request; its callback opens the
     * closing dialog.
     */
    ResponseListeners.ResponseSuccessListner successShareAccess;

    /**
     * Stays null when the intent has no extras or no "shared_child_id_param" string, and is then
     * sent as null.
     */
    private String idChild = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_share_access_activity);

        setViewBackground(findViewById(R.id.child_share_access_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.child_share_access_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.child_share_access_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.child_share_access_toolbar_caption), LuckyChildCommonApp.getStringResource(R.string.child_share_access_caption));

        InstantAutoCompleteWithList kinship = findViewById(R.id.child_share_access_kinship);
        // Tags the field as "kinship" and has it load its choices, passing this activity, before
        // the user can pick one.
        kinship.setDependencyTag("kinship");
        kinship.requestListValues(this);

        findViewById(R.id.child_share_access_send_access_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAccess();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idChild = extras.getString("shared_child_id_param");
        }
    }

    private void sendAccess() {
        // An empty email ends the send here, with no request made.
        String email = getTextValueWithError(R.id.child_share_access_email);
        if (email.length() <= 0)
            return;
        if (!isEmailValid(email)) {
            ((EditText)findViewById(R.id.child_share_access_email)).setError(getString(R.string.m_email_wrong_hint));
            return;
        }
        // A negative id means no valid kinship was chosen, so nothing is sent.
        int kinshipId = getListIdWithError(R.id.child_share_access_kinship);
        if (kinshipId < 0)
            return;

        successShareAccess = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
                // The dialog text is taken from result.errorMessage, even though this is the
                // success path.
                show_Dialog(getString(R.string.m_info), result.errorMessage, getString(R.string.m_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both the OK button and any other dismissal end with RESULT_OK, so
                        // closing the dialog without tapping OK still reports success;
                        // showedDialog is cleared first.
                        showedDialog = null;
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        };
        Requests.requestChildShareAccess(email, kinshipId, idChild, this, successShareAccess);
    }
}
