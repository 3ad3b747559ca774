/*
 * Binds a list of items into rows that show each item's getFullName as HTML, and reports the
 * tapped row's item to the listener given at construction. A null list yields zero rows.
 * ListSelectActivity builds a new instance whenever the shown list changes.
 */
package com.branovex.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.common.BaseActivity;

import java.util.List;

public class ListSelectRecyclerViewAdapter extends RecyclerView.Adapter<ListSelectRecyclerViewAdapter.ViewHolder> {

    private final List<ListSelectOneItemData> mListElements;
    private final OnListItemSelectListener mListItemSelectListener;

    public interface OnListItemSelectListener {
        void onSelectOneListItem(ListSelectOneItemData item);
    }

    ListSelectRecyclerViewAdapter(List<ListSelectOneItemData> items,
                                  OnListItemSelectListener OnListItemSelectListener) {
        mListElements = items;
        mListItemSelectListener = OnListItemSelectListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_select_one_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item so a click reports the row's current item after
        // recycling. The click listener is set again on every bind.
        holder.listSelectOneItemData = mListElements.get(position);
        BaseActivity.setHTMLTextOnView(holder.mOneItemView, holder.listSelectOneItemData.getFullName());

        holder.mOneItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListItemSelectListener) {
                    mListItemSelectListener.onSelectOneListItem(holder.listSelectOneItemData);
                }
                // Runs after the listener, which in ListSelectActivity may already have called
                // finish.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null-safe, since ListSelectActivity can pass a null listItems.
        return mListElements == null ? 0 : mListElements.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mOneItemLayout;
        private final TextView mOneItemView;
        private ListSelectOneItemData listSelectOneItemData;

        private ViewHolder(View view) {
            super(view);
            mOneItemLayout = view;
            mOneItemView = (TextView) view.findViewById(R.id.list_select_one_item_text);
        }
    }
}
