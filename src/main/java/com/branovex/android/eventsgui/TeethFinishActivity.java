package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.TeethData;
import com.branovex.android.data.ToothData;
import com.branovex.common.LuckyChildCommonApp;

/**
 * Last step of entering a tooth, and the screen that shows one from the teeth statistics: tooth,
 * jaw and date, with a comment that can be written unless the event is only viewed.
 */
public class TeethFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teeth_finish_activity);
        setViewBackground(findViewById(R.id.teeth_finish_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.teeth_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.teeth_finish_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.teeth_finish_toolbar_caption), LuckyChildCommonApp.getStringResource(R.string.teeth_caption));
        ((TextView) findViewById(R.id.teeth_finish_date_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
        showData();
    }

    /**
     * The event holds one tooth: TeethActivity enters one, and the teeth statistics wrap the tapped
     * tooth in a TeethData.
     */
    private ToothData getTooth() {
        TeethData data = (TeethData) curEventData;
        return (data == null || data.getTeeth() == null || data.getTeeth().isEmpty()) ? null : data.getTeeth().get(0);
    }

    private void showData() {
        ToothData tooth = getTooth();
        if (tooth == null) return;
        setTextToTextView(findViewById(R.id.teeth_finish_tooth_value), tooth.getToothNumberStr() + ". " + tooth.getToothName());
        setTextToTextView(findViewById(R.id.teeth_finish_jaw_value), tooth.getJawName());
        setTextToTextView(findViewById(R.id.teeth_finish_date_value), tooth.getDateFullString());
        View comment = findViewById(R.id.teeth_finish_comment);
        if (event_Action == EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE) {
            comment.setEnabled(false);
            findViewById(R.id.teeth_finish_comment_description).setVisibility(tooth.getCommentStr().length() > 0 ? View.VISIBLE : View.GONE);
        }
        setTextToTextView(comment, tooth.getCommentStr());
    }

    @Override
    protected boolean onSaveData() {
        ToothData tooth = getTooth();
        if (tooth != null) {
            tooth.comment = getTextValue(R.id.teeth_finish_comment);
        }
        return true;
    }

    /**
     * The teeth list keeps the teeth themselves, not the group, so the id the server gives the new
     * group goes on its tooth too; without it the tooth could not be edited or deleted until the
     * teeth are loaded again.
     */
    @Override
    void onSuccessAddEvent(EventData addEventData, int idEvent) {
        for (ToothData tooth : ((TeethData) addEventData).getTeeth()) {
            tooth.setId(idEvent);
        }
        super.onSuccessAddEvent(addEventData, idEvent);
    }
}
