/*
 * Drives the app's chat screens in Robolectric while other users act through direct HTTP calls to
 * the test server, then checks both what the screens show and what the server stores. Each test
 * signs in, sets up chats and messages with call and its wrappers, and walks the screens: started
 * pops the intent an activity launched, start builds the next screen from it, and result hands a
 * finished screen's result back to its starter. Screens built by start are collected in OPENED and
 * torn down after every test. texts, findText and row read the visible view tree the way a user
 * sees it.
 */
package com.branovex.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.AppTest;
import com.branovex.android.ArticleWebViewActivity;
import com.branovex.android.ChatActivity;
import com.branovex.android.ChatFilterActivity;
import com.branovex.android.ChatGroupInfoActivity;
import com.branovex.android.ChatListActivity;
import com.branovex.android.ChatPrivateInfoActivity;
import com.branovex.android.ChatSettingActivity;
import com.branovex.android.ListSelectActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** Jobs 40-48: the chats, against the replacement server, with live updates through the realtime-database stand-in. */
@Config(qualifiers = "h1000dp")
public class ChatTest extends AppTest {
	/**
	 * Shared by all tests in the class; only start adds to it, so activities built any other way
	 * are not closed here.
	 */
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	/** Chat screens listen to the in-process realtime database, which outlives a test: they are closed. */
	@After
	public void closeScreens() {
		// Runs the rest of the lifecycle in its usual order so each screen can stop listening
		// before the next test begins.
		for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
		// Emptied so the next test does not tear the same screens down a second time.
		OPENED.clear();
	}

	/** A request of another user's app (or of this app's user, as set-up) to the server. */
	static JSONObject call(String sid, String action, String... kv) {
		try {
			// The action and session go into the query unencoded; an empty sid, as in the login
			// call, sends an empty session.
			StringBuilder url = new StringBuilder(SERVER.baseUrl() + "/api/android/user.php?action=" + action + "&phpsessid=" + sid);
			// kv alternates keys and values, so it must hold an even count; only the values are
			// URL-encoded as UTF-8.
			for (int i = 0; i < kv.length; i += 2) url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			// A Scanner delimited by the start of input returns the whole body as a single token.
			try (InputStream in = new URL(url.toString()).openStream(); Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				return new JSONObject(sc.next());
			}
		} catch (Exception e) {
			// Any failure, whether network, empty body or non-JSON, becomes an AssertionError, so
			// callers need no checked exceptions and the test fails at this point.
			throw new AssertionError(e);
		}
	}

	/** Another user, named: {id, session}. */
	static String[] otherUser(String name) {
		String[] account = newAccount();
		// Logs in with the fresh account's two credentials and no session; optString gives an
		// empty string if the answer has no session.
		String sid = call("", "auth", "login", account[0], "uidh", account[1]).optString("phpsessid");
		call(sid, "update", "NAME", name);
		// The id is read from the profile after the rename, so the pair holds the server's own id
		// for this user.
		return new String[]{call(sid, "profile").optString("ID"), sid};
	}

	static String mySid() {
		return MyBabyApp.getApplication().getProfile().getPhpsessid();
	}

	static int post(String sid, int chat, String text) {
		// The new message's id, or 0 if the answer carries none, since optInt defaults to 0.
		return call(sid, "chat_message_add", "CID", "" + chat, "MESSAGE", text).optInt("id");
	}

	/** The user's chat as the server lists it to that user, or null. */
	static JSONObject chatOf(String sid, int chat) {
		// The chat number is turned into its decimal string because find compares string values.
		return find(call(sid, "chat_list", "myChat", "Y").optJSONArray("chats"), "ID", "" + chat);
	}

