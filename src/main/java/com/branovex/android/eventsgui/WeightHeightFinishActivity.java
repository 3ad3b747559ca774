package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.WeightHeightData;
import com.branovex.common.LuckyChildCommonApp;

/**
 * Last step of entering a weight and height: shows the date, weight and height (with the gain
 * since the measurement before, when known) and takes a comment unless the event is only viewed.
 */
public class WeightHeightFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weight_height_finish_activity);
        setViewBackground(findViewById(R.id.weight_height_finish_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.weight_height_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.weight_height_finish_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.weight_height_finish_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.l_statistic_weight_height_caption));
        ((TextView) findViewById(R.id.weight_height_finish_date_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
        showData();
    }

    private void showData() {
        WeightHeightData data = (WeightHeightData) curEventData;
        if (data == null) return;
        setTextToTextView(findViewById(R.id.weight_height_finish_date_value), data.getDateFullStringNotCurYear());
        setTextToTextView(findViewById(R.id.weight_height_finish_weight_value), data.getStrWeightKgGrEdIzm());
        setTextToTextView(findViewById(R.id.weight_height_finish_height_value), data.getStrHeightSmEdIzm());
        // The delta formatters give "" for an unknown (negative) delta, which hides its line.
        showDelta(R.id.weight_height_finish_weight_delta, data.getStrDeltaWeightKgGrEdIzm());
        showDelta(R.id.weight_height_finish_height_delta, data.getStrDeltaHeightSmrEdIzm());

        View comment = findViewById(R.id.weight_height_finish_comment);
        String commentString = data.getCommentString();
        // Both view modes (from the list, with or without edit and delete) show the comment
        // read-only and hide its caption when there is none.
        if (event_Action == EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE
                || event_Action == EventData.EventAction.ACTION_VIEW_EVENT_ONLY_) {
            comment.setEnabled(false);
            findViewById(R.id.weight_height_finish_comment_description).setVisibility(commentString.length() > 0 ? View.VISIBLE : View.GONE);
            comment.setVisibility(commentString.length() > 0 ? View.VISIBLE : View.GONE);
        }
        setTextToTextView(comment, commentString);
    }

    private void showDelta(int idView, String delta) {
        setTextToTextView(findViewById(idView), delta);
        findViewById(idView).setVisibility(delta.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onSaveData() {
        WeightHeightData data = (WeightHeightData) curEventData;
        if (data != null) {
            data.setComment(getTextValue(R.id.weight_height_finish_comment));
        }
        return true;
    }
}
