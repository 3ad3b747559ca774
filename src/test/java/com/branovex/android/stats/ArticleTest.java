package com.branovex.android.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.branovex.android.ArticleWebViewActivity;
import com.branovex.android.ChatActivity;
import com.branovex.android.ChatListActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 39: an article from the timeline: reading it adds points; "discuss" opens its chat, from a link in it the section's chat. */
public class ArticleTest extends StatsBase {
	@Test
	public void readAndDiscussAnArticle() throws Exception {
		MainActivity main = signIn();
		waitFor(() -> MyBabyApp.getApplication().getEventsArticle() != null);
		String session = "&phpsessid=" + MyBabyApp.getApplication().getProfile().getPhpsessid();
		int points = server("/api/android/user.php?profile=Y" + session).getInt("UF_BALL");
		Intent open = open(main, "Первый прикорм");
		ArticleWebViewActivity article = Robolectric.buildActivity(ArticleWebViewActivity.class, open).setup().get();
		assertEquals(SERVER.baseUrl() + "/page/article?id=2", shadowOf((WebView) article.findViewById(android.R.id.copyUrl)).getLastLoadedUrl());
		assertEquals("Питание", texts(article.findViewById(R.id.article_web_view_caption)).get(0));
		waitFor(() -> "За прочтение статьи начислены баллы".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(points + 10, server("/api/android/user.php?profile=Y" + session).getInt("UF_BALL"));

		// "Discuss": the main screen opens the article's chat.
		article.findViewById(R.id.article_web_view_discuss).performClick();
		drain(main);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(article).getResultIntent());
		assertEquals(server("/api/android/user.php?action=getchatbyblog&id=2" + session).getInt("id"),
				started(main, ChatActivity.class).getIntExtra("chat_id_param", -1));

		// A link in the article opens its page in a new article screen; "discuss" there opens the section's chat.
		article = Robolectric.buildActivity(ArticleWebViewActivity.class, open).setup().get();
		WebView page = article.findViewById(android.R.id.copyUrl);
		drain(main);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SERVER.baseUrl() + "/page/section?id=2");
		Intent link = started(main, ArticleWebViewActivity.class);
		ArticleWebViewActivity linked = Robolectric.buildActivity(ArticleWebViewActivity.class, link).setup().get();
		linked.findViewById(R.id.article_web_view_discuss).performClick();
		shadowOf(article).receiveResult(link, Activity.RESULT_OK, shadowOf(linked).getResultIntent());
		assertEquals(server("/api/android/user.php?action=get_chat_by_blog_section_id&id=2" + session).getInt("id"),
				started(main, ChatActivity.class).getIntExtra("chat_id_param", -1));

		// A page known by neither article nor section: "discuss" opens the chat list.
		ArticleWebViewActivity plain = Robolectric.buildActivity(ArticleWebViewActivity.class,
				new Intent().putExtra(ArticleWebViewActivity.ARTICLE_LOAD_URL, SERVER.baseUrl() + "/page/article?id=1")).setup().get();
		drain(main);
		plain.findViewById(R.id.article_web_view_discuss).performClick();
		started(main, ChatListActivity.class);
	}
}
