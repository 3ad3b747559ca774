/*
 * Screen for picking a date and a time of day and returning them together as one millisecond
 * timestamp. The caller passes a start value and an integer tag in the intent, and onCreate fills
 * the date and time fields from them, falling back to the current date. The save menu item checks
 * both fields and combines them. It then returns the value with the unchanged tag, so the caller
 * can tell which request the result answers. Only the tag is kept when the activity is recreated.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.data.Utils;
import com.branovex.android.eventsgui.BasePhotoViewActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class DateTimeActivity extends BasePhotoViewActivity {

    /**
     * Keys for the intent and result extras; DATETIME_TAG also names the tag in the saved instance
     * state.
     */
    public static final String DATETIME_TAG = "datetime-tag";
    public static final String DATETIME_VALUE = "datetime-value";
    public static final String DATETIME_RESULT_TAG = "datetime-result-tag";
    public static final String DATETIME_RESULT_VALUE = "datetime-result-value";

    Date curDateTime = null;
    /**
     * Holds -1 when the caller sends no tag, and is echoed back unchanged.
     */
    int dateTimeTag = -1;

    private DateView dateView;
    private TimeView timeView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_activity);

        setViewBackground(findViewById(R.id.date_time_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.date_time_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.date_time_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.date_time_toolbar_caption), getString(R.string.date_time_caption));

        dateView = (DateView)findViewById(R.id.date_time_date);
        timeView = (TimeView)findViewById(R.id.date_time_time);
        // The date field shows the month-name form rather than day/month/year.
        dateView.setFormatDMY(false);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 marks a missing value, so an intent without DATETIME_VALUE starts at the
                // current date.
                long uVal = extras.getLong(DATETIME_VALUE, -1);
                curDateTime = (uVal == -1) ? null : new Date(uVal);
                dateTimeTag = extras.getInt(DATETIME_TAG, -1);
            }
            if (curDateTime == null) {
                curDateTime = BaseUtils.getCurrentDate();
            }
            dateView.setDate(curDateTime);
            timeView.setTime(curDateTime);
        } else {
            // On recreation only the tag is read back here; the fields are not filled again from
            // curDateTime.
            dateTimeTag = savedInstanceState.getInt(DATETIME_TAG, -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_save_event) {
            // A null date or a negative minute count leaves the screen open and returns nothing.
            Date date = getDateValueWithError(dateView, true);
            if (date == null) {
                return true;
            }
            int minutes = getTimeNumMinutesWithError(timeView, true);
            if (minutes<0) {
                return true;
            }
            Intent intent = new Intent();
            // The chosen date and the time as a count of minutes go to Utils.addMinuteToDate, and
            // the result is returned as epoch milliseconds.
            intent.putExtra(DATETIME_RESULT_VALUE, Utils.addMinuteToDate(date, minutes).getTime());
            intent.putExtra(DATETIME_RESULT_TAG, dateTimeTag);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(DATETIME_TAG, dateTimeTag);
    }
}
