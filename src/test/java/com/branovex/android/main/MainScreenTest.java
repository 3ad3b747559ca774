/*
 * Drives the app's main screen under Robolectric against a live test server. Helpers sign in, add
 * data through direct HTTP calls in the user's own session, relaunch through the login screen, and
 * hand push messages straight to the messaging service. Each test then waits for the screen's
 * texts, dialogs or started intents to show that data. Data is added before the relaunch, so it is
 * part of what the main screen loads when it starts. The settled() calls before new server-side
 * data keep earlier answers from being mistaken for the later reload.
 */
package com.branovex.android.main;

import static com.branovex.android.account.ProfileJobsTest.click;
import static com.branovex.android.account.ProfileJobsTest.dialogText;
import static com.branovex.android.account.ProfileJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.AppTest;
import com.branovex.android.ChatActivity;
import com.branovex.android.ChatListActivity;
import com.branovex.android.LoginActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MainActivityReceiver;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventType;
import com.branovex.android.eventsgui.SleepActivity;
import com.branovex.android.net.MyBabyFirebaseMessagingService;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.WebViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/** Jobs 17, 19 and 21-23: push messages, update and rate dialogs, and the main screen. */
public class MainScreenTest extends AppTest {
	/** The app's session: a request with it is one of the same user's other device. */
	public static String me() {
		// Passing this id to call makes a request run in the same account as the app. That is how
		// the tests enter data as if from another device.
		return MyBabyApp.getApplication().getProfile().getPhpsessid();
	}

	/** A request to the server in a session. */
	public static JSONObject call(String sid, String path, String... kv) {
		// Builds a GET URL from the path. It appends '&' if the path already has a query and '?'
		// otherwise, then the session, then each key/value pair. Only values are URL-encoded: "a
		// b" becomes "a+b", and keys go in as they are. kv must come in pairs: an odd count makes
		// kv[i + 1] throw inside the try.
		try {
			StringBuilder url = new StringBuilder(SERVER.baseUrl() + "/api/android/" + path + (path.contains("?") ? "&" : "?") + "phpsessid=" + sid);
			for (int i = 0; i < kv.length; i += 2) url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			// The "\\A" delimiter makes Scanner return the whole body as one token. An empty body
			// makes next() throw, and a body that is not JSON fails the JSONObject constructor.
			try (InputStream in = new URL(url.toString()).openStream(); Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				return new JSONObject(sc.next());
			}
		} catch (Exception e) {
			// Any I/O, encoding or JSON failure fails the test here, so callers need not declare
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	/**
	 * Collects the text of every TextView under v, depth-first, each followed by "\n". Assertions
	 * can then match a label and its value together as "Label\nValue". Views that are neither
	 * TextView nor ViewGroup add nothing.
	 */
	public static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The app's next start from the launcher (with this intent): the saved login signs in and the main screen starts. */
	static ActivityController<MainActivity> restart(Intent launch) {
		// The login screen signs in with the saved session and launches the main screen. The
		// intent it launched is then used to build MainActivity, so any extras the login passes
		// on, such as a chat id, reach the main screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup();
	}

	/**
	 * 3 * 86400000 ms is three days back from now. The US locale keeps the digits ASCII whatever
	 * the default locale is, so the string matches the server's date text.
	 */
	static final String SLEEP_DAY = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 3 * 86400000L));

	/** A signed-in main screen whose current child Маша slept on SLEEP_DAY, three days ago (entered on another device). */
	static ActivityController<MainActivity> mainWithChild() throws Exception {
		// signIn comes first because me() reads the session from the profile. The sleep goes from
		// 01:00 to 03:00 with duration 7200 seconds, which is the "2 часа 0 мин" the timeline test
		// expects. It is tied to the child through the ID from the addchild answer.
		signIn();
		String kid = call(me(), "user.php?action=addchild", "NAME", "Маша", "POL", "F", "BIRTH_DATE", "01.01.2024").getString("ID");
		call(me(), "user.php?action=add_dream", "id", kid, "startdate", SLEEP_DAY + " 01:00:00", "enddate", SLEEP_DAY + " 03:00:00", "write_type", "2", "duration", "7200");
		// Relaunching makes the main screen load the new child and sleep from the server. A null
		// launch intent stands for an ordinary start.
		return restart(null);
	}

