/*
 * Robolectric tests drive the profile screens and check each result both on screen and on the test
 * server, through the imported call and me helpers. profile() signs in, opens the profile and
 * keeps the main screen and the intent that started the profile in static fields, so a test can
 * later hand the profile's result back to the main screen. started and next wait for an intent of
 * a given class, then consume it and build that activity. pick drives a ListSelectActivity and
 * returns its result to the host. click and find locate views by the text they contain, and
 * serverField reads the server object's private state by reflection.
 */
package com.branovex.android.account;

import static com.branovex.android.main.MainScreenTest.call;
import static com.branovex.android.main.MainScreenTest.me;
import static com.branovex.android.main.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.branovex.android.AppTest;
import com.branovex.android.ListSelectActivity;
import com.branovex.android.ListSelectFragment;
import com.branovex.android.LoginActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MaternityHomeAddActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.ProfileActivity;
import com.branovex.android.PromoCodesActivity;
import com.branovex.android.R;
import com.branovex.android.data.Settings;
import com.branovex.android.net.MyBabyFirebaseMessagingService;
import com.branovex.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13-16, 18 and 20: pregnancy week, promo codes, maternity homes, log-out, the push token, a banner's page. */
public class ProfileJobsTest extends AppTest {
	/** Waits until the activity has started one of this class and takes that intent. */
	public static Intent started(Activity from, Class<?> type) {
		// Peeking leaves the queue unchanged, so only the intent at its head is compared with the
		// wanted class.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(type.getName()));
		// Removes that intent from the queue, so the same start is never returned twice.
		return shadowOf(from).getNextStartedActivity();
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Clicks the nearest clickable view around the text that contains s. */
	public static void click(View root, String s) {
		// find returns the first text view that contains s, and the loop below climbs its parents
		// to the first one with a click listener; a text inside a list row therefore clicks the
		// whole row.
		View v = find(root, s);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Depth-first in child order. A ViewGroup itself never matches, and the result is null when no
	 * text view contains s.
	 */
	static View find(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), s);
			if (r != null) return r;
		}
		return null;
	}

	/** Text of the dialog showing last ("" when none shows). */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Collects every shown text of the dialog's window, title and button labels included, not
		// just one text view.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Taps a list field of the host, types text into the list screen, then picks the row with it or (item null) saves the typed text. */
	static void pick(Activity host, int field, String text, String item) {
		host.findViewById(field).findViewById(R.id.list_select_fragment_edittext).performClick();
		// The request is peeked before next consumes it, because receiveResult below must get the
		// same intent that started the list screen.
		Intent request = shadowOf(host).peekNextStartedActivity();
		Activity list = next(host, ListSelectActivity.class);
		((TextView) list.findViewById(R.id.list_select_edittext)).setText(text);
		View rows = list.findViewById(R.id.list_select_list);
		// With no item, the save menu action keeps the typed text as a free value that need not be
		// in the list.
		if (item == null) shadowOf(list).clickMenuItem(R.id.action_save_event);
		else {
			// The rows may appear only after the list reacts to the typed text, so the helper
			// waits for a matching row before clicking it.
			waitFor(() -> find(rows, item) != null);
			click(rows, item);
		}
		shadowOf(host).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Signs in and opens the profile from the main screen; the intent that started it is in profileIntent. */
	static ProfileActivity profile() {
		main = signIn();
		main.findViewById(R.id.main_profile_btn).performClick();
		profileIntent = started(main, ProfileActivity.class);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
		// A non-empty e-mail means the signed-in profile has been drawn.
		waitFor(() -> ((TextView) profile.findViewById(R.id.profile_email_text)).length() > 0);
		settled(); // the screen's own profile reload, which redraws the pregnancy checkbox, has come back
		return profile;
	}

	/**
	 * Set by profile() and read by the log-out test, which hands the profile's result back to this
	 * screen.
	 */
	static MainActivity main;
	static Intent profileIntent;

	@Test
	public void pregnancyWeekIsSetAndDeleted() {
		ProfileActivity profile = profile();
		View week = profile.findViewById(R.id.profile_pregnancy_duration);
		// Ticking the checkbox and picking a week stores the week; the second tick further down
		// deletes it.
		profile.findViewById(R.id.profile_pregnancy_chkeckbox).performClick();
		pick(profile, R.id.profile_pregnancy_duration, "12", "12 недель");
		waitFor(() -> dialogText().contains("Срок беременности сохранён"));
		assertEquals(12, call(me(), "user.php?profile=Y").optInt("PREGNANCY_WEEK"));
		assertTrue(texts(week).contains("12 недель"));

		profile.findViewById(R.id.profile_pregnancy_chkeckbox).performClick();
		waitFor(() -> dialogText().contains("Срок беременности удалён"));
		// After the delete the server reports -1 rather than dropping the field.
		assertEquals(-1, call(me(), "user.php?profile=Y").optInt("PREGNANCY_WEEK"));
		// The stem "недел" matches every form of the word, so any week text left behind fails the
		// test.
		assertFalse(texts(week).contains("недел"));
	}

	@Test
	public void promoCodeIsBoughtWithPointsAndDeleted() {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.profile_promocode_btn).performClick();
		Activity promo = next(profile, PromoCodesActivity.class);
		View root = promo.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("У вас пока нет промокодов"));
		Spinner sum = promo.findViewById(R.id.promocodes_value);
		// The failure dialog quotes the balance the server holds, 300 for a new account.
		sum.setSelection(4); // 1000 points, the new account has 300
		promo.findViewById(R.id.promocodes_generate_btn).performClick();
		waitFor(() -> dialogText().contains("Недостаточно баллов для этого промокода. У вас баллов: 300"));

		sum.setSelection(0);
		promo.findViewById(R.id.promocodes_generate_btn).performClick();
		// The 100-point code is generated, so the balance drops from 300 to 200, as the next two
		// checks confirm.
		waitFor(() -> texts(root).contains("100 руб.\nАктивен"));
		waitFor(() -> texts(promo.findViewById(R.id.promocodes_account_bonuse_value)).startsWith("200"));
		assertEquals(200, call(me(), "user.php?profile=Y").optInt("UF_BALL"));

		((ViewGroup) promo.findViewById(R.id.promocodes_table)).getChildAt(1).findViewById(R.id.promocodes_table_row_delete).performClick();
		waitFor(() -> texts(root).contains("У вас пока нет промокодов"));
		// Deleting the only row empties the server's list as well as the table.
		assertEquals(0, call(me(), "v2/promocode/list/").optJSONArray("promocodes").length());

		promo.findViewById(R.id.promocodes_goto_purchase_btn).performClick();
		assertEquals(SERVER.baseUrl() + "/page/shop", started(promo, WebViewActivity.class).getStringExtra(WebViewActivity.LOAD_URL));
	}

	@Test
	public void maternityHomeIsCreatedAddedAndDeleted() throws Exception {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.profile_maternity_home_add_btn).performClick();
		// Kept so the add screen's result can be returned to the profile at the end of this test.
		Intent addIntent = shadowOf(profile).peekNextStartedActivity();
		MaternityHomeAddActivity add = next(profile, MaternityHomeAddActivity.class);
		// The town field starts out filled with the profile's city before any pick.
		waitFor(() -> texts(add.findViewById(R.id.maternity_home_add_town)).contains("Москва")); // the profile's city
		pick(add, R.id.maternity_home_add_town, "Каз", "Казань");
		// Gets the fragment that owns the field's view, so its list data can be polled.
		ListSelectFragment homes = FragmentManager.findFragment(add.findViewById(R.id.maternity_home_add_maternity_home));
		waitFor(() -> homes.getAddonDataValue() == 3); // the list of Kazan's homes came
		// A null item saves a home name typed by hand instead of one chosen from the list.
		pick(add, R.id.maternity_home_add_maternity_home, "Роддом на Волге", null);
		shadowOf(add).clickMenuItem(R.id.action_save_event);
		waitFor(add::isFinishing);
		assertEquals("Роддом на Волге", call(me(), "user.php?profile=Y").getJSONArray("MATERNITY_HOMES").getJSONObject(0).optString("NAME"));

		shadowOf(profile).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		View table = profile.findViewById(R.id.profile_maternity_home_table);
		assertTrue(texts(table).contains("Роддом на Волге"));
		((ViewGroup) table).getChildAt(1).findViewById(R.id.materity_home_table_row_delete).performClick();
		// Deleting the last row hides the whole table.
		waitFor(() -> table.getVisibility() == View.GONE);
		assertEquals(0, call(me(), "user.php?profile=Y").getJSONArray("MATERNITY_HOMES").length());
	}

	@Test
	public void logOutClearsTheUserAndReturnsToSignIn() {
		ProfileActivity profile = profile();
		// This menu action asks for confirmation, and the dialog's button below confirms the
		// log-out.
		shadowOf(profile).clickMenuItem(R.id.action_overflow_profile);
		assertTrue(dialogText().contains("Выйти из учётной записи?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		assertTrue(profile.isFinishing());
		assertFalse(MyBabyApp.getApplication().getProfile().isLoggedToServer());

		// The profile's result, handed back through the saved intent, makes the main screen finish
		// and start the sign-in screen.
		shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertTrue(main.isFinishing());
		LoginActivity login = next(main, LoginActivity.class);
		assertFalse(Settings.getSettings().isNativeLogin()); // no automatic sign-in at the next start
		assertTrue(login.findViewById(R.id.login_button_enter).isShown());
	}

	@Test
	public void newPushTokenIsSentToTheServer() throws Exception {
		signIn();
		// The service is only created, and the token callback is invoked on it directly.
		Robolectric.buildService(MyBabyFirebaseMessagingService.class).create().get().onNewToken("token-18");
		assertEquals("token-18", Settings.getSettings().getRegistrationTokenFCM());
		// The server's user map is keyed by the profile's user id; its private fields are read
		// because the server offers no action that returns push tokens.
		Object user = ((java.util.Map<?, ?>) serverField(SERVER, "users")).get(MyBabyApp.getApplication().getProfile().id_user);
		waitFor(() -> "token-18".equals(serverField(user, "regId")) && ((java.util.Set<?>) serverField(SERVER, "installs")).contains("token-18"));
	}

	/** What the replacement server stored (it has no reading action for push tokens). */
	static Object serverField(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared in the object's own class, not inherited
			// ones.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure fails the test as an assertion instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void bannerOpensItsPageInWebView() {
		// The banner is checked on the sign-in screen, so no sign-in is needed.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View banner = login.findViewById(R.id.banner_layout);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(texts(banner).contains("Дневник малыша"));
		banner.performClick();
		WebViewActivity page = next(login, WebViewActivity.class);
		// The page is read from the activity's web view, whose last loaded URL must carry the
		// banner type.
		assertEquals(SERVER.baseUrl() + "/page/banner?type=1", shadowOf((WebView) page.findViewById(android.R.id.copyUrl)).getLastLoadedUrl());
	}
}
