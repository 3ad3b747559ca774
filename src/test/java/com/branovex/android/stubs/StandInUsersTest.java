package com.branovex.android.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branovex.android.AppTest;
import com.branovex.android.ChatActivity;
import com.branovex.android.ChatListActivity;
import com.branovex.android.LoginActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.ProfileActivity;
import com.branovex.android.R;
import com.branovex.common.NetworkImageViewWithLocalBmp;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** The app's own code running through the library stand-ins of stubs/java (the realtime database's: chat.ChatTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInUsersTest extends AppTest {
	/** Cropper: the avatar picked in the profile is cropped by CropImageActivity, uploaded and shown smaller. */
	@Test
	public void profileAvatarIsCroppedSmallerAndShown() throws Exception {
		MainActivity main = signIn();
		main.findViewById(R.id.main_profile_btn).performClick();
		// The profile is started for a result, so its intent is read from the for-result list.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		profile.findViewById(R.id.profile_logo_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick(); // from the gallery
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		// The source is an 800 by 600 solid PNG in the cache directory. Because it is not square,
		// a square avatar shows that cropping took place.
		File photo = new File(profile.getCacheDir(), "photo.png");
		Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pick's own intent is passed back so the profile gets its request code, with the
		// file's Uri as the data.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The profile answers the pick by starting the cropper for a result.
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Whatever result code and intent the cropper sets after this click are handed back to the
		// profile unchanged.
		cropper.findViewById(android.R.id.button1).performClick();
		shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		NetworkImageViewWithLocalBmp avatar = profile.findViewById(R.id.profile_logo_image);
		waitFor(() -> avatar.getLocalImageBitmap() != null); // set once the server has stored it
		Bitmap shown = avatar.getLocalImageBitmap();
		// The largest square a crop of 800 by 600 can give is 600 on a side. A width below 600 but
		// at least 120 therefore means the image was shrunk after cropping.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertTrue(shown.getWidth() >= 120 && shown.getWidth() < 600);
	}

	/** Emoji keyboard: a reaction picked with the chat's emoji button goes into its field and onto the message. */
	@Test
	public void emojiButtonPutsAReactionOnAMessage() throws Exception {
		MainActivity main = signIn();
		// A second user registers by a raw request, and its session id drives the next two calls.
		String other = call("action=reg&affilate=1&CITY_ID=1&EMAIL=" + URLEncoder.encode("other" + System.nanoTime() + "@test.ru", "UTF-8")).getString("phpsessid");
		// The new chat names the signed-in user, so it shows up in that user's chat list.
		int chat = call("action=chat_create&phpsessid=" + other + "&CHAT_TT_UID=" + MyBabyApp.getApplication().getProfile().id_user).getInt("id");
		// The message's server id is kept because the chat screen's row for it is looked up by
		// that id as a view id.
		int id = call("action=chat_message_add&phpsessid=" + other + "&CID=" + chat + "&MESSAGE=" + URLEncoder.encode("Сообщение для смайла", "UTF-8")).getInt("id");
		main.findViewById(R.id.main_chat_btn).performClick();
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The chat list loads from the server, so the profile may not know the chat yet.
		waitFor(() -> MyBabyApp.getApplication().getProfile().getUsersChatByID(chat) != null);
		list.onListFragmentInteraction(MyBabyApp.getApplication().getProfile().getUsersChatByID(chat)); // the chat's row tapped
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> shows(chatScreen, "Сообщение для смайла"));
		chatScreen.findViewById(id).performLongClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the like item, as a tap on that item would
		// do.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.chat_popup_menu_item_like));
		// idleFor advances the main looper's clock so that work posted with a delay of up to 100
		// ms runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // then the app clicks the emoji button
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// The sixth child of the picker's content is the reaction used; its text is compared with
		// the field and then with the message.
		TextView thumb = (TextView) ((ViewGroup) picker.getContentView()).getChildAt(5);
		thumb.performClick();
		assertEquals(thumb.getText().toString(), ((TextView) chatScreen.findViewById(R.id.chat_activity_emoji_edit_text)).getText().toString());
		// Picking a reaction closes the picker.
		assertFalse(picker.isShowing());
		waitFor(() -> shows(chatScreen, "Сообщение для смайла") // under the message, as the server stored it
				&& ((TextView) chatScreen.findViewById(id).findViewById(R.id.chatmessage_oneitem_like_text)).getText().toString().contains(thumb.getText()));
	}

	/** Social sign-in: each network's button runs through the stand-in, which refuses; the app shows its error. */
	@Test
	public void socialSignInShowsTheAppsError() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Buttons and names are paired by index, and each error text must name its network.
		int[] buttons = {R.id.login_button_facebook, R.id.login_button_vk, R.id.login_button_ok};
		String[] names = {"Facebook", "ВКонтакте", "Одноклассники"};
		for (int i = 0; i < buttons.length; i++) {
			login.findViewById(buttons[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(login.getString(R.string.m_authentication_error), ((TextView) dialog.findViewById(R.id.dialog_caption)).getText().toString());
			assertTrue(((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString().contains(names[i]));
			// The dialog is closed before the next button is tried.
			dialog.dismiss();
		}
	}

	/** Lays the screen out and looks for a text on it. */
	private static boolean shows(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		// Without a measure and layout pass the RecyclerView creates no rows, so there would be no
		// texts to find.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return find(root, text);
	}

	private static boolean find(View view, String text) {
		// Hidden subtrees are skipped. The match uses contains, so a message with extra text
		// around it still counts.
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (find(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** A request to the server as another user's app makes it. */
	private static JSONObject call(String query) throws Exception {
		// The query is sent to user.php, and the "\\A" delimiter makes next() return the whole
		// response body as one token.
		try (InputStream in = new URL(SERVER.baseUrl() + "/api/android/user.php?" + query).openStream();
			 Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(sc.next());
		}
	}
}
