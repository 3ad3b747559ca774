/*
 * Backs a time text view with hour and minute fields and a spinner-style time dialog. Clicking the
 * view opens the dialog on the time in the text, or else the current time, and the chosen time is
 * stored and redrawn as text. Hour and minutes are -1 when no time is set. getTime and
 * getNumMinutes parse the text rather than reading the fields.
 */
package com.branovex.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Calendar;
import java.util.Date;

public class EditTextTimePicker implements View.OnClickListener, TimePickerDialogSpinnerStyle.OnTimeHMSetListener {

    private TextView textView;
    private Context context;
    private Drawable prevRightDrawable = null;
    private int hour = -1;
    private int minutes = -1;

    /**
     * Only the two-argument constructor calls this, and it passes nowDate as false, so the view is
     * never pre-filled this way.
     */
    private EditTextTimePicker(Context context, TextView textView, boolean nowDate) {
        this.textView = textView;
        this.textView.setOnClickListener(this);
        this.context = context;
        if (nowDate && (this.textView.getText().length()<=0))
            setTime(BaseUtils.getCurrentDate());
        savePrevDrawable();
    }

    EditTextTimePicker(Context context, TextView textView) {
        this(context, textView, false);
    }

    public void setTime(Date date) {
        if (date==null) {
            hour = minutes = -1;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minutes = cal.get(Calendar.MINUTE);
        }
        updateDisplay();
    }

    public void setTime(int hour, int minutes) {
        this.hour = hour;
        this.minutes = minutes;
    }

    /**
     * Splits minutes since midnight, so 605 gives hour 10 and minute 5. Any value outside 0 to
     * 1439, such as 1440 or -1, clears the time.
     */
    void setTimeNumMinutes(int numMinutes) {
        if ((numMinutes>=0) && (numMinutes<24*60)) {
            hour = numMinutes / 60;
            minutes = numMinutes % 60;
        }else
            hour = minutes = -1;
        updateDisplay();
    }

    private void savePrevDrawable() {
        Drawable[] drawables = textView.getCompoundDrawables();
        if ((drawables != null) && (drawables.length > 2)) {
            prevRightDrawable = drawables[2];
        }
    }

    public Date getTime() {

        return BaseUtils.getTimeFromStrHHMM(this.textView.getText().toString());
    }

    int getNumMinutes() {
        return BaseUtils.getTimeIntFromStrHHMM(this.textView.getText().toString());
    }

    private int[] getTimeHM() {

        return BaseUtils.getHMFromDate(getTime());
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        hour = hourOfDay;
        minutes = minute;
        updateDisplay();
    }

    @Override
    public void onClick(View view) {
        // Opens on the time in the text, falling back to the current hour and minute when the text
        // does not parse.
        int[] HM = getTimeHM();
        if (HM == null) HM = BaseUtils.getCurrentHM();
        TimePickerDialogSpinnerStyle dialog = HM == null ?
                new TimePickerDialogSpinnerStyle(context, this, 0,0) :
                new TimePickerDialogSpinnerStyle(context, this, HM[0], HM[1]);
        dialog.show();
    }

    /**
     * The text is cleared only when both fields are -1. After that the error is cleared and the
     * saved right icon is put back.
     */
    private void updateDisplay() {
        if ((hour == -1) && (minutes==-1))
            BaseActivity.setTextToTextView(this.textView, "");
        else
            BaseActivity.setTextToTextView(this.textView, BaseUtils.getStringFromHM(hour, minutes));

        this.textView.setError(null);
        if (prevRightDrawable != null) {
            this.textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    prevRightDrawable,
                    null);
        }
    }
}
