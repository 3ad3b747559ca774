/*
 * Clips the inherited image drawing to the largest circle centred in the view, so a non-square
 * view gets a circle as wide as its shorter side.
 */
package com.branovex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * NetworkImageViewWithLocalBmp drawn inside a circle (avatars).
 */
public class RoundedNetworkImageView extends NetworkImageViewWithLocalBmp {
	/**
	 * Reused on every draw instead of allocating a new Path each frame.
	 */
	private final Path clipPath = new Path();

	public RoundedNetworkImageView(Context context) {
		super(context);
	}

	public RoundedNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		// For a 100×60 view the circle is centred at (50, 30) with radius 30.
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw; without restore, later drawing on the
		// canvas would stay clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
