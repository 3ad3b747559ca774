/*
 * Drives the main screen's timeline against the test server. One walk is seeded, then the feed
 * cards the server adds are checked for order, opened, and removed one by one. Each removal goes
 * through confirmLongPress, which long-presses a card, checks the dialog's question, confirms it,
 * and waits until the timeline shows fewer captions. Each removal is then checked both on screen
 * and on the server, using the session id and the current child id as query parameters.
 */
package com.branovex.android.stats;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

/** Job 38: the server's feed content (involvement, videos, articles) on the timeline; an event hidden from the feed; an involvement item deleted. */
public class FeedTest extends StatsBase {
	@Test
	public void feedOnTheTimeline() throws Exception {
		// The walk lasts 25 minutes, so its card shows "25 мин", the text the hide step later
		// finds it by.
		MainActivity main = mainWithEvents(walk(new Date(System.currentTimeMillis() - 3600000L), 25));
		assertEquals(Arrays.asList("Прогулка", "Первый прикорм", "Режим сна новорождённого", "Как купать малыша", "Время сна", "Пора на прогулку"), captions(main));
		assertEquals(View.VISIBLE, card(main, "Как купать малыша").findViewById(R.id.event_timeline_one_item_video_play_image).getVisibility());
		Intent video = open(main, "Как купать малыша");
		assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
		// Both video and article cards pass their page through the same "luckyChild-load-url"
		// extra.
		assertEquals(SERVER.baseUrl() + "/page/video?id=1", video.getStringExtra("luckyChild-load-url"));
		assertEquals(SERVER.baseUrl() + "/page/article?id=2", open(main, "Время сна").getStringExtra("luckyChild-load-url"));

		// Both server checks below need the signed-in session and the current child.
		String child = "&phpsessid=" + MyBabyApp.getApplication().getProfile().getPhpsessid() + "&id=" + MyBabyApp.getApplication().getCurrentChildID();
		confirmLongPress(main, "25 мин", "Скрыть это событие из ленты?");
		assertEquals(Arrays.asList("Первый прикорм", "Режим сна новорождённого", "Как купать малыша", "Время сна", "Пора на прогулку"), captions(main));
		// A hidden walk is not deleted: the server still returns it, with show_in_feed set to 0.
		assertEquals(0, server("/api/android/user.php?action=getwalk" + child).getJSONArray("walks").getJSONObject(0).getInt("show_in_feed"));

		confirmLongPress(main, "Время сна", "Удалить эту запись из ленты?");
		assertEquals(Arrays.asList("Первый прикорм", "Режим сна новорождённого", "Как купать малыша", "Пора на прогулку"), captions(main));
		assertEquals(1, server("/api/android/v2/?action=getinvolve" + child).getJSONArray("involvement").length());
	}

	/** A long press on the card, then "yes" in the dialog the main screen asks with; waits for the server's answer. */
	private static void confirmLongPress(MainActivity main, String text, String question) {
		// Counting the captions first lets the wait end as soon as any card leaves the timeline.
		int before = captions(main).size();
		card(main, text).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, texts(dialog.findViewById(R.id.dialog_text)).get(0));
		dialog.findViewById(R.id.dialog_button).performClick();
		waitFor(() -> captions(main).size() < before);
	}
}
