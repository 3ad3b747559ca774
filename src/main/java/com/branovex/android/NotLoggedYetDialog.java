/*
 * Shows a prompt to a user who is not logged in, with enter, registration and close buttons, and
 * reports the choice to the caller as an activity result. Enter returns RESULT_OK with NEED_LOGIN
 * true, registration returns RESULT_OK with NEED_LOGIN false, and close returns RESULT_CANCELED;
 * each choice then finishes the screen.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class NotLoggedYetDialog extends BaseMyBabyActivity implements View.OnClickListener {
    /**
     * Result extra key: true asks the caller to open login, false asks it to open registration.
     */
    public static final String NEED_LOGIN = "NEED_LOGIN";
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_not_logged_yet_new);
        toolbar = findViewById(R.id.not_logged_yet_dlg_toolbar);
        toolbar.setTitle("");
        View tv = toolbar.findViewById(R.id.not_logged_yet_dlg_ab_caption);
        setTextToTextView(tv,MyBabyApp.getStringResource(R.string.l_dlg_not_logged_yet_enter));
        setViewBackground(toolbar,R.drawable.n_bg_dlg);
        findViewById(R.id.not_logged_yet_dlg_enter_button).setOnClickListener(this);
        findViewById(R.id.not_logged_yet_dlg_registration).setOnClickListener(this);
        toolbar.findViewById(R.id.not_logged_yet_dlg_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these three views have this listener attached, so every click reaches one of the
        // cases below.
        switch(v.getId()){
            case R.id.not_logged_yet_dlg_enter_button:
                setResult(RESULT_OK, new Intent().putExtra(NEED_LOGIN,true));
                finish();
                break;
            case R.id.not_logged_yet_dlg_registration:
                setResult(RESULT_OK, new Intent().putExtra(NEED_LOGIN,false));
                finish();
                break;
            case R.id.not_logged_yet_dlg_close:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
