/*
 * Shows a list of dated statistic rows in a RecyclerView, each row with two side-by-side value
 * sections. The constructor fixes settings shared by every row: two icons, two captions, a value
 * converter and an arrow flag. The inner ViewHolder applies the icons and captions once when a row
 * view is created, and onBindViewHolder fills the per-item texts and visibilities on every bind. A
 * tap on either section hands the row's item to the OnListStatisticInteractionListener. The
 * adapter stores the given list and never changes it, so the caller must notify the adapter after
 * changing the list.
 */
package com.branovex.android.eventsgui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.R;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ListStatisticOneItemRecyclerViewAdapter extends RecyclerView.Adapter<ListStatisticOneItemRecyclerViewAdapter.ViewHolder> {

    /**
     * When true, both more-arrows are shown on every row; one value applies to the whole list.
     */
    private boolean isShowMoreArrow = false;
    private final List<ListStatisticOneItem> listStatisticOneItem;
    private final OnListStatisticInteractionListener eventClickListner;
    private int iconResourceID1, iconResourceID2;
    private String itemCaption1, itemCaption2;
    /**
     * Turns a raw value into display text when an item has no ready-made description; index 0 is
     * passed for the first section and 1 for the second.
     */
    private BaseListStatisticFragment.StatisticConvertor valueConvertor;

    ListStatisticOneItemRecyclerViewAdapter(List<ListStatisticOneItem> items, OnListStatisticInteractionListener eventClickListner,
                                            BaseListStatisticFragment.StatisticConvertor valueConvertor, int iconResourceID1, int iconResourceID2, String itemCaption1, String itemCaption2, boolean isShowMoreArrow) {
        // A null list is replaced by an empty one, so getItemCount and get never see null.
        listStatisticOneItem = items == null ? new ArrayList<ListStatisticOneItem>(0) : items;
        this.eventClickListner = eventClickListner;
        this.valueConvertor = valueConvertor;
        this.iconResourceID1 = iconResourceID1;
        this.iconResourceID2 = iconResourceID2;
        this.itemCaption1 = itemCaption1;
        this.itemCaption2 = itemCaption2;
        this.isShowMoreArrow = isShowMoreArrow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.statistic_list_one_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listeners below read the item the holder shows at tap
        // time.
        holder.oneListItemData = listStatisticOneItem.get(position);
        BaseActivity.setTextToTextView(holder.mTextViewDateCaption, Utils.getDateMonthNameNotCurYearString(holder.oneListItemData.date));
        // A negative value hides a section together with its separator. For example, value1 = -1
        // leaves only the second section, while value1 = 0 still shows the first.
        holder.mViewDaySeparator.setVisibility(holder.oneListItemData.value1 >= 0 ? View.VISIBLE : View.GONE);
        holder.mViewDayLayout.setVisibility(holder.oneListItemData.value1 >= 0 ? View.VISIBLE : View.GONE);
        holder.mViewNightSeparator.setVisibility(holder.oneListItemData.value2 >= 0  ? View.VISIBLE : View.GONE);
        holder.mViewNightLayout.setVisibility(holder.oneListItemData.value2 >= 0  ? View.VISIBLE : View.GONE);
        // A non-null description takes precedence over the converted value, so the converter only
        // runs for items that have no description.
        if (holder.oneListItemData.description1 != null) {
            BaseActivity.setTextToTextView(holder.mTextViewDayDuration, holder.oneListItemData.description1);
        } else {
            BaseActivity.setTextToTextView(holder.mTextViewDayDuration, valueConvertor.getValue(0, holder.oneListItemData.value1));
        }
        if (holder.oneListItemData.description2 != null) {
            BaseActivity.setTextToTextView(holder.mTextViewNightDuration, holder.oneListItemData.description2);
        } else {
            BaseActivity.setTextToTextView(holder.mTextViewNightDuration, valueConvertor.getValue(1, holder.oneListItemData.value2));
        }
        holder.moreArrow1.setVisibility(isShowMoreArrow ? View.VISIBLE : View.GONE);
        holder.moreArrow2.setVisibility(isShowMoreArrow ? View.VISIBLE : View.GONE);
        // Visibility is reset from null-ness on every bind because recycled holders carry the
        // state of an earlier item; text is only written when there is some to show.
        holder.mTextViewBottomDescription1.setVisibility(holder.oneListItemData.subDescription1 == null ? View.GONE : View.VISIBLE);
        holder.mTextViewBottomDescription2.setVisibility(holder.oneListItemData.subDescription2 == null ? View.GONE : View.VISIBLE);
        if (holder.oneListItemData.subDescription1 != null) {
            BaseActivity.setTextToTextView(holder.mTextViewBottomDescription1, holder.oneListItemData.subDescription1);
        }
        if (holder.oneListItemData.subDescription2 != null) {
            BaseActivity.setTextToTextView(holder.mTextViewBottomDescription2, holder.oneListItemData.subDescription2);
        }
        // Empty addon text is treated like null and hides both the text and its separator.
        if (holder.oneListItemData.addonDescription != null && holder.oneListItemData.addonDescription.length() > 0) {
            BaseActivity.setTextToTextView(holder.mTextAddon, holder.oneListItemData.addonDescription);
            holder.mTextAddon.setVisibility(View.VISIBLE);
            holder.mAddonSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.mTextAddon.setVisibility(View.GONE);
            holder.mAddonSeparator.setVisibility(View.GONE);
        }
        // Both sections report the same item, so the listener cannot tell which section was
        // tapped. With a null listener, taps do nothing.
        holder.mViewDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != eventClickListner) {
                    eventClickListner.onItemSelect(holder.oneListItemData);
                }
            }
        });
        holder.mViewNightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != eventClickListner) {
                    eventClickListner.onItemSelect(holder.oneListItemData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStatisticOneItem.size();
    }

    /**
     * Inner (non-static) class, so it can read the adapter's icon and caption fields while a row
     * is being built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mViewDaySeparator;
        final View mViewNightSeparator;
        final View mViewDayLayout;
        final TextView mTextViewDayDuration;
        final View mViewNightLayout;
        final TextView mTextViewNightDuration;
        final TextView mTextViewSubText1;
        final TextView mTextViewSubText2;
        final ImageView moreArrow1;
        final ImageView moreArrow2;
        final TextView mTextViewDateCaption;
        final TextView mTextViewBottomDescription1;
        final TextView mTextViewBottomDescription2;
        final View mAddonSeparator;
        final TextView mTextAddon;
        /**
         * Item currently bound to this holder; replaced on each bind.
         */
        ListStatisticOneItem oneListItemData;

        ViewHolder(View view) {
            super(view);
            // Icons and main captions are equal for every row, so the next lines apply them once
            // at creation rather than in onBindViewHolder.
            mViewDaySeparator = view.findViewById(R.id.statistic_list_one_item_divider_caption);
            ((ImageView)view.findViewById(R.id.statistic_list_one_item_icon_1)).setImageResource(iconResourceID1);
            ((ImageView)view.findViewById(R.id.statistic_list_one_item_icon_2)).setImageResource(iconResourceID2);
            BaseActivity.setTextToTextView(view.findViewById(R.id.statistic_list_one_item_main_text_1), itemCaption1);
            BaseActivity.setTextToTextView(view.findViewById(R.id.statistic_list_one_item_main_text_2), itemCaption2);
            mViewNightSeparator = view.findViewById(R.id.statistic_list_one_item_divider_1_2);
            mViewDayLayout = view.findViewById(R.id.statistic_list_one_item_layout_1);
            mViewNightLayout = view.findViewById(R.id.statistic_list_one_item_layout_2);
            mTextViewDayDuration = view.findViewById(R.id.statistic_list_one_item_top_text_1);
            mTextViewNightDuration = view.findViewById(R.id.statistic_list_one_item_top_text_2);
            mTextViewSubText1 = view.findViewById(R.id.statistic_list_one_item_main_sub_text_1);
            mTextViewSubText2 = view.findViewById(R.id.statistic_list_one_item_main_sub_text_2);
            moreArrow1 = view.findViewById(R.id.statistic_list_one_item_more_arrow_1);
            moreArrow2 = view.findViewById(R.id.statistic_list_one_item_more_arrow_2);
            mTextViewDateCaption = view.findViewById(R.id.statistic_list_one_item_caption);
            mTextViewBottomDescription1 = view.findViewById(R.id.statistic_list_one_item_bottom_text_1);
            mTextViewBottomDescription2 = view.findViewById(R.id.statistic_list_one_item_bottom_text_2);
            mAddonSeparator = view.findViewById(R.id.statistic_list_one_item_addon_comment_separator);
            mTextAddon = view.findViewById(R.id.statistic_list_one_item_addon_comment);
        }
    }
}
