package com.branovex.android.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.AppTest;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventType;
import com.branovex.android.data.WalkData;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.eventsgui.*;
import com.branovex.android.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** Jobs 24-26 and 35: sleep, walk and breast feeding with their timers, entry, list, edit, delete; the success screen. */
public class TimerEventsTest extends AppTest {
	// ------------------------------------------------------------ how a user moves through the screens

	/** A signed-in main screen with a child, added with the request the child screen sends. */
	static MainActivity mainWithChild() {
		signInWithChild();
		return started();
	}

	/** A fresh main screen (as at the app's start) once it has loaded the child's events. */
	static MainActivity started() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MyBabyApp.getApplication().getEventsSleep() != null && MyBabyApp.getApplication().getEventsWalk() != null
				&& MyBabyApp.getApplication().getEventsBreastFeeding() != null);
		settled(); // its own answers, not earlier screens', are the last word
		while (shadowOf(main).getNextStartedActivity() != null) ; // what the sign-in screen started before
		return main;
	}

	/** The screen that from started, created as the system does. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void back(Activity from, Activity to) {
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The main screen's add menu: the type's item is tapped; returns the entry screen. */
	static <T extends Activity> T addFromMenu(MainActivity main, TypeEvent type, Class<T> screen) {
		main.findViewById(R.id.main_add_event_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("main_menu");
		withText(sheet.getDialog().getWindow().getDecorView(), EventType.getTypeEventsName(type)).performClick();
		return next(main, screen);
	}

	/** The type's statistics screen, opened from its line on the main screen. */
	static StatisticDetailActivity statistics(MainActivity main, TypeEvent type) {
		withText(main.findViewById(R.id.main_event_types_layout), EventType.getTypeEventsName(type)).performClick();
		return next(main, StatisticDetailActivity.class);
	}

	/** Save on the entry screen, then on the finish screen it opens; the results go back to the caller. */
	static <T extends BaseFinishActivity> T save(Activity entry, Class<T> finishScreen, Activity caller) {
		shadowOf(entry).clickMenuItem(R.id.action_save_event);
		return saveFinish(entry, finishScreen, caller);
	}

	static <T extends BaseFinishActivity> T saveFinish(Activity entry, Class<T> finishScreen, Activity caller) {
		T finish = next(entry, finishScreen);
		shadowOf(finish).clickMenuItem(R.id.action_save_event);
		back(finish, entry);
		back(entry, caller);
		return finish;
	}

	/** The day list of the statistics' list tab (its first day). */
	static EventListActivity dayList(StatisticDetailActivity stats) {
		TabLayout tabs = stats.findViewById(R.id.statistic_detail_tab_layout);
		tabs.getTabAt(tabs.getTabCount() - 1).select();
		shadowOf(Looper.getMainLooper()).idle();
		layout(stats.getWindow().getDecorView());
		stats.findViewById(R.id.statistic_list_one_item_layout_1).performClick();
		return next(stats, EventListActivity.class);
	}

	static RecyclerView rows(EventListActivity list) {
		layout(list.getWindow().getDecorView());
		return list.findViewById(R.id.event_data_list_recyclerview);
	}

	static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 2400);
	}

	/** What a user taps to choose the text shown: the text's nearest clickable view. */
	static View withText(View v, CharSequence text) {
		if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText()) && v.isShown()) {
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			return v;
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The text of the app's dialog (show_Dialog) on screen, or null; button 1 or 2 is then tapped when asked. */
	static String dialog(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		String text = ((TextView) d.findViewById(R.id.dialog_text)).getText().toString();
		if (button > 0) d.findViewById(button == 1 ? R.id.dialog_button : R.id.dialog_button2).performClick();
		return text;
	}

	/** Yesterday from..to (hours, minutes) through the entry form's date and time pickers. */
	static void pickPast(View form, int dateView, int startView, int endView, int h1, int m1, int h2, int m2) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(form, dateView, c);
		pickTime(form, startView, h1, m1);
		pickTime(form, endView, h2, m2);
	}

	static void pickDate(View form, int dateView, Calendar c) {
		form.findViewById(dateView).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its button on through the main looper
	}

	static void pickTime(View form, int view, int h, int m) {
		form.findViewById(view).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker picker = d.findViewById(R.id.time_picker_dialog_timePicker);
		picker.setHour(h);
		picker.setMinute(m);
		d.findViewById(R.id.time_picker_dialog_button).performClick();
	}

	// ------------------------------------------------------------ what the server stored

	/** The current child's events of one kind as the server keeps them (get action, array key). */
	static JSONArray stored(String action, String key) {
		MyBabyApp app = MyBabyApp.getApplication();
		try (InputStream in = new URL(SERVER.baseUrl() + "/api/android/user.php?action=" + action + "&phpsessid="
				+ app.getProfile().getPhpsessid() + "&id=" + app.getCurrentChildID()).openStream();
			 Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			return new JSONObject(sc.next()).getJSONArray(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void pause() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	// ------------------------------------------------------------ the jobs

	/** Job 24: a running sleep is kept on the server, comes back at the next start, is stopped there and listed. */
	@Test
	public void sleepStartedAndStoppedIsListed() throws Exception {
		MainActivity main = mainWithChild();
		SleepActivity sleep = addFromMenu(main, TypeEvent.SLEEP, SleepActivity.class);
		sleep.findViewById(R.id.sleep_start_stop_button).performClick();
		pause();
		shadowOf(sleep).clickMenuItem(R.id.action_save_event);
		assertEquals(main.getString(R.string.m_timer_stop_before_save), dialog(2)); // no: it goes on running
		saveFinish(sleep, SleepFinishActivity.class, main);
		assertNull("a running sleep is no added event yet", shadowOf(main).getNextStartedActivity());
		JSONArray onServer = stored("get_dream", "dream_data");
		assertEquals(1, onServer.length());
		assertEquals("3", onServer.getJSONObject(0).getString("write_type"));

		MyBabyApp.getApplication().clearAllEvents(); // the next start loads it from the server
		main = started();
		sleep = addFromMenu(main, TypeEvent.SLEEP, SleepActivity.class);
		assertFalse(((TextView) sleep.findViewById(R.id.sleep_start_stop_start_value)).getText().toString().isEmpty());
		sleep.findViewById(R.id.sleep_start_stop_button).performClick(); // stop
		save(sleep, SleepFinishActivity.class, main);
		onServer = stored("get_dream", "dream_data");
		assertEquals(1, onServer.length());
		assertEquals("1", onServer.getJSONObject(0).getString("write_type"));
		assertTrue(onServer.getJSONObject(0).getInt("duration") > 0);

		EventListActivity list = dayList(statistics(main, TypeEvent.SLEEP));
		RecyclerView rows = rows(list);
		assertEquals(1, rows.getAdapter().getItemCount());
		String period = ((TextView) rows.getChildAt(0).findViewById(R.id.timer_data_one_item_period)).getText().toString();
		assertTrue(period, period.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
	}

	/** Job 25: a past walk entered on the walk statistics screen; the server keeps its times, rating and comment. */
	@Test
	public void pastWalkEntered() throws Exception {
		MainActivity main = mainWithChild();
		StatisticDetailActivity stats = statistics(main, TypeEvent.WALK);
		stats.findViewById(R.id.statistic_detail_fab).performClick();
		WalkActivity walk = next(stats, WalkActivity.class);
		((TabLayout) walk.findViewById(R.id.timer_event_tab_layout)).getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		pickPast(walk.findViewById(R.id.timer_event_content_frame), R.id.walk_enter_data_date_value,
				R.id.walk_enter_data_time_start_value, R.id.walk_enter_data_time_end_value, 10, 0, 11, 30);
		shadowOf(walk).clickMenuItem(R.id.action_save_event);
		WalkFinishActivity finish = next(walk, WalkFinishActivity.class);
		((android.widget.RatingBar) finish.findViewById(R.id.walk_finish_ratingbar)).setRating(4);
		((TextView) finish.findViewById(R.id.walk_finish_comment)).setText("В парке");
		shadowOf(finish).clickMenuItem(R.id.action_save_event);
		back(finish, walk);
		back(walk, stats);
		next(stats, SuccessEventAddInfoActivity.class);
		JSONObject w = stored("getwalk", "walks").getJSONObject(0);
		assertTrue(w.getString("start_date"), w.getString("start_date").endsWith(" 10:00:00"));
		assertTrue(w.getString("end_date"), w.getString("end_date").endsWith(" 11:30:00"));
		assertEquals("5400", w.getString("duration"));
		assertEquals("4", w.getString("quality"));
		assertEquals("В парке", w.getString("comment"));
		assertEquals(1, MyBabyApp.getApplication().getEventsWalk().size());
	}

	/**
	 * Job 26: the left breast, then the right one with the timer; saved running it is resumed from the
	 * statistics screen (no "changed" message while it still runs), then stopped: both periods are stored.
	 */
	@Test
	public void leftAndRightBreastPeriods() throws Exception {
		MainActivity main = mainWithChild();
		EatBreastMilkActivity feeding = addFromMenu(main, TypeEvent.BREAST_MILK, EatBreastMilkActivity.class);
		feeding.findViewById(R.id.eat_milk_breast_start_stop_left_button).performClick();
		pause();
		shadowOf(feeding).clickMenuItem(R.id.action_save_event);
		dialog(2); // saved running
		saveFinish(feeding, EatMilkFinishBreastActivity.class, main);
		assertEquals("2", stored("getbreastfeeding", "breastfeeding").getJSONObject(0).getString("source"));

		StatisticDetailActivity stats = statistics(main, TypeEvent.BREAST_MILK);
		stats.findViewById(R.id.statistic_detail_fab).performClick();
		feeding = next(stats, EatBreastMilkActivity.class);
		feeding.findViewById(R.id.eat_milk_breast_start_stop_right_button).performClick();
		pause();
		pause(); // the right side starts where the left period, rounded to seconds, ends: up to a second ahead
		shadowOf(feeding).clickMenuItem(R.id.action_save_event);
		dialog(2);
		saveFinish(feeding, EatMilkFinishBreastActivity.class, stats);
		assertNull("no message while it runs", dialog(0));

		stats.findViewById(R.id.statistic_detail_fab).performClick();
		feeding = next(stats, EatBreastMilkActivity.class);
		shadowOf(feeding).clickMenuItem(R.id.action_save_event);
		dialog(1); // stop, then save
		saveFinish(feeding, EatMilkFinishBreastActivity.class, stats);
		assertEquals(stats.getString(R.string.m_edit_message_success), dialog(0));
		JSONArray all = stored("getbreastfeeding", "breastfeeding");
		assertEquals(1, all.length());
		assertEquals("1", all.getJSONObject(0).getString("source"));
		JSONArray periods = all.getJSONObject(0).getJSONArray("period");
		assertEquals(2, periods.length());
		assertEquals("1", periods.getJSONObject(0).getString("breastside"));
		assertEquals("0", periods.getJSONObject(1).getString("breastside"));
		assertFalse(periods.getJSONObject(1).getString("enddate").isEmpty());
	}

	/** Job 26: expressed milk in ml, set on the scale of the entry tab; the server keeps the amount shown. */
	@Test
	public void expressedMilkInMl() throws Exception {
		MainActivity main = mainWithChild();
		EatBreastMilkActivity feeding = addFromMenu(main, TypeEvent.BREAST_MILK, EatBreastMilkActivity.class);
		((TabLayout) feeding.findViewById(R.id.timer_event_tab_layout)).getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		feeding.findViewById(R.id.two_tab_fragment_second).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		layout(feeding.getWindow().getDecorView());
		ViewGroup scale = feeding.findViewById(R.id.eat_milk_quantity_quantity_scale_layout);
		View view = scale.getChildAt(scale.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() * 0.6f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
		String shown = ((TextView) feeding.findViewById(R.id.eat_milk_quantity_text_value)).getText().toString();
		assertTrue(shown, Integer.parseInt(shown) > 0);
		save(feeding, EatMilkFinishMillilitersActivity.class, main);
		assertEquals(shown, stored("getbreastfeedingmilk", "breastfeedingmilk").getJSONObject(0).getString("value"));
	}

	/** Jobs 24-26: in a day's list one walk is edited (its edit screen and finish screen) and another deleted. */
	@Test
	public void oneEditedOneDeleted() throws Exception {
		MainActivity main = mainWithChild();
		List<Object> done = new ArrayList<>();
		ResponseListeners.ResponseSuccessListner saved = held(done::add);
		for (int[] hm : new int[][]{{10, 0, 30}, {15, 0, 60}}) { // two walks yesterday, sent as the walk finish screen sends them
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -1);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hm[0], hm[1], 0);
			WalkData w = new WalkData();
			w.setDate(c.getTime());
			w.setEndDate(new Date(c.getTimeInMillis() + hm[2] * 60000L));
			w.setDuration(hm[2] * 60);
			w.setWriteType(2);
			Requests.requestAddEvent(TypeEvent.WALK, w.getStringForSave(), main, saved);
		}
		waitFor(() -> done.size() == 2);
		MyBabyApp.getApplication().clearAllEvents();
		main = started();
		EventListActivity list = dayList(statistics(main, TypeEvent.WALK));
		RecyclerView rows = rows(list);
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("10:00-10:30", ((TextView) rows.getChildAt(0).findViewById(R.id.timer_data_one_item_period)).getText().toString());

		rows.getChildAt(0).performClick();
		WalkFinishActivity view = next(list, WalkFinishActivity.class);
		shadowOf(view).clickMenuItem(R.id.action_edit_event);
		back(view, list);
		WalkEditEnterDataActivity edit = next(list, WalkEditEnterDataActivity.class);
		pickTime(edit.findViewById(R.id.fragment_enter_data_content_frame), R.id.walk_enter_data_time_end_value, 10, 45);
		save(edit, WalkFinishActivity.class, list);
		assertEquals(2700, // the edit screen hands the edited walk on
				 ((WalkData) shadowOf(edit).getResultIntent().getParcelableExtra("ADD_NEW_EVENT_DATA")).getDuration());
		assertEquals(list.getString(R.string.m_edit_message_success), dialog(1));
		rows = rows(list);
		assertEquals("10:00-10:45", ((TextView) rows.getChildAt(0).findViewById(R.id.timer_data_one_item_period)).getText().toString());

		rows.getChildAt(1).performClick();
		view = next(list, WalkFinishActivity.class);
		shadowOf(view).clickMenuItem(R.id.action_del_event);
		dialog(1); // yes, delete
		back(view, list);
		assertEquals(list.getString(R.string.m_del_message_success), dialog(1));
		assertEquals(1, rows(list).getAdapter().getItemCount());
		JSONArray onServer = stored("getwalk", "walks");
		assertEquals(1, onServer.length());
		assertEquals("2700", onServer.getJSONObject(0).getString("duration"));
		assertTrue(onServer.getJSONObject(0).getString("end_date").endsWith(" 10:45:00"));
	}

	/** Job 35: after a sleep is added from the main menu the sleep's success screen shows; it leads to the sleep statistics. */
	@Test
	public void successScreenAfterAdd() throws Exception {
		MainActivity main = mainWithChild();
		SleepActivity sleep = addFromMenu(main, TypeEvent.SLEEP, SleepActivity.class);
		((TabLayout) sleep.findViewById(R.id.timer_event_tab_layout)).getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		pickPast(sleep.findViewById(R.id.timer_event_content_frame), R.id.sleep_enter_data_date_value,
				R.id.sleep_enter_data_time_start_value, R.id.sleep_enter_data_time_end_value, 13, 0, 14, 30);
		save(sleep, SleepFinishActivity.class, main);
		SuccessEventAddInfoActivity success = next(main, SuccessEventAddInfoActivity.class);
		assertEquals(main.getString(R.string.l_event_success_sleep_description),
				((TextView) success.findViewById(R.id.event_success_add_description)).getText().toString());
		success.findViewById(R.id.event_success_add_show_statistic_btn).performClick();
		StatisticDetailActivity stats = next(success, StatisticDetailActivity.class);
		assertEquals(main.getString(R.string.l_statistic_sleep_caption),
				((TextView) stats.findViewById(R.id.statistic_detail_toolbar_caption)).getText().toString());
		assertEquals(5400, stored("get_dream", "dream_data").getJSONObject(0).getInt("duration"));
	}

	/** Job 24's past entry: a sleep from 23:00 on a month's last day to 01:00 on the next month's first is saved with its two hours. */
	@Test
	public void pastSleepOverAMonthEnd() throws Exception {
		MainActivity main = mainWithChild();
		SleepActivity sleep = addFromMenu(main, TypeEvent.SLEEP, SleepActivity.class);
		((TabLayout) sleep.findViewById(R.id.timer_event_tab_layout)).getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		View form = sleep.findViewById(R.id.timer_event_content_frame);
		Calendar lastDay = Calendar.getInstance();
		lastDay.set(Calendar.DAY_OF_MONTH, 1);
		lastDay.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(form, R.id.sleep_enter_data_date_value, lastDay);
		pickTime(form, R.id.sleep_enter_data_time_start_value, 11, 0); // the same day, whatever the time now
		pickTime(form, R.id.sleep_enter_data_time_end_value, 1, 0); // the next month's first day
		pickTime(form, R.id.sleep_enter_data_time_start_value, 23, 0);
		save(sleep, SleepFinishActivity.class, main);
		assertEquals(7200, stored("get_dream", "dream_data").getJSONObject(0).getInt("duration"));
	}
}
