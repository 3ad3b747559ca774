package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;

import com.branovex.android.net.Requests;
import com.branovex.common.net.ResponseListeners;

/**
 * Shows one article ("article_load-url") in an ArticleWebViewFragment, so its links open further
 * article screens. Reading it adds points. "Discuss" returns the article and section ids
 * (res-show-article-discuss-article / -section) to the caller, which opens their chat; with
 * neither id the chat list opens here.
 */
public class ArticleWebViewActivity extends BaseMyBabyActivity {
    public static final String ARTICLE_LOAD_URL = "article_load-url";
    /** Optional; only the timeline knows an article's id. */
    public static final String ARTICLE_LOAD_ID = "article_load-id";
    public static final String SECTION_LOAD_ID = "section_load-id";
    public static final String SECTION_LOAD_NAME = "section_load-name";

    private int articleId = -1;
    private int sectionId = -1;
    ResponseListeners.ResponseSuccessListner successReadArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_web_view_activity);
        Intent intent = getIntent();
        String url = intent.getStringExtra(ARTICLE_LOAD_URL);
        articleId = intent.getIntExtra(ARTICLE_LOAD_ID, -1);
        sectionId = intent.getIntExtra(SECTION_LOAD_ID, -1);
        String sectionName = intent.getStringExtra(SECTION_LOAD_NAME);

        setTextToTextView(R.id.article_web_view_caption, sectionName != null ? sectionName : getString(R.string.l_article_caption));
        findViewById(R.id.article_web_view_close).setOnClickListener(v -> finish());
        findViewById(R.id.article_web_view_discuss).setOnClickListener(v -> discuss());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.article_web_view_container, ArticleWebViewFragment.newInstance(url, sectionId, sectionName))
                    .commit();
            // Points for reading are asked once per opening; requestReadArticle skips ids <= 0.
            if (getProfile().isLoggedToServer()) {
                successReadArticle = result -> showMessage(R.string.m_read_article_points_added);
                Requests.requestReadArticle(articleId, this, successReadArticle);
            }
        }
    }

    private void discuss() {
        if (!getProfile().isLoggedToServer()) {
            showLoginForm(false, LoginActivity.LOGIN_FOR_RESULT);
            return;
        }
        if (articleId < 0 && sectionId < 0) {
            startActivity(new Intent(this, ChatListActivity.class));
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(ArticleWebViewFragment.RESULT_SHOW_ARTICLE_DISCUSS_ARTICLE, articleId)
                .putExtra(ArticleWebViewFragment.RESULT_SHOW_ARTICLE_DISCUSS_SECTION, sectionId));
        finish();
    }
}
