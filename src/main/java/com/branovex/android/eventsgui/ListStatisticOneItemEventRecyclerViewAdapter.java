/*
 * Binds a list of EventData to rows of the one-event statistics layout, filling icon, texts and
 * arrow from each item and passing row taps to the click listener with that item. A null list is
 * replaced by an empty one.
 */
package com.branovex.android.eventsgui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ListStatisticOneItemEventRecyclerViewAdapter extends RecyclerView.Adapter<ListStatisticOneItemEventRecyclerViewAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it show once the adapter is
     * notified.
     */
    private final List<EventData> listStatisticEventItem;
    private final OnListStatisticOneEventClickListener eventClickListner;

    ListStatisticOneItemEventRecyclerViewAdapter(List<EventData> items, OnListStatisticOneEventClickListener oSelectedListner) {
        listStatisticEventItem = (items==null)?new ArrayList<EventData>(0):items;
        eventClickListner = oSelectedListner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statistic_list_one_event, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null text hides the view; any other text, even an empty one, shows it.
     */
    private void setText(View v, String text) {
        v.setVisibility(text==null?View.GONE:View.VISIBLE);
        BaseActivity.setTextToTextView(v, text);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item, so the listener, set again on every bind, reports the
        // item currently shown in this recycled row.
        holder.oneEventListData = listStatisticEventItem.get(position);
        holder.iconImageView.setImageResource(holder.oneEventListData.getIconID());

        setText(holder.mainTextView, holder.oneEventListData.getMainCaption());

        setText(holder.mainSubTextView, holder.oneEventListData.getMainSubCaption());

        setText(holder.descriptionTopTextView, holder.oneEventListData.getDescription());
        setText(holder.descriptionBottomTextView, holder.oneEventListData.getSubDescription());
        holder.moreArrowImageView.setVisibility(holder.oneEventListData.isShowMoreArrow()?View.VISIBLE:View.GONE);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (eventClickListner != null) {
                    eventClickListner.onItemClick(holder.oneEventListData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStatisticEventItem.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View layout;
        final ImageView iconImageView;
        final ImageView moreArrowImageView;
        final TextView mainTextView;
        final TextView mainSubTextView;
        final TextView descriptionTopTextView;
        final TextView descriptionBottomTextView;

        EventData oneEventListData;

        ViewHolder(View view) {
            super(view);
            iconImageView = (ImageView) view.findViewById(R.id.statistic_list_one_event_icon);
            moreArrowImageView = (ImageView) view.findViewById(R.id.statistic_list_one_event_icon_arrov);
            mainTextView = (TextView) view.findViewById(R.id.statistic_list_one_event_main_text);
            mainSubTextView = (TextView) view.findViewById(R.id.statistic_list_one_event_main_sub_text);
            descriptionTopTextView = (TextView) view.findViewById(R.id.statistic_list_one_event_top_text);
            descriptionBottomTextView = (TextView) view.findViewById(R.id.statistic_list_one_event_bottom_text);
            layout = view.findViewById(R.id.statistic_list_one_event_layout);
        }
    }
}
