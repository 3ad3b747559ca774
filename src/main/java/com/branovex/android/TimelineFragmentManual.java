/*
 * Fragment whose view comes entirely from BaseActivity.BaseFragment; its override only passes the
 * same arguments on to that base method.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.common.BaseActivity;

public class TimelineFragmentManual extends BaseActivity.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater ,
                container, savedInstanceState);
    }
}
