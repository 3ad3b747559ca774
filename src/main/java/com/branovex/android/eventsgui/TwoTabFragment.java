package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.BaseEventData;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;

/**
 * Entry fragment made of two inner tabs, each holding its own data fragment from getNewFragment.
 * A tab is offered only while isMayShowFragment allows it. Both inner fragments are kept once
 * made, so switching tabs loses nothing; the data handed out is that of the selected tab.
 */
public abstract class TwoTabFragment extends BaseDataFragment implements View.OnClickListener {
    private static final String IS_SELECT_FIRST_KEY = "two-tab-is-select-first";
    private static final String FIRST_TAB_TAG = "two-tab-first";
    private static final String SECOND_TAB_TAG = "two-tab-second";

    private boolean isSelectFirst = true;
    private TextView tvFirstTab;
    private TextView tvSecondTab;

    /**
     * The fragment for a tab, or null when that tab has none.
     */
    protected abstract BaseDataFragment getNewFragment(boolean isFirstTab);

    protected abstract boolean isMayShowFragment(boolean isFirstTab);

    protected abstract String getTabName(boolean isFirstTab);

    /**
     * Subclasses call this from onCreate, after super.onCreate, so their choice wins over the
     * saved one.
     */
    protected void setIsSelectFirst(boolean isSelectFirst) {
        this.isSelectFirst = isSelectFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isSelectFirst = savedInstanceState.getBoolean(IS_SELECT_FIRST_KEY, isSelectFirst);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.two_tab_fragment, container, false);
        tvFirstTab = (TextView) rootView.findViewById(R.id.two_tab_fragment_first);
        tvSecondTab = (TextView) rootView.findViewById(R.id.two_tab_fragment_second);
        BaseActivity.setTextToTextView(tvFirstTab, getTabName(true));
        BaseActivity.setTextToTextView(tvSecondTab, getTabName(false));
        tvFirstTab.setVisibility(isMayShowFragment(true) ? View.VISIBLE : View.GONE);
        tvSecondTab.setVisibility(isMayShowFragment(false) ? View.VISIBLE : View.GONE);
        tvFirstTab.setOnClickListener(this);
        tvSecondTab.setOnClickListener(this);
        // A tab that may not be shown is never the selected one.
        if (!isMayShowFragment(isSelectFirst)) {
            isSelectFirst = !isSelectFirst;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTab();
    }

    /**
     * Adds the selected tab's fragment the first time, shows it and hides the other one.
     */
    private void showTab() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String showTag = isSelectFirst ? FIRST_TAB_TAG : SECOND_TAB_TAG;
        Fragment shown = fragmentManager.findFragmentByTag(showTag);
        if (shown != null) {
            transaction.show(shown);
        } else {
            shown = getNewFragment(isSelectFirst);
            if (shown != null) {
                transaction.add(R.id.two_tab_fragment_content_frame, shown, showTag);
            }
        }
        Fragment hidden = fragmentManager.findFragmentByTag(isSelectFirst ? SECOND_TAB_TAG : FIRST_TAB_TAG);
        if (hidden != null) {
            transaction.hide(hidden);
        }
        transaction.commit();

        int mainColor = MyBabyApp.getCurentMainColor(getContext());
        int otherColor = getColor(R.color.textViewSecondColor);
        tvFirstTab.setTextColor(isSelectFirst ? mainColor : otherColor);
        tvSecondTab.setTextColor(isSelectFirst ? otherColor : mainColor);
    }

    @Override
    public void onClick(View v) {
        if ((v == tvFirstTab) || (v == tvSecondTab)) {
            boolean isFirst = (v == tvFirstTab);
            if ((isFirst != isSelectFirst) && isMayShowFragment(isFirst)) {
                isSelectFirst = isFirst;
                showTab();
            }
        }
    }

    private BaseDataFragment getTabFragment(boolean isFirstTab) {
        return (BaseDataFragment) getChildFragmentManager().findFragmentByTag(isFirstTab ? FIRST_TAB_TAG : SECOND_TAB_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_SELECT_FIRST_KEY, isSelectFirst);
    }

    /**
     * True only while neither tab holds entered data.
     */
    @Override
    public boolean isNotEnteredData() {
        BaseDataFragment first = getTabFragment(true);
        BaseDataFragment second = getTabFragment(false);
        return ((first == null) || first.isNotEnteredData()) && ((second == null) || second.isNotEnteredData());
    }

    @Override
    public BaseEventData getCurrentData(boolean is_check_data) {
        BaseDataFragment fragment = getTabFragment(isSelectFirst);
        return (fragment == null) ? null : fragment.getCurrentData(is_check_data);
    }

    @Override
    public void clearAllData() {
        BaseDataFragment first = getTabFragment(true);
        BaseDataFragment second = getTabFragment(false);
        if (first != null) first.clearAllData();
        if (second != null) second.clearAllData();
    }
}
