/*
 * Hosts an editable profile form. The activity places one ProfileEditFragment in its container,
 * and the save menu item hands off to that fragment's saveData. The fragment fills the name,
 * e-mail, kinship, town and sex controls from the stored profile. On save, isCheckData validates
 * them and caches the chosen kinship id and city in fields, and buildProfileEditRequest turns
 * those cached values into an update URL. Only after the server reports success does
 * updateProfileData copy the values into the local profile and the activity finish with RESULT_OK.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.NetParse;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.branovex.common.net.WeakErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BaseMyBabyActivity {

	/**
	 * Used by the save menu item. It is set either to the newly added fragment or, after
	 * recreation, to the one the fragment manager restored into the container.
	 */
	ProfileEditFragment profileEditFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_activity);
		setViewBackground(findViewById(R.id.profile_edit_appbar), R.drawable.n_ab_bg);

		// The fragment is added only on a fresh start. On recreation the fragment manager already
		// holds it in the container, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			profileEditFragment = new ProfileEditFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.profile_edit_container, profileEditFragment)
					.commit();
		} else {
			profileEditFragment = (ProfileEditFragment) getSupportFragmentManager().findFragmentById(R.id.profile_edit_container);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.profile_edit_toolbar);
		// The title is left empty because the caption is written into a separate text view inside
		// the toolbar.
		toolbar.setTitle("");
		// The custom home view closes the screen without saving anything.
		toolbar.findViewById(R.id.profile_edit_toolbar_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSupportActionBar(toolbar);
		setTextToTextView(toolbar.findViewById(R.id.profile_edit_toolbar_caption), getString(R.string.title_activity_profile_edit));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The click is consumed even when the fragment reference is null, so it never reaches the
		// base class.
		if (id == R.id.action_save_event) {
			if (profileEditFragment != null) {
				profileEditFragment.saveData();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the action_save_event item handled above.
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	//**********************************************
	public static class ProfileEditFragment extends BaseFragment  implements View.OnClickListener {
		protected EditText fioEdit;
		protected EditText emailEdit;
		ImageView sexMale;
		ImageView sexFemale;
		InstantAutoCompleteWithList kinshipList;

		ListSelectFragment townSelectFragment;
		ChildData.Sexs curSex;

		/**
		 * Starts as UNKNOWN so that onCreateView takes the sex from the stored profile.
		 */
		public ProfileEditFragment() {
			curSex = ChildData.Sexs.UNKNOWN;
		}

		/**
		 * Runs when the city list arrives. It re-applies the profile's city name and the loaded
		 * city choices to the town selector, and is skipped if the selector was never found.
		 */
		protected ResponseListeners.ResponseSuccessListner succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
			@Override
			public void onResponseSuccess(RequestResultData result) {
				if (townSelectFragment != null) {
					townSelectFragment.setValue(getProfile().getCityName());
					BaseMyBabyActivity.setCitys(townSelectFragment);
				}
			}
		};

		/**
		 * Filled by isCheckData from the town selector's text, then read by
		 * buildProfileEditRequest and updateProfileData.
		 */
		protected CityData curCity = null;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.profile_edit_fragment_new, container, false);

			BaseProfileData profileData = getProfile();
			fioEdit = (EditText)rootView.findViewById(R.id.profile_edit_name_edittext);
			kinshipList = (InstantAutoCompleteWithList)rootView.findViewById(R.id.profile_edit_kinship);
			kinshipList.setDependencyTag("kinship");
			// Passes the stored kinship id along with the request for the list values.
			kinshipList.requestListValues((BaseMyBabyActivity) getActivity(), profileData.kinship_id);
			emailEdit = (EditText)rootView.findViewById(R.id.profile_edit_email_edittext);
			// The town selector is a child fragment, so it is found through the child fragment
			// manager rather than the inflated view.
			townSelectFragment = (ListSelectFragment)getChildFragmentManager().findFragmentById(R.id.profile_edit_town);
			BaseMyBabyActivity.setCitys(townSelectFragment);

			sexMale = (ImageView)rootView.findViewById(R.id.profile_edit_sex_male_image);
			sexFemale= (ImageView)rootView.findViewById(R.id.profile_edit_sex_female_image);
			sexMale.setOnClickListener(this);
			sexFemale.setOnClickListener(this);

			// Only an UNKNOWN value is replaced, so a sex already chosen on this retained instance
			// survives a view rebuild.
			if (curSex == ChildData.Sexs.UNKNOWN )
			curSex = profileData.sex;
			initControls(profileData);

			setCurSexToControls();
			return rootView;
		}

		public void initControls(BaseProfileData profileData) {
			setTextToTextView(fioEdit, profileData.fio);
			setTextToTextView(emailEdit, profileData.email);
			// An already valid e-mail cannot be changed here
			emailEdit.setEnabled(! isEmailValid(profileData.email));
			townSelectFragment.setValue(profileData.getCityName());

			// The reply is handled by succesReciveCityListener, which refreshes the selector once
			// cities are known.
			com.branovex.common.net.Requests.requestCitys(this, succesReciveCityListener);
		}

		/**
		 * -1 means no kinship has been picked yet. isCheckData sets it, and the request builder
		 * and updateProfileData read it.
		 */
		int cur_kinship_id = -1;

		/**
		 * Checks run in order and stop at the first failure: name, kinship, town text, city list
		 * loaded, town matched to a known city, sex chosen, then the e-mail format only when the
		 * e-mail changed. As side effects it stores cur_kinship_id and curCity. set_error reaches
		 * only the name check; the kinship error is always set.
		 */
		public boolean isCheckData(boolean set_error) {
			if (getTextValueWithError(fioEdit, set_error).length() <= 0) return false;
			if ((cur_kinship_id = getListIdWithError(kinshipList, false)) < 0) {
				kinshipList.setError(getString(R.string.m_need_select_kinship));
				return false;
			}
				if (townSelectFragment.getValue().length() <= 0) {
					show_Dialog(R.string.m_info, R.string.m_need_select_town);
					return false;
				}
			// Without the app-wide city list the town name cannot be matched, so a separate
			// message is shown before trying.
			if (LuckyChildCommonApp.getApplication().citys == null) {
				show_Dialog(R.string.m_info, R.string.m_need_recive_delivery_town);
				return false;

			}
			if ((curCity = getCurCity()) == null) {
				show_Dialog(R.string.m_info, R.string.m_need_select_town);
				return false;
			}
			if (curSex == ChildData.Sexs.UNKNOWN) {
				show_Dialog(R.string.m_info, R.string.m_need_select_sex);
				return false;
			}
			if (isChangedEmail()) {
				if (!isEmailValid(emailEdit.getText().toString())) {
					emailEdit.setError(getString(R.string.m_email_wrong_hint));
					return false;
				}
			}

			return true;
		}

		boolean isChangedEmail() {
			if (emailEdit.isEnabled()) {
				BaseProfileData profile = getProfile();
				return emailEdit.getText().toString().compareTo(profile.email) != 0;
			}
			return false;
		}

		/**
		 * Matches the selector's displayed text against the app's city list by full name. It
		 * returns null when no city matches.
		 */
		private CityData getCurCity() {
			return  LuckyChildCommonApp.getApplication().getCityWithFullName(townSelectFragment.getValue());
		}

		/**
		 * Appends encoded parameters to the base URL. Splitting "A B C" gives NAME=A, LAST_NAME=B,
		 * SECOND_NAME=C. A single word leaves the last and second names empty, and words after the
		 * third are not sent.
		 */
		protected String buildProfileEditRequest(BaseProfileData profile, boolean include_email) {
			StringBuilder sb = new StringBuilder();
			sb.append("https://service.example/api");
			sb.append(String.format("/android/user.php?action=update&phpsessid=%1$s", profile.getPhpsessid()));
			// Full name is split into first, last and second name
			String[] nameParts = ((fioEdit.getText().toString()).split(" "));
			sb.append(Requests.encodeParam("NAME", nameParts[0]));
			sb.append(Requests.encodeParam("LAST_NAME", nameParts.length > 1 ? nameParts[1] : ""));
			sb.append(Requests.encodeParam("SECOND_NAME", nameParts.length > 2 ? nameParts[2] : ""));
			// The e-mail is sent only when isChangedEmail reported a change.
			if (include_email) sb.append(Requests.encodeParam("EMAIL", emailEdit.getText().toString()));
			// City and kinship are appended only when isCheckData managed to set them.
			if (curCity != null) {
				sb.append(Requests.encodeParam("UF_CITY", curCity.name));
				sb.append(Requests.encodeParam("UF_CITY_ID", String.valueOf(curCity.id)));
			}
			if (cur_kinship_id >= 0)
			sb.append(Requests.encodeParam("KINSHIP", String.valueOf(cur_kinship_id)));

			sb.append(Requests.encodeParam("POL", ChildData.getSexString(getCurSex())));
			return sb.toString();
		}

		/**
		 * Called only after the server confirms the update. It reads curCity and cur_kinship_id as
		 * the preceding isCheckData left them, and the e-mail is not copied here.
		 */
		protected void updateProfileData() {
			BaseProfileData profileData = getProfile();
			profileData.fio = fioEdit.getText().toString();
			profileData.sex = getCurSex();
			profileData.city_id = curCity.id;
			profileData.kinship_id = cur_kinship_id;
			profileData.kinship_name = kinshipList.getText().toString();
		}

		/**
		 * The e-mail field is left out on purpose. Its enabled state is what isChangedEmail reads
		 * right after this call in saveData.
		 */
		protected void setEnabledAll(boolean set) {
			fioEdit.setEnabled(set);
			townSelectFragment.setEnabled(set);
			sexMale.setEnabled(set);
			sexFemale.setEnabled(set);
			kinshipList.setEnabled(set);
		}
		/**
		 * Nothing happens if validation fails or the profile is not logged in to the server.
		 * Otherwise the wait indicator is shown, controls are locked and the update is sent.
		 */
		public void saveData() {
			if (isCheckData(true)) {
				final BaseProfileData profileData = getProfile();
				if (profileData.isLoggedToServer()) {

					startShowWaitActivity();
					setEnabledAll(false);
					// Captured before the request, so both callbacks use the value from send time.
					final boolean is_changed_email = isChangedEmail();
					String params = buildProfileEditRequest(profileData, is_changed_email);
					if (params.length() <= 0) return;
					Requests.requestData(params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								endShowWaitActivity();
								RequestResultData requestResult = NetParse.parseServerResponse(response);
								// On success the local profile is updated and the activity
								// finishes with RESULT_OK. When an e-mail was sent, finishing
								// waits until the notice dialog is dismissed.
								if (requestResult.isRequestSuccess()) {
									updateProfileData();
									BaseActivity activity = (BaseActivity)getActivity();
									if (activity != null) {
										if (is_changed_email) {
											activity.show_Dialog(R.string.m_info, R.string.m_email_entered_in_profile).setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													BaseActivity activity = (BaseActivity)getActivity();
													activity.setResult(Activity.RESULT_OK);
													activity.finish();
												}
											});

										} else {
											activity.setResult(Activity.RESULT_OK);
											activity.finish();
										}
									}
								} else {
									// A server-side failure shows the returned error text below
									// the generic save error.
									show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error ) + "\n" + requestResult.errorMessage);
								}
							} catch (JSONException e) {
								show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error) +  "\n" + e.getMessage() );
							}
							// Runs after every parsed outcome, including success, so locked
							// controls are always released.
							setEnabledAll(true);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP failure clears the wait indicator, unlocks the
							// controls and shows the Volley error description and message.
							endShowWaitActivity();
							setEnabledAll(true);
							show_Dialog(R.string.m_error, WeakErrorListener.getErrorCommonDescription(error) + LuckyChildCommonApp.getStringResource(R.string.m_save_profile_error) + "\n"+ error.getMessage());
						}
					});
				}
			}
		}

		/**
		 * Tapping either sex icon sets curSex and redraws both icons.
		 */
		public void onClick(View view) {
			switch (view.getId()) {
				//********** Sex ******************************
				case R.id.profile_edit_sex_female_image:
					curSex = ChildData.Sexs.FEMALE;
					setCurSexToControls();
					break;
				case R.id.profile_edit_sex_male_image:
					curSex = ChildData.Sexs.MALE;
					setCurSexToControls();
					break;
			}
		}
		/**
		 * Both icons are redrawn on every call. With UNKNOWN, neither shows its active image.
		 */
		private void setCurSexToControls() {
			sexMale.setImageResource(curSex == ChildData.Sexs.MALE ? R.drawable.ic_profile_sex_male_act : R.drawable.ic_profile_sex_male);
			sexFemale.setImageResource(curSex == ChildData.Sexs.FEMALE ? R.drawable.ic_profile_sex_female_act : R.drawable.ic_profile_sex_female);
		}

		protected ChildData.Sexs getCurSex() {
			return curSex;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Keeps this instance across configuration changes, so curSex, curCity and
			// cur_kinship_id survive rotation.
			setRetainInstance(true);

		}


	}
}
