/*
 * Lets the user enter or edit one sleep period as a start and an end date. Every editor writes
 * these two shared fields, and setSleepDataToControl reads them back to the screen. Changes arrive
 * through four paths: the date dialog (onDateSet), the start and end time dialogs
 * (startTimeListner, endTimeListner) and the PeriodSetView clock (onPeriodChange). Each accepted
 * change sets isChangeData and redraws the texts, the clock, the duration and the day/night
 * colours. getCurrentData validates the pair and builds a SleepData. onSaveInstanceState and
 * onCreateView keep both dates across recreation, with -1 standing for a null date.
 */
package com.branovex.android.eventsgui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.TimePickerDialogSpinnerStyle;
import com.branovex.android.data.EventData;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Calendar;
import java.util.Date;

public class SleepEnterDataFragment extends BaseDataFragment
    implements View.OnClickListener, PeriodSetView.OnChangePeriodInteractionListener,
       DatePickerDialog.OnDateSetListener{

   /**
    * Keys under which onSaveInstanceState stores the two dates as epoch milliseconds and the
    * change flag as 1 or 0.
    */
   private static final String DATE_START_SLEEP_KEY = "date-start-sleep-key";
   private static final String DATE_END_SLEEP_KEY = "date-end-sleep-key";
   private static final String IS_CHANGE_DATA_KEY = "is-change-data-key";

   /**
    * Event passed in through newInstance(EventData) when editing; its rating and comment are
    * carried into the SleepData built by getCurrentData. It stays null for a new entry.
    */
   private SleepData sleepEditedData = null;
   boolean isNightMode = false;          // Сейчас режим ночного времени
   boolean isSetDayNightMode = false;    // Устанавливался режим день/ночь или еще нет (для старта нужно хоть раз так установить)

   private static final String ARG_EVENT_DATE = "arg-event-date";
   PeriodSetView periodSetView;

   private TextView tvDateTime;
   private  TextView tvDurationSleep;
   private  TextView tvTimeStart;
   private  TextView tvTimeEnd;
   View rootView;

   /**
    * Both dates start at the same current minute, which gives a zero duration, so getCurrentData
    * rejects the pair until one end is moved.
    */
   private Date dateStartSleep = BaseUtils.getCurrentDateWithoutSecond();
   private Date dateEndSleep = dateStartSleep;
   /**
    * Set by every editing path and cleared by clearAllData; isNotEnteredData reports its negation.
    */
   private boolean isChangeData = false;

  //  Every fragment must have an empty constructor, so it can be instantiated when restoring its activity's state
  public SleepEnterDataFragment() {
  }

  public static SleepEnterDataFragment newInstance() {
    return new SleepEnterDataFragment();
  }


  /**
   * Passes the event to edit as a Parcelable argument; onCreate reads it back into the SleepData
   * field sleepEditedData.
   */
  public static SleepEnterDataFragment newInstance(EventData eventData) {
    SleepEnterDataFragment fragment = new SleepEnterDataFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_EVENT_DATE, eventData);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Arguments are read before onCreateView, so the edited event's start and end, with seconds
    // removed, replace the current-time defaults before the clock is built.
    if (getArguments() != null && getArguments().containsKey(ARG_EVENT_DATE)) {
      sleepEditedData = getArguments().getParcelable(ARG_EVENT_DATE);
      if (sleepEditedData != null) {
        dateStartSleep = BaseUtils.removeSecond(sleepEditedData.getDate());
        dateEndSleep = BaseUtils.removeSecond(sleepEditedData.getEndDate());
      }
    }
  }


  /**
   * Recolours the screen for night or day, tells the clock view and the hosting sleep activity,
   * then records the mode. Work is skipped when the mode is unchanged, except on the first call,
   * which always applies so the initial colours are set.
   */
  private void setDayNightMode(boolean newIsNightMode) {
    if ((isNightMode != newIsNightMode) || !isSetDayNightMode) {
      if (periodSetView != null) periodSetView.setDayNightMode(newIsNightMode);

      if (rootView != null) {
        // Night mode hides the light background, shows the values in white and the captions in
        // translucent white; day mode uses the app's main colour and the secondary text colour.
        rootView.findViewById(R.id.sleep_enter_data_bg).setVisibility(newIsNightMode ? View.INVISIBLE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.sleep_enter_data_time_start_value)).setTextColor(newIsNightMode ? 0xFFFFFFFF : MyBabyApp.getCurentMainColor(getContext()));
        ((TextView) rootView.findViewById(R.id.sleep_enter_data_time_end_value)).setTextColor(newIsNightMode ? 0xFFFFFFFF : MyBabyApp.getCurentMainColor(getContext()));
        ((TextView) rootView.findViewById(R.id.sleep_enter_data_date_value)).setTextColor(newIsNightMode ? 0xFFFFFFFF : MyBabyApp.getCurentMainColor(getContext()));
        ((TextView) rootView.findViewById(R.id.sleep_enter_data_time_start_desc)).setTextColor(newIsNightMode ? 0xB2FFFFFF : MyBabyApp.getApplication().getResources().getColor(R.color.textViewSecondColor));
        ((TextView) rootView.findViewById(R.id.sleep_enter_data_time_end_desc)).setTextColor(newIsNightMode ? 0xB2FFFFFF : MyBabyApp.getApplication().getResources().getColor(R.color.textViewSecondColor));
        ((ImageView) rootView.findViewById(R.id.sleep_enter_data_time_start_spinner_image)).setImageResource(newIsNightMode ? R.drawable.white_spinner_big : R.drawable.pink_spinner_big);
        ((ImageView) rootView.findViewById(R.id.sleep_enter_data_time_end_spinner_image)).setImageResource(newIsNightMode ? R.drawable.white_spinner_big : R.drawable.pink_spinner_big);
        rootView.findViewById(R.id.sleep_enter_data_tabs_bg).setBackgroundColor(newIsNightMode ? 0x1AFFFFFF : 0x1A000000);
        // у tvDateTime справа не картинка стрелки а DrawableEnd
        Context context = getContext();
        // With no context (fragment not attached) the end arrow drawable is left as it is.
        if (context != null) {
          tvDateTime.setCompoundDrawablesWithIntrinsicBounds( null, null, AppCompatResources.getDrawable(context,
              (newIsNightMode ? R.drawable.arrow_more_white : R.drawable.arrow_more)), null);
        }
      }

      // Only the two sleep activities are told of the mode; any other host keeps its own colours.
      FragmentActivity activity = getActivity();
      if (activity instanceof  SleepActivity) {
        ((SleepActivity)activity).setDayNightMode(newIsNightMode);
      } else if (activity instanceof  SleepEditEnterDataActivity) {
        ((SleepEditEnterDataActivity)activity).setDayNightMode(newIsNightMode);
      }

      // The mode is recorded only after the views and host are updated.
      isNightMode = newIsNightMode;
      isSetDayNightMode = true;
    }
  }

    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because setDayNightMode looks its views up again on each switch.
    rootView = inflater.inflate(R.layout.sleep_enter_data_fragment, container, false);

    tvDateTime = (TextView) rootView.findViewById(R.id.sleep_enter_data_date_value);
    tvDateTime.setOnClickListener(this);
    tvDurationSleep =  (TextView) rootView.findViewById(R.id.sleep_enter_data_duration_value);
    tvTimeStart = (TextView) rootView.findViewById(R.id.sleep_enter_data_time_start_value);
    tvTimeStart.setOnClickListener(this);
    // картинки-спиннеры тоже открывают выбор времени
    ImageView imgView = (ImageView) rootView.findViewById(R.id.sleep_enter_data_time_start_spinner_image);
    imgView.setOnClickListener(this);
    tvTimeEnd = (TextView) rootView.findViewById(R.id.sleep_enter_data_time_end_value);
    tvTimeEnd.setOnClickListener(this);
    imgView = (ImageView) rootView.findViewById(R.id.sleep_enter_data_time_end_spinner_image);
    imgView.setOnClickListener(this);

    // Restored values override the dates taken from the arguments in onCreate; a stored -1 brings
    // back a null date.
    if (savedInstanceState != null) {
      long dateMSStart = savedInstanceState.getLong(DATE_START_SLEEP_KEY, -1);
      dateStartSleep = (dateMSStart == -1) ? null : new Date(dateMSStart);
      long dateMSEnd = savedInstanceState.getLong(DATE_END_SLEEP_KEY, -1);
      dateEndSleep = (dateMSEnd == -1) ? null : new Date(dateMSEnd);
      isChangeData = (savedInstanceState.getInt(IS_CHANGE_DATA_KEY, 0) == 1);
    }

    ViewGroup clockFrame = (ViewGroup) rootView.findViewById(R.id.sleep_enter_data_clock_frame);
    // The clock gets start and end as times of day. It must exist before setSleepDataToControl,
    // which calls setNewPeriodData on it directly.
    periodSetView = new PeriodSetView(getContext(), false, true,
        BaseUtils.getTimeFromDate(dateStartSleep), BaseUtils.getTimeFromDate(dateEndSleep), this);
    clockFrame.addView(periodSetView);

    setSleepDataToControl();

    return rootView;
  }

  /**
   * Minutes from start to end, taken from the elapsed time between the two dates. Example: day 5
   * 22:30 to day 6 06:15 gives 465. A null date or a negative span gives -1, which callers treat
   * as no duration.
   */
  private int getDurationMin(Date startDate, Date endDate) {
    if ((startDate != null) && (endDate != null)) {
      // Whole minutes only: the division truncates any leftover seconds.
      int retVal = (int) ((endDate.getTime() - startDate.getTime()) / (60 * 1000L));
      return (retVal < 0) ? -1 : retVal;
    }
    return -1;
  }

  private int getDurationMin() {
    return getDurationMin(dateStartSleep, dateEndSleep);
  }


  /**
   * Redraws every view from the two dates and then picks day or night mode from the start hour;
   * called after each change.
   */
  private void setSleepDataToControl() {
    BaseActivity.setTextToTextView(tvDateTime, Utils.getDateMonthNameNotCurYearString(dateStartSleep));
    BaseActivity.setTextToTextView(tvTimeStart, Utils.getHMString(dateStartSleep));
    BaseActivity.setTextToTextView(tvTimeEnd, Utils.getHMString(dateEndSleep));

    periodSetView.setNewPeriodData(BaseUtils.getTimeFromDate(dateStartSleep), BaseUtils.getTimeFromDate(dateEndSleep));

    int curMinDuration = getDurationMin();
    if (curMinDuration < 0) {
      BaseActivity.setTextToTextView(tvDurationSleep, "");
    } else {
      // Example: 465 minutes gives hour 7 and minute 15; 5 minutes gives hour 0 and minute "05".
      int durHour = curMinDuration / 60;
      int durMin = curMinDuration % 60;
      String minValue = ((durMin < 10) ? "0" : "") + String.valueOf(durMin);
      String hourValue = String.valueOf(durHour);

      String textDur = String.format(getStringResource(R.string.l_duration_hm), hourValue, minValue);
      SpannableString spannable = new SpannableString(textDur);
      // The number parts are enlarged 1.75 times. The second span starts three characters after
      // the hour text, so it relies on l_duration_hm putting three characters between the two
      // values. With "7" and "15" it covers characters 4 and 5, the end index being exclusive.
      spannable.setSpan(new RelativeSizeSpan( 1.75F ), 0, hourValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      spannable.setSpan( new RelativeSizeSpan( 1.75F ),
          hourValue.length() + 3, hourValue.length() + minValue.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      BaseActivity.setTextToTextView(tvDurationSleep, spannable);
    }

    // Ночь или день?
    int[] arrHM1 = BaseUtils.getHMFromDate(dateStartSleep);
    // Start hours 9 through 20 give day mode; 21 through 8 give night. Example: start 22:30 is
    // night, start 09:00 is day. If getHMFromDate gives null, the mode is left unchanged.
    if (arrHM1 != null) {
      int hour1 = arrHM1[0];
      setDayNightMode( (hour1 >= 9) && (hour1 < 21) ? false : true);
    }
  }

  @Override
  public void clearAllData() {
    // Both dates become the same current minute, so the duration is zero and the entry again
    // counts as not entered.
    dateEndSleep = dateStartSleep = BaseUtils.getCurrentDateWithoutSecond();
    isChangeData = false;
    setSleepDataToControl();

    periodSetView.setSelectFirstPoinForTap(true);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null date is written as -1, which onCreateView maps back to null.
    outState.putLong(DATE_START_SLEEP_KEY, (dateStartSleep != null) ? dateStartSleep.getTime() : -1);
    outState.putLong(DATE_END_SLEEP_KEY, (dateEndSleep != null) ? dateEndSleep.getTime() : -1);
    outState.putInt(IS_CHANGE_DATA_KEY, isChangeData ? 1 : 0);
  }

  @Override
  public boolean isNotEnteredData() {
    return !isChangeData;
  }

  /**
   * True only for a span of at least one minute; null dates give -1 and equal dates give 0, both
   * false.
   */
  boolean isDataPresent() {
    return getDurationMin() > 0;
  }

  /**
   * Checks run in order: missing date, non-positive duration, end in the future. The first check
   * that fails shows its message only when isShowErrors is set and returns null.
   */
  @Override
  public SleepData getCurrentData(boolean isShowErrors) {
    int duration = getDurationMin();

    if ((dateStartSleep == null) || (dateEndSleep == null)) {
      if (isShowErrors) showError(getString(R.string.m_need_enter_sleep_data));
      return null;
    }

    if (duration <= 0) {
      if (isShowErrors) showError(getString(R.string.m_need_enter_sleep_duration));
      return null;
    }

    if (Utils.isDateTimeInFutureMoreSecond(dateEndSleep)) {
      if (isShowErrors) showError(getString(R.string.m_date_sleep_in_future_error));
      return null;
    }

    SleepData retVal = new SleepData();
    // Duration is stored in seconds: 465 minutes becomes 27900.
    retVal.setDuration(duration * 60);
    retVal.setDate(dateStartSleep);
    retVal.setEndDate(dateEndSleep);
    retVal.setWriteType(2);


    // When editing, the quality rating and comment come from the original event, because this
    // screen has no controls for them.
    if (sleepEditedData != null) {
      retVal.setRateQuality(sleepEditedData.getRateQuality());
      retVal.setComment(sleepEditedData.getComment());
    }

    return retVal;
  }


  @Override
  public void onClick(View v) {
    // Each time value and its spinner image open the same picker; the date text opens the date
    // dialog.
    switch (v.getId()) {
      case R.id.sleep_enter_data_time_start_spinner_image:
      case R.id.sleep_enter_data_time_start_value:
        selectTime(true);
        break;
      case R.id.sleep_enter_data_time_end_spinner_image:
      case R.id.sleep_enter_data_time_end_value:
        selectTime(false);
        break;
      case R.id.sleep_enter_data_date_value:
        selectDate();
        break;
    }
  }


  private void selectDate() {
    Context context = getContext();

      // No dialog opens without a context or a start date. Calendar.MONTH is zero-based, as
      // DatePickerDialog expects.
      if ((context != null) && (dateStartSleep != null)) {
        Calendar now = Calendar.getInstance();
        now.setTime(dateStartSleep);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);

        DatePickerDialog dpd = new DatePickerDialog(getContext(), this, year, month, day);
        dpd.show();
      }
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // The start gets the picked year, month and day; the end keeps its distance from the start.
      Date oldStart = dateStartSleep;
      dateStartSleep = Utils.getDateWithYMD(dateStartSleep, year, monthOfYear, dayOfMonth);
      if (dateEndSleep != null) dateEndSleep = new Date(dateStartSleep.getTime() + (dateEndSleep.getTime() - oldStart.getTime()));
      isChangeData = true;
      setSleepDataToControl();
  }


  /**
   * Applies a new start time, then places it on the end's day or the day before, whichever is
   * nearer the end. If the span is then negative or at least a full day, the end is collapsed onto
   * the start.
   */
  TimePickerDialogSpinnerStyle.OnTimeHMSetListener  startTimeListner = new TimePickerDialogSpinnerStyle.OnTimeHMSetListener() {
        @Override
        public void onTimeSet(int newHour, int newMinute) {
            if (dateStartSleep != null) {
              // The start is first moved to the picked time on its own day. If there is an end,
              // setStartTime then places it on the end's day or the day before.
              dateStartSleep = Utils.getDateWithHM(dateStartSleep, newHour, newMinute);
              if (dateEndSleep != null) {
                setStartTime(newHour, newMinute);
                int newDuration = getDurationMin();

                // 1440 is one day in minutes. Example: end day 6 07:00, picked 08:00. Day 6 08:00
                // is 1 h from the end and day 5 08:00 is 23 h, so day 6 wins. The span is then
                // negative, and the end is set to the start, leaving a zero duration.
                if ((newDuration < 0) || (newDuration >= 1440)) {
                  // пытаемся скорректировать конечное событие
                  dateEndSleep = dateStartSleep;
                }
              }

              isChangeData = true;
              setSleepDataToControl();
            }
        }
    };

  /**
   * Chooses between the picked time on the end's day and the same time one day earlier, whichever
   * is closer to the end; a tie keeps the end's day. Example: start day 5 23:00, end day 6 07:00,
   * picked 01:00. Day 6 is 6 h from the end and day 5 30 h, so day 6 01:00 wins. Requires
   * dateEndSleep to be non-null.
   */
  private void setStartTime(int newHour, int newMinute) {
      Date variant1 = Utils.addDayToDate(Utils.getDateWithHM(dateEndSleep, newHour, newMinute), -1);
      Date variant2 = Utils.getDateWithHM(dateEndSleep, newHour, newMinute);

      long endDateTime = dateEndSleep.getTime();
      long startDateTimeV1 = variant1.getTime();
      long startDateTimeV2 = variant2.getTime();

      // Нужно из пары вариантов выбрать наиболее близкий
      long deltaV1ToEnd = Math.abs(startDateTimeV1 - endDateTime);
      long deltaV2ToEnd = Math.abs(startDateTimeV2 - endDateTime);

      if (deltaV2ToEnd <= deltaV1ToEnd) {
        dateStartSleep = variant2;

      } else {
        dateStartSleep = variant1;
      }
  }


    /**
     * Places the picked end time on one of three days relative to the current end. It takes the
     * day before if that is not earlier than the start. Otherwise it takes the day after, when
     * getDurationMin for it is below 1440, which includes its -1 for a negative span. Otherwise it
     * takes the end's own day. Example: start and end day 5 22:00, picked 00:00. Day 4 00:00 is
     * before the start; day 6 00:00 gives 120 minutes and is chosen. Requires both dates to be
     * non-null.
     */
    private void setEndTime(int newHour, int newMinute) {
        // Возможен сон с 22:00 до 00:00
        // Нужно из пары вариантов выбрать наиболее близкий
        Date variant1 = Utils.addDayToDate(Utils.getDateWithHM(dateEndSleep, newHour, newMinute), -1);

        if (getDurationMin(dateStartSleep, variant1) < 0) {
          // начальное должно раньше конечного!
        } else {
          dateEndSleep = variant1;
          return;
        }

      Date variant2 = Utils.getDateWithHM(dateEndSleep, newHour, newMinute);
      Date variant3 = Utils.addDayToDate(Utils.getDateWithHM(dateEndSleep, newHour, newMinute), 1);

      if (getDurationMin(dateStartSleep, variant3) >= 24 * 60) {
        // начальное должно раньше конечного! причем меньше 1440
      } else {
        dateEndSleep = variant3;
        return;
      }

       // Reached only when the day after would make the span a day or longer.
       dateEndSleep = variant2;
    }

    /**
     * Receives times from the clock as minutes of the day. With isOneValue both ends become the
     * start time on the start's day.
     */
    @Override
    public void onPeriodChange(boolean isOneValue, int startTime, int endTime) {
        if (isOneValue) {
          dateStartSleep = Utils.getDateWithHM(dateStartSleep, startTime / 60, startTime % 60);
          dateEndSleep = dateStartSleep;
        } else {
          // An end below the start first gets 720 minutes (12 hours) added. Hours past 24 roll
          // into extra days: an end of 1500 minutes becomes 01:00 on the day after the start.
          if (endTime < startTime) endTime += 720; // прибавляем 12 часов так как если по кругу, то после 24 новый круг начинается
          Date tmpDate = Utils.getDateWithHM(dateStartSleep, (endTime / 60) % 24, endTime % 60);
          int addDay = (endTime / 60) / 24;
          if (addDay > 0) tmpDate = Utils.addDayToDate(tmpDate, addDay);
          dateEndSleep = tmpDate;
        }
        setSleepDataToControl();
        isChangeData = true;
    }

  /**
   * Applies a picked end time through setEndTime. If the span is then negative or a day or more,
   * the start is moved onto the end, giving a zero duration. It does nothing unless both dates
   * exist.
   */
  TimePickerDialogSpinnerStyle.OnTimeHMSetListener  endTimeListner = new TimePickerDialogSpinnerStyle.OnTimeHMSetListener() {
    @Override
    public void onTimeSet(int newHour, int newMinute) {
      if ((dateEndSleep != null) && (dateStartSleep != null)) {
        setEndTime(newHour, newMinute);
        isChangeData = true;

        int newDuration = getDurationMin();

        if ((newDuration < 0) || (newDuration >= 1440)) {
            // пытаемся скорректировать начальное событие
            dateStartSleep = dateEndSleep;
        }
        setSleepDataToControl();
      }
    }
  };


  /**
   * Opens the spinner time dialog at the chosen date's current hour and minute, with
   * startTimeListner or endTimeListner chosen by isStart.
   */
  private void selectTime(boolean isStart) {
    Context context = getContext();
    Date date1 = isStart ? dateStartSleep : dateEndSleep;

    if ((context != null) && (date1 != null)) {
      int[] arrHM1 = BaseUtils.getHMFromDate(date1);

      TimePickerDialogSpinnerStyle timePickerDialog =
          new TimePickerDialogSpinnerStyle(context, isStart ? startTimeListner : endTimeListner, arrHM1[0], arrHM1[1]);
      timePickerDialog.show();
    }
  }

}