	static JSONObject find(JSONArray a, String key, String value) {
		// Linear search that returns the first object whose value, read as a string, equals the
		// given one; numbers match by their string form, so the value 7 matches "7".
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(value)) return a.optJSONObject(i);
		return null;
	}

	/** The message with this text as the server lists it to the user, or null. */
	static JSONObject message(String sid, int chat, String text) {
		// Messages are matched on their whole text, so two messages with equal text give the first
		// one listed.
		return find(call(sid, "chat_message_list", "CID", "" + chat).optJSONArray("messages"), "UF_CHAT_MESSAGE", text);
	}

	/** The user's private chat with the partner, as the server lists it to the user. */
	static JSONObject privateChat(String sid, String partnerId) {
		// Matches on the chat's partner id, so it finds the private chat even when the caller does
		// not know the chat's number; the last message is requested so callers can read
		// LAST_MESSAGE.
		return find(call(sid, "chat_list", "myChat", "Y", "add_last_message", "Y").optJSONArray("chats"), "UF_CHAT_TT_UID", partnerId);
	}

	/** The intent of the screen of this class (or action) that the activity started; others it started, e.g. the tutorial, are passed over. */
	static Intent started(Activity from, String classOrAction) {
		Intent[] intent = new Intent[1];
		// Each poll pops one intent off the activity's started queue, so intents that do not match
		// are consumed and dropped. An intent with a component is compared by class name, one
		// without by its action.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
				&& classOrAction.equals(intent[0].getComponent() != null ? intent[0].getComponent().getClassName() : intent[0].getAction()));
		// The one-element array lets the lambda hand out the matching intent, since a lambda
		// cannot assign a local variable.
		return intent[0];
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the screen through create, start and resume, so it is already showing and has
		// begun its requests.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Recorded so closeScreens tears it down after the test.
		OPENED.add(c);
		return c.get();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Combines the two steps: wait for the launch of this class, then build that screen from
		// its intent.
		return start(type, started(from, type.getName()));
	}

	/** The screen started for a result finishes; its result goes back to the starter. */
	static void result(Activity starter, Activity started) {
		// Only a finishing screen has its final result code and data set.
		waitFor(started::isFinishing);
		// The started screen's own intent stands in as the request the starter sent, so the
		// starter's result handler runs as if the system delivered it.
		shadowOf(starter).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	static String me() {
		// The signed-in user's id, used as the partner id when other users open private chats with
		// this user.
		return MyBabyApp.getApplication().getProfile().id_user;
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String texts(View v) {
		// isShown is false if this view or any ancestor is hidden, so hidden subtrees add nothing.
		if (!v.isShown()) return "";
		// Any TextView subclass (EditText, Button, CheckBox) counts, each text ending in a
		// newline; a row with a name and a message thus yields "name\nmessage\n".
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		// Depth-first in child order, so the string follows layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static View findText(View v, String s) {
		if (!v.isShown()) return null;
		// Unlike a substring search, the text must equal s after trimming, so "Привет" does not
		// match "Ольга: Привет".
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(s)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = findText(((ViewGroup) v).getChildAt(i), s);
			if (r != null) return r;
		}
		return null;
	}

	/** The list row (a RecyclerView's child) showing the text. */
	static View row(Activity a, String s) {
		// Waits until the row has been loaded and bound, then searches again, because the lambda's
		// result is not kept.
		waitFor(() -> findText(a.getWindow().getDecorView(), s) != null);
		// Climbs from the matching text until its parent is the RecyclerView, which gives the
		// whole row the list laid out.
		View row = findText(a.getWindow().getDecorView(), s);
		while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
		return row;
	}

	/** Long-presses the message (its view has the message's id) and picks an item of its menu. */
	static void menu(Activity chat, int message, int item) {
		// The message's view id is its server id, so this waits until that message has been bound
		// on screen.
		waitFor(() -> chat.findViewById(message) != null);
		chat.findViewById(message).performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Fails if the menu hides this item for this message, so a test also proves the item is
		// offered.
		assertTrue(popup.getMenu().findItem(item).isVisible());
		// The shadow's listener is invoked directly, which is what tapping the item would do.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_activity_send_message_edit)).setText(text);
		// The text is set before the click so the send handler reads it from the field.
		chat.findViewById(R.id.chat_activity_send_button).performClick();
	}

	/** Main screen, its chat button, the list's row with this text. */
	static ChatActivity openChat(MainActivity main, String rowText) {
		// Each step goes through the screen a user would tap, with started skipping any other
		// screens launched on the way.
		main.findViewById(R.id.main_chat_btn).performClick();
		ChatListActivity list = next(main, ChatListActivity.class);
		row(list, rowText).performClick();
		return next(list, ChatActivity.class);
	}

	static void clickDialogButton() {
		// Confirms the latest shown dialog through its single button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
	}

	/** Job 40: the main screen's chat button, the list with last messages and unread counts. */
	@Test
	public void listChats() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		// Olga opens a private chat with this user, so the user's list gets a row under her name.
		int chat = call(olga[1], "chat_create", "CHAT_TT_UID", me()).getInt("id");
		post(olga[1], chat, "Привет");
		// Joins group chat 1 so that it is listed as well.
		call(mySid(), "chat_user_add", "CID", "1");
		main.findViewById(R.id.main_chat_btn).performClick();
		ChatListActivity list = next(main, ChatListActivity.class);
		View olgaRow = row(list, "Ольга: Привет");
		// Strips each date-and-time line (digits, space, a word, comma, then hh:mm), leaving the
		// name, the last message with its author prefix and the unread count of 1 for the single
		// message posted.
		assertEquals("Ольга\nОльга: Привет\n1\n", texts(olgaRow).replaceAll("\\d+ \\S+, \\d\\d:\\d\\d\n", ""));
		row(list, "Мамы Москвы");
		assertFalse(texts(list).contains(list.getString(R.string.lay_no_chats)));
	}

	/** Job 41: a chat opened from the list gets new messages live, also while it has none yet; what is shown counts as read. */
	@Test
	public void openChatAndReadItLive() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		int chat = call(olga[1], "chat_create", "CHAT_TT_UID", me()).getInt("id");
		ChatActivity chatActivity = openChat(main, "Ольга");
		// The user waits until the chat's loading dialog has closed.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getOwnerActivity() == chatActivity && !d.isShowing()));
		settled(); // loaded: the message can only come live
		// Olga's device posts and tells the realtime database; this screen, opened on a chat with no messages yet, hears it.
		FirebaseDatabase.getInstance().getReference("chatid" + chat).setValue(post(olga[1], chat, "Вы тут?"));
		waitFor(() -> texts(chatActivity).contains("Вы тут?"));
		// The unread count falls to 0 only after the app reports the shown message as read.
		waitFor(() -> chatOf(mySid(), chat).optInt("CNT_NEW_MESSAGES") == 0);
	}

	/** Job 41 from an article: its chat, not yet the user's, is joined and its messages shown. */
	@Test
	public void articleDiscussionOpensItsChatWithItsMessages() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		// Fetches the chat of article 2 for Olga; posting there makes it non-empty before the user
		// joins.
		int chat = call(olga[1], "getchatbyblog", "id", "2").getInt("id");
		post(olga[1], chat, "Обсудим статью");
		row(main, "Первый прикорм").performClick();
		Activity article = next(main, ArticleWebViewActivity.class);
		article.findViewById(R.id.article_web_view_discuss).performClick();
		// The article screen finishes with a result, and the main screen opens the chat from that
		// result.
		result(main, article);
		ChatActivity chatActivity = next(main, ChatActivity.class);
		waitFor(() -> texts(chatActivity).contains("Обсудим статью"));
		// The chat is listed as the user's own only after opening it joined it.
		assertTrue(chatOf(mySid(), chat) != null);
	}

	/** Job 42. */
	@Test
	public void sendTextReplyAndPrivateReply() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		call(mySid(), "chat_user_add", "CID", "1");
		int asked = post(olga[1], 1, "Кто гуляет?");
		ChatActivity chat = openChat(main, "Мамы Москвы");
		send(chat, "Мы гуляем");
		waitFor(() -> texts(chat).contains("Мы гуляем"));
		// The second user's listing proves the message reached the server and is not only shown
		// locally.
		assertTrue(message(olga[1], 1, "Мы гуляем") != null);

		menu(chat, asked, R.id.chat_popup_menu_item_reply);
		assertTrue(texts(chat.findViewById(R.id.chat_activity_reply_layout)).contains("Кто гуляет?"));
		send(chat, "Мы тоже");
		// A reply is shown with an arrow and the author's name, so this waits until the reply has
		// been rendered.
		waitFor(() -> texts(chat).contains("-> Ольга"));
		// The server stores which message was answered.
		assertEquals(asked, message(olga[1], 1, "Мы тоже").getInt("UF_REPLY_MESSAGE_ID"));
		// Sending clears the reply bar.
		assertFalse(chat.findViewById(R.id.chat_activity_reply_layout).isShown());

		menu(chat, asked, R.id.chat_popup_menu_item_reply_private);
		ChatActivity priv = next(chat, ChatActivity.class);
		// Replying privately replaces the group chat screen instead of stacking on it.
		assertTrue(chat.isFinishing());
		EditText edit = priv.findViewById(R.id.chat_activity_send_message_edit);
		// The draft quotes the message followed by ". ", so the text sent is the quote plus what
		// is appended.
		assertTrue(edit.getText().toString().startsWith("Кто гуляет?. "));
		edit.append("Пойдёмте вместе");
		priv.findViewById(R.id.chat_activity_send_button).performClick();
		waitFor(() -> texts(priv).contains("Пойдёмте вместе"));
		// endsWith is used because the stored message begins with the quote.
		assertTrue(privateChat(olga[1], me()).getJSONObject("LAST_MESSAGE")
				.getString("UF_CHAT_MESSAGE").endsWith("Пойдёмте вместе"));
	}

	/** Job 43: picked, cropped, uploaded; after a text, so the published id must be the photo's. */
	@Test
	public void sendPhotoAfterText() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		int chatId = call(olga[1], "chat_create", "CHAT_TT_UID", me()).getInt("id");
		ChatActivity chat = openChat(main, "Ольга");
		// A text first: the realtime value then holds its id, the newest this screen has.
		send(chat, "Смотрите");
		waitFor(() -> texts(chat).contains("Смотрите"));

		chat.findViewById(R.id.chat_activity_send_message_add_photo).performClick();
		// The dialog's button chooses the gallery, which is launched as an ACTION_OPEN_DOCUMENT
		// intent.
		clickDialogButton();
		Intent pick = started(chat, Intent.ACTION_OPEN_DOCUMENT);
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 60 x 40 PNG written to the cache directory acts as the picked file.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file's URI back as the picker's result, which makes the app start the crop
		// screen.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Activity crop = next(chat, CropImageActivity.class);
		// button1 is the crop screen's confirm action; the cropped image returns to the chat as a
		// result.
		crop.findViewById(android.R.id.button1).performClick();
		result(chat, crop);

		// The photo has arrived once any laid-out row shows its image view.
		waitFor(() -> {
			RecyclerView list = chat.findViewById(R.id.chatmessage_list);
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.chatmessage_oneitem_chat_image).isShown()) return true;
			return false;
		});
		// The chat's last message on the server has a positive id.
		assertTrue(privateChat(olga[1], me()).getJSONObject("LAST_MESSAGE").getInt("ID") > 0);
	}

	/** Job 44. */
	@Test
	public void emojiDeleteDisablePinAndUnpin() throws Exception {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		call(mySid(), "chat_user_add", "CID", "2");
		int news = post(olga[1], 2, "Сын пошёл!");
		// The user posts one message of their own so that it can be deleted, which needs
		// authorship.
		int ad = post(olga[1], 2, "Реклама"), wrong = post(mySid(), 2, "Ошиблась чатом");
		ChatActivity chat = openChat(main, "Первый год жизни");

		menu(chat, news, R.id.chat_popup_menu_item_like);
		// Lets main-thread work posted up to 100 ms ahead run, so the emoji popup exists when it
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The popup's first child is taken as the first emoji offered.
		TextView emoji = (TextView) ((ViewGroup) shadowOf(MyBabyApp.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		emoji.performClick();
		// The picked emoji goes into the field first; the server has it once the app has sent it.
		waitFor(() -> message(olga[1], 2, "Сын пошёл!").optJSONArray("SMILES").length() > 0);
		// The stored smile equals the tapped emoji's text.
		assertEquals(emoji.getText(), message(olga[1], 2, "Сын пошёл!").getJSONArray("SMILES").getJSONObject(0).getString("UF_SMILE_UNICODE"));

		menu(chat, wrong, R.id.chat_popup_menu_item_delete);
		waitFor(() -> !texts(chat).contains("Ошиблась чатом"));
		// A deleted message is gone for the other user too.
		assertEquals(null, message(olga[1], 2, "Ошиблась чатом"));

		menu(chat, ad, R.id.chat_popup_menu_item_disable);
		waitFor(() -> !texts(chat).contains("Реклама"));
		// Disabling hides the message from the user's own listing; only that listing is checked.
		assertEquals(null, message(mySid(), 2, "Реклама"));

		EditText draft = chat.findViewById(R.id.chat_activity_send_message_edit);
		draft.setText("Поздравляю");
		menu(chat, news, R.id.chat_popup_menu_item_attach);
		waitFor(() -> chat.findViewById(R.id.chat_activity_attached_message_layout).isShown());
		assertEquals("Сын пошёл!", ((TextView) chat.findViewById(R.id.chat_activity_attached_mesage_text)).getText().toString());
		// Pinning shows a notice but must keep the typed draft.
		assertEquals("the attach notice leaves the draft", "Поздравляю", draft.getText().toString());
		// The pinned message id is stored on the user's chat entry.
		assertEquals(news, chatOf(mySid(), 2).getInt("UF_ATTACH_MESSAGE_ID"));
		chat.findViewById(R.id.chat_activity_attached_message_delete).performClick();
		clickDialogButton();
		waitFor(() -> !chat.findViewById(R.id.chat_activity_attached_message_layout).isShown());
		// After unpinning the server stores -1 as the pinned id.
		assertEquals(-1, chatOf(mySid(), 2).getInt("UF_ATTACH_MESSAGE_ID"));
	}

	static String birthday(int years) {
		Calendar c = Calendar.getInstance();
		// Goes back the given number of years and one more month, so years=3 gives a child of 3
		// years and 1 month, within the whole-year bounds 2 to 4.
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.MONTH, -1);
		// Locale.US keeps the digits ASCII; dd.MM.yyyy is the format the child request is given.
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(c.getTime());
	}

	/** Job 45: only the author passing both the maternity home (of the city) and the age bounds stays; the banner resets it. */
	@Test
	public void filterByCityMaternityHomeAndChildAge() throws Exception {
		MainActivity main = signIn();
		int chatId = call(mySid(), "get_chat_by_blog_section_id", "id", "1").getInt("id");
		call(mySid(), "chat_user_add", "CID", "" + chatId);
		// Each entry holds a name, a maternity home id (empty for none) and a child age in years:
		// only the first author has home 1 and an age in 2..4, the second fails on age, the third
		// has no home.
		String[][] authors = {{"Ольга", "1", "3"}, {"Ирина", "1", "10"}, {"Марина", "", "3"}};
		for (String[] a : authors) {
			String sid = otherUser(a[0])[1];
			// Authors with an empty id register no maternity home.
			if (!a[1].isEmpty()) call(sid, "user/maternity_home/add", "id", a[1]);
			call(sid, "addchild", "NAME", "Малыш", "BIRTH_DATE", birthday(Integer.parseInt(a[2])), "POL", "M");
			post(sid, chatId, "Пишет " + a[0]);
		}
		ChatActivity chat = openChat(main, "Сон");
		// The last author's message is shown, so every message has loaded before filtering.
		waitFor(() -> texts(chat).contains("Пишет Марина"));
		settled(); // the authors' data the filter reads has come

		shadowOf(chat).clickMenuItem(R.id.action_filter);
		Activity filter = next(chat, ChatFilterActivity.class);
		// The profile's city (Москва) is set and its maternity homes load; then the field opens their list.
		View home = filter.findViewById(R.id.chat_find_maternity_home).findViewById(R.id.list_select_fragment_edittext);
		while (shadowOf(filter).getNextStartedActivity() != null) ; // what earlier screens started
		// The homes' list is loaded asynchronously, so the field is clicked again on each poll
		// until it starts a screen.
		waitFor(() -> {
			home.performClick();
			return shadowOf(filter).peekNextStartedActivity() != null;
		});
		Activity homes = next(filter, ListSelectActivity.class);
		row(homes, "Родильный дом № 1").performClick();
		result(filter, homes);
		// Each bound is enabled by its checkbox before its value is typed.
		filter.findViewById(R.id.chat_find_child_age_from_checkbox).performClick();
		((EditText) filter.findViewById(R.id.chat_find_child_age_from_edittext)).setText("2");
		filter.findViewById(R.id.chat_find_child_age_to_checkbox).performClick();
		((EditText) filter.findViewById(R.id.chat_find_child_age_to_edittext)).setText("4");
		shadowOf(filter).clickMenuItem(R.id.action_save_event);
		// The filter screen returns its choice to the chat, which reloads the messages it shows.
		result(chat, filter);

		waitFor(() -> !texts(chat).contains("Пишет Марина"));
		assertTrue(texts(chat).contains("Пишет Ольга"));
		assertFalse(texts(chat).contains("Пишет Ирина"));
		// The filter's banner reuses the pinned-message view and names the chosen home.
		assertTrue(((TextView) chat.findViewById(R.id.chat_activity_attached_mesage_text)).getText().toString().contains("Родильный дом № 1"));
		// The banner resets the filter.
		chat.findViewById(R.id.chat_activity_attached_message_delete).performClick();
		// Confirms the reset; both excluded authors then return.
		clickDialogButton();
		waitFor(() -> texts(chat).contains("Пишет Ирина") && texts(chat).contains("Пишет Марина"));
	}

	/** Job 46. */
	@Test
	public void leaveChatAndSwitchItsNotifications() {
		MainActivity main = signIn();
		call(mySid(), "chat_user_add", "CID", "1");
		ChatActivity chat = openChat(main, "Мамы Москвы");
		shadowOf(chat).clickMenuItem(R.id.action_info);
		Activity info = next(chat, ChatGroupInfoActivity.class);
		assertEquals("Мамы Москвы", ((TextView) info.findViewById(R.id.chat_group_info_caption)).getText().toString());
		CheckBox tape = info.findViewById(R.id.chat_group_info_notification_tape_chk), push = info.findViewById(R.id.chat_group_info_notification_push_chk);
		// Both notification kinds are on for a chat just joined.
		assertTrue(tape.isChecked() && push.isChecked());
		tape.performClick();
		// Each switch is stored at once as a Y or N flag on the user's chat entry.
		waitFor(() -> chatOf(mySid(), 1).optString("UF_CHAT_NTF").equals("N"));
		push.performClick();
		waitFor(() -> chatOf(mySid(), 1).optString("UF_CHAT_PUSH").equals("N"));
		push.performClick();
		waitFor(() -> chatOf(mySid(), 1).optString("UF_CHAT_PUSH").equals("Y"));

		info.findViewById(R.id.chat_group_info_leave_chat_button).performClick();
		// Leaving ends the info screen with a result that makes the chat screen finish.
		result(chat, info);
		assertTrue(chat.isFinishing());
		// The chat is no longer among the user's chats.
		assertEquals(null, chatOf(mySid(), 1));
	}

	/** Job 47: from a message's author. */
	@Test
	public void banUnbanAndWritePrivately() {
		MainActivity main = signIn();
		String[] olga = otherUser("Ольга");
		call(mySid(), "chat_user_add", "CID", "1");
		post(olga[1], 1, "Кто со мной в парк?");
		ChatActivity chat = openChat(main, "Мамы Москвы");
		String block = chat.getString(R.string.l_chat_private_info_block), unblock = chat.getString(R.string.l_chat_private_info_unblock);

		// Tapping a message row opens its author's profile.
		row(chat, "Кто со мной в парк?").performClick();
		Activity info = next(chat, ChatPrivateInfoActivity.class);
		// The "block" label shows once the ban status has loaded as not banned.
		waitFor(() -> texts(info).contains(block));
		assertEquals("Ольга", ((TextView) info.findViewById(R.id.chat_private_info_nickname)).getText().toString());
		info.findViewById(R.id.chat_private_info_block_user_button).performClick();
		result(chat, info);
		// Blocking keeps the user in the group chat.
		assertFalse(chat.isFinishing());
		assertEquals("Y", call(mySid(), "chat_user_ban_status", "UID", olga[0]).optString("value"));
		// A banned user cannot open a private chat with the user; the server answers with status
		// "error".
		assertEquals("error", call(olga[1], "chat_create", "CHAT_TT_UID", me()).optString("status"));

		row(chat, "Кто со мной в парк?").performClick();
		Activity info2 = next(chat, ChatPrivateInfoActivity.class);
		// The button now offers "unblock", read from the stored ban.
		waitFor(() -> texts(info2).contains(unblock));
		info2.findViewById(R.id.chat_private_info_block_user_button).performClick();
		waitFor(() -> texts(info2).contains(block));
		assertEquals("N", call(mySid(), "chat_user_ban_status", "UID", olga[0]).optString("value"));

		// Writing privately ends the info screen with a result that makes the chat close and a
		// private chat open.
		info2.findViewById(R.id.chat_private_info_write_message_button).performClick();
		result(chat, info2);
		assertTrue(chat.isFinishing());
		ChatActivity priv = next(chat, ChatActivity.class);
		waitFor(() -> "Ольга".equals(((TextView) priv.findViewById(R.id.chat_toolbar_caption)).getText().toString()));
		// The private chat now exists for the other user as well.
		assertTrue(privateChat(olga[1], me()) != null);
	}

	/** Job 48. */
	@Test
	public void joinAndLeaveChatsInTheSettings() {
		MainActivity main = signIn();
		main.findViewById(R.id.main_chat_btn).performClick();
		ChatListActivity list = next(main, ChatListActivity.class);
		// A new user starts with no chats, so the list shows its empty text.
		waitFor(() -> texts(list).contains(list.getString(R.string.lay_no_chats)));
		shadowOf(list).clickMenuItem(R.id.action_chat_setting);
		Activity settings = next(list, ChatSettingActivity.class);
		// The row's checkbox reflects whether the user belongs to that chat.
		CheckBox box = row(settings, "Мамы Москвы").findViewById(R.id.chat_settings_oneitem_selected_chk);
		assertFalse(box.isChecked());
		box.performClick();
		// Checking it joins the chat on the server.
		waitFor(() -> chatOf(mySid(), 1) != null);

		// The list is opened afresh to check that it now includes the joined chat.
		main.findViewById(R.id.main_chat_btn).performClick();
		ChatListActivity list2 = next(main, ChatListActivity.class);
		row(list2, "Мамы Москвы");
		shadowOf(list2).clickMenuItem(R.id.action_chat_setting);
		Activity settings2 = next(list2, ChatSettingActivity.class);
		CheckBox box2 = row(settings2, "Мамы Москвы").findViewById(R.id.chat_settings_oneitem_selected_chk);
		assertTrue(box2.isChecked());
		box2.performClick();
		// Unchecking leaves the chat.
		waitFor(() -> chatOf(mySid(), 1) == null);
	}
}
