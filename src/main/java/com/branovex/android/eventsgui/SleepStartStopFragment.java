/*
 * Lets the user time a sleep with one start/stop button, summing elapsed seconds over one or more
 * running segments. A non-null curStartSleep marks a running segment, startSleep holds the first
 * segment's start, endSleep the last stop and durationSleep the seconds banked so far. While a
 * segment runs, a Handler ticker refreshes the total and the PeriodSetView clock every half
 * second; stopping, clearing or destroying the view removes it. State is seeded in onCreate from
 * an uncompleted sleep record, can be replaced by saved instance state in onCreateView, and is
 * turned into a SleepData by getCurrentData.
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
import com.branovex.android.data.EventType;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class SleepStartStopFragment extends BaseDataFragment implements  View.OnClickListener {

	private static final String START_SLEEP_KEY = "start-sleep-key";
	private static final String END_SLEEP_KEY = "end-sleep-key";
	private static final String START_CURRENT_SLEEP_KEY = "start-current-sleep-key";
	private static final String DURATION_SLEEP_KEY = "duration-sleep-key";

	/**
	 * Uncompleted sleep record from onCreate; getCurrentData reuses only its id, and clearAllData
	 * drops it.
	 */
	private SleepData sleepEditedData = null;

	View rootView;
	private TextView tvStartTime;
	private TextView tvTimeSleep;
	private ImageView startStopBtn;

	private boolean isNightMode = false;
	/**
	 * Forces the first setDayNightMode call to apply its colors even when the mode equals the
	 * default false.
	 */
	private boolean isSetDayNightMode = false;

	private PeriodSetView periodSetView;

	private Date startSleep = null;
	private Date endSleep = null;
	/**
	 * Start of the segment being timed; it is non-null exactly while isSleeping is true.
	 */
	private Date curStartSleep = null;
	/**
	 * Seconds banked from finished segments; the running segment is not included.
	 */
	private int durationSleep = 0;

	/**
	 * Bound to the looper of the thread that builds the fragment; it schedules updateTimerThread.
	 */
	private Handler customHandler = new Handler();

	public static SleepStartStopFragment newInstance() {
		return new SleepStartStopFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sleepEditedData = (SleepData) MyBabyApp.getApplication().getUncompletedEvent(EventType.TypeEvent.SLEEP);
		if ((sleepEditedData != null) && (sleepEditedData.getId() >= 0)) {
			startSleep = sleepEditedData.getDate();
			durationSleep = sleepEditedData.getDuration();
			endSleep = sleepEditedData.getEndDate();
			// An in-progress record stores the running segment's start as its end date (see
			// getCurrentData), so timing resumes from that moment.
			curStartSleep = endSleep;
		}
	}

	private void setDayNightMode(boolean isNightMode) {
		// Views are only touched when the mode changes or on the first call.
		if ((this.isNightMode != isNightMode) || !isSetDayNightMode) {
			if (periodSetView != null) {
				periodSetView.setDayNightMode(isNightMode);
			}

			if (rootView != null) {
				rootView.findViewById(R.id.sleep_start_stop_bg).setVisibility(isNightMode ? View.INVISIBLE : View.VISIBLE);
				((TextView) rootView.findViewById(R.id.sleep_start_stop_start_description))
						.setTextColor(isNightMode ? 0xB2FFFFFF : MyBabyApp.getApplication().getResources().getColor(R.color.textViewSecondColor));
				((TextView) rootView.findViewById(R.id.sleep_start_stop_start_value)).setTextColor(isNightMode ? 0xFFFFFFFF : MyBabyApp.getCurentMainColor(getContext()));
				((TextView) rootView.findViewById(R.id.sleep_start_stop_common_time_value))
						.setTextColor(isNightMode ? 0xFFFFFFFF : MyBabyApp.getApplication().getResources().getColor(R.color.editTextColor));
				((TextView) rootView.findViewById(R.id.sleep_start_stop_duration_description))
						.setTextColor(isNightMode ? 0xFFFFFFFF : MyBabyApp.getApplication().getResources().getColor(R.color.textViewSecondColor));
				rootView.findViewById(R.id.sleep_start_stop_tabs_bg).setBackgroundColor(isNightMode ? 0x1AFFFFFF : 0x1A000000);
			}

			SleepActivity a = (SleepActivity) getActivity();
			if (a != null) {
				a.setDayNightMode(isNightMode);
			}

			this.isNightMode = isNightMode;
			isSetDayNightMode = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sleep_start_stop_fragment, container, false);
		tvStartTime = (TextView) rootView.findViewById(R.id.sleep_start_stop_start_value);
		tvTimeSleep = (TextView) rootView.findViewById(R.id.sleep_start_stop_common_time_value);
		startStopBtn = (ImageView) rootView.findViewById(R.id.sleep_start_stop_button);
		startStopBtn.setOnClickListener(this);


		// Saved state replaces the values loaded in onCreate; -1 is the null marker written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			long t = savedInstanceState.getLong(START_SLEEP_KEY, -1);
			startSleep = (t == -1) ? null : new Date(t);
			t = savedInstanceState.getLong(END_SLEEP_KEY, -1);
			endSleep = (t == -1) ? null : new Date(t);
			durationSleep = savedInstanceState.getInt(DURATION_SLEEP_KEY);
			t = savedInstanceState.getLong(START_CURRENT_SLEEP_KEY, -1);
			curStartSleep = (t != -1) ? new Date(t) : null;
		}

		periodSetView = new PeriodSetView(getContext(), false, false,
				BaseUtils.getTimeFromDate(startSleep),
				BaseUtils.getTimeFromDate(endSleep), null);

		ViewGroup periodContainer = (ViewGroup) rootView.findViewById(R.id.sleep_start_stop_clock_frame);
		periodContainer.addView(periodSetView);
		// setStartDate fixes isNightMode before setViewAccodingToSleepState picks the night or day
		// stop icon.
		setStartDate();
		resumeSleepIfNeed();
		setViewAccodingToSleepState();

		return rootView;
	}

	private boolean isSleeping() {
		return (curStartSleep != null);
	}

	private void setStartDate() {
		// With no start yet, the current time sets both the shown text and the day/night mode.
		Date d = (startSleep != null) ? startSleep : BaseUtils.getCurrentDate();

		BaseActivity.setTextToTextView(tvStartTime, Utils.getDateMonthNameNotCurYearAndHMString(BaseUtils.roundToSecond(d)));
		int[] time = BaseUtils.getHMFromDate(d);
		// A null result leaves the mode unchanged.
		if (time != null) {
			// night mode from 21:00 to 9:00
			setDayNightMode((time[0] >= 21) || (time[0] < 9));
		}
	}


	private void setViewAccodingToSleepState() {
		if (startStopBtn != null) {
			if (isSleeping()) {
				startStopBtn.setImageResource(isNightMode ? R.drawable.ic_stop_sleep_night : R.drawable.ic_stop_sleep_day);
				// The button is dimmed while a segment runs.
				startStopBtn.setAlpha(0.3f);
			} else {
				startStopBtn.setImageResource(R.drawable.ic_play_sleep);
				startStopBtn.setAlpha(1);
			}
		}

		// Shows only the banked seconds; while running, the ticker overwrites this every tick.
		showCountedTime();

		if (periodSetView != null) {
			periodSetView.setNewPeriodData(
					BaseUtils.getTimeFromDate(startSleep),
					BaseUtils.getTimeFromDate(endSleep));
		}
	}

	private void showCountedTime() {
		if (tvTimeSleep != null) {
			BaseActivity.setTextToTextView(tvTimeSleep, BaseUtils.getStringFromNumSecond(durationSleep));
		}
	}

	private void resumeSleepIfNeed() {
		if (curStartSleep != null) {
			// A delay of 0 runs the first tick at once instead of after 500 ms.
			customHandler.postDelayed(updateTimerThread, 0);
		}
	}

	private void startSleep() {
		// Restarting banks the running segment first, so no time is lost.
		if (isSleeping()) {
			stopSleep();
		}
		curStartSleep = BaseUtils.getCurrentDateRoundMillisecond();
		// Only the first segment sets the start, so later segments extend the same sleep.
		if (startSleep == null) {
			startSleep = curStartSleep;
		}
		setStartDate();
		customHandler.postDelayed(updateTimerThread, 0);
		setViewAccodingToSleepState();
	}

	private void stopSleep() {
		addCountedTime();
		curStartSleep = null;
		customHandler.removeCallbacks(updateTimerThread);
		setViewAccodingToSleepState();
	}

	@Override
	public void clearAllData() {
		startSleep = null;
		endSleep = null;
		durationSleep = 0;
		curStartSleep = null;
		customHandler.removeCallbacks(updateTimerThread);
		setViewAccodingToSleepState();
		// Without it, the next getCurrentData would carry the old record's id.
		sleepEditedData = null;
	}

	private void addCountedTime() {
		if (curStartSleep == null) {
			return;
		}
		Date curEndSleep = BaseUtils.getCurrentDateRoundMillisecond();
		// E.g. a segment from 10:00:00.000 to 10:05:30.000 gives 330000 ms, so 330 seconds.
		int duration = (int) (curEndSleep.getTime() - curStartSleep.getTime()) / 1000;

		// A segment under one second adds nothing and does not move endSleep.
		if (duration >= 1) {
			endSleep = curEndSleep;
			durationSleep += duration;
		}
		// The total is clamped to the wall time since startSleep: start 10:00:00, now 10:10:00
		// caps it at 600 seconds.
		int maxDuration = (int) (curEndSleep.getTime() - startSleep.getTime()) / 1000;
		if (durationSleep < 0) {
			durationSleep = 0;
		}
		if (durationSleep > maxDuration) {
			durationSleep = maxDuration;
		}
		curStartSleep = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sleep_start_stop_button:
				// The state is read before stopSleep clears curStartSleep. A tap while sleeping
				// only stops. Otherwise stopSleep just refreshes the view, because addCountedTime
				// returns early, and a new segment starts.
				boolean isSleepingNow = isSleeping();
				stopSleep();
				if (!isSleepingNow) {
					startSleep();
				}
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -1 stands for null, matching the restore in onCreateView.
		outState.putLong(START_SLEEP_KEY, startSleep != null ? startSleep.getTime() : -1);
		outState.putLong(END_SLEEP_KEY, endSleep != null ? endSleep.getTime() : -1);
		outState.putInt(DURATION_SLEEP_KEY, durationSleep);
		outState.putLong(START_CURRENT_SLEEP_KEY, curStartSleep != null ? curStartSleep.getTime() : -1);
	}

	@Override
	public void onDestroyView() {
		// The ticker is started again by resumeSleepIfNeed when the view is recreated.
		customHandler.removeCallbacks(updateTimerThread);
		super.onDestroyView();
	}

	@Override
	public boolean isNotEnteredData() {
		// True only when no start, end, running segment or banked time exists.
		return ((startSleep == null) && (endSleep == null) && (curStartSleep == null) && (durationSleep == 0));
	}

	@Override
	public boolean isRecordedInStartStopMode() {
		return isSleeping();
	}

	@Override
	public void stopCounting() {
		stopSleep();
	}

	private Runnable updateTimerThread = new Runnable() {
		@Override
		public void run() {

			Date curDate = BaseUtils.getCurrentDateRoundMillisecond();
			// Banked seconds plus the running segment, rounded to the nearest second by the +500:
			// banked 60 and a segment of 2600 ms give (2600+500)/1000 = 3, so 63 is shown.
			int duration = durationSleep + (int) ((curDate.getTime() + 500 - curStartSleep.getTime()) / 1000);

			BaseActivity.setTextToTextView(tvTimeSleep, BaseUtils.getStringFromNumSecond(duration));

			if (periodSetView != null) {
				// The clock arc is drawn from the sleep start up to the current moment.
				periodSetView.setNewPeriodData(BaseUtils.getTimeFromDate(startSleep), BaseUtils.getTimeFromDate(curDate));
			}
			// Reposts itself every 500 ms until stopSleep, clearAllData or onDestroyView removes
			// it.
			customHandler.postDelayed(this, 500);
		}
	};

	@Override
	public SleepData getCurrentData(boolean showErrors) {
		SleepData sleepData;
		// Valid only with a start plus either a finished end or a running segment, and with banked
		// time unless still running.
		if ((startSleep != null) && ((endSleep != null) || isSleeping())) {
			if ((durationSleep > 0) || isSleeping()) {
				sleepData = new SleepData();
			} else {
				sleepData = null;
				if (showErrors) {
					showError(getString(R.string.m_need_enter_sleep_duration));
				}
			}
		} else {
			sleepData = null;
			if (showErrors) {
				showError(getString(R.string.m_need_enter_sleep_data));
			}
		}
		if (sleepData != null) {
			sleepData.setDate(startSleep);
			// The banked duration is saved without the running segment's time.
			sleepData.setDuration(durationSleep);
			if (isSleeping()) {
				// While running, the end date is the segment start, which onCreate reads back as
				// curStartSleep; write type 3 is used here and 1 for a stopped sleep.
				sleepData.setEndDate(curStartSleep);
				sleepData.setWriteType(3);
			} else {
				sleepData.setEndDate(endSleep);
				sleepData.setWriteType(1);
			}
			if (sleepEditedData != null) {
				// Keeps the id of the record loaded in onCreate.
				sleepData.setId(sleepEditedData.getId());
			}
		}
		return sleepData;
	}
}
