/*
 * Fragment that shows an event's value text and an optional date text. Date visibility comes from
 * the arguments bundle at creation or from setShowDate later, which also writes the flag back to
 * the arguments. setData stores the strings in fields and pushes them to the views, so values set
 * before the view exists are applied when onCreateView runs.
 */
package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branovex.common.BaseActivity;

public class OneEventInfoFragmentNotUsed extends Fragment {
    /**
     * Argument key for the date flag; a missing key leaves isShowDate false, which hides the date.
     */
    private static final String IS_SHOW_DATE = "is_need_show_date";
    View textview_info_date;
    View textview_info_value;
    private boolean isShowDate = false;
    private String dateStr = "";
    private String valueStr = "";

    public OneEventInfoFragmentNotUsed() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(IS_SHOW_DATE)) {
            isShowDate = getArguments().getBoolean(IS_SHOW_DATE);
        }
    }

    public static OneEventInfoFragmentNotUsed newInstance(boolean isNeedShowDate) {
        OneEventInfoFragmentNotUsed fragment = new OneEventInfoFragmentNotUsed();
        Bundle args = new Bundle();
        args.putBoolean(IS_SHOW_DATE, isNeedShowDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.one_event_info_fragment, container, false);
            textview_info_date = rootView.findViewById(R.id.one_event_info_date);
            textview_info_value = rootView.findViewById(R.id.one_event_info_value);
            // This line only hides the date; when the flag is true, the layout's own visibility
            // for the date view is kept.
            if (!isShowDate) textview_info_date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);
            setDataToTextView();
            return rootView;
    }

    public void setShowDate(boolean isNeedShowDate){
        isShowDate = isNeedShowDate;
        // The arguments are updated too, so a recreated fragment reads the new flag in onCreate.
        if (getArguments() != null) getArguments().putBoolean(IS_SHOW_DATE, isNeedShowDate);
        if(textview_info_date != null)
            textview_info_date.setVisibility(isNeedShowDate ? View.VISIBLE : View.GONE);
    }

    /**
     * The strings are kept in fields because the views may not exist yet; onCreateView applies
     * them again once they do.
     */
    public void setData(String date, String value){
        this.dateStr = date;
        this.valueStr = value;
        setDataToTextView();
    }

    private void setDataToTextView(){
        BaseActivity.setTextToTextView(textview_info_date, dateStr);
        BaseActivity.setTextToTextView(textview_info_value,valueStr);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
