/*
 * Times a breast feeding with a start/pause button for each side. Finished periods accumulate in
 * eatMilkBreastData, and the running one is tracked only by startEatingLeft or startEatingRight.
 * onCreate resumes an uncompleted feeding kept by the application, and onCreateView then lets
 * saved instance state override it. A Handler-posted runnable refreshes the running totals every
 * 200 ms. Any button press first stops the running side, folding its period into the data, and
 * then starts the pressed side unless that side was the one running.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.Utils;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class EatMilkBreastStartStopFragment extends BaseDataFragment implements View.OnClickListener {


    private TextView tvStartTime, tvTimeEatingLeft, tvTimeEatingRight, tvTimeEatingCommon, tvLeftDescription, tvRightDescription;
    private ImageView leftStartStop, rightStartStop, leftSelection, rightSelection;

    /**
     * Feeding left unfinished in the application. It is read in onCreate and dropped by
     * clearAllData.
     */
    private EatMilkBreastData eatMilkBreastDataUncompleted = null;

    private static final String START_EATING_LEFT_KEY = "start-eating-left-key";
    private static final String START_EATING_RIGHT_KEY = "start-eating-right-key";
    private static final String EATING_PERIOD_KEY = "eating-period-key";

    /**
     * Start of the period now running on that side, or null. Both null means the timer is paused,
     * and isEatingLeft/isEatingRight are derived from these.
     */
    private Date startEatingLeft = null;
    private Date startEatingRight = null;

    /**
     * Holds only finished periods; a running period is added when it is stopped.
     */
    private EatMilkBreastData eatMilkBreastData = new EatMilkBreastData(true);

    public EatMilkBreastStartStopFragment() {
        // Required empty public constructor
    }

    public static EatMilkBreastStartStopFragment newInstance() {
        return new EatMilkBreastStartStopFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eatMilkBreastDataUncompleted = (EatMilkBreastData) MyBabyApp.getApplication().getUncompletedEvent(EventType.TypeEvent.BREAST_MILK);
        if (eatMilkBreastDataUncompleted != null){
            // Only an uncompleted event with a non-negative id is resumed. Its open start times
            // are copied, and the data is cloned without the open period so that period is timed
            // from its start instead of being counted twice.
            if (eatMilkBreastDataUncompleted.getId() >= 0){
                startEatingLeft = eatMilkBreastDataUncompleted.getDateStartEatingLeft();
                startEatingRight = eatMilkBreastDataUncompleted.getDateStartEatingRight();
                eatMilkBreastData = eatMilkBreastDataUncompleted.cloneEatMilkBreastDataWithoutUncompletePeriod();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inSavedState) {

        View baseView = inflater.inflate(R.layout.eat_milk_breast_start_stop, container, false);

        tvStartTime = baseView.findViewById(R.id.eat_milk_breast_start_stop_start_value);
        tvTimeEatingLeft = baseView.findViewById(R.id.eat_milk_breast_start_stop_left_time_value);
        tvTimeEatingRight = baseView.findViewById(R.id.eat_milk_breast_start_stop_right_time_value);
        tvTimeEatingCommon = baseView.findViewById(R.id.eat_milk_breast_start_stop_common_time_value);

        leftStartStop = baseView.findViewById(R.id.eat_milk_breast_start_stop_left_button);
        rightStartStop = baseView.findViewById(R.id.eat_milk_breast_start_stop_right_button);

        leftSelection = baseView.findViewById(R.id.eat_milk_breast_start_stop_left_breast_select);
        rightSelection = baseView.findViewById(R.id.eat_milk_breast_start_stop_right_breast_select);

        tvLeftDescription = baseView.findViewById(R.id.eat_milk_breast_start_stop_left_description);
        tvRightDescription = baseView.findViewById(R.id.eat_milk_breast_start_stop_right_description);

        leftStartStop.setOnClickListener(this);
        rightStartStop.setOnClickListener(this);

        // Values restored here replace those taken from the uncompleted event in onCreate. A
        // stored -1 stands for a null start, because a Bundle long cannot hold null.
        if (inSavedState != null) {
            long storDateInMills = inSavedState.getLong(START_EATING_LEFT_KEY, -1L);
            startEatingLeft = storDateInMills == -1L ? null : new Date(storDateInMills);
            storDateInMills = inSavedState.getLong(START_EATING_RIGHT_KEY, -1L);
            startEatingRight = storDateInMills == -1L ? null : new Date(storDateInMills);
            eatMilkBreastData = inSavedState.getParcelable(EATING_PERIOD_KEY);
        }

        // The order matters: the start label needs the restored start times, the timer is posted
        // next, and the view state is painted last.
        setStartDate();
        resumeEatingIfNeed();
        setViewAccodingToEatingState();

        return baseView;

    }

    private boolean isEatingLeft(){
        return startEatingLeft != null;
    }

    private boolean isEatingRight(){
        return startEatingRight != null;
    }

    private void setStartDate(){
        // The shown start is the earliest of the two running starts and the first recorded period.
        // For example, a left period running since 10:05 over data beginning at 10:00 shows 10:00.
        // The current time is used when no date is found.
        Date minDate = Utils.getMinDate(startEatingLeft, startEatingRight);
        minDate = Utils.getMinDate(minDate, eatMilkBreastData.getStartDate());
        if (minDate == null){
            minDate = BaseUtils.getCurrentDate();
        }
        BaseActivity.setTextToTextView(tvStartTime, Utils.getDateMonthNameNotCurYearAndHMString(BaseUtils.roundToSecond(minDate)));
    }

    private void setViewAccodingToEatingState(){
        // A side's total is shown once it has a finished period or is running; the text colour
        // marks which side is running.
        boolean isVisibleLeftTime = eatMilkBreastData.isWasEatingLeft() || isEatingLeft();
        boolean isVisibleRightTime = eatMilkBreastData.isWasEatingRight() || isEatingRight();

        // The null guards let clearAllData and other callers run this before onCreateView has
        // assigned the views.
        if (tvTimeEatingLeft != null) tvTimeEatingLeft.setVisibility(isVisibleLeftTime ? View.VISIBLE : View.INVISIBLE);
        if (tvTimeEatingLeft != null) tvTimeEatingLeft.setTextColor(getColor(isEatingLeft() ? R.color.editTextColor : R.color.textViewSecondColor));

        if (tvTimeEatingRight != null) tvTimeEatingRight.setVisibility(isVisibleRightTime ? View.VISIBLE : View.INVISIBLE);
        if (tvTimeEatingRight != null) tvTimeEatingRight.setTextColor(getColor(isEatingRight() ? R.color.editTextColor : R.color.textViewSecondColor));

        if (leftStartStop != null) leftStartStop.setImageResource(isEatingLeft() ? R.drawable.ic_pause : R.drawable.ic_play);
        if (leftSelection != null) leftSelection.setVisibility(isEatingLeft() ? View.VISIBLE : View.INVISIBLE);
        if (tvLeftDescription != null) tvLeftDescription.setTextColor(isEatingLeft() ? MyBabyApp.getCurentMainColor(getContext()) :  getColor(R.color.textViewSecondColor));

        if (rightStartStop != null) rightStartStop.setImageResource(isEatingRight() ? R.drawable.ic_pause : R.drawable.ic_play);
        if (rightSelection != null) rightSelection.setVisibility(isEatingRight() ? View.VISIBLE : View.INVISIBLE);
        if (tvRightDescription != null) tvRightDescription.setTextColor(isEatingRight() ?  MyBabyApp.getCurentMainColor(getContext()) :  getColor(R.color.textViewSecondColor));

        // Writes only the finished totals; the runnable then adds the running period on its next
        // tick.
        showCountedTime();

    }

    private void showCountedTime(){
        if (tvTimeEatingLeft != null) BaseActivity.setTextToTextView(tvTimeEatingLeft, BaseUtils.getStringFromNumSecond(eatMilkBreastData.getDurationLeft()));
        if (tvTimeEatingRight != null) BaseActivity.setTextToTextView(tvTimeEatingRight, BaseUtils.getStringFromNumSecond(eatMilkBreastData.getDurationRight()));
        if (tvTimeEatingCommon != null) BaseActivity.setTextToTextView(tvTimeEatingCommon, BaseUtils.getStringFromNumSecond(eatMilkBreastData.getDurationAll()));
    }

    private void resumeEatingIfNeed(){
        // Posts with no delay so a resumed side shows its running time at once; both branches do
        // the same.
        if (startEatingLeft != null){
            customHandler.postDelayed(updateTimerThread, 0);
        }
        else if (startEatingRight != null){
            customHandler.postDelayed(updateTimerThread, 0);
        }
    }

    private void startEating(boolean isFromLeft){
        // Stops the running side first so its period is recorded before the new side starts.
        if (startEatingLeft != null || startEatingRight != null){
            stopEating();
        }
        // The new start comes from eatMilkBreastData.getAllowNewPeriodStartDate given the current
        // time, not from the current time directly.
        if (isFromLeft)
            startEatingLeft = eatMilkBreastData.getAllowNewPeriodStartDate(BaseUtils.getCurrentDate());
        else
            startEatingRight = eatMilkBreastData.getAllowNewPeriodStartDate(BaseUtils.getCurrentDate());
        // Refreshes the start label, since the new period may be the earliest date.
        setStartDate();
        customHandler.postDelayed(updateTimerThread, 0);
        setViewAccodingToEatingState();
    }

    private void stopEating(){
        // The running period must be recorded before the start fields are cleared, or its time
        // would be lost.
        addCountedTime();
        startEatingLeft = null;
        startEatingRight = null;
        customHandler.removeCallbacks(updateTimerThread);
        setViewAccodingToEatingState();
    }

    /**
     * Resets to the empty state with fresh data and a stopped timer, so a later getCurrentData
     * returns null.
     */
    @Override
    public void clearAllData(){
        startEatingLeft = null;
        startEatingRight = null;
        eatMilkBreastData = new EatMilkBreastData(true);
        customHandler.removeCallbacks(updateTimerThread);
        setViewAccodingToEatingState();
        eatMilkBreastDataUncompleted = null;
    }

    @Override
    public boolean isNotEnteredData() {
        // Counts as empty only when no side is running and no period has been recorded.
        return startEatingLeft == null && startEatingRight == null && !eatMilkBreastData.isDataPresent();
    }

    /**
     * Records the running period through addPeriod with its start and a left/right flag, checking
     * the left side first, and clears that start.
     */
    private void addCountedTime(){
        if (startEatingLeft != null) {
            eatMilkBreastData.addPeriod(startEatingLeft, true);
            startEatingLeft = null;
        }
        else if (startEatingRight != null) {
            eatMilkBreastData.addPeriod(startEatingRight, false);
            startEatingRight = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eat_milk_breast_start_stop_left_button:{
                // The state is captured before stopEating clears it. Pressing the running side
                // only pauses it, and pressing the other side switches: with left running, a right
                // press records the left period and starts the right.
                boolean isEatingLeft = isEatingLeft();
                stopEating();
                if (!isEatingLeft)
                    startEating(true);
                break;
            }

            case R.id.eat_milk_breast_start_stop_right_button:{
                boolean isEatingRight = isEatingRight();
                stopEating();
                if (!isEatingRight)
                    startEating(false);
                break;
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the runnable and its view updates run there.
     */
    private Handler customHandler = new Handler();
    /**
     * Refreshes the running side's total and the common total every 200 ms. It reposts itself
     * until removed by stopEating, clearAllData or onDestroyView.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            Date currentDate = BaseUtils.getCurrentDate();
            if (isEatingLeft()){
                // Adding 500 ms rounds elapsed time to the nearest second: 61,600 ms gives
                // (61600+500)/1000 = 62, and 61,400 ms gives 61. The side's finished total is then
                // added, and the other side's total is added for the common value.
                int timeInSeconds = (int)((currentDate.getTime() + 500 - startEatingLeft.getTime()) / 1000);
                int allTimeInSeconds = timeInSeconds + eatMilkBreastData.getDurationLeft();
                BaseActivity.setTextToTextView(tvTimeEatingLeft, BaseUtils.getStringFromNumSecond(allTimeInSeconds));
                allTimeInSeconds += eatMilkBreastData.getDurationRight();
                BaseActivity.setTextToTextView(tvTimeEatingCommon, BaseUtils.getStringFromNumSecond(allTimeInSeconds));
            }
            else if (isEatingRight()) {
                int timeInSeconds = (int)((currentDate.getTime() + 500 - startEatingRight.getTime()) / 1000);
                int allTimeInSeconds = timeInSeconds + eatMilkBreastData.getDurationRight();
                BaseActivity.setTextToTextView(tvTimeEatingRight, BaseUtils.getStringFromNumSecond(allTimeInSeconds));
                allTimeInSeconds += eatMilkBreastData.getDurationLeft();
                BaseActivity.setTextToTextView(tvTimeEatingCommon, BaseUtils.getStringFromNumSecond(allTimeInSeconds));
            }

            customHandler.postDelayed(this, 200);
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the reposting so the runnable no longer writes to views of a destroyed layout.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 marks a side that is not running, matching the check in onCreateView.
        outState.putLong(START_EATING_LEFT_KEY, startEatingLeft != null ? startEatingLeft.getTime() : -1L);
        outState.putLong(START_EATING_RIGHT_KEY, startEatingRight != null ? startEatingRight.getTime() : -1L);
        outState.putParcelable(EATING_PERIOD_KEY, eatMilkBreastData);
    }

    @Override
    public boolean isRecordedInStartStopMode() {
        return isEatingLeft() || isEatingRight();
    }

    @Override
    public void stopCounting() {
        // Records any running period into the data and pauses timing.
        stopEating();
    }

    @Override
    public EatMilkBreastData getCurrentData(boolean showErrorIfEmpty) {
        // Works on a clone, so adding the open period leaves the live data and the running timer
        // untouched.
        EatMilkBreastData newData = eatMilkBreastData.cloneEatMilkBreastData();
        if (isRecordedInStartStopMode()){
            // add current period
            if (startEatingLeft != null){
                // The open period has a null end, and the copy is flagged uncompleted so it can be
                // resumed later.
                newData.addPeriodWithoutCheck(startEatingLeft, null, true);
            }
            else if (startEatingRight != null){
                newData.addPeriodWithoutCheck(startEatingRight, null, false);
            }
            newData.setIsUncompleted(true);
        }

        // Returns null when nothing was recorded; the error message is shown only when the caller
        // asks for it.
        if (!newData.isDataPresent()) {
            if (showErrorIfEmpty)
                showError(getString(R.string.m_need_enter_eat_duration));
            return null;
        }
        return newData;
    }
}
