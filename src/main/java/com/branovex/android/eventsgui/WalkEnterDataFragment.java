/*
 * Keeps a walk's start and end as two Date values and keeps several inputs in step with them: a
 * date picker for the day, spinner time pickers for start and end, and a PeriodSetView clock. Each
 * input path updates the dates, sets isChangeData and calls setWalkDataToControl, which redraws
 * every control and the duration label from the two dates. The time listeners move the other end
 * so the end does not fall before the start and the span stays under a day. getCurrentData checks
 * the dates and builds a WalkData, carrying over the rating and comment of an edited walk. The
 * dates and the change flag survive recreation through the saved state.
 */
package com.branovex.android.eventsgui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.branovex.android.R;
import com.branovex.android.TimePickerDialogSpinnerStyle;
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;
import com.branovex.android.data.WalkData;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Calendar;
import java.util.Date;

public class WalkEnterDataFragment extends BaseDataFragment implements View.OnClickListener,
        PeriodSetView.OnChangePeriodInteractionListener, DatePickerDialog.OnDateSetListener {
    /**
     * Walk passed in the arguments when editing; its dates are read in onCreate, and its rating
     * and comment are copied in getCurrentData.
     */
    private WalkData walkEditedData = null;
    private TextView tvDateTime;
    private TextView tvDurationWalk;
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private PeriodSetView periodSetView;
    /**
     * Start and end of the walk at minute precision; they are null only when restored from a saved
     * -1.
     */
    private Date dateStartWalk;
    private Date dateEndWalk;
    /**
     * Set by every picker and clock change and cleared by clearAllData; isNotEnteredData reports
     * its inverse to the host activity.
     */
    private boolean isChangeData = false;
    private static final String ARG_EVENT_DATA = "arg-event-data";
    private static final String DATE_START_WALK_KEY = "date-start-walk-key";
    private static final String DATE_END_WALK_KEY = "date-end-walk-key";
    private static final String IS_CHANGE_DATA_KEY = "is-change-data-key";
    public static WalkEnterDataFragment newInstance() {
        return new WalkEnterDataFragment();
    }

    public static WalkEnterDataFragment newInstance(EventData eventData) {
        WalkEnterDataFragment fragment = new WalkEnterDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT_DATA, eventData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both dates start at the same current minute, so a new walk has zero duration until a time is
     * changed.
     */
    public WalkEnterDataFragment() {
        // Required empty public constructor
        dateEndWalk = dateStartWalk = BaseUtils.getCurrentDateWithoutSecond();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EVENT_DATA)) {
                walkEditedData = getArguments().getParcelable(ARG_EVENT_DATA);
                if (walkEditedData != null) {
                    // Seconds are dropped, in the same way as the new-walk default from
                    // getCurrentDateWithoutSecond.
                    dateStartWalk = BaseUtils.removeSecond(walkEditedData.getDate());
                    dateEndWalk = BaseUtils.removeSecond(walkEditedData.getEndDate());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.walk_enter_data_fragment, container, false);
        tvDateTime = (TextView)view.findViewById(R.id.walk_enter_data_date_value);
        Drawable drawableDown =
                AppCompatResources.getDrawable(container.getContext(), R.drawable.arrow_more);
        tvDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
        tvDateTime.setOnClickListener(this);
        tvDurationWalk = (TextView)view.findViewById(R.id.walk_enter_data_duration_value);
        tvTimeStart = (TextView)view.findViewById(R.id.walk_enter_data_time_start_value);
        tvTimeStart.setOnClickListener(this);
        View tvSpinnerStartTime = view.findViewById(R.id.walk_enter_data_time_start_spinner_image);
        tvSpinnerStartTime.setOnClickListener(this);

        tvTimeEnd = (TextView)view.findViewById(R.id.walk_enter_data_time_end_value);
        tvTimeEnd.setOnClickListener(this);
        View tvSpinnerEndTime = view.findViewById(R.id.walk_enter_data_time_end_spinner_image);
        tvSpinnerEndTime.setOnClickListener(this);

        // Saved dates replace the ones taken from the arguments in onCreate; -1 stands for a null
        // date, as written by onSaveInstanceState.
        if (savedInstanceState != null) {
            long time = savedInstanceState.getLong(DATE_START_WALK_KEY, -1);
            dateStartWalk = (time == -1) ? null : new Date(time);

            time = savedInstanceState.getLong(DATE_END_WALK_KEY, -1);
            dateEndWalk = (time == -1) ? null : new Date(time);

            isChangeData = (savedInstanceState.getInt(IS_CHANGE_DATA_KEY, 0) == 1) ? true : false;
        }
        // The clock receives start and end as times of day taken from the two dates; the two
        // boolean flags are passed as they stand.
        periodSetView = new PeriodSetView(getContext(),
                true, false,
                BaseUtils.getTimeFromDate(dateStartWalk),
                BaseUtils.getTimeFromDate(dateEndWalk),
                this);

        ViewGroup vgContainer = (ViewGroup)view.findViewById(R.id.walk_enter_data_clock_frame);
        vgContainer.addView(periodSetView);
        // Fills every control from the current dates, so restored values are shown straight away.
        setWalkDataToControl();
        return view;
    }
    private int getDurationMin(Date dateStart, Date dateEnd) {
        if (dateStart == null || dateEnd == null)
            return -1;
        // Whole minutes between the two dates, across month and year ends. For example, start on
        // day 31 at 23:30 and end on day 1 of the next month at 00:15 gives 45.
        long duration = (dateEnd.getTime() - dateStart.getTime()) / (60 * 1000);
        // A negative result means the end is before the start; together with the null case,
        // callers treat any negative value as having no duration.
        if (duration < 0)
            return -1;
        else
            return (int) duration;
    }
    private int getDurationMin() {
        return getDurationMin(dateStartWalk, dateEndWalk);
    }

    private void setWalkDataToControl() {
        BaseActivity.setTextToTextView(tvDateTime, Utils.getDateMonthNameNotCurYearString(dateStartWalk));
        BaseActivity.setTextToTextView(tvTimeStart, Utils.getHMString(dateStartWalk));
        BaseActivity.setTextToTextView(tvTimeEnd, Utils.getHMString(dateEndWalk));
        periodSetView.setNewPeriodData(BaseUtils.getTimeFromDate(dateStartWalk),
                BaseUtils.getTimeFromDate(dateEndWalk));
        int duration = getDurationMin();
        if (duration < 0) {
            BaseActivity.setTextToTextView(tvDurationWalk,  "");
        } else {
            // For example, 125 minutes gives hours "2" and minutes "05", the minutes being padded
            // to two digits below 10.
            int durationHour = duration / 60;
            int durationMin = duration % 60;

            String strDurationHour = String.valueOf(durationHour);
            String strDurationMin = (durationMin < 10) ? "0" : "";
            strDurationMin += String.valueOf(durationMin);
            Spannable strSpanable = new SpannableString(String.format(getStringResource(R.string.l_duration_hm),
                    strDurationHour, strDurationMin));
            // The span offsets assume the formatted text begins with the hours and the minutes
            // start 3 characters after them; with "2" and "05" the enlarged ranges are 0 to 1 and
            // 4 to 6.
            strSpanable.setSpan(new RelativeSizeSpan(1.75f), 0, strDurationHour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strSpanable.setSpan(new RelativeSizeSpan(1.75f), 3 + strDurationHour.length(),
                    3 + strDurationHour.length() + strDurationMin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            BaseActivity.setTextToTextView(tvDurationWalk, strSpanable);
        }
    }

    @Override
    public void clearAllData() {
        // Both dates go back to the current minute, giving zero duration, and the change flag is
        // cleared.
        dateEndWalk = dateStartWalk = BaseUtils.getCurrentDateWithoutSecond();
        isChangeData = false;
        setWalkDataToControl();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 encodes a null date, and onCreateView decodes it the same way.
        outState.putLong(DATE_START_WALK_KEY, (dateStartWalk == null) ? -1 : dateStartWalk.getTime());
        outState.putLong(DATE_END_WALK_KEY, (dateEndWalk == null) ? -1 : dateEndWalk.getTime());
        outState.putInt(IS_CHANGE_DATA_KEY, (isChangeData) ? 1 : 0);
    }

    @Override
    public boolean isNotEnteredData() {
        return !isChangeData;
    }

    boolean isDataPresent() {
        // Only a strictly positive span counts, so a walk whose start equals its end reports no
        // data.
        return (getDurationMin() > 0);//  duration number
    }

    @Override
    public WalkData getCurrentData(boolean isShowError) {// reports errors when the dates are not filled in
        // Null dates also give -1, but they are checked first so they get their own message.
        int duration = getDurationMin();
        if (dateStartWalk == null || dateEndWalk == null) {
            if (isShowError)
                showError(getString(R.string.m_need_enter_walk_data));
            return null;
        }
        if (duration <= 0) {
            if (isShowError)
                showError(getString(R.string.m_need_enter_walk_duration));
            return null;
        }
        // An end time in the future is rejected, shown as an info dialog rather than an error.
        if (Utils.isDateTimeInFutureMoreSecond(dateEndWalk)) {
            if (isShowError)
                show_Dialog(R.string.m_info, R.string.m_date_walk_in_future_error);
            return null;
        }
        WalkData data = new WalkData();
        // The duration is stored in seconds: 45 minutes becomes 2700.
        data.setDuration(duration * 60);
        data.setDate(dateStartWalk);
        data.setEndDate(dateEndWalk);
        data.setWriteType(2);
        // Rating and comment are copied from the edited walk so the finish screen starts from
        // them.
        if (walkEditedData != null) {
            data.setRateQuality(walkEditedData.getRateQuality());
            data.setComment(walkEditedData.getComment());
        }
        return data;
    }


    @Override
    public void onClick(View v) {        // time is set with the spinner dialog
        switch (v.getId()) {
            case R.id.walk_enter_data_date_value:
                selectDate();
                break;
            case R.id.walk_enter_data_time_start_value:
            case R.id.walk_enter_data_time_start_spinner_image:
                selectTime(true); // data set from spinner
                break;
            case R.id.walk_enter_data_time_end_value:
            case R.id.walk_enter_data_time_end_spinner_image:
                selectTime(false); // data set from spinner
                break;
        }
    }
    private void selectDate() {
        // Nothing is opened without a context or a start date, since the picker is seeded from the
        // start.
        if (getContext() == null || dateStartWalk == null)
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStartWalk);
        int nYear = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getContext(), this, nYear, nMonth, nDay);
        datePickerDialog.show();
    }

    @Override //  Set date from DateDialog
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picked year, month and day go to the start, and the end moves with it by the same
        // amount.
        Date dateOldStart = dateStartWalk;
        dateStartWalk = Utils.getDateWithYMD(dateStartWalk, year, month, dayOfMonth);
        if (dateEndWalk != null) {
            // The end moves by the same number of milliseconds as the start, so the span is
            // unchanged: a walk from 20:00 to 21:30 moved two days later still runs 90 minutes.
            dateEndWalk = new Date(dateEndWalk.getTime() + dateStartWalk.getTime() - dateOldStart.getTime());
        }
        isChangeData = true;
        setWalkDataToControl();
    }

    /**
     * Start time listener: the new start time is first set on the start's own day, then
     * setStartTime places it relative to the end's day.
     */
    TimePickerDialogSpinnerStyle.OnTimeHMSetListener  startTimeListner =
            new TimePickerDialogSpinnerStyle.OnTimeHMSetListener() {
        @Override
        public void onTimeSet(int hour, int minute) {
            if (dateStartWalk == null) return;
            dateStartWalk = Utils.getDateWithHM(dateStartWalk, hour, minute);
            if (dateEndWalk != null) {
                setStartTime(hour, minute);
                int durationMin = getDurationMin();
                // Any span still negative or a full day or more collapses the end onto the start,
                // leaving zero duration.
                if (durationMin < 0 || durationMin >= 24 * 60)// Duration  incorrect
                    dateEndWalk = dateStartWalk;
            }
            isChangeData = true;
            setWalkDataToControl();
        }
    };

    TimePickerDialogSpinnerStyle.OnTimeHMSetListener endTimeListner =
            new TimePickerDialogSpinnerStyle.OnTimeHMSetListener() {
                @Override
                public void onTimeSet(int hour, int minute) {
                    // Both dates are needed, since setEndTime measures against the start and
                    // builds from the end's day.
                    if (dateEndWalk == null || dateStartWalk == null) return;
                    setEndTime(hour, minute);
                    isChangeData = true;
                    int durationMin = getDurationMin();
                    // A span that is negative or a full day or more moves the start onto the end,
                    // leaving zero duration.
                    if (durationMin < 0 || durationMin >= 24 * 60)// Duration  incorrect
                        dateStartWalk = dateEndWalk;
                    setWalkDataToControl();
                }
    };

    /**
     * For example, with the end on day 6 at 00:30 and 23:00 picked, day 6 at 23:00 falls after the
     * end, so day 5 is used. A start equal to the end keeps the end's day.
     */
    private void setStartTime(int hour, int minute) { // picks the start on the end's day or the previous day, whichever is not after the end
        Date dateHourDayMinus = Utils.addDayToDate(Utils.getDateWithHM(dateEndWalk, hour, minute), -1);
        Date dateWithoutDay = Utils.getDateWithHM(dateEndWalk, hour, minute);
        if (!dateWithoutDay.after(dateEndWalk))
            dateStartWalk = dateWithoutDay;
        else
            dateStartWalk = dateHourDayMinus;
    }
    /**
     * Built from the end's day, the previous day is tried first and kept if it is not before the
     * start. For example, with start day 5 at 22:00 and end day 6 at 01:00, picking 23:00 gives
     * day 5 at 23:00. Otherwise the next day is used if under 24 hours from the start, else the
     * same day. With start and end both on day 5, from 22:00 to 23:00, picking 01:00 gives day 6
     * at 01:00, while picking 23:30 gives day 5 at 23:30.
     */
    private void setEndTime(int hour, int minute)  {// picks the end on the previous, next or same day so the duration stays valid
        Date dateHourDayMinus = Utils.addDayToDate(Utils.getDateWithHM(dateEndWalk, hour, minute), -1);
        int duration = getDurationMin(dateStartWalk, dateHourDayMinus);
        if (duration >= 0) {
            dateEndWalk = dateHourDayMinus;
            return;
        }
        Date dateWithoutDay = Utils.getDateWithHM(dateEndWalk, hour, minute);
        Date dateHourDayPlus =
                Utils.addDayToDate(Utils.getDateWithHM(dateEndWalk, hour, minute), 1);
        duration = getDurationMin(dateStartWalk, dateHourDayPlus);
        if (duration < 24 * 60)
            dateEndWalk = dateHourDayPlus;
        else
            dateEndWalk = dateWithoutDay;
    }

    @Override
    public void onPeriodChange(boolean isStart, int startMinutes, int endMinutes) {//period change from periodView
        Date date;
        // Moving the start sets it on its own day and resets the end onto it, so the duration
        // becomes zero.
        if (isStart) {
            int hour = startMinutes / 60;
            int minutes = startMinutes % 60;
            dateStartWalk = Utils.getDateWithHM(dateStartWalk, hour, minutes);
            dateEndWalk = dateStartWalk;
        }
        else {
            int hour = endMinutes / 60;
            int minutes = endMinutes % 60;
            // End minutes can pass midnight: 1530 gives hour 25, so one day plus 01:30, counted
            // from the start's day.
            int days = hour / 24;
            hour = hour % 24;
            date = Utils.getDateWithHM(dateStartWalk, hour, minutes);
            dateEndWalk = date;
            if (days > 0)
                dateEndWalk = Utils.addDayToDate(date, days);
        }
        setWalkDataToControl();
        isChangeData = true;
    }

    private void selectTime(boolean isStart) {
        Context context = getContext();
        Date date = (isStart) ? dateStartWalk : dateEndWalk;
        if (context == null || date == null)
            return;
        // The spinner opens at the hour and minute of the date being edited.
        int[] arHM = BaseUtils.getHMFromDate(date);
        TimePickerDialogSpinnerStyle timePickerDialog =
                new TimePickerDialogSpinnerStyle(context,
                        (isStart) ? startTimeListner : endTimeListner,
                        arHM[0], arHM[1]);
        timePickerDialog.show();
    }

}
