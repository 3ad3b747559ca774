/*
 * Renders a mixed list of feeding events in two row layouts. EatMilkBreastData items get the
 * breast row with start, total, left and right durations; every other item is bound as
 * EatMilkMillilitersData with a time and a quantity. getItemViewType maps each item to 0 or 1,
 * onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder casts
 * holder and item by the same code. A click on a row passes the bound item to the listener, if one
 * is set.
 */
package com.branovex.android.eventsgui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class EatMilkBreastDataListOneItemRecyclerViewAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder>  {

    /**
     * Never null after construction, because both the constructor and setNewEventData replace null
     * with an empty list; getItemCount and getItemViewType rely on that. The given list is kept by
     * reference.
     */
    private List<EventData> mEatMilkBreast = null;
    /**
     * May be null; each row's click handler checks before calling it.
     */
    private final OnListStatisticOneEventClickListener eventClickListner;

    /**
     * Holder for view type 0. Its fields are looked up once per inflated row and reused whenever
     * RecyclerView recycles the row.
     */
    class ViewHolderMinutes extends RecyclerView.ViewHolder {
        final View layout;

        final TextView mTimeValue;
        final TextView mDurationAllValue;
        final TextView mTimeDescription;
        final TextView mDurationDescription;
        final TextView mDurationLeftValue;
        final TextView mPeriodLeftValue;
        final TextView mDurationRightValue;
        final TextView mPeriodRightValue;

        /**
         * Reassigned on every bind and read by the click listener at click time, so a click
         * reports the item the row shows now.
         */
        EatMilkBreastData eatMilkBreastData;

        ViewHolderMinutes(View view) {
            super(view);
            layout = view.findViewById(R.id.eat_milk_breast_data_one_item_layout);

            mTimeValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_date_value);
            mDurationAllValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_duration_all_value);
            mTimeDescription = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_date_description);
            mDurationDescription = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_duration_description);
            mDurationLeftValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_left_duration_value);
            mPeriodLeftValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_left_periods_value);
            mDurationRightValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_right_duration_value);
            mPeriodRightValue = (TextView) view.findViewById(R.id.eat_milk_breast_data_one_item_right_periods_value);
        }
    }

    /**
     * Holder for view type 1, the milliliter row.
     */
    class ViewHolderMilliliter extends RecyclerView.ViewHolder {
        final View layout;

        final TextView mTimeValue;
        final TextView mQuantityValue;
        final TextView mTimeDescription;
        final TextView mQuantityDescription;

        /**
         * Reassigned on every bind, like eatMilkBreastData, so the click handler reports the item
         * shown.
         */
        EatMilkMillilitersData eatMilkMillilitersData;

        ViewHolderMilliliter(View view) {
            super(view);
            layout = view.findViewById(R.id.eat_milk_milliliters_data_one_item_layout);

            mTimeValue = (TextView) view.findViewById(R.id.eat_milk_milliliters_data_one_item_date_value);
            mQuantityValue = (TextView) view.findViewById(R.id.eat_milk_milliliters_data_one_item_quantity_value);
            mTimeDescription = (TextView) view.findViewById(R.id.eat_milk_milliliters_data_one_item_date_description);
            mQuantityDescription = (TextView) view.findViewById(R.id.eat_milk_milliliters_data_one_item_quantity_description);
        }
    }

    EatMilkBreastDataListOneItemRecyclerViewAdapter( List<EventData> items, OnListStatisticOneEventClickListener eventClickListner) {
        mEatMilkBreast = (items == null)?(new ArrayList<EventData>(0)):items;
        this.eventClickListner = eventClickListner;
   }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The codes must match getItemViewType: 0 means the breast row, and any other value means
        // the milliliter row.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eat_milk_breast_data_one_item, parent, false);
            return new ViewHolderMinutes(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eat_milk_milliliters_data_one_item, parent, false);
            return new ViewHolderMilliliter(view);
        }
    }

    public void setNewEventData(List<EventData> items)
    {
        // notifyDataSetChanged reports no per-item changes, so RecyclerView rebinds every visible
        // row.
        mEatMilkBreast = (items == null)?(new ArrayList<EventData>(0)):items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The decision is by runtime class only. For example, a list of [breast, milliliter,
        // breast] gives the types 0, 1, 0.
        if(mEatMilkBreast.get(position) instanceof EatMilkBreastData) return 0;

        return 1;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder h, final int position) {

        // The holder's own view type was set from getItemViewType when the holder was created, so
        // the cast below matches the layout it holds.
        if(h.getItemViewType() == 0) {
            final ViewHolderMinutes holderMinutes = (ViewHolderMinutes)h;
            holderMinutes.eatMilkBreastData = (EatMilkBreastData) mEatMilkBreast.get(position);

            // Icons are set on every bind, so each recycled row always has the right drawables.
            holderMinutes.mTimeDescription.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMinutes.mTimeDescription.getContext(), R.drawable.ic_calendar_darkgrey), null, null, null);
            holderMinutes.mDurationDescription.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMinutes.mDurationDescription.getContext(), R.drawable.ic_stopwatch_darkgrey), null, null, null);

            holderMinutes.mDurationLeftValue.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMinutes.mDurationLeftValue.getContext(), R.drawable.ic_left_breast), null, null, null);
            holderMinutes.mDurationRightValue.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMinutes.mDurationRightValue.getContext(), R.drawable.ic_right_breast), null, null, null);

            BaseActivity.setTextToTextView(holderMinutes.mTimeValue, holderMinutes.eatMilkBreastData.getPeriodEatingString(false));
            // Each duration is shown as its getter returns it, formatted with
            // Utils.getStringFromNumSecondFull.
            BaseActivity.setTextToTextView(holderMinutes.mDurationAllValue, Utils.getStringFromNumSecondFull(holderMinutes.eatMilkBreastData.getDurationAll()));
            BaseActivity.setTextToTextView(holderMinutes.mDurationLeftValue, Utils.getStringFromNumSecondFull(holderMinutes.eatMilkBreastData.getDurationLeft()));
            BaseActivity.setTextToTextView(holderMinutes.mDurationRightValue, Utils.getStringFromNumSecondFull(holderMinutes.eatMilkBreastData.getDurationRight()));

            // The left and right period counts are filled only for start/stop feedings. Otherwise
            // these views are cleared.
            if(holderMinutes.eatMilkBreastData.isStartStopBreastMilk())
            {
                BaseActivity.setTextToTextView(holderMinutes.mPeriodLeftValue, holderMinutes.eatMilkBreastData.getPeriodsLeft());
                BaseActivity.setTextToTextView(holderMinutes.mPeriodRightValue, holderMinutes.eatMilkBreastData.getPeriodsRight());
            }
            else
            {
                // Holders are recycled. Without this clearing, a row that once showed start/stop
                // period counts would keep them for an item that has none.
                holderMinutes.mPeriodLeftValue.setText("");
                holderMinutes.mPeriodRightValue.setText("");
            }

            // A new listener is installed on every bind, so it replaces the one left from the
            // row's previous item.
            holderMinutes.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != eventClickListner) {
                        eventClickListner.onItemClick(holderMinutes.eatMilkBreastData);
                    }
                }
            });
        }
        else
        {
            final ViewHolderMilliliter holderMilliliter = (ViewHolderMilliliter)h;
            // Any item that is not EatMilkBreastData lands here and is cast to
            // EatMilkMillilitersData.
            holderMilliliter.eatMilkMillilitersData = (EatMilkMillilitersData) mEatMilkBreast.get(position);

            holderMilliliter.mTimeDescription.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMilliliter.mTimeDescription.getContext(), R.drawable.ic_calendar_darkgrey), null, null, null);
            holderMilliliter.mQuantityDescription.setCompoundDrawablesWithIntrinsicBounds (AppCompatResources.getDrawable(holderMilliliter.mQuantityDescription.getContext(), R.drawable.ic_quantity_darkgrey), null, null, null);

            // Unlike the breast row, the time comes from the item's date through
            // BaseUtils.getStringFromDateHHMM.
            BaseActivity.setTextToTextView(holderMilliliter.mTimeValue, BaseUtils.getStringFromDateHHMM(holderMilliliter.eatMilkMillilitersData.getDate()));
            BaseActivity.setTextToTextView(holderMilliliter.mQuantityValue, holderMilliliter.eatMilkMillilitersData.getQuantityString());

            holderMilliliter.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != eventClickListner) {
                        eventClickListner.onItemClick(holderMilliliter.eatMilkMillilitersData);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mEatMilkBreast.size();
    }
}
