/*
 * Shows one web page in a WebView placed over a centered progress bar, and opens each link the
 * page navigates to as a new article activity started for a result. onCreate reads the URL and
 * section from the arguments that newInstance stores, then onCreateView builds the layout, finds
 * the WebView by id and loads the page. When a started article returns OK with an article or
 * section id, the fragment asks the server for a chat id, finishes its host activity and opens
 * that chat, or the chat list if the section has none. A load error shows a dialog whose retry
 * button reloads the page.
 */
package com.branovex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

public class ArticleWebViewFragment extends BaseActivity.BaseFragment {
    /**
     * Request code for article activities started by processUrl; onActivityResult handles only
     * this code and passes every other result to the superclass.
     */
    protected static final int FOR_RESULT_SHOW_ARTICLE = 10001;

    public static final String LOAD_URL = "load-url";
    public static final String SECTION_ID = "section-id";
    public static final String SECTION_NAME = "section-name";
    /**
     * Keys read from the returned intent's extras; a missing key reads as -1, which means no id.
     */
    public static final String RESULT_SHOW_ARTICLE_DISCUSS_ARTICLE = "res-show-article-discuss-article";
    public static final String RESULT_SHOW_ARTICLE_DISCUSS_SECTION = "res-show-article-discuss-section";
    /**
     * Each listener is stored here and also passed to Requests; each new request replaces the
     * stored one.
     */
    ResponseListeners.ResponseSuccessListner successGetChatIdByArticleID;
    ResponseListeners.ResponseSuccessListner successGetChatIdBySectionID;
    protected WebView mWebView;

    private String urlToLoad;

    /**
     * Stays -1, with a null name, when the fragment has no arguments.
     */
    private int idSection = -1;
    private String nameSection = null;

