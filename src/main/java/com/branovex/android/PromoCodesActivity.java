/*
 * Shows the user's balance and bonus points, lists their promo codes in a hand-built table, and
 * lets them create a code for a chosen number of points or delete an active one. The activity only
 * hosts PromocodesEditFragment. The fragment sends requests through the Requests helpers, and
 * their success listeners redraw from data held by the app object (getPromocodes, getProfile)
 * rather than from the response itself. Each listener is also kept in a fragment field as well as
 * passed to its request. After a create or delete, the profile is requested again and the balance
 * redrawn.
 */
package com.branovex.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.data.PromocodeData;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

/*
* 	Работа с промо кодами
* */
public class PromoCodesActivity extends BaseMyBabyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promocodes_activity);
		setViewBackground(findViewById(R.id.promocodes_appbar), R.drawable.n_ab_bg);

		// The fragment is added only on a fresh start; on recreation the fragment manager restores
		// it.
		if (savedInstanceState == null) {
			PromocodesEditFragment promocodesEditFragment = new PromocodesEditFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.promocodes_container, promocodesEditFragment)
					.commit();
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.promocodes_toolbar);
		toolbar.setTitle("");
		toolbar.findViewById(R.id.promocodes_toolbar_home).setOnClickListener(v -> finish());
		setSupportActionBar(toolbar);
		setTextToTextView(toolbar.findViewById(R.id.promocodes_toolbar_caption), getString(R.string.title_activity_promocodes));
	}

	//**********************************************
	public static class PromocodesEditFragment extends BaseFragment  implements View.OnClickListener {

		/**
		 * Each field is assigned at the moment its request is sent.
		 */
		ResponseListeners.ResponseSuccessListner successReciveProfile;
		ResponseListeners.ResponseSuccessListner successCreatePromocode;
		ResponseListeners.ResponseSuccessListner successDeletePromocode;
		ResponseListeners.ResponseSuccessListner successRecivePromocodeList;

		public PromocodesEditFragment() {
		}

		/**
		 * Kept so that callbacks arriving later can redraw. It stays null until onCreateView runs.
		 */
		View rootView = null;

		Spinner promocodesValueSpinner = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.promocodes_edit_fragment, container, false);
			promocodesValueSpinner = (Spinner)rootView.findViewById(R.id.promocodes_value);
			// The spinner shows display strings. Its position later selects both the points cost
			// in spinnerPromocodesValues and the code type sent to the server.
			String[] promocodesSpinValueStringArray = getResources().getStringArray(R.array.spinnerPromocodesDisplayValues);
			MyBabyArrayAdapter spinnerArrayAdapter = new MyBabyArrayAdapter(getContext(), R.layout.spinner_item, promocodesSpinValueStringArray, promocodesValueSpinner, MyBabyApp.getCurentMainColor(getContext()));
			promocodesValueSpinner.setAdapter(spinnerArrayAdapter);
			promocodesValueSpinner.setSelection(0);
			// Balances are drawn at once from the cached profile, while the table waits for the
			// list reply.
			showProfileData();
			// Запросим список промокодов
			Requests.requestPromocodeList(false, this, successRecivePromocodeList = response->showPromocodesTable());
			rootView.findViewById(R.id.promocodes_generate_btn).setOnClickListener(this);
			rootView.findViewById(R.id.promocodes_goto_purchase_btn).setOnClickListener(this);
			return rootView;
		}

		private void showProfileData() {
			BaseProfileData profileData  = getProfile();
			if (rootView != null) {
				setTextToTextView(rootView.findViewById(R.id.promocodes_account_bals_value), String.format("%1$s %2$s", profileData.getUserBalanceStr(), profileData.getCurrencyName()));
				setTextToTextView(rootView.findViewById(R.id.promocodes_account_bonuse_value), profileData.getUserBallsStr());
			}
		}

		/**
		 * Rebuilds the whole table on each call: it removes all views, then adds a header plus a
		 * row and a divider for each code. A null or empty list hides the table and shows the
		 * "absent" text instead.
		 */
		private void showPromocodesTable() {
			if (rootView == null) return;
			ViewGroup promocodeTableViewGroup = rootView.findViewById(R.id.promocodes_table);
			ArrayList<PromocodeData> promocodesList = MyBabyApp.getApplication().getPromocodes();

			if (promocodesList != null && promocodesList.size() > 0) {
				promocodeTableViewGroup.setVisibility(View.VISIBLE);

			} else {
				promocodeTableViewGroup.setVisibility(View.GONE);
				setTextToTextView(rootView.findViewById(R.id.promocodes_text_description), getStringResource(R.string.l_promocodes_absent));
				return;
			}
			setTextToTextView(rootView.findViewById(R.id.promocodes_text_description), getStringResource(R.string.l_promocodes_your_code_description));
			Context context = getContext();
			if (context == null) return;
			LayoutInflater inflater = LayoutInflater.from(context);
			promocodeTableViewGroup.removeAllViews();
			View headerRow = inflater.inflate(R.layout.promocode_one_table_row, promocodeTableViewGroup, false);
			promocodeTableViewGroup.addView(headerRow);
			// Проверим есть ли активный
			boolean hasActive = false;
			for(int i = 0; i< promocodesList.size(); i++) {
				if (promocodesList.get(i).getStatus() ==  PromocodeData.PromocodeStatusType.ACTIVE) {
					hasActive = true;
					break;
				}
			}
			// The delete column keeps its space (INVISIBLE) in the header and in non-active rows
			// when any code is active, so columns line up. Otherwise it is removed (GONE). For
			// codes [ACTIVE, other], the header and second row get INVISIBLE and the first row
			// VISIBLE.
			headerRow.findViewById(R.id.promocodes_table_row_delete).setVisibility(hasActive ? View.INVISIBLE : View.GONE);
			setTextToTextView(headerRow.findViewById(R.id.promocodes_table_row_code), getStringResource(R.string.l_promocodes_table_row_code));
			setTextToTextView(headerRow.findViewById(R.id.promocodes_table_row_summ), getStringResource(R.string.l_promocodes_table_row_summ));
			setTextToTextView(headerRow.findViewById(R.id.promocodes_table_row_status), getStringResource(R.string.l_promocodes_table_row_status));
			setTextToTextView(headerRow.findViewById(R.id.promocodes_table_row_date_create), getStringResource(R.string.l_promocodes_table_row_date_create));
			setTextToTextView(headerRow.findViewById(R.id.promocodes_table_row_date_expire), getStringResource(R.string.l_promocodes_table_row_date_expire));
			for(int i = 0; i< promocodesList.size(); i++) {
				// A thin bar 1.5 dp tall, added after each row as a separator.
				TextView devider = new TextView(context);
				devider.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				devider.setHeight(Math.round(MyBabyApp.convertDpToPixel(1.5f)));
				devider.setBackgroundColor(0x0A000000);

				PromocodeData promocode = promocodesList.get(i);
				View tableItem = inflater.inflate(R.layout.promocode_one_table_row, promocodeTableViewGroup, false);
				tableItem.findViewById(R.id.promocodes_table_row_delete).setVisibility(promocode.getStatus() ==  PromocodeData.PromocodeStatusType.ACTIVE ? View.VISIBLE : hasActive ? View.INVISIBLE : View.GONE);
				setTextToTextView(tableItem.findViewById(R.id.promocodes_table_row_code), promocode.code, MyBabyApp.getColorResource(R.color.textViewSecondColor));
				setTextToTextView(tableItem.findViewById(R.id.promocodes_table_row_summ), promocode.getSummStr(), MyBabyApp.getColorResource(R.color.textViewSecondColor));
				setTextToTextView(tableItem.findViewById(R.id.promocodes_table_row_status), promocode.getStatusStr(), MyBabyApp.getColorResource(R.color.textViewSecondColor));
				setTextToTextView(tableItem.findViewById(R.id.promocodes_table_row_date_create), promocode.getDateCreateStr(), MyBabyApp.getColorResource(R.color.textViewSecondColor));
				setTextToTextView(tableItem.findViewById(R.id.promocodes_table_row_date_expire), promocode.getDateExpireStr(), MyBabyApp.getColorResource(R.color.textViewSecondColor));
				// Copied into a final local so the anonymous listener captures this row's code.
				final String deletedCode = promocode.code;
				tableItem.findViewById(R.id.promocodes_table_row_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deletePromocode(deletedCode);
					}
				});
				promocodeTableViewGroup.addView(tableItem);
				promocodeTableViewGroup.addView(devider);
			}

		}

		/**
		 * On success the profile is requested again for the balance, and the table is redrawn from
		 * the app's current list.
		 */
		private void deletePromocode(String code) {
			Requests.requestDeletePromocode(code, this, successDeletePromocode = result->{
				com.branovex.common.net.Requests.requestProfile(this, successReciveProfile = response-> {
					showProfileData();
				});
				showPromocodesTable();
			});
		}

		private void createPromocode() {
			if (promocodesValueSpinner == null) return;
			int promocode_item = promocodesValueSpinner.getSelectedItemPosition();
			// Only positions 0 to 4 that also exist in the values array are accepted. The cost is
			// checked against user_ball before sending. For example, if position 2 held 300 and
			// the user had 250 points, a dialog shows the balance and no request is made.
			if (promocode_item >=0 && promocode_item < 5) {
				int[] promocodesValues = getResources().getIntArray(R.array.spinnerPromocodesValues);
				if (promocode_item >= promocodesValues.length) return;
				if (promocodesValues[promocode_item] > getProfile().user_ball) {
					show_Dialog(R.string.m_confirm, String.format(getStringResource(R.string.m_too_less_bals_for_promocode), getProfile().getUserBallsStr()));
					return;
				}
				// The server receives the 1-based position, so spinner item 0 is sent as 1.
				Requests.requestCreatePromocode(promocode_item + 1, this, successCreatePromocode = new ResponseListeners.ResponseSuccessListner() {
					@Override
					public void onResponseSuccess(RequestResultData result) {
						// Обновим список промокодов
						successRecivePromocodeList = r -> showPromocodesTable();
						Requests.requestPromocodeList(true, PromocodesEditFragment.this, successRecivePromocodeList);
						com.branovex.common.net.Requests.requestProfile(PromocodesEditFragment.this, successReciveProfile = response-> showProfileData());
						promocodesValueSpinner.setSelection(0);
					}
				});

			}
		}

		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.promocodes_generate_btn :
					createPromocode();
					break;
				case R.id.promocodes_goto_purchase_btn :
					// Asks for the purchase URL, then opens the one the app object holds in a web
					// page titled with the app name.
					Requests.requestURLuckyChild(this, succesReciveURLuckyChild = ((ResponseListeners.ResponseSuccessListner) result -> showWebPageStatic(getContext(), MyBabyApp.getApplication().getLuckyChildURL(), R.string.app_name)));
					break;
				default:
					break;
			}
		}
		ResponseListeners.ResponseSuccessListner succesReciveURLuckyChild;

	}
}
