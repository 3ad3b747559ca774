/*
 * Screen that loads either the URL passed in the LOAD_URL extra or, when that extra is absent, a
 * sharing page built from the image, title and catalog-URL extras. onCreate builds the layout in
 * code, sets an action-bar caption from an optional string-resource extra, finds the WebView and
 * calls loadPage. loadPage enables cookies, attaches a client that keeps all navigation inside the
 * WebView, and loads the page. Load errors raise a dialog whose retry button calls loadPage again
 * and whose cancel button closes the screen.
 */
package com.branovex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import java.net.URLEncoder;
import java.util.Locale;

public class WebViewActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate and loadPage.
	 */
	public static final String LOAD_URL = "luckyChild-load-url";
	public static final String ACTION_BAR_CAPTION = "action-bar-caption";
	public static final String SOC_NET_EXTRA_IMAGE_URL = "image_url";
	public static final String SOC_NET_EXTRA_PRODUCT_URL_IN_CATALOG = "product_url_in_catalog";
	public static final String SOC_NET_EXTRA_TITLE = "title_product";
	private String image_url;
	private String title;
	private String url_in_catalog;



	/**
	 * Stacks a centered ProgressBar under a WebView that fills the layout; the WebView is added
	 * second, so it draws on top, and the spinner shows only while the WebView is not visible.
	 */
	private static class MyWebView extends RelativeLayout {
		public MyWebView(Context context) {
			super(context);

			ProgressBar progressBar = new ProgressBar(context);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			progressBar.setLayoutParams(lp);
			addView(progressBar);

			WebView webView = new WebView(context);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			addView(webView);
			// This id lets onCreate retrieve the WebView with findViewById, since the view is
			// created in code and has no layout id.
			webView.setId(android.R.id.copyUrl);
			Log.e("web_view", "webView set invisible");
		}
	}

	protected WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(new MyWebView(this));
		View content = findViewById(android.R.id.content);		
		content.setBackgroundColor(Color.rgb(0xf0, 0xf2, 0xf5));
		
		image_url = getIntent().getStringExtra(SOC_NET_EXTRA_IMAGE_URL);
		title = getIntent().getStringExtra(SOC_NET_EXTRA_TITLE);
		url_in_catalog = getIntent().getStringExtra(SOC_NET_EXTRA_PRODUCT_URL_IN_CATALOG);

		// -1 means no caption extra was given, in which case the app name is shown.
		int action_bar_caption = getIntent().getIntExtra(ACTION_BAR_CAPTION, -1);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null) {
			
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(getCustomViewForActionBarTitle(this, getString((action_bar_caption==-1)?R.string.app_name:action_bar_caption)));
			
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		Log.e("web_view", "onCreate");
		// Found only after setContentView has added MyWebView; loadPage and onSaveInstanceState
		// both need it to be non-null.
		mWebView = findViewById(android.R.id.copyUrl);
		loadPage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's history and page state in the same bundle as the activity's own
		// state.
		mWebView.saveState(outState);
		Log.e("web_view", "onSaveInstanceState: " + outState);
	}

	private class PublishViewClient extends WebViewClient {

		/**
		 * Deprecated variant, called on older API levels.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView  view,String url) {

			Log.d("web_view", "shouldOverrideUrlLoading old:" + url);
			// Returning false lets the WebView load the link itself instead of handing it to
			// another app.
			return false;
		}

		/*
		 * Variant called on API level 24 and newer.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			// Same rule for the newer request-based callback.
			Log.d("web_view", "shouldOverrideUrlLoading new:" + request.getUrl());
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("web_view", "onPageStarted: " + url);
			super.onPageStarted(view, url, favicon);
			// Makes the WebView visible once loading begins, covering the spinner after loadPage
			// hid it.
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
			// offer to retry loading or close the screen
			AlertDialog.Builder ad = new AlertDialog.Builder(WebViewActivity.this)
					.setMessage(description)
					.setPositiveButton(R.string.m_retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadPage();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			// Any exception from showing the dialog is swallowed, so the error is only logged.
			try {
				ad.show();				
			} catch(Exception ex) {}
		}
	}

	private void loadPage() {
		try {
			// Cookies are enabled before the load so the page can set them.
			CookieManager.getInstance().setAcceptCookie(true);

			// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
			}

			String urlToLoad = getIntent().getStringExtra(LOAD_URL);
			Log.e("web_view", "loadPage: " + urlToLoad);
			// Without LOAD_URL, the three sharing extras are each URL-encoded in UTF-8 and
			// substituted into the share link format; any exception while building it goes to the
			// catch below.
			if (urlToLoad == null){
				Log.e("web_view", "urlToLoad == null ");
				String encoded_image_url = URLEncoder.encode(image_url, "UTF-8");
				Log.e("vk", encoded_image_url);
					final String soc_net_format = "http://share.yandex.ru/go.xml?service=odnoklassniki&url=%s&title=%s&image=%s";
					urlToLoad = String.format(Locale.US, soc_net_format, URLEncoder.encode(url_in_catalog, "UTF-8"), URLEncoder.encode(title, "UTF-8"), URLEncoder.encode(image_url, "UTF-8"));
			}

			// The client is set before loadUrl so that its callbacks apply to this load.
			mWebView.setWebViewClient(new PublishViewClient());
			mWebView.loadUrl(urlToLoad);

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.clearCache(false);
			mWebView.destroyDrawingCache();
			// Hidden until onPageStarted makes it visible again, leaving the spinner uncovered in
			// between.
			mWebView.setVisibility(View.INVISIBLE);
			CookieManager.getInstance().setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
			}

		}catch (Exception e) {
			// Any exception in the block ends here with an error dialog, and no page is shown.
			Log.e("web_view", "loadPage Exception: " + e);
			show_Dialog(R.string.m_error, R.string.m_error_show_web_page);
		}
	}

	private String appendLoginDataToURL(String s) {
		String _phpsession = "YOUR_PHPSESSID";
		String _login = "user@mail.example";
		if(s.contains("?")) {
			s += "&";			
		} else {
			s += "?";			
		}
		s += "login=" + _login + "&phpsessid=" + _phpsession; 
		
		return s;
	}

	private void hideActionBar() { 
		try{ 
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) { 
				getActionBar().hide(); 
			} 

		} catch(Exception ex) { 
		} 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home item is the up button enabled in onCreate, and it closes this screen.
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	

}
