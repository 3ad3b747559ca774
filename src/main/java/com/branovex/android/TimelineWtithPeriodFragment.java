/*
 * Hosts a timeline list as a child fragment beneath two spinners, one choosing the period and one
 * toggling event types. The chosen TimelineScale and the selectedEventType flags live in this
 * fragment. Each spinner change that actually alters them calls updateEvents, which pushes both
 * values to the child TimelineFragment. Both values go into the saved state bundle and are read
 * back in onCreateView, while the child itself is found again by its tag rather than created anew.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.android.data.StateVO;
import com.branovex.android.data.TextWithCheckAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for display Timeline with Title and Spinners
 */
public class TimelineWtithPeriodFragment extends Fragment {

	private static final String TAG_TIMELINE_FRAGMENT = "TAG-TIMELINE-FRAGMENT";

	private static final String CUR_SCALE_KEY = "cur-scale-key";
	private static final String SELECTED_EVENT_TYPE_KEY = "selected-event-type-key";


	/**
	 * Period of events shown on the timeline
	 */
	public enum TimelineScale {
		/**
		 * Each index equals the period spinner position it stands for, since the spinner is set
		 * from getIndex and read back through get.
		 */
		DAY(0), WEEK(1), MONTH(2), ALL(3);
		private final int index;

		TimelineScale(int i) {
			index = i;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Any value outside 0 to 2 falls back to ALL; for example, get(3) and get(7) both return
		 * ALL.
		 */
		public static TimelineScale get(int i) {
			switch (i) {
				case 0: return DAY;
				case 1: return WEEK;
				case 2: return MONTH;
				default: return ALL;
			}
		}
	}

	/**
	 * ALL until the user picks a period or saved state restores one.
	 */
	private TimelineScale curScale = TimelineScale.ALL;
	private TimelineFragment timelineFragment = null;
	/**
	 * Null until onCreateView fills it; from then on it holds one flag per event type, all true by
	 * default.
	 */
	private boolean[] selectedEventType = null;

	/**
	 * Creates an instance of this fragment.
	 */
	public static TimelineWtithPeriodFragment newInstance() {
		//Create the fragment
		return new TimelineWtithPeriodFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View result = inflater.inflate(R.layout.timeline_fragment, container, false);

		// On first creation the child gets the current values, which at that point are ALL and
		// null. After a recreation the child fragment manager has already restored the child, so
		// it is only looked up by its tag.
		if(savedInstanceState==null) {
			//fragment initial creating
			timelineFragment = TimelineFragment.newInstance(curScale, selectedEventType);
			//add the Timeline fragment
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.timeline_list_container, timelineFragment, TAG_TIMELINE_FRAGMENT);
			transaction.commit();
		} else {
			//take restored timeline fragment instance
			timelineFragment = (TimelineFragment) getChildFragmentManager().findFragmentByTag(TAG_TIMELINE_FRAGMENT);
			curScale = TimelineScale.get(savedInstanceState.getInt(CUR_SCALE_KEY));
			selectedEventType = savedInstanceState.getBooleanArray(SELECTED_EVENT_TYPE_KEY);
		}

		//create Period Spinner
		final Spinner periodSpinner = (Spinner) result.findViewById(R.id.timeline_period_spinner);
		String[] items = getResources().getStringArray(R.array.spinnerTimelinePeriodItems);
		final BaseMyBabyActivity.MyBabyArrayAdapter periodAdapter = new BaseMyBabyActivity.MyBabyArrayAdapter(getContext(), R.layout.spinner_item, items, periodSpinner, MyBabyApp.getCurentMainColor(getContext()));
		periodSpinner.setAdapter(periodAdapter);
		// Runs after any restore, so the spinner shows the saved period and a selection callback
		// for this position finds no change and skips updateEvents.
		periodSpinner.setSelection(curScale.getIndex());
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TimelineScale prevScale = curScale;
				curScale = TimelineScale.get(position);
				if(prevScale != curScale) {
					updateEvents();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	}
		});


		// create Event Type spinner
		final List<StateVO> typeList = new ArrayList<>();
		final Spinner eventTypeSpinner = (Spinner) result.findViewById(R.id.timeline_event_type_spinner);
		String[] types = getResources().getStringArray(R.array.spinnerEventTypeItems);
		if(selectedEventType==null) {
			// The first spinner entry carries no type, so there is one flag fewer than entries.
			// With 5 entries there are 4 flags, and entry i shows flag i-1.
			selectedEventType = new boolean[types.length - 1];
			for(int i=0; i<selectedEventType.length; i++){
				selectedEventType[i] = true;
			}
		}
		for(int i=0; i<types.length; i++) {
			StateVO type = new StateVO();
			type.setTitle(types[i]);
			if(i==0){
				type.setSelected(false); //first spinner item not selected
			} else {
				type.setSelected(selectedEventType[i-1]);
			}
			typeList.add(type);
		}

		//add listener on presis checked changed on item.
		final TextWithCheckAdapter.OnSpinnerCheckedChangeListener selectedEventTypeListener =
				new TextWithCheckAdapter.OnSpinnerCheckedChangeListener() {
					@Override
					public void onCheckedChanged(int position, boolean isOn) {
						// Only an actual change reloads the timeline, so a repeated report of the
						// same state does nothing.
						if(selectedEventType[position] != isOn){
							selectedEventType[position] = isOn;
							updateEvents();
						}
					}
				};

		final TextWithCheckAdapter adapter = new TextWithCheckAdapter(getContext(), 0, typeList, MyBabyApp.getCurentMainColor(getContext()), selectedEventTypeListener);
		eventTypeSpinner.setAdapter(adapter);
		return result;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBooleanArray(SELECTED_EVENT_TYPE_KEY, selectedEventType);
		outState.putInt(CUR_SCALE_KEY, curScale.getIndex());
	}

	/**
	 * Passes the current scale and selected event types to the timeline fragment
	 */
	void updateEvents() {
		// Does nothing while no child fragment is known, for example when the tag lookup returned
		// null.
		if (timelineFragment != null) {
			timelineFragment.setNewEvents(curScale, selectedEventType);
		}
	}

	/**
	 * Forwards a data-change notice to the child without touching the scale or the type flags.
	 */
	void notifyDataChanged() {
		if (timelineFragment != null) {
			timelineFragment.notifyDataChanged();
		}
	}
}
