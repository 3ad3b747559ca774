/*
 * Lets the user pick one of ten teeth of one jaw and a date, then hands a one-tooth TeethData to
 * TeethFinishActivity. onCreate settles the jaw and any tooth being edited, restores the pick
 * after recreation, and builds the five left then five right tooth views into toothViews. A view's
 * position there plus one is the value kept in selectedTooth. onClick updates it and showSelected
 * recolours every view. Save converts selectedTooth back into a side and an order within that
 * side.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.branovex.android.R;
import com.branovex.android.data.TeethData;
import com.branovex.android.data.ToothData;
import com.branovex.common.BaseUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Picks one tooth of a jaw and the day it came through. The jaw comes from TeethJawSelectActivity
 * as "jaw-type-data" (true for the top jaw), or from the TeethData being edited. Save shows the
 * tooth in TeethFinishActivity, whose result is passed back to this screen's caller.
 */
public class TeethActivity extends BaseEnterEventActivity implements View.OnClickListener {
    private static final String SELECTED_TOOTH_KEY = "teeth-selected-tooth-key";
    /**
     * Five teeth per side, so toothViews holds ten views.
     */
    private static final int TOOTH_COUNT_SIDE = 5;

    private boolean isTopJaw = true;
    /**
     * The tooth being edited, or null for a new one.
     */
    private ToothData editedTooth = null;
    /**
     * 0 when no tooth is picked; 1 to 5 for the left side, 6 to 10 for teeth 1 to 5 of the right.
     */
    private int selectedTooth = 0;
    /**
     * The list order is left 1 to 5, then right 1 to 5. That order is what ties an index to
     * selectedTooth.
     */
    private final ArrayList<TextView> toothViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teeth_activity);
        setViewBackground(findViewById(R.id.teeth_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.teeth_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.teeth_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.teeth_toolbar_caption), getString(R.string.teeth_caption));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The top jaw is used when the extra is missing. An edited tooth overrides it below.
            isTopJaw = extras.getBoolean("jaw-type-data", true);
            TeethData teethData = extras.getParcelable("EVENT-DATA-COMMUNICATION");
            if (teethData != null && teethData.getTeeth() != null && !teethData.getTeeth().isEmpty()) {
                // Only the first tooth of the edited group is used.
                editedTooth = teethData.getTeeth().get(0);
                isTopJaw = editedTooth.isTopJaw();
                // Example: the right tooth with order 3 becomes 3 + 5 = 8.
                selectedTooth = editedTooth.orderTooth + (editedTooth.isLeft ? 0 : TOOTH_COUNT_SIDE);
                if (savedInstanceState == null) setDateToDateView(R.id.teeth_date, editedTooth.getDate());
            }
        }
        if (savedInstanceState != null) {
            // After recreation the saved pick wins over the edited tooth's.
            selectedTooth = savedInstanceState.getInt(SELECTED_TOOTH_KEY, selectedTooth);
        } else if (editedTooth == null) {
            setDateToDateView(R.id.teeth_date, BaseUtils.getCurrentDate());
        }
        setTextToTextView(R.id.teeth_jaw_name, getString(isTopJaw ? R.string.jaw_top_name : R.string.jaw_bottom_name));

        String[] namesLeft = getResources().getStringArray(R.array.teethNameLeft);
        String[] namesRight = getResources().getStringArray(R.array.teethNameRight);
        ViewGroup leftLayout = findViewById(R.id.teeth_left_layout);
        ViewGroup rightLayout = findViewById(R.id.teeth_right_layout);
        // Labels read like "1. name", so each name array needs at least five entries.
        for (int i = 1; i <= TOOTH_COUNT_SIDE; i++) addToothView(leftLayout, i + ". " + namesLeft[i - 1]);
        for (int i = 1; i <= TOOTH_COUNT_SIDE; i++) addToothView(rightLayout, i + ". " + namesRight[i - 1]);
        showSelected();
    }

    private void addToothView(ViewGroup parent, String name) {
        TextView tooth = (TextView) getLayoutInflater().inflate(R.layout.teeth_one_tooth, parent, false);
        setTextToTextView(tooth, name);
        tooth.setOnClickListener(this);
        toothViews.add(tooth);
        parent.addView(tooth);
    }

    @Override
    public void onClick(View v) {
        // Example: the seventh view has index 6, giving 7, which is right tooth 2.
        selectedTooth = toothViews.indexOf(v) + 1;
        showSelected();
    }

    private void showSelected() {
        for (int i = 0; i < toothViews.size(); i++) {
            // With selectedTooth at 0, no view is highlighted.
            boolean isSelected = i + 1 == selectedTooth;
            toothViews.get(i).setTextColor(ContextCompat.getColor(this, isSelected ? R.color.mainColor : R.color.editTextColor));
            toothViews.get(i).setSelected(isSelected);
        }
    }

    @Override
    protected void onSaveEvent() {
        Date date = getDateValueWithError(R.id.teeth_date, true);
        if (selectedTooth <= 0) {
            showError(R.string.teeth_need_select);
        } else if (date != null && isCheckDateNotInFuture(R.id.teeth_date, true, R.string.entry_date_in_future, true)) {
            boolean isLeft = selectedTooth <= TOOTH_COUNT_SIDE;
            // Example: selectedTooth 8 gives the right side with order 8 - 5 = 3.
            ToothData tooth = new ToothData(isTopJaw, isLeft, isLeft ? selectedTooth : selectedTooth - TOOTH_COUNT_SIDE);
            tooth.setDate(date);
            TeethData teethData = new TeethData();
            if (editedTooth != null) {
                // The edited tooth keeps its id and comment; the group carries the same id.
                tooth.setId(editedTooth.getId());
                tooth.comment = editedTooth.comment;
                teethData.setId(editedTooth.getId());
            }
            ArrayList<ToothData> teeth = new ArrayList<>(1);
            teeth.add(tooth);
            teethData.setTeeth(teeth);
            startFinishActivity(this, TeethFinishActivity.class, teethData);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pick is saved here. The jaw and edited tooth are read again from the intent.
        outState.putInt(SELECTED_TOOTH_KEY, selectedTooth);
    }
}
