/*
 * Offers the same 24-hour picker as a DialogFragment. onCreateView inflates the shared time picker
 * layout, presets the hour and minute when the stored values are not negative, and wires the close
 * and confirm buttons. Confirming sends the picked hour and minute to the listener, when one is
 * set, and then cancels the dialog. The listener and starting time live only in fields filled by
 * the three-argument constructor, and the instance is marked as retained once its activity is
 * created.
 */
package com.branovex.android;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

public class TimePickerDialogSpinnerStyleNotUsed extends DialogFragment {

    OnTimeSetListenerWithTag listnerTimeSelect;
    private TimePicker timePicker;
    int init_hour = -1;
    int init_minute = -1;

    public interface OnTimeSetListenerWithTag {
        void onTimeSet(int hours, int minutes);
    }

    /**
     * The fragment framework needs this constructor to recreate the fragment; built this way, the
     * listener stays null and both starting values stay -1, so the picker keeps its own time.
     */
    public TimePickerDialogSpinnerStyleNotUsed(){

    }

    public TimePickerDialogSpinnerStyleNotUsed(OnTimeSetListenerWithTag listnerTimeSelect, int initHour, int initMinute) {
        this.listnerTimeSelect = listnerTimeSelect;
        init_hour = initHour;
        init_minute = initMinute;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.time_picker_layout, container, false);
        contentView.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View toolbar = contentView.findViewById(R.id.time_picker_dialog_toolbar);
        toolbar.setBackgroundDrawable(AppCompatResources.getDrawable(contentView.getContext(), R.drawable.n_bg_dlg));

        timePicker = contentView.findViewById(R.id.time_picker_dialog_timePicker);

        timePicker.setIs24HourView(true);
        if (init_hour >= 0) {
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
                getDialog().cancel();
            }
        });

        contentView.findViewById(R.id.time_picker_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches check the listener, so a fragment built with the no-argument
                // constructor still closes without calling anyone.
                if (listnerTimeSelect != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    listnerTimeSelect.onTimeSet(TimePickerDialogSpinnerStyleNotUsed.this.timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                } else if (listnerTimeSelect != null) {
                    listnerTimeSelect.onTimeSet(timePicker.getHour(), timePicker.getMinute());
                }
                getDialog().cancel();
            }
        });

        // getDialog() returns null when the fragment is not shown as a dialog, so the window
        // changes are applied only when a dialog exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance survives activity recreation on a configuration change, so the
        // listener and starting values held in plain fields are kept.
        setRetainInstance(true);
    }
}
