/*
 * Shows a walk's date, period and duration from the inherited curEventData and lets the user rate
 * the walk and add a comment. When event_Action is ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE,
 * showData makes the rating and comment read-only; for any other action it leaves them editable.
 * onSaveData writes the rating and comment back onto that same WalkData object and returns true.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;
import com.branovex.common.LuckyChildCommonApp;

public class WalkFinishActivity extends BaseFinishActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_finish_activity);
        setViewBackground(findViewById(R.id.walk_finish_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar)findViewById(R.id.walk_finish_toolbar);
        toolbar.setTitle("");
        View homeButton = toolbar.findViewById(R.id.walk_finish_toolbar_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button closes the screen without calling onSaveData.
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.walk_finish_toolbar_caption), LuckyChildCommonApp.getStringResource(R.string.walk_caption));
        TextView dateDescription = (TextView)findViewById(R.id.walk_finish_date_description);
        dateDescription.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
        TextView durationDescription = (TextView)findViewById(R.id.walk_finish_duration_description);
        durationDescription.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_stopwatch_darkgrey), null, null, null);
        showData();
    }

    private void showData() {
        // With no walk data nothing is filled in, and the layout keeps its defaults.
        WalkData eventData = (WalkData)curEventData;
        if (eventData != null) {
            setTextToTextView(findViewById(R.id.walk_finish_date_value), eventData.getDateFullStringNotCurYear() + ", " +
                    eventData.getPeriodWalkString());
            // The walk's duration is in seconds and is formatted by Utils into the full text
            // shown.
            setTextToTextView(findViewById(R.id.walk_finish_duration_value), Utils.getStringFromNumSecondFull(eventData.getDuration()));
            RatingBar ratingBar = (RatingBar)findViewById(R.id.walk_finish_ratingbar);
            View etComment = findViewById(R.id.walk_finish_comment);
            View tvQualityDescription = findViewById(R.id.walk_finish_quality_description);
            View tvCommentDescription = findViewById(R.id.walk_finish_comment_description);
            String comment = eventData.getComment();
            if (event_Action == EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE) {
                setTextToTextView(tvQualityDescription, R.string.l_statistic_one_walk_quality);
                ratingBar.setIsIndicator(true);
                // In view mode the comment label is hidden when there is no comment; in edit mode
                // its visibility is left as the layout sets it.
                tvCommentDescription.setVisibility((comment != null && comment.length() > 0) ? View.VISIBLE : View.GONE);
                etComment.setEnabled(false);
            }
            else {
                setTextToTextView(tvQualityDescription, R.string.l_walk_finish_quality);
                ratingBar.setIsIndicator(false);
                etComment.setEnabled(true);
            }
            // Rating and comment are filled in for both modes, after the mode has been chosen.
            ratingBar.setRating(eventData.getRateQuality());
            setTextToTextView(etComment, comment);
        }
    }

    @Override
    protected boolean onSaveData() {
        return saveWalkData();
    }


    private boolean saveWalkData() {
        WalkData walkData = (WalkData)curEventData;
        // Without walk data there is nothing to update, and the method still reports success.
        if (walkData == null)
            return true;
        RatingBar ratingBar = (RatingBar)findViewById(R.id.walk_finish_ratingbar);
        // Ratings below 1e-05 are stored as zero; others are rounded to the nearest whole value,
        // so 3.5 becomes 4.
        if (ratingBar.getRating() < 1e-05f)
            walkData.setRateQuality(0);
        else
            walkData.setRateQuality(Math.round(ratingBar.getRating()));
        // The comment is read back from the same field that showData filled.
        walkData.setComment(getTextValue(R.id.walk_finish_comment));
        return true;
    }

}
