/*
 * Shows a read-only summary of a finished feeding event taken from curEventData, which is
 * inherited from BaseFinishActivity. It displays the event's date-time and quantity, with captions
 * chosen by whether the event is milk. onCreate builds the toolbar and labels, then showData fills
 * in the values.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.R;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.common.LuckyChildCommonApp;

public class EatMilkFinishMillilitersActivity extends BaseFinishActivity
{

	@Override
	protected void onCreate(Bundle savedData)
	{
		super.onCreate(savedData);

		setContentView(R.layout.eat_milk_finish_milliliters_activity);
		setViewBackground(findViewById(R.id.eat_milk_finish_milliliters_appbar), R.drawable.n_ab_bg);
		final Toolbar toolbar = findViewById(R.id.eat_milk_finish_milliliters_toolbar);
		toolbar.setTitle("");
		// Tapping the custom home view inside the toolbar just finishes this activity.
		View homeButton = toolbar.findViewById(R.id.eat_milk_finish_milliliters_toolbar_home);
		homeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		setSupportActionBar(toolbar);
		
		// The cast assumes the inherited curEventData is an EatMilkMillilitersData. Both the
		// caption and the quantity label depend on its isMilk flag, so non-milk feedings get the
		// generic quantity text.
		EatMilkMillilitersData data = (EatMilkMillilitersData) curEventData;
		setTextToTextView(toolbar.findViewById(R.id.eat_milk_finish_milliliters_toolbar_caption),
				LuckyChildCommonApp.getStringResource(data.isMilk() ? R.string.eat_milk_finish_caption : R.string.l_feeding_finish_quantity));
		setTextToTextView(findViewById(R.id.eat_milk_finish_milliliters_quantity_description),
			data.isMilk() ? R.string.eat_milk_finish_quantity : R.string.l_feeding_finish_quantity);

		TextView dateView = (TextView) findViewById(R.id.eat_milk_finish_milliliters_date_description);
		dateView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey),
														null, null, null);

		// Only milk events get the quantity icon; the calendar icon above is set for every event.
		if (data.isMilk())
		{
			TextView txt = (TextView) findViewById(R.id.eat_milk_finish_milliliters_quantity_description);
			txt.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_quantity_darkgrey),
												null, null, null);
		}

		showData();
	} // onCreate


	private void showData()
	{
		EatMilkMillilitersData data = (EatMilkMillilitersData) curEventData;
		// The guard means a missing event leaves the value views with their layout text instead of
		// throwing.
		if (data != null)
		{
			setTextToTextView(findViewById(R.id.eat_milk_finish_milliliters_date_value), data.getDateFullAndHMString());
			setTextToTextView(findViewById(R.id.eat_milk_finish_milliliters_quantity_value), data.getQuantityString());
		}
	} // showData

} // class EatMilkFinishMillilitersActivity
