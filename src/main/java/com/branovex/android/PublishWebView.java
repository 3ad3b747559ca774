/*
 * A WebView that calls an optional listener whenever a scroll brings the visible bottom edge
 * within the last 1% of the content height.
 */
package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class PublishWebView extends WebView {

	@SuppressWarnings("unused")
	public PublishWebView(Context context) {
		// Both shorter constructors chain to the three-argument one, with null attributes and a
		// style of 0.
		this(context, null);
	}

	@SuppressWarnings("unused")
	public PublishWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("any")
	public PublishWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnBottomReachedListener {
		void onBottomReached(View view);
	}

	public OnBottomReachedListener mOnBottomReachedListener = null;

	@SuppressWarnings("unused")
	public void setOnBottomReachedListener(OnBottomReachedListener listener) {
		mOnBottomReachedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (mOnBottomReachedListener != null) {
			// Bottom is considered reached at 99% of the scroll range
			if (computeVerticalScrollRange() * 0.99 <= getHeight() + t) {
				mOnBottomReachedListener.onBottomReached(this);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
