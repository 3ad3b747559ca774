/*
 * Form for entering or editing one breast feeding as a start time plus left and right durations in
 * minutes. The state lives in startEating, durationLeft, durationRight and isChangeDate.
 * onCreateView restores these fields from the saved bundle, takes them from eventData when
 * editing, and pushes them into the date text, the total text and two pickers. Picker changes
 * write back into the durations and refresh the total, and a chosen date returns through
 * onDateTimeSelected. getCurrentData checks the state and builds an EatMilkBreastData with a left
 * period followed by a right period.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class EatMilkBreastEnterDataBreastFragment extends BaseDataFragment implements View.OnClickListener {

    private Date startEating = null;
    private int durationLeft = 0;
    private int durationRight = 0;
    /**
     * Becomes true only when a date is chosen through the picker dialog; the default current-time
     * start does not count as entered data.
     */
    private boolean isChangeDate = false;

    private TextView tvDurationCommon;
    private View leftSelection;
    private View rightSelection;
    private TextView tvLeftDescription;
    private TextView tvRightDescription;
    private NumberPicker numberPickerLeft;
    private NumberPicker numberPickerRight;
    private TextView tvDateTime;

    /**
     * Record being edited, read from the arguments; it stays null for a new entry.
     * setDataToControl casts it to EatMilkBreastData.
     */
    EventData eventData = null;


    private static final String ARG_EVENT_DATA = "arg-event-data";

    private static final String START_EATING_KEY = "start-eating-key";
    private static final String DURATION_LEFT_KEY = "duration-left-key";
    private static final String DURATION_RIGHT_KEY = "duration-right-key";
    private static final String IS_CHANGE_DATE_KEY = "is-change-_date-key";



    public EatMilkBreastEnterDataBreastFragment(){
    }

    public static EatMilkBreastEnterDataBreastFragment newInstance() {
        return new EatMilkBreastEnterDataBreastFragment();
    }

    public static EatMilkBreastEnterDataBreastFragment newInstance(EventData eventData) {
        Bundle args = new Bundle();
        // Without this argument, eventData stays null and the form starts empty.
        args.putParcelable(ARG_EVENT_DATA, eventData);

        EatMilkBreastEnterDataBreastFragment fragment = new EatMilkBreastEnterDataBreastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventData = null;
        // Arguments are read only on a fresh start. After a recreation eventData stays null, so
        // setDataToControl cannot overwrite the restored user input.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(ARG_EVENT_DATA)) {
            eventData = (EventData) getArguments().getParcelable(ARG_EVENT_DATA);
        }
    }

    private void setDataToControl(View v)
    {
        if(eventData == null || v == null) return;

        EatMilkBreastData data =  (EatMilkBreastData) eventData;

        // These values replace any restored ones. Durations are taken in minutes to match the
        // picker units.
        startEating = data.getDate();
        durationLeft= data.getDurationLeftInMinutes();
        durationRight= data.getDurationRightInMinutes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.eat_milk_breast_enter_data_breast, container, false);

        tvDateTime = (TextView) view.findViewById(R.id.eat_milk_breast_enter_data_breast_date_value);
        tvDurationCommon = (TextView) view.findViewById(R.id.eat_milk_breast_enter_data_breast_common_time_value);

        leftSelection = view.findViewById(R.id.eat_milk_breast_enter_data_breast_left_breast_select);
        rightSelection = view.findViewById(R.id.eat_milk_breast_enter_data_breast_right_breast_select);

        tvLeftDescription = (TextView) view.findViewById(R.id.eat_milk_breast_enter_data_breast_left_description);
        tvRightDescription = (TextView) view.findViewById(R.id.eat_milk_breast_enter_data_breast_right_description);

        numberPickerLeft = (NumberPicker)view.findViewById(R.id.eat_milk_breast_enter_data_breast_left_duration);
        numberPickerRight = (NumberPicker)view.findViewById(R.id.eat_milk_breast_enter_data_breast_right_duration);

        tvDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(container.getContext(), R.drawable.arrow_more), null);
        tvDateTime.setOnClickListener(this);


        if(savedInstanceState != null)
        {

            // -1 stands for a null start, matching what onSaveInstanceState writes.
            long time = savedInstanceState.getLong(START_EATING_KEY, -1);
            startEating = (time != -1)?(new Date(time)):null;

            durationLeft =savedInstanceState.getInt(DURATION_LEFT_KEY, 0);
            durationRight =savedInstanceState.getInt(DURATION_RIGHT_KEY, 0);
            isChangeDate = savedInstanceState.getBoolean(IS_CHANGE_DATE_KEY, false);

        }

        // The pickers get their 0–300 range here, before setNumberPickersValue runs, because
        // NumberPicker clamps setValue to its current range.
        setNumberPickerFormat(numberPickerLeft, true);
        setNumberPickerFormat(numberPickerRight, false);

        setDataToControl(view);

        // Order matters: setStartDate fills in a null start, and only then are the texts and
        // pickers set from the final field values.
        setStartDate();
        setCommonTime();
        setNumberPickersValue();

        return view;
    }


    private void setNumberPickersValue()
    {
        numberPickerLeft.setValue(durationLeft);
        numberPickerRight.setValue(durationRight);
    }

    private void setNumberPickerFormat(NumberPicker picker, final boolean isLeft)
    {
        // 301 labels, one for each value from 0 to 300. The minimum is 0, so index equals value;
        // for example, value 15 shows "15 " plus the l_min text.
        String[] data = new String[301];

        for(int i = 0; i <= 300; i++)
        {
            data[i] = i + " " + getStringResource(R.string.l_min);
        }

        picker.setMinValue(0);
        picker.setMaxValue(300);

        picker.setWrapSelectorWheel(false);

        BaseMyBabyActivity.setDividerColor(picker, -15929);

        // The displayed values must number exactly maxValue - minValue + 1, which is 301 here.
        picker.setDisplayedValues(data);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int value) {

                if(isLeft)
                    durationLeft = value;
                else
                    durationRight = value;
                setCommonTime();
            }
        });

        // Touching a picker highlights its side and dims the other one. Returning false lets the
        // picker still handle the touch itself.
        picker.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(isLeft)
                 setViewAccodingToEatingState(true, false);
                else
                    setViewAccodingToEatingState(false, true);
                return false;
            }

        });

    }

    private void setCommonTime()
    {
        if(tvDurationCommon != null) {
            // For example, left 10 and right 5 shows "15 " plus the l_min text. The null check
            // covers calls from clearAllData before the view exists.
            BaseActivity.setTextToTextView(tvDurationCommon, (String.valueOf(durationLeft + durationRight) + " " + getStringResource(R.string.l_min)));
        }
    }

    private void setViewAccodingToEatingState(boolean isLeft, boolean isRight)
    {
        // Each view is null-checked because these fields are set only in onCreateView.
        if(leftSelection != null)
        {
            leftSelection.setVisibility(isLeft?View.VISIBLE:View.INVISIBLE);
        }

        if(tvLeftDescription != null)
        {
            tvLeftDescription.setTextColor(isLeft?MyBabyApp.getCurentMainColor(getContext()):getColor(R.color.textViewSecondColor));
        }

        if(rightSelection != null)
        {
            rightSelection.setVisibility(isRight?View.VISIBLE:View.INVISIBLE);
        }

        if(tvRightDescription != null)
        {
            tvRightDescription.setTextColor(isRight?MyBabyApp.getCurentMainColor(getContext()):getColor(R.color.textViewSecondColor));
        }
    }

    private void setStartDate()
    {
        if(startEating == null)
        {
            // A null start defaults to the current date passed through BaseUtils.removeSecond.
            // Once the view is built, startEating is therefore never null.
            startEating = BaseUtils.removeSecond(BaseUtils.getCurrentDate());
        }

        BaseActivity.setTextToTextView(tvDateTime, Utils.getDateMonthNameNotCurYearAndHMString(startEating));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eat_milk_breast_enter_data_breast_date_value) {
            // The -1 request code is not checked in onDateTimeSelected.
            selectDateTime(startEating, -1);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same -1 for null that onCreateView reads back.
        outState.putLong(START_EATING_KEY, (startEating != null)?startEating.getTime():-1);

        outState.putInt(DURATION_LEFT_KEY, durationLeft);
        outState.putInt(DURATION_RIGHT_KEY, durationRight);
        outState.putBoolean(IS_CHANGE_DATE_KEY, isChangeDate);
    }

    @Override
    public void onDateTimeSelected(Date date, int code) {
        // The result is ignored when the date is null or the view was never created.
        if(date != null && tvDateTime != null)
        {
            startEating = date;
            isChangeDate = true;
            setStartDate();
        }
    }


    @Override
    public boolean isNotEnteredData()
    {
        // True only while the date is untouched and both durations are zero.
        return !(isChangeDate || durationLeft != 0 || durationRight != 0);
    }

    @Override
    public void clearAllData()
    {
        // Resetting to null makes setStartDate put the current time back in.
        startEating = null;
        durationLeft = 0;
        durationRight = 0;
        isChangeDate = false;

        setStartDate();
        setCommonTime();
        setNumberPickersValue();
    }

    @Override
    public EatMilkBreastData getCurrentData(boolean showError)
    {
        // Checks run in this order: start time, then a non-zero duration, then a start not in the
        // future. The first failure returns null and shows its message only when showError is set.
        if(startEating == null)
        {
            if (showError) {
                showError(getString(R.string.m_need_enter_eat_date_begin));
            }
            return null;
        }

        if(durationLeft == 0 &&  durationRight == 0)
        {
            if (showError) {
                showError(getString(R.string.m_need_enter_eat_duration));
            }

            return null;
        }

        if (Utils.isDateTimeInFuture(startEating))
        {
            if (showError) {
                showError(getString(R.string.m_date_feeding_in_future_error));
            }

            return null;
        }

        EatMilkBreastData result = new EatMilkBreastData(false);

        Date fromDate = startEating;
        Date endDate = null;

        // The sides are laid end to end, left first. For example, start 10:00, left 10 and right 5
        // give left 10:00–10:10 and right 10:10–10:15. With left 0, the right period starts at
        // startEating. Minutes times 60 gives seconds, at most 18000.
        if(durationLeft > 0)
        {
            endDate = Utils.addSecondToDate(fromDate, durationLeft*60);
            result.addPeriod(startEating, endDate, true );

            fromDate = endDate;
        }

        if(durationRight > 0)
        {
            endDate = Utils.addSecondToDate(fromDate, durationRight*60);
            result.addPeriod(fromDate, endDate, false );
        }

        return result;
    }
}
