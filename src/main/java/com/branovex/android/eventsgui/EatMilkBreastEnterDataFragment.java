/*
 * Hosts two tabs for entering a feeding on top of TwoTabFragment: breast timing in the first tab
 * and a milliliter quantity in the second. With no event passed, both tabs can be shown and
 * created. When an existing event is passed, onCreate reads it from the arguments and selects the
 * tab matching its type. After that only that tab can be shown, and getNewFragment returns null
 * for the other one.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;

import com.branovex.android.R;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EventData;
import com.branovex.android.net.BaseDataFragment;

public class EatMilkBreastEnterDataFragment extends TwoTabFragment  implements View.OnClickListener{

    private static final String ARG_EVENT_DATE = "arg-event-date";
    EventData eventData = null;
    /**
     * Stays true when no event is passed, so the first tab is the default selection.
     */
    private boolean isEventDataForFistTab = true;     //true - brest, false - ml


    public static EatMilkBreastEnterDataFragment newInstance() {
        return new EatMilkBreastEnterDataFragment();
    }
    /**
     * The event goes into the fragment arguments rather than a field, so onCreate can read it back
     * when the system recreates the fragment.
     */
    public static EatMilkBreastEnterDataFragment newInstance(EventData inEventData) {
        EatMilkBreastEnterDataFragment fragment = new EatMilkBreastEnterDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT_DATE, inEventData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_EVENT_DATE)) {
                eventData = getArguments().getParcelable(ARG_EVENT_DATE);
                if (eventData != null) {
                    // Any event that is not EatMilkBreastData is treated as quantity data and
                    // selects the second tab.
                    isEventDataForFistTab = eventData instanceof EatMilkBreastData;
                    setIsSelectFirst(isEventDataForFistTab);
                }
            }
        }
    }

    @Override
    protected BaseDataFragment getNewFragment(boolean isFirstTab) {
        if (isFirstTab){
            // When an event is being edited, the tab that does not match its type gets no
            // fragment; isMayShowFragment applies the same rule.
            if (eventData == null || isEventDataForFistTab)
            return EatMilkBreastEnterDataBreastFragment.newInstance(eventData);
            else return null;
        }
        else{
            if (eventData == null || !isEventDataForFistTab)
            return EatMilkQuantityFragment.newInstance(eventData);
            else return null;
        }
    }

    @Override
    protected boolean isMayShowFragment(boolean isFirstTab) {
        // For example, editing a milliliter event gives isEventDataForFistTab false, so the first
        // tab returns false and the second returns true.
        return isFirstTab ? (eventData == null || isEventDataForFistTab) : (eventData == null || !isEventDataForFistTab);
    }

    @Override
    protected String getTabName(boolean isFirstTab) {
        if (isFirstTab){
            return getStringResource(R.string.l_eat_milk_breast_enter_data_breast);
        }
        return getStringResource(R.string.l_eat_milk_breast_enter_data_ml);
    }

}