    /**
     * Use this instead of the constructor, because onCreate fills the URL and section fields only
     * from this arguments bundle.
     */
    public static ArticleWebViewFragment newInstance(String urlToLoad, int idSection, String nameSection) {
        ArticleWebViewFragment fragment = new ArticleWebViewFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_URL, urlToLoad);
        args.putInt(SECTION_ID, idSection);
        args.putString(SECTION_NAME, nameSection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is the MyWebView layout, not the WebView itself. The WebView is found by
        // the id set in MyWebView's constructor. onCreate has already run, so urlToLoad is set
        // before loadPage.
        View view = new MyWebView(getContext());
        view.setBackgroundColor(Color.rgb(240, 242, 245));

        Log.e("web_view", "onCreate");
        mWebView = view.findViewById(android.R.id.copyUrl);
        loadPage();

        return view;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Bundle args = getArguments();
        if (args != null) {
            urlToLoad = args.getString(LOAD_URL);
            // getInt returns 0, not -1, if the key is absent from a bundle that does exist.
            idSection = args.getInt(SECTION_ID);
            nameSection = args.getString(SECTION_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(LOAD_URL, urlToLoad);
        outState.putInt(SECTION_ID, idSection);
        outState.putString(SECTION_NAME, nameSection);

        // Adds the WebView's own saved state to the same bundle as the URL and section fields.
        mWebView.saveState(outState);
    }

    private void loadPage() {
        try {
            Log.e("web_view", "loadPage: " + urlToLoad);

            // The client is set before loadUrl so the first page's callbacks already reach
            // PublishViewClient.
            mWebView.setWebViewClient(new PublishViewClient());
            Log.e("web_view", "mWebView loadUrl start: " + urlToLoad);
            mWebView.loadUrl(urlToLoad);
            mWebView.getSettings().setJavaScriptEnabled(true);
            Log.e("web_view", "mWebView loadUrl end");
            mWebView.clearCache(false);
            mWebView.destroyDrawingCache();
            // The WebView stays hidden, leaving the progress bar beneath it visible, until
            // onPageStarted shows it again.
            mWebView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Log.e("web_view", "loadPage Exception: " + e);
            show_Dialog(R.string.m_error, R.string.m_error_show_web_page);
        }
    }

    private void requestChatIDByArticleID(final int articleID, final int sectionID) {
        Requests.requestChatIdForArticle(articleID, this, successGetChatIdByArticleID = new ResponseListeners.ResponseSuccessListner(){
            @Override
            public void onResponseSuccess(RequestResultData response) {

                // The response body is not read; after success the chat id is looked up from the
                // application, and a negative value means none. Example: article 12 with no chat
                // and section 3 leads to requestChatIDBySectionID(3).
                int chat_id = MyBabyApp.getApplication().getChatIdForArticle(articleID);

                if (chat_id < 0) {

                    requestChatIDBySectionID(sectionID);

                } else {
                    // The host activity is finished before the chat is opened, so going back from
                    // the chat does not return to this article.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    Intent intent = new Intent(getContext() , ChatActivity.class);
                    intent.putExtra(ChatActivity.CHAT_ID_PARAM, chat_id);
                    startActivity(intent);
                }
            }
        });
    }

    private void requestChatIDBySectionID(final int sectionID) {

        Requests.requestChatIdForSection(sectionID , this , successGetChatIdBySectionID = new ResponseListeners.ResponseSuccessListner(){
            @Override
            public void onResponseSuccess(RequestResultData response) {

                // Unlike the article path, this path always finishes the host activity and opens
                // some screen, whatever chat id comes back.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }

                int chat_id = MyBabyApp.getApplication().getChatIdForSection(sectionID);

                Intent intent;
                // A negative id means the section has no chat, so the general chat list opens
                // instead.
                if(chat_id  < 0) {
                    intent = new Intent(getContext(), ChatListActivity.class);
                } else {
                    intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra(ChatActivity.CHAT_ID_PARAM, chat_id);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == FOR_RESULT_SHOW_ARTICLE) {
            if (getActivity() != null && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int article_id = extras.getInt(RESULT_SHOW_ARTICLE_DISCUSS_ARTICLE,-1);
                    int section_id = extras.getInt(RESULT_SHOW_ARTICLE_DISCUSS_SECTION,-1);
                    // The article id takes priority. Example: article -1 and section 5 requests
                    // section 5's chat, while article 7 and section 5 tries the article's chat
                    // first and falls back to section 5.
                    if (article_id>=0) {
                        requestChatIDByArticleID(article_id,section_id);
                    } else if(section_id>=0) {
                        requestChatIDBySectionID(section_id);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The progress bar is added first and the full-size WebView after it, so the WebView covers
     * the bar whenever it is visible.
     */
    private static class MyWebView extends RelativeLayout {

        public MyWebView(Context context) {
            super(context);

            ProgressBar progress_bar = new ProgressBar(context);
            LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A value of 1 is RelativeLayout.TRUE, which turns on centering.
            layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            progress_bar.setLayoutParams(layout_params);
            addView(progress_bar);

            WebView web_view = new WebView(context);
            web_view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                     LayoutParams.MATCH_PARENT));
            addView(web_view);
            // This id is the only link between the layout and mWebView, which onCreateView looks
            // up with findViewById.
            web_view.setId(android.R.id.copyUrl);
            Log.e("web_view", "webView set invisible");

        }
    }

    private class PublishViewClient extends WebViewClient {
        /**
         * This overload is used on API 24 and above, the String one on older versions; both
         * delegate to processUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // processUrl always returns true, so the WebView never navigates in place; every
            // navigation opens a new article activity.
            if (processUrl(request.getUrl().toString())) {
                return true;
            }
            Log.d("web_view", "shouldOverrideUrlLoading new:" + request.getUrl());
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (processUrl(url)) {
                return true;
            }
            Log.d("web_view", "shouldOverrideUrlLoading old:" + url);
            return false;
        }

        /**
         * Forwards the tapped URL with this fragment's section id and name, then logs a
         * select_content analytics event with content_type "article" and the URL as item_name.
         */
        private boolean processUrl(String url) {
            Intent intent = new Intent().setClass(getContext(), ArticleWebViewActivity.class);
            intent.putExtra("article_load-url", url);
            intent.putExtra("section_load-id", idSection);
            intent.putExtra("section_load-name", nameSection);
            startActivityForResult(intent, FOR_RESULT_SHOW_ARTICLE);

            Bundle params = new Bundle();
            params.putString("content_type", "article");
            params.putString("item_name", url);
            MyBabyApp.getApplication().logAnalyticsEvent("select_content", params);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("web_view", "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // Shown as soon as loading starts, so the progress bar is hidden from then on.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.setVisibility(View.VISIBLE);
            Log.e("web_view", "onPageFinished: " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("web_view", "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);

            final Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setMessage(description)
            .setPositiveButton(R.string.m_retry, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // Retry runs the whole loadPage again, which sets a new client and hides the
                      // WebView until the next onPageStarted.
                      loadPage();
                  }
            });

            // Showing the dialog can throw, for example if the context can no longer host a
            // window; the exception is only printed.
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
