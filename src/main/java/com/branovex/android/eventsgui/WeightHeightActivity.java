/*
 * Collects a weight and height measurement and hands it to the finish screen. The height lives in
 * the height field. HeightView updates it through onHeightChange, and onSaveInstanceState keeps it
 * across recreation. Date and weight are read from their views only when saving. onCreate picks
 * starting values in order: saved state, then the event being edited, then today's date with the
 * last recorded height. onSaveEvent validates date, weight and height. For an edit, it carries the
 * edited event's id and comment onto the new data.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.WeightHeightData;
import com.branovex.common.BaseUtils;

import java.util.Date;

/**
 * Entry screen for a weight and height: the date, the weight in kilograms and grams, and the height
 * on the HeightView ruler (in millimetres). Save shows the measurement in
 * WeightHeightFinishActivity, whose result is passed back to this screen's caller.
 */
public class WeightHeightActivity extends BaseEnterEventActivity implements HeightView.OnChangeHeightInteractionListener {
    /**
     * Bundle key for the height across recreation.
     */
    private static final String HEIGHT_KEY = "weight-height-height-key";
    /**
     * Where the ruler starts when no height is known yet: 50.0 cm.
     */
    private static final int DEFAULT_HEIGHT = 500;

    /**
     * Null for a new measurement; set from the intent when an existing event is edited.
     */
    private WeightHeightData editedData = null;
    /**
     * In millimetres, as the ruler reports it.
     */
    private int height = DEFAULT_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weight_height_activity);
        setViewBackground(findViewById(R.id.weight_height_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.weight_height_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.weight_height_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.weight_height_toolbar_caption), getString(R.string.l_statistic_weight_height_caption));

        // Read on every creation, also after a restore, so onSaveEvent still knows the edited
        // event's id and comment.
        editedData = getIntent().getParcelableExtra("EVENT-DATA-COMMUNICATION");
        // On a restore only the height comes from the bundle; the date and weight views are not
        // set here.
        if (savedInstanceState != null) {
            height = savedInstanceState.getInt(HEIGHT_KEY, height);
        } else if (editedData != null) {
            height = editedData.getHeight();
            setDateToDateView(R.id.weight_height_date, editedData.getDate());
            setTextToTextView(R.id.weight_height_weight_kg, String.valueOf(editedData.getWeightKG()));
            setTextToTextView(R.id.weight_height_weight_gramm, String.valueOf(editedData.getWeightGramm()));
        } else {
            setDateToDateView(R.id.weight_height_date, BaseUtils.getCurrentDate());
            // A new measurement starts the ruler at the last known height.
            EventData last = MyBabyApp.getApplication().getLastEventForType(EventType.TypeEvent.WEIGHT_GROWTH, -1);
            // The cast takes every WEIGHT_GROWTH event to be a WeightHeightData. A last height of
            // 0 or less leaves the 500 default.
            if (last != null && ((WeightHeightData) last).getHeight() > 0) height = ((WeightHeightData) last).getHeight();
        }

        ViewGroup heightLayout = findViewById(R.id.weight_height_height_layout);
        // The ruler is built only after the height is settled, because it starts at the value
        // passed in. It reports changes back through onHeightChange.
        HeightView heightView = new HeightView(this, findViewById(R.id.weight_height_height_manual), height, this);
        // Index 0 puts the ruler first among the layout's children, so it is drawn before the
        // others.
        heightLayout.addView(heightView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHeightChange(int height) {
        this.height = height;
    }

    @Override
    protected void onSaveEvent() {
        Date date = getDateValueWithError(R.id.weight_height_date, true);
        int kg = getIntValueWithError(R.id.weight_height_weight_kg, 0, false);
        int gramm = getIntValueWithError(R.id.weight_height_weight_gramm, 0, false);
        // Weight in grams: 3 kg and 250 g give 3250.
        int weight = kg * 1000 + gramm;
        // The date is checked first. A missing or future date returns without any weight or height
        // message.
        if (date == null || !isCheckDateNotInFuture(R.id.weight_height_date, true, R.string.entry_date_in_future, true)) {
            return;
        }
        // For example, 3 kg 1200 g sums to 4200 but is refused because gramm is over 999, and 0 kg
        // 0 g is refused as weight 0. The upper limit comes from the application.
        if (weight <= 0 || kg < 0 || gramm < 0 || gramm > 999 || weight > MyBabyApp.getApplication().getMaxWeight()) {
            showError(R.string.weight_height_need_weight);
        } else if (height <= 0) {
            showError(R.string.weight_height_need_height);
        } else {
            WeightHeightData data = new WeightHeightData();
            data.setDate(date);
            data.setWeight(weight);
            data.setHeight(height);
            if (editedData != null) {
                data.setId(editedData.getId());
                data.setComment(editedData.getComment());
            }
            startFinishActivity(this, WeightHeightFinishActivity.class, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ruler is created in code, and its value lives only in this field, so it is saved
        // here.
        outState.putInt(HEIGHT_KEY, height);
    }
}
