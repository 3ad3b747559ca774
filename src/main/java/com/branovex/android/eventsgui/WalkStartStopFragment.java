/*
 * Runs a start/stop stopwatch for a walk and turns it into a WalkData record. Time from finished
 * segments is banked in whole seconds in durationWalk, and a non-null curStartWalk marks a running
 * segment; while it runs, a Handler runnable redraws the elapsed time and the clock period every
 * half second. State first comes from the app's uncompleted walk in onCreate, is replaced by the
 * saved Bundle in onCreateView, and is written back in onSaveInstanceState. getCurrentData checks
 * the fields and returns the record, or null with an optional error message.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventType;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class WalkStartStopFragment extends BaseDataFragment implements View.OnClickListener {
    private static final String START_WALK_KEY = "start-walk-key";
    private static final String END_WALK_KEY = "end-walk-key";
    private static final String START_CURRENT_WALK_KEY = "start-current-walk-key";
    private static final String DURATION_WALK_KEY = "duration-walk-key";

    public static WalkStartStopFragment newInstance() {
        return new WalkStartStopFragment();
    }

    /**
     * Uncompleted walk loaded in onCreate; getCurrentData reuses only its id.
     */
    private WalkData walkEditedData = null;
    /**
     * First start of the walk; starts after a pause keep it.
     */
    private Date startWalk = null;
    /**
     * End of the last segment that lasted at least one second.
     */
    private Date endWalk = null;
    private Date curStartWalk = null;
    /**
     * Seconds banked from finished segments, without the running one.
     */
    private int durationWalk = 0;

    private TextView tvStartTime;
    private TextView tvTimeWalk;
    private ImageView startStopBtn;
    private PeriodSetView periodSetView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        walkEditedData = (WalkData) MyBabyApp.getApplication().getUncompletedEvent(EventType.TypeEvent.WALK);
        if (walkEditedData != null) {
            // A stored unfinished walk resumes as running: its end date becomes the current
            // segment start, the reverse of getCurrentData, which stores curStartWalk as the end
            // date while walking.
            if (walkEditedData.getId() >= 0) {
                startWalk = walkEditedData.getDate();
                durationWalk = walkEditedData.getDuration();
                curStartWalk = endWalk = walkEditedData.getEndDate();
            }
        }
    }

    private Handler customHandler = new Handler();
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            final Date curDate = BaseUtils.getCurrentDateRoundMillisecond();
            // Adds 500 ms before dividing, so the running segment is rounded to the nearest
            // second: 1499 ms gives 1 and 1500 ms gives 2.
            int dur = durationWalk + (int) ((curDate.getTime() - curStartWalk.getTime() + 500) / 1000);
            BaseActivity.setTextToTextView(tvTimeWalk,BaseUtils.getStringFromNumSecond(dur));
            if (periodSetView != null) {
                periodSetView.setNewPeriodData(BaseUtils.getTimeFromDate(startWalk), BaseUtils.getTimeFromDate(curDate));
            }
            // Reposts itself every half second until stopWalk, clearAllData or onDestroyView removes it.
            customHandler.postDelayed(this, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.walk_start_stop_fragment, container, false);

        tvStartTime = (TextView) view.findViewById(R.id.walk_start_stop_start_value);
        tvTimeWalk = (TextView) view.findViewById(R.id.walk_start_stop_common_time_value);
        startStopBtn = (ImageView) view.findViewById(R.id.walk_start_stop_button);
        startStopBtn.setOnClickListener(this);

        // Saved values replace those taken from the uncompleted event in onCreate; -1 stands for a
        // null date.
        if (savedInstanceState!=null){
            long timeLong = savedInstanceState.getLong(START_WALK_KEY, -1);
            startWalk = (timeLong == -1) ? null : (new Date(timeLong));
            timeLong = savedInstanceState.getLong(END_WALK_KEY, -1);
            endWalk = (timeLong == -1) ? null : (new Date(timeLong));
            durationWalk = savedInstanceState.getInt(DURATION_WALK_KEY);
            timeLong = savedInstanceState.getLong(START_CURRENT_WALK_KEY, -1);
            curStartWalk = (timeLong == -1) ? null : (new Date(timeLong));
        }

        periodSetView = new PeriodSetView(getContext(), true, false,
                BaseUtils.getTimeFromDate(startWalk), BaseUtils.getTimeFromDate(endWalk), null);
        ViewGroup clockFrame = (ViewGroup) view.findViewById(R.id.walk_start_stop_clock_frame);
        clockFrame.addView(periodSetView);

        // Runs after the text views and the clock view exist, so the first timer tick and the
        // state refresh have views to update.
        setStartDate();
        resumeWalkIfNeed();
        setViewAccodingToWalkState();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating runnable so it no longer updates the views of this destroyed view
        // hierarchy.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroyView();
    }

     private boolean isWalking() {
        return curStartWalk != null;
    }

    private void setStartDate(){
        Date date = startWalk;
        if (date == null) date = BaseUtils.getCurrentDate();
        date = BaseUtils.roundToSecond(date);
        BaseActivity.setTextToTextView(tvStartTime,Utils.getDateMonthNameNotCurYearAndHMString(date));
    }

    private void setViewAccodingToWalkState() {
        if (startStopBtn!=null) startStopBtn.setImageResource(isWalking()? R.drawable.ic_pause:R.drawable.ic_play);
        showCountedTime();
        if (periodSetView!=null) periodSetView.setNewPeriodData(BaseUtils.getTimeFromDate(startWalk), BaseUtils.getTimeFromDate(endWalk));
    }

    private void showCountedTime(){
        if (tvTimeWalk != null) {
            BaseActivity.setTextToTextView(tvTimeWalk, BaseUtils.getStringFromNumSecond(durationWalk));
        }
    }

    private void resumeWalkIfNeed(){
        if (curStartWalk != null) {
            customHandler.postDelayed(updateTimerThread, 0);
        }
    }

    private void startWalk() {
        // Banks a running segment first so its time is kept when a new one begins.
        if (isWalking()) stopWalk();
        curStartWalk = BaseUtils.getCurrentDateRoundMillisecond();
        if (startWalk == null) {
            startWalk = curStartWalk;
        }
        setStartDate();
        customHandler.postDelayed(updateTimerThread, 0);
        setViewAccodingToWalkState();
    }

    private void stopWalk() {
        addCountedTime();
        curStartWalk = null;
        customHandler.removeCallbacks(updateTimerThread);
        setViewAccodingToWalkState();
    }

    /**
     * Resets every timing field, stops the timer and drops the edited walk, so a later
     * getCurrentData sets no id.
     */
    @Override
    public void clearAllData(){
        startWalk = null;
        endWalk = null;
        durationWalk = 0;
        curStartWalk = null;
        customHandler.removeCallbacks(updateTimerThread);
        setViewAccodingToWalkState();
        walkEditedData = null;
    }

    private void addCountedTime(){
        if (curStartWalk != null){
            final Date curDate = BaseUtils.getCurrentDateRoundMillisecond();
            // The long difference is cast to int before dividing, so seconds are truncated, not
            // rounded; a segment under one second changes neither endWalk nor the duration.
            int addDuration = (int) (curDate.getTime() - curStartWalk.getTime()) / 1000;
            if (addDuration >= 1) {
                endWalk = curDate;
                durationWalk += addDuration;
            }

            // Clamps the banked total to between zero and the seconds since the walk start: with
            // start 10:00:00, 600 s banked and a segment from 10:20:00 to 10:25:30, 330 is added
            // to make 930, below the cap of 1530.
            addDuration = (int) (curDate.getTime() - startWalk.getTime()) / 1000;
            if (durationWalk < 0) durationWalk = 0;
            if (durationWalk > addDuration) durationWalk = addDuration;

            curStartWalk = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.walk_start_stop_button: {
                // stopWalk always runs, banking time if a segment was running and refreshing the
                // views; a new segment starts only when none was running, so each click toggles.
                boolean wasWalking = isWalking();
                stopWalk();
                if (!wasWalking) startWalk();
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(START_WALK_KEY, startWalk!=null?startWalk.getTime():-1);
        outState.putLong(END_WALK_KEY, endWalk!=null?endWalk.getTime():-1);
        outState.putInt(DURATION_WALK_KEY, durationWalk);
        outState.putLong(START_CURRENT_WALK_KEY, curStartWalk!=null?curStartWalk.getTime():-1);
        Log.e("walkstartstop", "onSaveInstanceState. curStartWalk: "+curStartWalk);
    }

    @Override
    public boolean isNotEnteredData(){
        // True only when every timing field has its cleared value, as after clearAllData.
        return (startWalk==null && endWalk==null && curStartWalk==null && durationWalk == 0);
     }

    @Override
    public boolean isRecordedInStartStopMode(){
        return isWalking();
    }

    @Override
    public void stopCounting(){
        stopWalk();
    }

    @Override
    public WalkData getCurrentData(boolean needMessage){
        // Needs a start and either a recorded end or a running segment, then a positive duration
        // unless still running; each failed check returns null, with a message only when
        // needMessage is set.
        if ((startWalk!=null) && ((endWalk!=null) || isWalking())) {
            if ((durationWalk > 0) || isWalking()){
                WalkData result = new WalkData();
                result.setDate(startWalk);
                result.setDuration(durationWalk);
                // While running, the record gets write type 3 and the segment start as its end
                // date, and its duration leaves out the running segment; after stopping, it gets
                // type 1 and the real end.
                if (isWalking()){
                    result.setEndDate(curStartWalk);
                    result.setWriteType(3);
                }
                else {
                    result.setWriteType(1);
                    result.setEndDate(endWalk);
                }
                
                // Carries over the id of the walk loaded in onCreate.
                if (walkEditedData!=null) 
                    result.setId(walkEditedData.getId());
                return result;
            }
            else {
                if (needMessage) showError(getString(R.string.m_need_enter_walk_duration));
                return null;
            }
        }
        else{
            if (needMessage) showError(getString(R.string.m_need_enter_walk_data));
            return null;
        }

    }
}
