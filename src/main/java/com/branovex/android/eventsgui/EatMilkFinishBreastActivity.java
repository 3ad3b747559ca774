/*
 * Shows a read-only summary of a breast feeding: the date with the eating period, the total
 * duration, each side's duration and, while isPeriodPresents is true, each side's period text.
 * onCreate sets up the layout, a toolbar whose home button finishes the activity, and icons for
 * the rows. It then calls showData, which reads curEventData inherited from BaseFinishActivity and
 * casts it to EatMilkBreastData.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.Utils;
import com.branovex.common.LuckyChildCommonApp;

public class EatMilkFinishBreastActivity extends BaseFinishActivity {

    TextView tvDurationEatingLeft, tvDurationEatingRight;
    /**
     * Starts true. When it is false, showData leaves the per-side period values as the layout
     * defines them.
     */
    boolean isPeriodPresents = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eat_milk_finish_breast_activity);

        setViewBackground(findViewById(R.id.eat_milk_finish_breast_appbar), R.drawable.n_ab_bg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.eat_milk_finish_breast_toolbar);
        // The empty title leaves room for the custom caption view filled in below.
        toolbar.setTitle("");
        toolbar.findViewById(R.id.eat_milk_finish_breast_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);


        setTextToTextView(toolbar.findViewById(R.id.eat_milk_finish_breast_toolbar_caption), LuckyChildCommonApp.getStringResource(R.string.eat_milk_finish_caption));

        ((TextView)findViewById(R.id.eat_milk_finish_breast_date_description)).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null,null,null);
        ((TextView)findViewById(R.id.eat_milk_finish_breast_duration_description)).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_stopwatch_darkgrey), null,null,null);
        tvDurationEatingLeft = findViewById(R.id.eat_milk_finish_breast_left_duration_value);
        tvDurationEatingRight = findViewById(R.id.eat_milk_finish_breast_right_duration_value);
        tvDurationEatingLeft.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_left_breast), null,null,null);
        tvDurationEatingRight.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_right_breast), null,null,null);
        // Must run after the duration views are assigned, because showData writes into them.
        showData();

    }

    private void showData(){
        // curEventData is expected to be EatMilkBreastData or null. With null, every value view
        // keeps its layout text.
        EatMilkBreastData curEatMilkData = (EatMilkBreastData)curEventData;
        if (curEatMilkData == null) return;

        setTextToTextView(findViewById(R.id.eat_milk_finish_breast_date_value), curEatMilkData.getDateFullStringNotCurYear() + ", " + curEatMilkData.getPeriodEatingString(false));
        // Durations are in seconds and are formatted in full by Utils.getStringFromNumSecondFull,
        // the same as each side's duration below.
        setTextToTextView(findViewById(R.id.eat_milk_finish_breast_duration_all_value), Utils.getStringFromNumSecondFull(curEatMilkData.getDurationAll()));
        setTextToTextView(tvDurationEatingLeft, Utils.getStringFromNumSecondFull(curEatMilkData.getDurationLeft()));
        setTextToTextView(tvDurationEatingRight,  Utils.getStringFromNumSecondFull(curEatMilkData.getDurationRight()));

        if (isPeriodPresents){
            setTextToTextView(findViewById(R.id.eat_milk_finish_breast_left_periods_value), curEatMilkData.getPeriodsLeft());
            setTextToTextView(findViewById(R.id.eat_milk_finish_breast_right_periods_value), curEatMilkData.getPeriodsRight());
        }
    }

}
