/*
 * Turns a TextView into a time field: clicking it opens a 24-hour TimePickerDialog seeded from the
 * view's current text, and the chosen time is written back to the view. The object registers
 * itself both as the view's click listener and as the dialog's callback. The constructor can
 * optionally prefill an empty view with the current time.
 */
package com.branovex.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TextViewTimePicker implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	TextView  _textView;
	private int _hour;
	private int _minute;
	private Context _context;

	public TextViewTimePicker(Context act, TextView activator) {
		this(act, activator, false);
	}
	
	public TextViewTimePicker(Context act, TextView activator, boolean setCurrentTimeIfTextViewEmpty) {
		_textView = activator;
		_textView.setOnClickListener(this);
		_context = act;
		
		//если текст пустой, использовать текущее время
		if(setCurrentTimeIfTextViewEmpty && _textView.getText().length() <= 0) {
	        final Calendar c = Calendar.getInstance();
	        c.setTime(BaseUtils.getCurrentDate());
	        _hour = c.get(Calendar.HOUR_OF_DAY);
	        _minute = c.get(Calendar.MINUTE);
	        
	        updateDisplay();
		}
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		_hour = hourOfDay;
		_minute = minute;
		updateDisplay();
	}
	
	@Override
	public void onClick(View v) {
		int hour;
		int minute;
		try {
			// The parsed value is minutes since midnight, so 615 gives hour 10 and minute 15; text
			// that fails to parse, such as an empty view, falls back to the current time.
			int m = BaseUtils.getTimeFromStrHHMMWithException(_textView.getText().toString());
			hour = m/60;
			minute = m%60;
		}
		catch(Exception e) {
	        final Calendar c = Calendar.getInstance();
	        c.setTime(BaseUtils.getCurrentDate());
	        hour = c.get(Calendar.HOUR_OF_DAY);
	        minute = c.get(Calendar.MINUTE);
		}

		
		// The final argument true selects 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(_context, this, hour, minute, true);		
		dialog.show();
	}


    // updates the time we display in the TextView
    private void updateDisplay() {
    	// Only writes to the view; onClick later reads the time back from the text, not from the
    	// fields.
    	BaseActivity.setTextToTextView(_textView, BaseUtils.getStringFromHM(_hour, _minute));
    }
}
