package com.branovex.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a TextView into a date field: a click opens a DatePickerDialog and the chosen date is
 * written as text. The text is read back with getDateFromStrDDMMYYYY, so it must stay in that
 * form. Optional start and end fields are kept in order around this one.
 */
public class EditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	// Fields
	TextView _textView;

	Drawable prevRightDrawable = null;

	/**
	 * _month is zero-based like Calendar.MONTH; updateDisplay adds 1 when formatting. All three
	 * stay 0 until a date is set.
	 */
	private int _year;
	private int _month;
	private int _day;

	//для контроля полей начало/конец периода


	private TextView _textView_less = null;
	private TextView _textView_more = null;
	boolean isShowTodayWord = false;
	private Context _context;

	public EditTextDatePicker(Context context, TextView text) {
		this(context, text, false);
	}

    /**
     * Today is filled in only when requested and the text is empty, so existing text is kept.
     */
    public EditTextDatePicker(Context context, TextView text, boolean needSetCurrentDate) {
        isShowTodayWord = false;
        // Init fields
        _textView = text;

        // Set listener so that we know when its clicked
        text.setOnClickListener(this);

        // Save context, so we can access it later
        _context = context;

		// Set Values to DD,MM,YYYY
		if (needSetCurrentDate && _textView.getText().length() <=0) {
			setDate(BaseUtils.getCurrentDate());
		}
		//повесить стрелочку на TextView..
		savePrevDrawable();
    }

	public EditTextDatePicker(Context context, TextView textView, java.util.Date date) {
		this(context, textView, date, false);
	}

	/**
	 * With _isShowTodayWord, today's date is shown as the "today" word instead of digits.
	 */
	public EditTextDatePicker(Context context, TextView textView, java.util.Date date, boolean _isShowTodayWord) {
		isShowTodayWord = _isShowTodayWord;
		// Init fields
		_textView = textView;

		// Set listener so that we know when its clicked
		textView.setOnClickListener(this);

		// Save context, so we can access it later
		_context = context;

		// Set Values to DD,MM,YYYY
		if (date != null && _textView.getText().length() <= 0) {
			setDate(date);
		}
		// повесить стрелочку на TextView..
		savePrevDrawable();
	}


	public void setDate(Date date) {
		Calendar dateCalend = Calendar.getInstance();
		dateCalend.setTime(date);
		_year = dateCalend.get(Calendar.YEAR);
		_month = dateCalend.get(Calendar.MONTH);
		_day = dateCalend.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}

	/**
	 * Keeps the right drawable (index 2 of left, top, right, bottom) so updateDisplay can restore
	 * it after an error icon replaced it.
	 */
	private void savePrevDrawable() {
		Drawable[] drs = _textView.getCompoundDrawables();
		if(drs != null && drs.length > 2){
			prevRightDrawable = drs[2]; //запоминаем стрелочку. Для сброса ошибки
		}
	}

	/**
	 * The "today" word does not parse as a date, so the stored fields are checked when the text
	 * does not parse. Otherwise this returns null for unparseable text.
	 */
	public Date getDate() {
		Date parsed = BaseUtils.getDateFromStrDDMMYYYY(_textView.getText().toString());
        if (parsed == null && isToday())
            return BaseUtils.getCurrentDate(); //Видна надпись "Сегодня", - значит возьмем сегодняшний день.
		return parsed;
	}

	private  boolean isToday() {
		Calendar today = Calendar.getInstance();
        Date statusDate = BaseUtils.getCurrentDate();
        today.setTime(statusDate);
        int toYear = today.get(Calendar.YEAR);
        int toMonth = today.get(Calendar.MONTH);
        int toDay = today.get(Calendar.DAY_OF_MONTH);

        if (toDay == _day && toMonth == _month && toYear == _year)
            return true;
		return false;
	}

	//Контроль полей начало/конец периода
	public void addTextViewStartPeriodForControl(TextView editTextStartPeriod) {
		_textView_less = editTextStartPeriod;
	}

	public void addTextViewEndPeriodForControl(TextView editTextEndPeriod){
		_textView_more = editTextEndPeriod;
	}

	/**
	 * Keeps start ≤ this ≤ end. A linked field that is empty, unparseable or on the wrong side
	 * gets this field's date as digits. Example: start on day 15 and this on day 10 of the same
	 * month sets start to this date.
	 */
	private void doChecks() {
		CharSequence dateText = BaseUtils.getStringFromYMD(_year, _month + 1, _day);
		//Контроль полей начало/конец периода
		if (_textView_less != null) {

			String startDay = _textView_less.getText().toString();
			Date statusDateStart = BaseUtils.getDateFromStrDDMMYYYY(startDay);
			if (statusDateStart == null) {
				//подставим начальное здачение. Если ругнется - перепишем
				BaseActivity.setTextToTextView(_textView_less, dateText);
			} else {
				Calendar startTime = Calendar.getInstance();
				startTime.setTime(statusDateStart);
				int toYear = startTime.get(Calendar.YEAR);
				int toMonth = startTime.get(Calendar.MONTH);
				int toDay = startTime.get(Calendar.DAY_OF_MONTH);

				// Compares year, then month, then day; an equal date is not "more" and is left
				// unchanged.
				boolean isMore = toYear > _year || (toYear == _year && (toMonth > _month  || (toMonth == _month && toDay>_day)));

				if (isMore) {
					BaseActivity.setTextToTextView(_textView_less, dateText);
				}
			}
		}
		//Контроль полей начало/конец периода
		if (_textView_more != null) {
			String endDay = _textView_more.getText().toString();

			Date statusDateEnd = BaseUtils.getDateFromStrDDMMYYYY(endDay);
			if (statusDateEnd == null) {
				//подставим начальное здачение. Если ругнется - перепишем
				BaseActivity.setTextToTextView(_textView_more, dateText);
			} else {
				Calendar statEndTime = Calendar.getInstance();
				statEndTime.setTime(statusDateEnd);
				int toYear = statEndTime.get(Calendar.YEAR);
				int toMonth = statEndTime.get(Calendar.MONTH);
				int toDay = statEndTime.get(Calendar.DAY_OF_MONTH);

				boolean isLess = toYear < _year
						|| (toYear == _year && (toMonth < _month || (toMonth == _month && toDay < _day)));

				if (isLess) {
					BaseActivity.setTextToTextView(_textView_more, dateText);
				}
			}
		}
	}

	// OnDateSetListener
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		_year = year;
		_month = month;
		_day = day;

		// The display is updated before doChecks so linked fields follow the new date.
		updateDisplay();

		doChecks();
	}

	// OnClickListener
	@Override
	public void onClick(View view) {

		Date date = getDate();
		// The dialog opens at the field's date, or at today when the text does not parse.
		Date statusDate = date == null ? BaseUtils.getCurrentDate() : date;
		Calendar dateCalend = Calendar.getInstance();
		dateCalend.setTime(statusDate);
		new DatePickerDialog(_context, this, dateCalend.get(Calendar.YEAR), dateCalend.get(Calendar.MONTH), dateCalend.get(Calendar.DAY_OF_MONTH)).show();
	}

	// Common

	private void updateDisplay() {
		//если включен признак показа слова "Сегодня"
		if (isShowTodayWord && isToday())
			BaseActivity.setTextToTextView(_textView, R.string.m_today);
		else
			BaseActivity.setTextToTextView(_textView, BaseUtils.getStringFromYMD(_year, _month + 1, _day));

		// Choosing a date clears any validation error and restores the saved right drawable.
		_textView.setError(null);//сбросить ошибку
		//убрать крестик
		if(prevRightDrawable != null)
			_textView.setCompoundDrawablesWithIntrinsicBounds(null,null,prevRightDrawable,null);
	}

}
