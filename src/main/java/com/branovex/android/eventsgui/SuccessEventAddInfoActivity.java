/*
 * Shows a confirmation screen after an event is added: the event type index and a from-statistics
 * flag come from the intent extras, and they choose the background, icon and description text. The
 * switches group the types differently. DISEASE and ANALYSES share a background but get separate
 * icons and texts. Types matched by no case keep the layout's default image and background and get
 * an empty description. The statistic button opens StatisticDetailActivity for the type. When the
 * screen was opened from statistics, it only closes, with its label changed and the later button
 * hidden.
 */
package com.branovex.android.eventsgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventType;

public class SuccessEventAddInfoActivity extends BaseMyBabyActivity implements View.OnClickListener {

	public static final String EVENT_TYPE_FOR_INFO_SUCCESS_ADD = "event-type-for-info-success-add";
	public static final String INFO_SUCCESS_ADD_IS_FROM_STATISTIC = "info-success-add-is-from-statistic";

	/**
	 * Stays UNKNOWN when the intent has no extras; no switch case matches it.
	 */
	private EventType.TypeEvent curEventType = EventType.TypeEvent.UNKNOWN;
	private boolean isAddFromStatistic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_success_add_activity);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, so that index is passed to
			// TypeEvent.get.
			curEventType = EventType.TypeEvent.get(extras.getInt(EVENT_TYPE_FOR_INFO_SUCCESS_ADD));
			isAddFromStatistic = extras.getBoolean(INFO_SUCCESS_ADD_IS_FROM_STATISTIC, false);
		}

		setIcon();
		setBackground();
		setTextToTextView(findViewById(R.id.event_success_add_description), getTextDescription());

		TextView showStatisticBtn = (TextView) findViewById(R.id.event_success_add_show_statistic_btn);
		TextView laterBtn = (TextView) findViewById(R.id.event_success_add_later_btn);
		
		showStatisticBtn.setOnClickListener(this);
		laterBtn.setOnClickListener(this);

		// Coming from statistics, a second route to them would be redundant, so the button becomes
		// a plain close.
		if (isAddFromStatistic) {
			laterBtn.setVisibility(View.GONE);
			setTextToTextView(showStatisticBtn, getString(R.string.l_success_add_event_from_statistic_close));
		}
	}

	private void setBackground() {
		// -1 is the no-match marker; resource ids are positive, so the bgId >= 0 check skips
		// unmatched types.
		int bgId = -1;
		switch (curEventType) {
			case BREAST_MILK:
			case FEEDING_MILK_BREAST:
			case FEEDING_BREAST:
				bgId = R.drawable.bg_finish_breast_milk;
				break;
			case FEEDING_MILK_BOTTLE:
			case FEEDING_ALL:
			case FEEDING_EAT:
				bgId = R.drawable.bg_finish_feeding;
				break;
			case SLEEP:
				bgId = R.drawable.bg_finish_sleep;
				break;
			case ALLERGY:
				bgId = R.drawable.bg_finish_allergy;
				break;
			case WEIGHT_GROWTH:
				bgId = R.drawable.bg_finish_weight_height;
				break;
			case WALK:
				bgId = R.drawable.bg_finish_walk;
				break;
			case TEETH:
				bgId = R.drawable.bg_finish_teeth;
				break;
			// Both medical types share one background, while setIcon gives ANALYSES its own icon.
			case DISEASE:
			case ANALYSES:
				bgId = R.drawable.bg_finish_disease;
				break;
			case VACCINATION:
				bgId = R.drawable.bg_finish_vaccination;
				break;
		}
		if (bgId >= 0) {
			setViewBackground(findViewById(R.id.event_success_add_layout), bgId);
		}
	}

	private void setIcon() {
		// Same -1 marker as setBackground; unmatched types keep the layout's image.
		int iconId = -1;
		switch (curEventType) {
			case BREAST_MILK:
			case FEEDING_MILK_BREAST:
			case FEEDING_BREAST:
				iconId = R.drawable.ic_finish_brest_milk;
				break;
			case FEEDING_MILK_BOTTLE:
			case FEEDING_ALL:
			case FEEDING_EAT:
				iconId = R.drawable.ic_finish_feeding;
				break;
			case SLEEP:
				iconId = R.drawable.ic_finish_sleep;
				break;
			case ALLERGY:
				iconId = R.drawable.ic_finish_allergy;
				break;
			case WEIGHT_GROWTH:
				iconId = R.drawable.ic_finish_weight_height;
				break;
			case WALK:
				iconId = R.drawable.ic_finish_walk;
				break;
			case TEETH:
				iconId = R.drawable.ic_finish_teeth;
				break;
			case DISEASE:
				iconId = R.drawable.ic_finish_disease;
				break;
			case ANALYSES:
				iconId = R.drawable.ic_finish_analyses;
				break;
			case VACCINATION:
				iconId = R.drawable.ic_finish_vaccination;
				break;
		}
		if (iconId >= 0) {
			ImageView imIcon = (ImageView) findViewById(R.id.event_success_add_image);
			imIcon.setImageResource(iconId);
		}
	}

	private String getTextDescription() {
		switch (curEventType) {
			case BREAST_MILK:
			case FEEDING_MILK_BREAST:
			case FEEDING_BREAST:
				return getString(R.string.l_event_success_breast_milk_description);
			case FEEDING_MILK_BOTTLE:
			case FEEDING_ALL:
			case FEEDING_EAT:
				return getString(R.string.l_event_success_feeding_description);
			case SLEEP:
				return getString(R.string.l_event_success_sleep_description);
			case ALLERGY:
				return getString(R.string.l_event_success_allergy_description);
			case WEIGHT_GROWTH:
				return getString(R.string.l_event_success_weight_height_description);
			case WALK:
				return getString(R.string.l_event_success_walk_description);
			case TEETH:
				return getString(R.string.l_event_success_teeth_description);
			case DISEASE:
				return getString(R.string.l_event_success_disease_description);
			case ANALYSES:
				return getString(R.string.l_event_success_analyses_events_description);
			case VACCINATION:
				return getString(R.string.l_event_success_vaccination_events_description);
		}
		// Reached for UNKNOWN and any other unlisted type.
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.event_success_add_show_statistic_btn:
				// From statistics the button only closes this screen, so no duplicate statistic
				// screen is opened.
				if (!isAddFromStatistic) {
					Intent statisticIntent = new Intent(this, StatisticDetailActivity.class);
					// The type is passed by its index under this literal key, not as the enum.
					statisticIntent.putExtra("event_type_param", curEventType.getIndex());
					startActivity(statisticIntent);
				}
				// Runs in both branches, so this screen never stays on the back stack after a
				// button press.
				finish();
				break;
			case R.id.event_success_add_later_btn:
				finish();
				break;
		}
	}
}
