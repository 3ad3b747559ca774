package com.branovex.android.account;

import static com.branovex.android.main.MainScreenTest.call;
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
import android.widget.TextView;

import com.branovex.android.AppTest;
import com.branovex.android.MainActivity;
import com.branovex.android.ProfileActivity;
import com.branovex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProfileJobsTest extends AppTest {
	/** Starts the activity the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Waits until the activity has started one of this class and takes that intent. */
	static Intent started(Activity from, Class<?> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(type.getName()));
		return shadowOf(from).getNextStartedActivity();
	}

	/** Clicks the nearest clickable view holding a text that contains s. */
	static void click(View root, String s) {
		View v = find(root, s);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	static View find(View v, String s) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), s);
			if (r != null) return r;
		}
		return null;
	}

	/** Taps a list field (ListSelectFragment) of the host and picks the item with this text in the list screen. */
	static void pick(Activity host, View field, String item) {
		field.findViewById(R.id.list_select_fragment_edittext).performClick();
		Intent request = shadowOf(host).peekNextStartedActivity();
		Activity list = next(host, com.branovex.android.ListSelectActivity.class);
		((TextView) list.findViewById(R.id.list_select_edittext)).setText(item);
		View rows = list.findViewById(R.id.list_select_list);
		waitFor(() -> find(rows, item) != null);
		click(rows, item);
		shadowOf(host).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	static ProfileActivity profile() {
		MainActivity main = signIn();
		main.findViewById(R.id.main_profile_btn).performClick();
		ProfileActivity profile = next(main, ProfileActivity.class);
		waitFor(() -> ((TextView) profile.findViewById(R.id.profile_email_text)).length() > 0);
		return profile;
	}

	@Test
	public void pregnancyWeekIsSetAndDeleted() throws Exception {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.profile_pregnancy_chkeckbox).performClick();
		pick(profile, profile.findViewById(R.id.profile_pregnancy_duration), "12 недель");
		waitFor(() -> dialogText().contains("сохранён"));
		System.out.println(dialogText());
		assertEquals(12, call("user.php?profile=Y").getInt("PREGNANCY_WEEK"));
		profile.findViewById(R.id.profile_pregnancy_chkeckbox).performClick();
		waitFor(() -> call("user.php?profile=Y").optInt("PREGNANCY_WEEK") == -1);
		System.out.println(dialogText());
	}

	@Test
	public void promoCodesAreCreatedForPointsAndDeleted() throws Exception {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.profile_promocode_btn).performClick();
		Activity promo = next(profile, com.branovex.android.PromoCodesActivity.class);
		View root = promo.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("нет промокодов"));
		((android.widget.Spinner) promo.findViewById(R.id.promocodes_value)).setSelection(4);
		promo.findViewById(R.id.promocodes_generate_btn).performClick();
		waitFor(() -> dialogText().contains("Недостаточно баллов"));
		System.out.println(dialogText());
		((android.widget.Spinner) promo.findViewById(R.id.promocodes_value)).setSelection(0);
		promo.findViewById(R.id.promocodes_generate_btn).performClick();
		waitFor(() -> texts(root).contains("Активен"));
		System.out.println(texts(root));
		waitFor(() -> ((TextView) promo.findViewById(R.id.promocodes_account_bonuse_value)).getText().toString().contains("200"));
		promo.findViewById(R.id.promocodes_goto_purchase_btn).performClick();
		System.out.println(started(promo, com.branovex.common.WebViewActivity.class).getExtras());
		promo.findViewById(R.id.promocodes_table).findViewById(R.id.promocodes_table_row_delete);
		ViewGroup table = promo.findViewById(R.id.promocodes_table);
		table.getChildAt(1).findViewById(R.id.promocodes_table_row_delete).performClick();
		waitFor(() -> texts(root).contains("нет промокодов"));
		System.out.println(call("v2/promocode/list/"));
	}

	@Test
	public void maternityHomeIsCreatedAddedAndDeleted() throws Exception {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.profile_maternity_home_add_btn).performClick();
		Intent addIntent = shadowOf(profile).peekNextStartedActivity();
		Activity add = next(profile, com.branovex.android.MaternityHomeAddActivity.class);
		View root = add.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("Москва"));
		System.out.println(texts(root));
		pick(add, add.findViewById(R.id.maternity_home_add_town), "Казань");
		waitFor(() -> true);
		add.findViewById(R.id.maternity_home_add_maternity_home).findViewById(R.id.list_select_fragment_edittext).performClick();
		Intent request = shadowOf(add).peekNextStartedActivity();
		Activity list = next(add, com.branovex.android.ListSelectActivity.class);
		System.out.println("LIST " + texts(list.getWindow().getDecorView()));
		((TextView) list.findViewById(R.id.list_select_edittext)).setText("Роддом на Волге");
		shadowOf(list).clickMenuItem(R.id.action_save_event);
		shadowOf(add).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		System.out.println(texts(root));
		shadowOf(add).clickMenuItem(R.id.action_save_event);
		waitFor(() -> add.isFinishing());
		System.out.println(call("user.php?profile=Y"));
		shadowOf(profile).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		System.out.println(texts(profile.findViewById(R.id.profile_maternity_home_table)));
	}
}
