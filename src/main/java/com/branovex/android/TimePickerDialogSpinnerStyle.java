/*
 * Shows a 24-hour time picker in a dialog with no title, a close button and a confirm button. The
 * constructor stores the listener and the starting hour and minute. onCreate inflates the layout,
 * presets the picker from those values and wires the buttons. Confirming reads the picker's hour
 * and minute, passes them to the listener and then closes the dialog; the close button only closes
 * it.
 */
package com.branovex.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

public class TimePickerDialogSpinnerStyle extends Dialog {

    private OnTimeHMSetListener listnerTimeSelect;
    private TimePicker timePicker;
    /**
     * -1, or any negative value, means there is no starting value, so the picker keeps the time it
     * opens with.
     */
    private int init_hour = -1;
    private int init_minute = -1;

    public interface OnTimeHMSetListener {
        void onTimeSet(int hours, int minutes);
    }

    public TimePickerDialogSpinnerStyle(@NonNull Context context,
                                   OnTimeHMSetListener listnerTimeSelect,
                                   int initHour, int initMinute) {
        super(context);
        this.listnerTimeSelect = listnerTimeSelect;
        init_hour = initHour;
        init_minute = initMinute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() != null) {
            // A window feature has to be requested before setContentView adds content, which is
            // why this step comes first.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = inflater.inflate(R.layout.time_picker_layout, null);
        setContentView(contentView);

        View toolbar = contentView.findViewById(R.id.time_picker_dialog_toolbar);
        toolbar.setBackgroundDrawable(AppCompatResources.getDrawable(contentView.getContext(), R.drawable.n_bg_dlg));

        timePicker = contentView.findViewById(R.id.time_picker_dialog_timePicker);

        timePicker.setIs24HourView(true);
        if (init_hour >= 0) {
            // TimePicker.setHour and getHour exist only from API 23 (M); older devices use the
            // deprecated setCurrentHour family, which takes and returns Integer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(init_hour);
            } else {
                timePicker.setHour(init_hour);
            }

        }

        if (init_minute >= 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentMinute(init_minute);
            } else {
                timePicker.setMinute(init_minute);
            }
        }

        contentView.findViewById(R.id.time_picker_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        contentView.findViewById(R.id.time_picker_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    listnerTimeSelect.onTimeSet(TimePickerDialogSpinnerStyle.this.timePicker.getCurrentHour(), TimePickerDialogSpinnerStyle.this.timePicker.getCurrentMinute());
                } else {
                    listnerTimeSelect.onTimeSet(TimePickerDialogSpinnerStyle.this.timePicker.getHour(), TimePickerDialogSpinnerStyle.this.timePicker.getMinute());
                }
                // cancel() runs any cancel listener set on the dialog and then dismisses it, so
                // such a listener also fires after a confirmed choice.
                cancel();
            }
        });


        if (getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own drawables
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
