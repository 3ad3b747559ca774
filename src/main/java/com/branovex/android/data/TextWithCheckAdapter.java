/*
 * Spinner adapter whose rows pair a title with a checkbox bound to each StateVO's selected flag.
 * Row 0 acts as a header: its checkbox is hidden and changes to it are not reported. When the user
 * toggles a checkbox, the model item is updated and the listener gets the position shifted down by
 * one, so index 0 means the first real option. The same row builder serves both the closed spinner
 * and its dropdown, and getView also applies the text colour.
 */
package com.branovex.android.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branovex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для показа TextView и CheckBox в Spinner
 */
public class TextWithCheckAdapter extends ArrayAdapter<StateVO> {
    private Context mContext;
    private ArrayList<StateVO> listState;
    private TextWithCheckAdapter myAdapter;
    int textColor;
    private boolean isSetTextColor;
    /**
     * This flag is set around the programmatic setChecked in getCustomView, so the checkbox
     * listener ignores changes caused by binding rather than by the user.
     */
    private boolean isFromView = false;// Не срабатывать в OnCheckedChangeListener
    private OnSpinnerCheckedChangeListener onSpinnerCheckedChangeListener;

    public TextWithCheckAdapter(Context context, int textViewResourceId,
                                List<StateVO> objects, int textColor, OnSpinnerCheckedChangeListener onSpinnerCheckedChangeListener) {
        super(context, textViewResourceId, objects);
        mContext = context;
        this.textColor = textColor;
        isSetTextColor = true;
        // The cast requires the caller to pass an ArrayList. The adapter and the caller then share
        // one list, so selection changes are visible to the caller.
        this.listState = (ArrayList<StateVO>) objects;
        this.myAdapter = this;
        this.onSpinnerCheckedChangeListener = onSpinnerCheckedChangeListener;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner view gets textColor on its title; dropdown rows recolour only row 0,
        // inside getCustomView.
        final View customView = getCustomView(position, convertView, parent);
        if (isSetTextColor) {
            TextView tvName = (TextView) customView.findViewById(R.id.spinner_with_checkbox_text);
            if (tvName != null) tvName.setTextColor(textColor);
        }
        return customView;
    }

    private View getCustomView(final int position, View convertView,
                               ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder stored
        // as the tag; a reused row takes its holder from that tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.spinner_with_checkbox_item, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.spinner_with_checkbox_text);
            holder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.spinner_with_checkbox_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (TextWithCheckAdapter.ViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(listState.get(position).getTitle());
        // A recycled checkbox still carries the listener from its previous binding. Without the
        // flag, this setChecked would write into the old row's item and fire the callback.
        isFromView = true;
        holder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;
        if (position == 0) {//Для самого первого значения не показываем выбор
            holder.mCheckBox.setVisibility(View.INVISIBLE);
            if (isSetTextColor) {
                holder.mTextView.setTextColor(textColor);
            }
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }
        // The listener reads the row position back from this tag to decide whether, and with which
        // index, to report the change.
        holder.mCheckBox.setTag(Integer.valueOf(position));
        holder.mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final int taggedPosition = ((Integer) buttonView.getTag()).intValue();
                        if (!isFromView) {
                            listState.get(position).setSelected(isChecked);
                            // Header row 0 is excluded and other rows are reported minus one; for
                            // example, toggling row 3 reports position 2.
                            if (onSpinnerCheckedChangeListener != null && taggedPosition >0) {
                                onSpinnerCheckedChangeListener.onCheckedChanged(taggedPosition-1, isChecked);
                            }
                        }
                    }
                });
        return convertView;
    }

    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }

    /**
     * Interface definition for a callback to be invoked when a CheckBox checked changed.
     */
    public interface OnSpinnerCheckedChangeListener {

        /**
         * Called when checked status been changed for  CheckBox checked changed.
         *
         * @param position CheckBox position
         * @param isChecked The new checked state of buttonView.
         */
        void onCheckedChanged(int position, boolean isChecked);
    }
}
