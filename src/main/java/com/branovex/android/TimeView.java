/*
 * Text field that works as a time input. It shows a spinner icon at its end and opens an
 * EditTextTimePicker tied to itself whenever it gains focus. Reading and setting the time, as a
 * Date or as a count of minutes, are handed to that picker.
 */
package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Date;

public class TimeView extends TextInputEditText {
    EditTextTimePicker timePicker;

    public TimeView(Context context) {
        super(context);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setCompoundDrawablesWithIntrinsicBounds(null
                , null, AppCompatResources.getDrawable(context, R.drawable.pink_spinner_big), null);
        timePicker = new EditTextTimePicker(context, this);
        // The picker opens only when the field gains focus; losing focus does nothing.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    timePicker.onClick(v);
            }
        });
    }

    public Date getTime(){
        return timePicker.getTime();
    }

    public int getNumMinutes(){
        return timePicker.getNumMinutes();
    }

    public void setTime(Date date){
        timePicker.setTime(date);
    }

    public void setTimeNumMinutes(int minutes){
        timePicker.setTimeNumMinutes((minutes));
    }

    /**
     * A time counts as entered exactly when the picker's getTime() returns non-null.
     */
    public boolean isTimeEnter(){
        return (getTime() != null);
    }

}
