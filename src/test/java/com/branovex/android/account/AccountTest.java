package com.branovex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branovex.android.AppTest;
import com.branovex.android.ChildEditActivity;
import com.branovex.android.ChildShareAccessActivity;
import com.branovex.android.InstantAutoCompleteWithList;
import com.branovex.android.LoginActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.NotLoggedYetDialog;
import com.branovex.android.ProfileActivity;
import com.branovex.android.ProfileEditActivity;
import com.branovex.android.R;
import com.branovex.android.TutorialActivity;
import com.branovex.android.data.Settings;
import com.branovex.common.LuckyChildCommonApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Jobs 1-12: start, account, profile and children. */
public class AccountTest extends AppTest {
	/** Job 1: the launcher shows the sign-in form and, on the first run only, the tutorial. */
	@Test
	public void startShowsTutorialOnceAndTheSignInForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.login_edit_email).isShown());
		assertTrue(login.findViewById(R.id.login_button_enter).isShown());
		Intent tutorial = shadowOf(login).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get().findViewById(R.id.tutorial_image_pager).isShown());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Job 2: the registration form (name, e-mail, a city from the list, sex, rules) -> reg -> "check your mail". */
	@Test
	public void registerWithEmail() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_registration).performClick();
		idle();
		String email = register(login);
		String text = dialogText();
		assertTrue(text, text.contains("Пароль для входа"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		idle();
		assertEquals(email, ((TextView) login.findViewById(R.id.login_edit_email)).getText().toString());
		JSONObject profile = call(call("", "auth", "login", email, "uidh", text.replaceAll("(?s).*Пароль для входа: (\\S+).*", "$1")).getString("phpsessid"), "profile");
		assertEquals("Анна", profile.getString("NAME"));
		assertEquals(2, profile.getInt("UF_CITY_ID"));
		assertEquals("F", profile.getString("PERSONAL_GENDER"));
	}

	/** Fills the shown registration form with a new e-mail and registers; returns the e-mail once the server's answer shows. */
	static String register(LoginActivity login) {
		String email = "new" + System.nanoTime() + "@test.ru";
		((EditText) login.findViewById(R.id.registration_edit_name)).setText("Анна");
		((EditText) login.findViewById(R.id.registration_edit_email)).setText(email);
		((EditText) login.findViewById(R.id.registration_edit_promocod)).setText("PROMO1");
		waitFor(() -> LuckyChildCommonApp.getApplication().citys != null);
		pickFromList(login, login.findViewById(R.id.registration_edit_town).findViewById(R.id.list_select_fragment_edittext), "Санкт-Петербург");
		login.findViewById(R.id.registration_sex_female_image).performClick();
		login.findViewById(R.id.registration_acception_text).performClick();
		login.findViewById(R.id.registration_button_register).performClick();
		waitFor(() -> dialogText().contains(email));
		return email;
	}

	/** Job 2 from the main screen's "not signed in" dialog: the form opened for registration closes with success once its answer is confirmed. */
	@Test
	public void registrationOpenedForItClosesWithSuccess() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(MyBabyApp.getApplication(), LoginActivity.class).putExtra(LoginActivity.FOR_REGISTRATION, true)).setup().get();
		register(login);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** Job 3: e-mail and password -> auth -> the profile -> the main screen of that user. */
	@Test
	public void logInWithEmailAndPassword() {
		String[] account = newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_email)).setText(account[0]);
		((EditText) login.findViewById(R.id.login_edit_password)).setText("wrong");
		login.findViewById(R.id.login_button_enter).performClick();
		waitFor(() -> dialogText().contains("Неверный e-mail или пароль"));
		MainActivity main = logIn(login, account);
		assertEquals(account[0], MyBabyApp.getApplication().getProfile().email);
		assertEquals(main.getString(R.string.l_main_child_absent), ((TextView) main.findViewById(R.id.main_child_name)).getText().toString());
	}

	/** Job 4: the next start signs in by itself with the saved login. */
	@Test
	public void nextStartLogsInAutomatically() {
		signIn();
		String email = MyBabyApp.getApplication().getProfile().email;
		MyBabyApp.getApplication().clearUserData();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(email, ((TextView) login.findViewById(R.id.login_edit_email)).getText().toString());
		next(login, MainActivity.class);
		assertTrue(MyBabyApp.getApplication().getProfile().isLoggedToServer());
		assertEquals(email, MyBabyApp.getApplication().getProfile().email);
	}

	/** Job 5: "skip" opens the main screen without an account; the chats then ask to sign in. */
	@Test
	public void skipUsesTheAppWithoutAnAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_skip_textview).performClick();
		MainActivity main = next(login, MainActivity.class);
		assertEquals(main.getString(R.string.l_main_not_logged), ((TextView) main.findViewById(R.id.main_child_name)).getText().toString());
		main.findViewById(R.id.main_chat_btn).performClick();
		assertEquals(NotLoggedYetDialog.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Job 6: the restore form -> rem -> the server's text shows; the new password works. */
	@Test
	public void restorePassword() throws Exception {
		String[] account = newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgot_password_textview).performClick();
		idle();
		((EditText) login.findViewById(R.id.restore_password_edit_email)).setText(account[0]);
		login.findViewById(R.id.restore_password_button_restore).performClick();
		waitFor(() -> dialogText().contains("Новый пароль"));
		String password = dialogText().replaceAll("(?s).*Новый пароль: (\\S+).*", "$1");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		idle();
		assertTrue(login.findViewById(R.id.login_button_enter).isShown());
		assertEquals("success", call("", "auth", "login", account[0], "uidh", password).getString("status"));
	}

	/** Job 8 (the data is on the server before the login): the profile shows the account, the children with those they are shared with, the week, the homes, the promo codes and banners. */
	@Test
	public void profileShowsAccountChildrenAndExtras() throws Exception {
		String[] account = newAccount();
		String sid = call("", "auth", "login", account[0], "uidh", account[1]).getString("phpsessid"), other = otherUser("Ольга");
		call(sid, "update", "NAME", "Анна", "LAST_NAME", "Иванова", "KINSHIP", "1");
		String kid = call(sid, "addchild", "NAME", "Маша", "BIRTH_DATE", "01.02.2024", "POL", "F").getString("ID");
		call(sid, "sharechild", "ID", kid, "login", other, "kinship", "2");
		call(sid, "addpregnancyweek", "week", "20");
		call(sid, "user/maternity_home/add", "id", "2");
		call(sid, "promocode/generate", "sumId", "1");
		ProfileActivity profile = openProfile(logIn(account));
		waitFor(() -> texts(profile).contains("Ольга") && texts(profile).contains("Магазин") && texts(profile).contains("Баллы за статьи"));
		String t = texts(profile);
		for (String s : new String[]{"Анна Иванова", "Мама", "100.00", "200.00", "Москва", "Маша", "01.02.2024", "Перинатальный центр",
				profile.getString(R.string.l_profile_promocodes_btn_text_main) + String.format(profile.getString(R.string.l_profile_promocodes_btn_text_addon_present), 1, 100)})
			assertTrue(s + " in:\n" + t, t.contains(s));
		assertEquals(com.branovex.android.data.Utils.getWeekWord(20), ((TextView) profile.findViewById(R.id.profile_pregnancy_duration).findViewById(R.id.list_select_fragment_edittext)).getText().toString());
	}

	/** Job 10: the edit form -> update -> the new name, kinship, city and sex show in the profile and are stored. */
	@Test
	public void editProfile() throws Exception {
		MainActivity main = signIn();
		ProfileActivity profile = openProfile(main);
		waitFor(() -> MyBabyApp.getApplication().getProfile().isProfilePresent());
		profile.findViewById(R.id.profile_edit_btn).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.profile_edit_name_edittext)).setText("Мария Смирнова");
		InstantAutoCompleteWithList kinship = edit.findViewById(R.id.profile_edit_kinship);
		waitFor(() -> kinship.getAdapter() != null && LuckyChildCommonApp.getApplication().citys != null);
		kinship.setText((CharSequence) kinship.getAdapter().getItem(1));
		pickFromList(edit, edit.findViewById(R.id.profile_edit_town).findViewById(R.id.list_select_fragment_edittext), "Казань");
		edit.findViewById(R.id.profile_edit_sex_female_image).performClick();
		shadowOf(edit).clickMenuItem(R.id.action_save_event);
		waitFor(edit::isFinishing);
		shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		String t = texts(profile);
		for (String s : new String[]{"Мария Смирнова", "Папа", "Казань"}) assertTrue(s + " in:\n" + t, t.contains(s));
		JSONObject stored = call(MyBabyApp.getApplication().getProfile().getPhpsessid(), "profile");
		assertEquals("Мария|Смирнова|2|3|F", stored.getString("NAME") + "|" + stored.getString("LAST_NAME") + "|" + stored.getInt("UF_KINSHIP")
				+ "|" + stored.getInt("UF_CITY_ID") + "|" + stored.getString("PERSONAL_GENDER"));
	}

	/** Job 11: add a child (addchild), its card shows; edit it (editchild: the form shows the weight in kg), the card and the server follow. */
	@Test
	public void addAndEditChild() throws Exception {
		ProfileActivity profile = openProfile(signIn());
		waitFor(() -> MyBabyApp.getApplication().getProfile().isProfilePresent());
		profile.findViewById(R.id.profile_add_child_btn).performClick();
		ChildEditActivity add = childForm(profile);
		((EditText) add.findViewById(R.id.child_edit_name)).setText("Петя");
		((EditText) add.findViewById(R.id.child_edit_birthday)).setText("05.06.2024");
		((EditText) add.findViewById(R.id.child_edit_height)).setText("52");
		((EditText) add.findViewById(R.id.child_edit_weight)).setText("3.45");
		((EditText) add.findViewById(R.id.child_edit_apgar)).setText("8/9");
		add.findViewById(R.id.child_edit_sex_male).performClick();
		saveChild(profile, add);
		waitFor(() -> texts(profile).contains("Петя"));
		profile.findViewById(1).performClick(); // the first child card
		ChildEditActivity edit = childForm(profile);
		assertEquals("3.45", ((TextView) edit.findViewById(R.id.child_edit_weight)).getText().toString());
		((EditText) edit.findViewById(R.id.child_edit_name)).setText("Пётр");
		saveChild(profile, edit);
		assertTrue(texts(profile).contains("Пётр"));
		JSONObject kid = call(MyBabyApp.getApplication().getProfile().getPhpsessid(), "profile").getJSONArray("KIDS").getJSONObject(0);
		assertEquals("Пётр|05.06.2024|M|52|3450|8|9", kid.getString("NAME") + "|" + kid.getString("BIRTH_DATE") + "|" + kid.getString("POL") + "|"
				+ kid.getString("HEIGHT") + "|" + kid.getString("WEIGHT") + "|" + kid.getString("APGAR1") + "|" + kid.getString("APGAR2"));
	}

	/** Job 12: share a child from its form (sharechild); the user shows on the card; removing the access (delsharechild) takes it off. */
	@Test
	public void shareChildAndRemoveAccess() throws Exception {
		MainActivity main = signIn();
		String sid = MyBabyApp.getApplication().getProfile().getPhpsessid(), other = otherUser("Ольга");
		call(sid, "addchild", "NAME", "Маша", "BIRTH_DATE", "01.02.2024", "POL", "F");
		ProfileActivity profile = openProfile(main);
		waitFor(() -> texts(profile).contains("Маша"));
		profile.findViewById(1).performClick();
		ChildEditActivity form = childForm(profile);
		form.findViewById(R.id.child_edit_share_access).performClick();
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		ChildShareAccessActivity share = Robolectric.buildActivity(ChildShareAccessActivity.class, intent).setup().get();
		((EditText) share.findViewById(R.id.child_share_access_email)).setText(other);
		InstantAutoCompleteWithList kinship = share.findViewById(R.id.child_share_access_kinship);
		waitFor(() -> kinship.getAdapter() != null);
		kinship.setText((CharSequence) kinship.getAdapter().getItem(2));
		share.findViewById(R.id.child_share_access_send_access_btn).performClick();
		waitFor(() -> dialogText().contains(other));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		shadowOf(form).receiveResult(intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		saveChild(profile, form);
		waitFor(() -> texts(profile).contains("Ольга"));
		assertEquals(1, sharedCount(sid));
		profile.findViewById(R.id.child_access_one_card_del_access).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		waitFor(() -> !texts(profile).contains("Ольга"));
		assertEquals(0, sharedCount(sid));
	}

	// ------------------------------------------------------------------ helpers

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started from this one, created. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in through the launcher's form; returns the main screen the app then starts. */
	private static MainActivity logIn(String[] account) {
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), account);
	}

	private static MainActivity logIn(LoginActivity login, String[] account) {
		((EditText) login.findViewById(R.id.login_edit_email)).setText(account[0]);
		((EditText) login.findViewById(R.id.login_edit_password)).setText(account[1]);
		login.findViewById(R.id.login_button_enter).performClick();
		return next(login, MainActivity.class);
	}

	/** The profile as the main screen's profile button opens it. */
	private static ProfileActivity openProfile(MainActivity main) {
		main.findViewById(R.id.main_profile_btn).performClick();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		settled(); // its own reload of the profile would otherwise overwrite what the test then changes
		return profile;
	}

	/** The child form the profile has just opened. */
	private static ChildEditActivity childForm(ProfileActivity profile) {
		return Robolectric.buildActivity(ChildEditActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Saves the child form and hands its result to the profile. */
	private static void saveChild(ProfileActivity profile, ChildEditActivity form) {
		if (!form.isFinishing()) form.findViewById(R.id.child_edit_save).performClick();
		waitFor(form::isFinishing);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	/** Another account with this name; returns its e-mail. */
	private static String otherUser(String name) throws Exception {
		String[] account = newAccount();
		call(call("", "auth", "login", account[0], "uidh", account[1]).getString("phpsessid"), "update", "NAME", name);
		return account[0];
	}

	/** How many users the server has the user's first child shared with. */
	private static int sharedCount(String sid) throws Exception {
		return call(sid, "profile").getJSONArray("KIDS").getJSONObject(0).getJSONArray("SHARED_FOR").length();
	}

	/** The texts a screen shows. */
	private static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static String texts(View v) {
		if (!v.isShown()) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The text of the dialog shown last ("" when none shows). */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_text);
		return text == null ? "" : text.getText().toString();
	}

	/** Taps a list field, looks the item up in the list screen it opens, picks it and hands the result back. */
	private static void pickFromList(Activity host, View field, String item) {
		field.performClick();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(com.branovex.android.ListSelectActivity.class, intent).setup().get();
		((EditText) list.findViewById(R.id.list_select_edittext)).setText(item); // the search field
		idle();
		findText(list.findViewById(R.id.list_select_list), item).performClick();
		shadowOf(host).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		assertEquals(item, ((TextView) field).getText().toString());
	}

	/** The view (a row of a list) holding a text view whose text starts with this one. */
	private static View findText(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
			if (v instanceof ViewGroup && findText((ViewGroup) v, text) != null) return v;
		}
		return null;
	}

	/** A request to the server as another app would send it. */
	private static JSONObject call(String sid, String action, String... kv) throws Exception {
		StringBuilder url = new StringBuilder(SERVER.baseUrl() + "/api/android/user.php?action=" + action + "&phpsessid=" + sid);
		for (int i = 0; i < kv.length; i += 2) url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (InputStream in = new URL(url.toString()).openStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(sc.next());
		}
	}
}
