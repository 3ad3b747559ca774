/*
 * Shows one finished sleep event held in curEventData and lets the user set its quality rating and
 * comment. onCreate builds the toolbar and caption icons, then showData fills the date, duration
 * and period. In view-with-edit-and-delete mode the rating and comment are read-only; in any other
 * mode they are editable. onSaveData copies the rating and comment back into the same event object
 * and always reports success.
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
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;
import com.branovex.common.LuckyChildCommonApp;

public class SleepFinishActivity extends BaseFinishActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sleep_finish_activity);
    setViewBackground(findViewById(R.id.sleep_finish_appbar), R.drawable.n_ab_bg);

    Toolbar toolbar = (Toolbar) findViewById(R.id.sleep_finish_toolbar);
    toolbar.setTitle("");
    toolbar.findViewById(R.id.sleep_finish_toolbar_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    setSupportActionBar(toolbar);

    setTextToTextView(toolbar.findViewById(R.id.sleep_finish_toolbar_caption),
        LuckyChildCommonApp.getStringResource(R.string.sleep_caption));

    ((TextView)findViewById(R.id.sleep_finish_date_description))
        .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
    ((TextView)findViewById(R.id.sleep_finish_duration_description))
        .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_stopwatch_darkgrey), null, null, null);
    ((TextView)findViewById(R.id.sleep_finish_time_description))
        .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_clock), null, null, null);

    showData();
  }

  private void showData() {
    // curEventData is cast to SleepData, so the base class must hold a sleep event here; when it
    // is null nothing is filled in.
    SleepData eventData = (SleepData) curEventData;
    if (eventData != null) {
      setTextToTextView(findViewById(R.id.sleep_finish_date_value), eventData.getDateFullStringNotCurYear());
      setTextToTextView(findViewById(R.id.sleep_finish_duration_value),
          Utils.getStringFromNumSecondFull(eventData.getDuration()));

      setTextToTextView(findViewById(R.id.sleep_finish_time_value),
          eventData.getPeriodSleepString());
      RatingBar ratingBar = (RatingBar) findViewById(R.id.sleep_finish_ratingbar);
      View commentView = findViewById(R.id.sleep_finish_comment);
      View qualityDescription = findViewById(R.id.sleep_finish_quality_description);
      View commentDescription = findViewById(R.id.sleep_finish_comment_description);

      String commentString = eventData.getComment();
      // In view-only mode the rating bar is an indicator and the comment field is disabled. The
      // comment caption is hidden when the comment is null or empty.
      if (event_Action == EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE) {
        setTextToTextView(qualityDescription, R.string.l_statistic_one_sleep_quality);

        ratingBar.setIsIndicator(true);

        commentDescription.setVisibility((commentString == null) || (commentString.length() <= 0) ? View.GONE : View.VISIBLE);
        commentView.setEnabled(false);
      } else {
        setTextToTextView(qualityDescription, R.string.l_sleep_finish_quality);
        ratingBar.setIsIndicator(false);
        commentView.setEnabled(true);
      }

      // Rating and comment are filled in both modes, so the editable mode starts from the stored
      // values.
      ratingBar.setRating(eventData.getRateQuality());
      setTextToTextView(commentView, commentString);
    }
  }

  @Override
  protected boolean onSaveData() {
    return saveSleepData();
  }

  private boolean saveSleepData() {
    SleepData eventData = (SleepData) curEventData;

    if (eventData != null) {
      RatingBar ratingBar = (RatingBar) findViewById(R.id.sleep_finish_ratingbar);
      // Reads back the values the user set in the rating bar and comment field.
      float rateValue = ratingBar.getRating();
      String commentString = getTextValue(R.id.sleep_finish_comment);

      eventData.setComment(commentString);
      // A rating below 0.00001 counts as no rating and is stored as 0; any other value is rounded
      // to the nearest whole star, so 3.5 becomes 4.
      if (rateValue < 0.00001f) eventData.setRateQuality(0);
      else eventData.setRateQuality(Math.round(ratingBar.getRating()));
    }
    // Returns true even when there is no event to update.
    return true;
  }
}
