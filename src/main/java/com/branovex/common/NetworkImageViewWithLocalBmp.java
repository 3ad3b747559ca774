package com.branovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Encapsulates fetching the image and showing it in an ImageView.
 * A local bitmap can be shown instead of the network image.
 */

public class NetworkImageViewWithLocalBmp extends NetworkImageView {	
	public NetworkImageViewWithLocalBmp(Context context) {
		super(context);
	}

	public NetworkImageViewWithLocalBmp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageViewWithLocalBmp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap mLocalBitmap = null;
	private boolean mShowLocal;

	/** Local bitmap is shown instead of the network image. */
	public void setLocalImageBitmap(Bitmap bitmap) {
		
		// Passing null leaves mShowLocal unchanged, but onLayout then stops overriding because the
		// bitmap is null.
		if(bitmap != null)
			mShowLocal = true;
		
		mLocalBitmap = bitmap;
		// The local bitmap is applied in onLayout, so a layout pass is requested here.
		requestLayout();
	}

	/** Sets the default image resource. */
	public void setLocalImageResId(int resId) {
		setDefaultImageResId(resId);
	}

	/** Returns the current local bitmap to display. */
	public Bitmap getLocalImageBitmap() {
		return mLocalBitmap;
	}
	
	/**
	 * Sets URL of the image that should be loaded into this view and
	 * switches back from the local bitmap to the network image.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageLoader that will be used to make the request.
	 */
	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Cleared before loading so the next layout does not cover the network image with the
		// local bitmap.
		mShowLocal = false;//show network image
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int fromX, int fromY, int toX, int toY) {
		super.onLayout(changed, fromX, fromY, toX, toY);
		// This runs after super.onLayout, which may set the network image, so the local bitmap
		// wins on every layout pass.
		if(mShowLocal && mLocalBitmap != null)
			setImageBitmap(mLocalBitmap);
	}
}
