/*
 * Text field for entering a date through a picker dialog rather than by typing. It shows a
 * calendar icon on the right and hands all date storage, parsing and display to an
 * EditTextDatePicker, which becomes this view's click listener. Gaining focus also opens the
 * picker, so moving into the field brings it up.
 */
package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Date;

public class DateView extends TextInputEditText {

    private EditTextDatePicker datePicker;
    private boolean isSettedError = false;

    public DateView(Context context) {
        super(context);
        init(context);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init (Context context) {
        // The icon is set before the picker is created, so the picker records it and can put it
        // back after clearing an error.
        setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context,R.drawable.ic_calendar), null);
        datePicker = new EditTextDatePicker(context,this);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isSettedError)
                    datePicker.onClick(v);
            }
        });
    }

    public void setStrError(int resId) {
        setStrError(MyBabyApp.getApplication().getString(resId));
    }
    /**
     * isSettedError stays true during requestFocus, so the focus listener does not open the picker
     * while an error is being shown.
     */
    public void setStrError(String text) {
        isSettedError = true;
        setError(text);
        requestFocus();
        isSettedError = false;
    }

    public Date getDate() {
        return datePicker.getDate();
    }
    public void setDate(Date date) {
        datePicker.setDate(date);
    }
    public void setFormatDMY(boolean val) {
        datePicker.setFormatDMY(val);
    }
    public boolean isDateEnter() {
        Date date = getDate();
        return date != null;
    }

}
