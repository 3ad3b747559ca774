package com.branovex.android.stats;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovex.android.AppTest;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.WalkData;
import com.branovex.android.net.Requests;
import com.branovex.common.net.ResponseListeners;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** What the statistics, timeline and article tests share: a signed-in user with a child and events stored on the server. */
abstract class StatsBase extends AppTest {
	/**
	 * Signs in, adds a child and the events through the app's own requests (as the child and event
	 * screens do), and returns a fresh main screen, which loads them from the server.
	 */
	static MainActivity mainWithEvents(EventData... events) {
		MainActivity main = signInWithChild();
		List<Object> done = new ArrayList<>();
		ResponseListeners.ResponseSuccessListner saved = held(done::add);
		for (EventData e : events) {
			if (e.isSavedByPost()) Requests.requestAddEventPost(e.getTypeEvent(), e.getPostParamsForSave(), main, saved);
			else Requests.requestAddEvent(e.getTypeEvent(), e.getStringForSave(), main, saved);
		}
		waitFor(() -> done.size() == events.length);
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MyBabyApp.getApplication().getEventsWalk() != null && MyBabyApp.getApplication().getEventsWeightHeight() != null
				&& MyBabyApp.getApplication().getEventsArticle() != null);
		settled(); // its own answers, not the first main screen's, are the last word
		return fresh;
	}

	/** Joins a chat and writes in it through the app's chat requests; its last message puts it on the timeline. */
	static void chatWithMessage(MainActivity main, int chatId, String text) {
		List<Object> done = new ArrayList<>();
		ResponseListeners.ResponseSuccessListner sent = held(done::add);
		ResponseListeners.ResponseSuccessListner joined = held(r -> Requests.requestAddMessageToChat(null, chatId, text, main, sent));
		Requests.requestIncludeUserChat(true, chatId, false, main, joined, null);
		waitFor(() -> done.size() == 1);
		main.request_ChatList();
		waitFor(() -> MyBabyApp.getApplication().getEventsChat() != null && !MyBabyApp.getApplication().getEventsChat().isEmpty());
	}

	/** The timeline's list on the main screen. */
	static RecyclerView timeline(MainActivity main) {
		layout(main.getWindow().getDecorView());
		ViewGroup v = main.findViewById(R.id.timeline_list_container);
		return (RecyclerView) v.getChildAt(0);
	}

	/** The captions (second line) of the cards the timeline shows. */
	static List<String> captions(MainActivity main) {
		return line(main, R.id.event_timeline_one_item_text_line2);
	}

	static List<String> descriptions(MainActivity main) {
		return line(main, R.id.event_timeline_one_item_text_description);
	}

	private static List<String> line(MainActivity main, int id) {
		RecyclerView list = timeline(main);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	static View card(MainActivity main, String text) {
		RecyclerView list = timeline(main);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no card " + text);
	}

	/** Taps the timeline card that shows this text; returns what the main screen starts. */
	static Intent open(MainActivity main, String text) {
		drain(main);
		card(main, text).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** A type's statistics, opened from its line on the main screen. */
	static StatisticDetailActivity statistics(MainActivity main, EventType.TypeEvent type) {
		ViewGroup rows = main.findViewById(R.id.main_event_types_layout);
		drain(main);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).contains(EventType.getTypeEventsName(type))) rows.getChildAt(i).performClick();
		StatisticDetailActivity screen = Robolectric.buildActivity(StatisticDetailActivity.class, started(main, StatisticDetailActivity.class)).setup().get();
		layout(screen.getWindow().getDecorView());
		return screen;
	}

	/** Selects the tab and returns the texts its page shows. */
	static List<String> page(StatisticDetailActivity screen, int tab) {
		((TabLayout) screen.findViewById(R.id.statistic_detail_tab_layout)).getTabAt(tab).select();
		waitFor(() -> true);
		layout(screen.getWindow().getDecorView());
		return texts(pageView(screen, tab));
	}

	/** A tab's page: FragmentPagerAdapter tags each page's fragment with the pager's id and the position. */
	static View pageView(StatisticDetailActivity screen, int tab) {
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.statistic_detail_main_pager + ":" + tab).getView();
	}

	/** The date jump: the toolbar's date item, a date picked in its dialog. */
	static void jump(StatisticDetailActivity screen, int year, int month, int day) {
		shadowOf(screen).clickMenuItem(R.id.action_select_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
		layout(screen.getWindow().getDecorView());
	}

	/** Forgets the screens started so far (Robolectric keeps one list for the whole app). */
	static void drain(android.app.Activity any) {
		while (shadowOf(any).getNextStartedActivity() != null) ;
	}

	/** Waits for a screen of this class to be started; returns its intent. */
	static Intent started(android.app.Activity any, Class<?> screen) {
		waitFor(() -> shadowOf(any).peekNextStartedActivity() != null);
		Intent next = shadowOf(any).getNextStartedActivity();
		if (!screen.getName().equals(next.getComponent().getClassName())) throw new AssertionError("started " + next);
		return next;
	}

	/** What the server answers to this path and query (a JSON object). */
	static JSONObject server(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(SERVER.baseUrl() + pathAndQuery).openStream();
			 Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(sc.next());
		}
	}

	static Date date(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTime();
	}

	/** A walk as the entry form makes it. */
	static WalkData walk(Date start, int minutes) {
		WalkData w = new WalkData();
		w.setDate(start);
		w.setEndDate(new Date(start.getTime() + minutes * 60000L));
		w.setDuration(minutes * 60);
		w.setWriteType(2);
		return w;
	}

	static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 8000);
	}

	/** The texts a view shows, depth first. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
