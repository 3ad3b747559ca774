/*
 * Builds a scrollable list of cards, one per tooth event, with the newest first. A header above it
 * shows the tooth count and the child's name. showData fills teethCard in the same order it adds
 * the cards, and scrollToDay relies on that order to turn a date into a card index and scroll to
 * it. A tap on a card wraps its tooth in a one-element TeethData and forwards it to the host,
 * which onAttach requires to implement OnListStatisticOneEventClickListener. Both showData and
 * scrollToDay use rootView, which onCreateView sets.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.EventData;
import com.branovex.android.data.TeethData;
import com.branovex.android.data.ToothData;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;
import com.branovex.common.RoundedNetworkImageView;
import com.branovex.common.data.ChildData;

import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TeethStatisticFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class TeethStatisticFragment extends Fragment  {
	/**
	 * Cards in display order: index 0 holds the last element of the events list. The list stays
	 * null until showData runs with a non-null event list.
	 */
	ArrayList<ViewGroup> teethCard;
	private View rootView;
	
	public static TeethStatisticFragment newInstance() {
		return new TeethStatisticFragment();
	}

	/**
	 * Returns false when the data or cards are missing, when no event falls on that day, or when
	 * the index is out of range. Returns true once the scroll is scheduled.
	 */
	public boolean scrollToDay(int year, int month, int day) {
    	ArrayList<EventData> dataList = MyBabyApp.getApplication().getEventsTeeth();
    	if (dataList==null || teethCard==null)
    		return false;
    	
    	// Packs the date into one int for comparison with Utils.getUniqueDayDate of each event.
    	// Example: 2020, 3, 15 gives (24240+3)*31+15 = 751548.
    	int needUniqueDate = (year*12 + month)*31 + day;
    	
    	int findedEventPos = -1;
    	EventData ev;
    	int uniqueDate;
    	
    	// Walks from the end of the list, matching card order. The early break on a smaller date
    	// can only skip past a match when the list is in ascending date order.
    	for (int i=dataList.size()-1; i>=0; i--) {
    		ev = dataList.get(i);
    		uniqueDate = Utils.getUniqueDayDate(ev.getDate()); 
    		if (uniqueDate==needUniqueDate) {
    			// Turns a list index into a card index: with 5 events, i=3 gives card 1.
    			findedEventPos = dataList.size()-1 - i;
    			break;
    		} else 
    			if (uniqueDate<needUniqueDate) {
    				break;
    			}
    	}
    		
    	if (findedEventPos<0 || findedEventPos>=teethCard.size())
    		return false;
    	
		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.teeth_scroll); 
		final ViewGroup needTeethCard = teethCard.get(findedEventPos);
		// Posting defers the scroll until pending layout is done, so getTop returns the card's
		// laid-out position.
		scrollView.post(new Runnable() {
		    @Override
		    public void run() {
		        scrollView.scrollTo(0, needTeethCard.getTop() );
		    }
		});		
		return true;
	}
	
	/**
	 * The count header shows 0 when there is no list. The description is set only when a current
	 * child exists.
	 */
	public void showData() {
		ArrayList<EventData> dataList = MyBabyApp.getApplication().getEventsTeeth();
		int teethCount = 0;
		if (dataList!=null) {
			teethCount = dataList.size();
		}
	    View tv = rootView.findViewById(R.id.teeth_statistic_count);
	    BaseActivity.setTextToTextView(tv, String.valueOf(teethCount));
	    
	    ChildData child = MyBabyApp.getApplication().getCurrentChild();
	    if ( child!=null ) {
		    tv = rootView.findViewById(R.id.teeth_statistic_description);
		    BaseActivity.setTextToTextView(tv, Utils.getTeethWord(teethCount) + ". " + child.getFIO() );
	    }
	    if (dataList==null)
	    	return;
	    
	    ViewGroup listLayout = (ViewGroup) rootView.findViewById(R.id.teeth_statistic_cards_layout);
	    // Clearing the old cards, along with rebuilding teethCard below, keeps repeated calls from
	    // duplicating cards.
	    listLayout.removeAllViews();
	    
	    teethCard = new ArrayList<ViewGroup>(dataList.size());
	    ViewGroup teethCardLayout;
	    
	    for (int dataPos = dataList.size()-1; dataPos>=0; dataPos--) {
	    	teethCardLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.teeth_statistic_one_card, listLayout, false);
	    	teethCard.add(teethCardLayout);
	    	listLayout.addView(teethCardLayout);
	    	// The cast assumes every element returned by getEventsTeeth is a ToothData.
	    	ToothData curToothData = (ToothData) dataList.get(dataPos);
	    	
			tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_tooth_name);
			BaseActivity.setTextToTextView(tv, curToothData.getToothName());
			tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_tooth_number);
			BaseActivity.setTextToTextView(tv, curToothData.getToothNumberStr());
			tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_jaw_name);
			BaseActivity.setTextToTextView(tv, curToothData.getJawName());
			String description = curToothData.getCommentStr();
			// A null or empty comment hides the description view entirely.
			if (description!=null && description.length() >= 1) {
				tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_description);
				BaseActivity.setTextToTextView(tv, description);
			}else {
				teethCardLayout.findViewById(R.id.tooth_statistic_one_card_description).setVisibility(View.GONE);
			}
			tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_date);
		   	BaseActivity.setTextToTextView(tv, curToothData.getDateFullString());
		   	
		   	if (child!=null) {
			   	Date birthdayDate = child.getBirthdayDate();
			   	if (birthdayDate!=null) {
				   	tv = teethCardLayout.findViewById(R.id.tooth_statistic_one_card_duration);
				   	// The age text is set only when the child's birthday is known.
				   	BaseActivity.setTextToTextView(tv, MyBabyApp.getApplication().getString(R.string.l_timeline_teeth_in) + Utils.getPeriodString(birthdayDate, curToothData.getDate()) );
			   	}
		   	}
		   	
		   	// Without a child or an avatar URL, the avatar view is removed from the layout.
		   	if (child==null || !child.isSetAvatarURL()) {
		   		teethCardLayout.findViewById(R.id.tooth_statistic_one_card_child_avatar).setVisibility(View.GONE);
		   	} else {
		   		RoundedNetworkImageView niv = (RoundedNetworkImageView) teethCardLayout.findViewById(R.id.tooth_statistic_one_card_child_avatar);
				niv.setImageUrl(child.getAvatarUrl(), MyBabyApp.getApplication().getImageLoader());
		   	}
		   	
		   	// Each listener captures its own curToothData. It does nothing once the fragment is
		   	// detached and the listener has been cleared.
		   	teethCardLayout.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (eventClickListner!=null) {
						TeethData teethEvent = new TeethData();
						ArrayList<ToothData> teeth = new ArrayList<ToothData>(1);
						teeth.add(curToothData);
						teethEvent.setTeeth(teeth);
						teethEvent.setId(curToothData.getId());
						eventClickListner.onItemClick(teethEvent);
						}
					}
			});		   	
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // rootView must be assigned before showData, which looks up every view through it.
	    rootView = inflater.inflate(R.layout.teeth_statistic_fragment, container, false);
	    showData();
		return rootView;
	}

	//реализация обработки нажатия на событие
	OnListStatisticOneEventClickListener eventClickListner;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once if the host does not implement the listener, so card taps always have a
        // receiver while attached.
        if (context instanceof OnListStatisticOneEventClickListener)
        	eventClickListner = (OnListStatisticOneEventClickListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnListStatisticOneEventClickListener");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes card taps after detach do nothing.
        eventClickListner = null;
    }	
}
