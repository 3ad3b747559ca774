/*
 * Backs a date text view with year, month and day fields and a DatePickerDialog. Clicking the view
 * opens the dialog on its current date. The chosen date is stored, written back as text and then
 * checked against optional start and end views of a period. The fields hold -1 when no date is
 * set, the month is zero-based as in Calendar, and the text uses either a day/month/year form or a
 * month-name form. getDate reads from the text rather than the fields, except when the fields
 * equal today.
 */
package com.branovex.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Calendar;
import java.util.Date;

public class EditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private TextView _textView;
    private Context _context;
    private Drawable prevRightDrawable = null;
    /**
     * All three are -1 when no date is entered; _month is zero-based, so March is 2.
     */
    private int _day = -1;
    private int _month = -1;
    private int _year = -1;
    /**
     * Optional linked views for the start and end of a period, kept in order by doChecks.
     */
    private TextView _textView_less = null;
    private TextView _textView_more = null;
    private boolean isFormatDMY = true;

    /**
     * A given value is applied only when the view has no text, so text that is already there is
     * left alone.
     */
    EditTextDatePicker(Context context, TextView textView, Date value) {
        _textView = textView;
        _textView.setOnClickListener(this);
        _context = context;
        if ((value != null) && (_textView.getText().length()<=0)) {
            setDate(value);
        }
        savePrevDrawable();
    }

    public EditTextDatePicker(Context context, TextView textView, boolean nowDate) {
        _textView = textView;
        _textView.setOnClickListener(this);
        _context = context;
        if (nowDate && (_textView.getText().length()<=0))
            setDate(BaseUtils.getCurrentDate());
        savePrevDrawable();
    }

    EditTextDatePicker(Context context, TextView textView) {
        this(context, textView, false);
    }

    public void setDate(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            _year = cal.get(Calendar.YEAR);
            _month = cal.get(Calendar.MONTH);
            _day = cal.get(Calendar.DAY_OF_MONTH);
        }
        else {
            _year = _month = _day = -1;
        }
        updateDisplay();
    }

    /**
     * Redraws only when the format actually changes.
     */
    void setFormatDMY(boolean val) {
        boolean isUpdate = val != isFormatDMY;
        isFormatDMY = val;
        if (isUpdate) {
            updateDisplay();
        }
    }
    private boolean getIsFormatDMY() {return isFormatDMY;}

    /**
     * Remembers the right-side icon so updateDisplay can put it back after clearing an error.
     */
    private void savePrevDrawable() {
        Drawable[] drawables = _textView.getCompoundDrawables();
        if (drawables.length > 2) {
            prevRightDrawable = drawables[2];
        }
    }

    public Date getDate() {
        Date res;
        // When the fields match today, the current date is used directly instead of parsing the
        // text.
        if (isToday()) {
            res = BaseUtils.getCurrentDate();
        } else {
            if (getIsFormatDMY())
                res = BaseUtils.getDateFromStrDDMMYYYY(_textView.getText().toString());
            else
                res = Utils.getDateFromStrDDMonthYYYY(_textView.getText().toString());
        }

        return BaseUtils.removeTime(res);
    }

    private boolean isDateNotEntered()    { return ((_year == -1) && (_month == -1) && (_day == -1)); }

    /**
     * False when nothing is entered; otherwise compares the fields with the year, month and day of
     * the current date.
     */
    private boolean isToday() {
        if (isDateNotEntered())
            return false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(BaseUtils.getCurrentDate());
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        return ((cal.get(Calendar.DAY_OF_MONTH) == _day) && (m == _month) && (y == _year));
    }

    public void addTextViewStartPeriodForControl(TextView textView) {
        _textView_less = textView;
    }
    public void addTextViewEndPeriodForControl(TextView textView) {
        _textView_more = textView;
    }

    /**
     * Keeps a linked start date no later than this date, and a linked end date no earlier than it.
     * A linked view whose text does not parse as day/month/year is also overwritten. For example,
     * with this date on the 10th and the start view on the 12th of the same month and year, the
     * start view takes this view's text.
     */
    private void doChecks() {
        if (_textView_less!= null) {
            Date dateLess = BaseUtils.getDateFromStrDDMMYYYY(_textView_less.getText().toString());
            if (dateLess==null) {
                BaseActivity.setTextToTextView(_textView_less,_textView.getText());
            }
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateLess);
                boolean isWrong = ((cal.get(Calendar.YEAR) > _year) ||
                        ((cal.get(Calendar.YEAR) == _year) && ((cal.get(Calendar.MONTH) > _month)
                                || ((cal.get(Calendar.MONTH) == _month) && (cal.get(Calendar.DAY_OF_MONTH) > _day))))) ? true : false;
                if (isWrong) {
                    BaseActivity.setTextToTextView(_textView_less,_textView.getText());
                }
            }
        }
        if (_textView_more != null) {
            Date dateMore = BaseUtils.getDateFromStrDDMMYYYY(_textView_more.getText().toString());
            if (dateMore == null)
                BaseActivity.setTextToTextView(_textView_more,_textView.getText());
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateMore);
                boolean isWrong = ((cal.get(Calendar.YEAR) < _year) ||
                        ((cal.get(Calendar.YEAR) == _year) && ((cal.get(Calendar.MONTH) < _month)
                                || ((cal.get(Calendar.MONTH) == _month) && (cal.get(Calendar.DAY_OF_MONTH) < _day))))) ? true : false;
                if (isWrong) {
                    BaseActivity.setTextToTextView(_textView_more,_textView.getText());
                }
            }
        }
    }

    @Override
    public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear from DatePicker is zero-based, the same as _month.
        _year = year;
        _month = monthOfYear;
        _day = dayOfMonth;
        // The display is updated before doChecks so the linked views copy the new text.
        updateDisplay();
        doChecks();
    }

    @Override
    public void onClick(View view) {
        Date date = getDate();
        // Falls back to today when the text gives no date, so the dialog always has a start value.
        if (date == null) date = BaseUtils.getCurrentDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(_context, this,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Writes the text, adding 1 to the zero-based month (index 2 is shown as month 3), or clears
     * it when no date is set. It then clears any error and puts back the saved icon.
     */
    private void updateDisplay() {
        if (isDateNotEntered())
            BaseActivity.setTextToTextView(_textView, "");
        else
            if (isFormatDMY)
                BaseActivity.setTextToTextView(_textView, BaseUtils.getStringFromYMD(_year, _month+1, _day));
            else
                BaseActivity.setTextToTextView(_textView, Utils.getDateMonthNameYearString(_year, _month+1, _day));

        _textView.setError(null);
        if (prevRightDrawable != null) {
            _textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    prevRightDrawable,
                    null);
        }
    }
}
