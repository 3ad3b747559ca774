/*
 * Lets the user enter a milk feeding: a start date-time picked from the date row, and a quantity
 * in milliliters set on an EatMilkQuantityView scale. The fragment and the scale share the
 * quantity: the view reports changes through onQuantityChange, and set_Quantity pushes values back
 * into it. On first creation the state comes from the optional event argument; after recreation it
 * comes from the saved bundle. getCurrentData validates the entries and turns them into a new
 * EatMilkMillilitersData. The scrolling container is locked when the scale fits on screen.
 */
package com.branovex.android.eventsgui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.branovex.android.LockableScrollView;
import com.branovex.android.R;
import com.branovex.android.data.BaseEventData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.BaseDataFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.Date;

public class EatMilkQuantityFragment extends BaseDataFragment
											implements EatMilkQuantityView.OnChangeQuantityInteractionListener, View.OnClickListener
{
	/**
	 * Bundle keys for the date (as epoch millis, with -1 meaning none), the quantity and the
	 * date-changed flag. They are written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String DATE_START_EATING_KEY = "date-start-eating-key";
	private static final String NUM_MILLILITERS_KEY = "num-milliliters-key";
	private static final String IS_CHANGE_DATE_KEY = "is-change-_date-key";

	/**
	 * Scale geometry shared with EatMilkQuantityView: a labelled division every 50 ml, split into
	 * 5 steps of 10 ml, up to 400 ml.
	 */
	public static final int NUM_SUBDIVISION_VALUE = 5;
	public static final int ONE_DIVISION_VALUE = 50;
	public static final int MAX_QUANTITY = 400;
	private static final String ARG_EVENT_DATA = "arg-event-data";

	private Date startEating = null;
	private int quantity = 0;
	
	/**
	 * Becomes true once the user picks a date; together with a zero quantity it decides
	 * isNotEnteredData.
	 */
	private boolean isChangeDate = false;
    private TextView tvDateTime;

    EatMilkQuantityView eatMilkQuantityView;
    private TextView quantityTextValue;
    private TextView quantityTextMl;
    private View quantityTextFrame;
	
	private View rootView;
	/**
	 * Pixel heights captured after layout; zero means the view has not been measured yet.
	 */
	private int height_for_full_screen = 0;
	private int height_for_min_height = 0;

	EventData eventData = null;

	public EatMilkQuantityFragment()
	{
		Log.e("quantity", "EatMilkQuantityFragment(): " + this);
	}
	
	public static EatMilkQuantityFragment newInstance()
	{
		return new EatMilkQuantityFragment();
	}

	public static EatMilkQuantityFragment newInstance(EventData data)
	{
		Bundle args = new Bundle();
		args.putParcelable(ARG_EVENT_DATA, data);

		EatMilkQuantityFragment fragment = new EatMilkQuantityFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// The argument is read only on a fresh start. After recreation eventData stays null, so
		// the values restored from the saved bundle in onCreateView are not overwritten by the
		// original event.
		eventData = null;
		if (savedInstanceState == null && getArguments() != null)
			if (getArguments().containsKey(ARG_EVENT_DATA))
				eventData = (EventData) getArguments().getParcelable(ARG_EVENT_DATA);

	} // onCreate


	private boolean setDataToControl(View rootView)
	{
		if ((eventData == null) || (rootView == null))
			return false;

		// Takes the date and quantity from the passed event; set_Quantity also updates the frame
		// colours, the number text and the scale.
		EatMilkMillilitersData data = (EatMilkMillilitersData) eventData;
		startEating = data.getDate();
		setStartDate();
		set_Quantity(data.getQuantity());

		return true;
	} // setDataToControl


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.eat_milk_quantity_fragment, container, false);

		quantityTextValue = rootView.findViewById(R.id.eat_milk_quantity_text_value);
		quantityTextMl = rootView.findViewById(R.id.eat_milk_quantity_text_ml);
		quantityTextFrame = rootView.findViewById(R.id.eat_milk_quantity_text_frame);
		tvDateTime = (TextView) rootView.findViewById(R.id.eat_milk_quantity_date_value);

		// Restored before the scale is constructed, so the new view starts at the saved quantity.
		if (savedInstanceState != null)
		{
			long datelong = savedInstanceState.getLong(DATE_START_EATING_KEY, -1);
			startEating = (datelong == -1) ? null : new Date(datelong);
			quantity = savedInstanceState.getInt(NUM_MILLILITERS_KEY, 0);
			isChangeDate = savedInstanceState.getBoolean(IS_CHANGE_DATE_KEY, false);
		}

		final View viewForMinHeight = rootView.findViewById(R.id.eat_milk_quantity_view_for_min_height);
		final View viewForFullHeight = rootView.findViewById(R.id.eat_milk_quantity_view_full_screen);
		// The text views are looked up earlier because this constructor immediately calls
		// onQuantityChange, which writes into quantityTextValue and the frame.
		eatMilkQuantityView = new EatMilkQuantityView(getContext(), MAX_QUANTITY, viewForMinHeight, quantity, this);
		ViewGroup linearLayout = (ViewGroup) rootView.findViewById(R.id.eat_milk_quantity_quantity_scale_layout);
		linearLayout.addView(eatMilkQuantityView);

		// Heights are read in posted runnables so that they run after layout. Each runnable calls
		// setSccrollViewEnabledState, which waits until both heights are known.
		viewForMinHeight.post(new Runnable()
		{
			@Override
			public void run()
			{
				height_for_min_height = viewForMinHeight.getHeight();
				setSccrollViewEnabledState();
			}
		});

		viewForFullHeight.post(new Runnable()
		{
			@Override
			public void run()
			{
				height_for_full_screen = viewForFullHeight.getHeight();
				setSccrollViewEnabledState();
			}
		});


		Drawable arrow = AppCompatResources.getDrawable(container.getContext(), R.drawable.arrow_more);
		tvDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        tvDateTime.setOnClickListener(this);

		// Without an event argument, the restored or default values are shown; setStartDate
		// substitutes the current time for a null date.
		if (!setDataToControl(rootView))
		{
            setStartDate();
			setQuantityFrameDesign();
			setQuantityToQuantityView();
		}

		return rootView;
	} // onCreateView


    @Override
    public void onDateTimeSelected(Date date, int tag)
    {
        if ((date != null) && (tvDateTime != null))
        {
            // The tag is ignored. Any non-null date replaces the start time and marks it as
            // changed, so the form no longer counts as empty.
            startEating = date;
            isChangeDate = true;
            setStartDate();
        }
    } // onDateTimeSelected


    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.eat_milk_quantity_date_value)
            selectDateTime(startEating, -1);
    } // onClick


	// Scrolling is allowed only when the scale is not shorter than the screen
	private void setSccrollViewEnabledState()
	{
		// Runs once per posted measurement; only the call that finds both heights positive changes
		// the scroll view. For example, a 900 px scale in a 700 px screen area enables scrolling,
		// while a 600 px one disables it.
		if ((height_for_full_screen > 0) && (height_for_min_height > 0) && (rootView != null))
		{
			LockableScrollView scrollView = rootView.findViewById(R.id.eat_milk_quantity_ScrollView);
			scrollView.setScrollingEnabled(height_for_min_height >= height_for_full_screen);
		}
	}

	private void setQuantityToQuantityView()
	{
		if (eatMilkQuantityView != null)
			eatMilkQuantityView.setQuantity(quantity);
	}

	private void setQuantityFrameDesign()
	{
		// A positive quantity switches the frame to the dark background and the default text
		// colour; zero shows the light background with the main colour.
		boolean isMoreZero = (quantity > 0);

		if (quantityTextFrame!= null)
			setViewBackground(quantityTextFrame, isMoreZero ? R.drawable.milk_quantity_bg_dark : R.drawable.milk_quantity_bg_light);
		if (quantityTextValue != null)
			quantityTextValue.setTextColor(getColor(isMoreZero ? R.color.textViewDefaultColor: R.color.mainColor));
		if (quantityTextMl != null)
			quantityTextMl.setTextColor(getColor(isMoreZero ? R.color.textViewDefaultColor: R.color.mainColor));
	}

	private void setStartDate()
	{
		// A missing date defaults to now, passed through BaseUtils.removeSecond, so the row and
		// later validation always have a date.
		if (startEating == null)
			startEating = BaseUtils.removeSecond(BaseUtils.getCurrentDate());
		BaseActivity.setTextToTextView(tvDateTime, Utils.getDateMonthNameNotCurYearAndHMString(startEating));

	} // setStartDate


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong(DATE_START_EATING_KEY, (startEating != null) ? startEating.getTime() : -1);
		outState.putInt(NUM_MILLILITERS_KEY, quantity);
		outState.putBoolean(IS_CHANGE_DATE_KEY, isChangeDate);
	} // onSaveInstanceState


	@Override
	public void onQuantityChange(int quantity)
	{
		// The view already holds this value, so unlike set_Quantity this method does not push it
		// back to the scale.
		this.quantity = quantity;
		setQuantityFrameDesign();
		Log.e("quantity", "onHeightChange: " + this.quantity);
		BaseActivity.setTextToTextView(quantityTextValue, String.valueOf(quantity));
	}

	public int getQuantity()
	{
		return this.quantity;
	}

	public void set_Quantity(int quantity)
	{
		this.quantity = quantity;
		setQuantityFrameDesign();
		BaseActivity.setTextToTextView(quantityTextValue, String.valueOf(quantity));
		setQuantityToQuantityView();
		Log.e("quantity", "setHeight: " + this.quantity);
	}



	@Override
	public boolean isNotEnteredData()
	{
		// Empty means neither a picked date nor a non-zero quantity; the defaulted current date
		// does not count.
		return (!isChangeDate) && (quantity == 0);
	}

	@Override
	public void clearAllData()
	{
		startEating = null;
		quantity = 0;
		isChangeDate = false;
		// Calls setStartDate after nulling the date so the row shows the current time again.
		setStartDate();
		setQuantityFrameDesign();
		setQuantityToQuantityView();
	}

	/**
	 * Checks run in this order: date set, quantity non-zero, date not in the future. Any failure
	 * returns null. The error is shown only when isShowErrors is true.
	 */
	@Override
	public BaseEventData getCurrentData(boolean isShowErrors)
	{
		if (startEating == null)
		{
			if (isShowErrors)
				showError(getString(R.string.m_need_enter_eat_date_begin));
			return null;
		}

		if (quantity == 0)
		{
			if (isShowErrors)
				showError(getString(R.string.m_need_enter_eat_data));
			return null;
		}

		// Checked last, after the date and quantity exist, so the future-date error appears only
		// when both are filled in.
		boolean isDateInFuture = Utils.isDateTimeInFuture(startEating);
		if (isDateInFuture)
		{
			if (isShowErrors)
				showError(getString(R.string.m_date_feeding_in_future_error));
			return null;
		}

		// A new object is built on each successful call, carrying only the quantity and the date.
		EatMilkMillilitersData result = new EatMilkMillilitersData();
		result.setQuantity(quantity);
		result.setDate(startEating);

		return result;
	} // getCurrentData


} // class EatMilkQuantityFragment