	/** Another user, who writes to this one in a new private chat; returns the chat id. */
	static int chatFromOlga(String text) throws Exception {
		// newAccount gives a login and the uidh value. Authenticating with an empty session
		// returns that user's own phpsessid, and that user then opens a chat with this app's user
		// id.
		String[] a = newAccount();
		String olga = call("", "user.php?action=auth", "login", a[0], "uidh", a[1]).getString("phpsessid");
		int chat = call(olga, "user.php?action=chat_create", "CHAT_TT_UID", MyBabyApp.getApplication().getProfile().id_user).getInt("id");
		call(olga, "user.php?action=chat_message_add", "CID", "" + chat, "MESSAGE", text);
		return chat;
	}

	static void push(String... kv) {
		// Builds a data-only message from the kv pairs and passes it straight to onMessageReceived
		// of a freshly created service instance, so no real delivery is involved.
		RemoteMessage.Builder message = new RemoteMessage.Builder("app");
		for (int i = 0; i < kv.length; i += 2) message.addData(kv[i], kv[i + 1]);
		Robolectric.buildService(MyBabyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
	}

	@Test
	public void mainScreenShowsEachTypeByScaleAndOpensItsStatistics() throws Exception {
		MainActivity main = mainWithChild().get();
		View rows = main.findViewById(R.id.main_event_types_layout);
		waitFor(() -> texts(rows).contains("Сон\n" + SLEEP_DAY + " 01:00-03:00")); // none today: the last one
		settled(); // the other types' events came too
		assertTrue(texts(main.findViewById(R.id.main_child_name)).contains("Маша"));
		assertTrue(texts(rows).contains("Прогулка\nЗаписей пока нет"));
		// The timeline shows the seeded 7200-second sleep as two hours.
		assertTrue(texts(main.findViewById(R.id.main_timeline_container)).contains("Сон\n2 часа 0 мин"));
		// Switching to the week scale changes the sleep row to a count and the date, "1 раз.
		// <date>".
		main.findViewById(R.id.main_scale_week).performClick();
		assertTrue(texts(rows).contains("Сон\n1 раз. " + SLEEP_DAY));

		click(rows, "Сон");
		// The statistics screen must receive the SLEEP index as its event-type extra. Building the
		// activity from that intent then checks that it can start with it.
		Intent statistic = started(main, StatisticDetailActivity.class);
		assertEquals(EventType.TypeEvent.SLEEP.getIndex(), statistic.getIntExtra(StatisticDetailActivity.EVENT_TYPE_PARAM, -1));
		Robolectric.buildActivity(StatisticDetailActivity.class, statistic).setup();
	}

	@Test
	public void menuSheetOpensTheChosenTypesEntryScreen() throws Exception {
		MainActivity main = mainWithChild().get();
		main.findViewById(R.id.main_add_event_btn).performClick();
		// The menu sheet appears asynchronously, so the test waits until the "main_menu" fragment
		// exists before reading its view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("main_menu") != null);
		DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("main_menu");
		click(sheet.getView(), "Сон");
		Intent entry = started(main, SleepActivity.class);
		// The entry screen takes its type under the same extra key the statistics screen uses.
		assertEquals(EventType.TypeEvent.SLEEP.getIndex(), entry.getIntExtra(StatisticDetailActivity.EVENT_TYPE_PARAM, -1));
		Robolectric.buildActivity(SleepActivity.class, entry).setup();
	}

	@Test
	public void pushMessagesOfferTheChatReloadChatsAndEventsOrPostANotification() throws Exception {
		ActivityController<MainActivity> controller = mainWithChild();
		MainActivity main = controller.get();
		settled(); // the start's own chat list came before Olga's chat
		int chat = chatFromOlga("Привет");
		// While the main screen is resumed, a chat push both shows an in-app dialog offering the
		// chat and reloads the chat list.
		push("chatid", "" + chat, "message", "Привет");
		waitFor(() -> dialogText().matches("(?s)Сообщение\nПривет\n.*Перейти в чат.*"));
		waitFor(() -> texts(main.findViewById(R.id.main_chat_btn)).contains("Чаты (1)")); // the chat list was reloaded
		// The dialog's button must start ChatActivity with the pushed chat id.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		assertEquals(chat, started(main, ChatActivity.class).getIntExtra(ChatActivity.CHAT_ID_PARAM, -1));

		ViewGroup rows = main.findViewById(R.id.main_event_types_layout);
		settled(); // no earlier answer redraws the rows
		// The first row is kept so a redraw shows up as a different view object in that slot, even
		// if its texts are unchanged.
		View row = rows.getChildAt(0);
		// A push with a feedId makes the screen load events again.
		push("feedId", "2");
		waitFor(() -> rows.getChildAt(0) != row); // new events were loaded and the main screen drew them again

		controller.pause(); // no screen of the app shows: the message goes to the notification tray
		push("chatid", "" + chat, "message", "Ещё");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent opens LoginActivity with GOTO_CHAT_ID, so a tap goes
		// through sign-in before the chat. get(0) is the only notification this test posts.
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(chat, open.getIntExtra(LoginActivity.GOTO_CHAT_ID, -1));
	}

	@Test
	public void notificationPushWithLentAction2OpensTheSubscriptionPage() throws Exception {
		MainActivity main = signIn();
		// The gcm.n.* keys make this a notification message with a title and body. With
		// lent_action "2", the dialog's button text comes from button_text and the button opens
		// the subscription page.
		push("gcm.n.e", "1", "gcm.n.title", "Подписка", "gcm.n.body", "Откройте все статьи", "button_text", "Подробнее", "lent_action", "2");
		assertTrue(dialogText().matches("(?s)Подписка\nОткройте все статьи\n.*Подробнее.*"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		Intent page = started(main, WebViewActivity.class);
		// WebViewActivity holds its WebView under android.R.id.copyUrl. The shadow reports the
		// last URL that view loaded.
		WebView web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(android.R.id.copyUrl);
		assertEquals(SERVER.baseUrl() + "/page/subscription", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void chatListReloadsOnItsBroadcastAndGotoChatIdOpensTheChat() throws Exception {
		MainActivity main = mainWithChild().get();
		settled(); // the start's own chat list came before Olga's chat
		int chat = chatFromOlga("Привет");
		// Sends the local broadcast the main screen listens to for reloading its chat list. The
		// new private chat then shows as "Чаты (1)".
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivityReceiver.MAIN_ACTIVITY_REQUEST_CHAT_LIST_ACTION));
		waitFor(() -> texts(main.findViewById(R.id.main_chat_btn)).contains("Чаты (1)"));
		main.findViewById(R.id.main_chat_btn).performClick();
		started(main, ChatListActivity.class);

		// A relaunch whose login intent carries GOTO_CHAT_ID must end with the main screen
		// starting that chat.
		MainActivity fromNotification = restart(new Intent(main, LoginActivity.class).putExtra(LoginActivity.GOTO_CHAT_ID, chat)).get();
		assertEquals(chat, started(fromNotification, ChatActivity.class).getIntExtra(ChatActivity.CHAT_ID_PARAM, -1));
	}

	@Test
	public void mainScreenChecksForAnUpdateAndAsksForARatingFromTheThirdLaunch() throws Exception {
		// Sets the private launch counter to 3 by reflection, so this launch counts as the third
		// and the rating dialog shows.
		Field launches = LuckyChildCommonApp.class.getDeclaredField("num_app_launch");
		launches.setAccessible(true);
		launches.setInt(MyBabyApp.getApplication(), 3);
		// The update library keeps its parts (with the context its listeners hear on) for the process; each test has a new application.
		Field updateParts = Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza");
		updateParts.setAccessible(true);
		// Nulling the static makes the library build its parts again, with this test's
		// application.
		updateParts.set(null, null);
		MainActivity main = signIn();
		// The latest dialog is the rating dialog. Five stars and its button start the store page
		// of the app's own package.
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.rate_dialog_ratingBar)).setRating(5);
		rate.findViewById(R.id.rate_dialog_button).performClick();
		assertEquals("market://details?id=com.branovex.android", shadowOf(main).getNextStartedActivity().getDataString());

		// The store reports the flexible update's download (the broadcast the update library listens to).
		Intent state = new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS").putExtra("package.name", main.getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(state.putExtra("install.status", 2)); // downloading
		waitFor(() -> main.findViewById(R.id.main_update_progress).getVisibility() == View.VISIBLE);
		RuntimeEnvironment.getApplication().sendBroadcast(state.putExtra("install.status", 11)); // downloaded
		waitFor(() -> dialogText().matches("(?s).*Новая версия приложения загружена.*Установить.*"));
		// Once the download is done, the progress bar is hidden and the install dialog shows
		// instead.
		assertEquals(View.GONE, main.findViewById(R.id.main_update_progress).getVisibility());
	}
}
