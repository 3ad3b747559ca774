/*
 * Draws a vertical milliliter scale with a pink liquid fill whose surface height follows the
 * current quantity, and turns taps, long presses and drags into a new quantity. Touch goes through
 * a GestureDetectorCompat into setQuantityAccordingToYPos, which maps the y position to
 * 0..maxQuantity, redraws and informs the listener. setQuantity changes the value from outside
 * without a callback. The constructor also sizes a supplied layout view to the minimum height that
 * the labels need.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;

public class EatMilkQuantityView extends View implements GestureDetector.OnGestureListener
{

	/**
	 * Implemented by the owner to receive every quantity the view reports, including the initial
	 * one sent from the constructor.
	 */
	interface OnChangeQuantityInteractionListener
	{
		void onQuantityChange(int quantity);
	}

	private Paint mFillPaint;
	private Paint mFillPaint2;

	private float marginTop;
	private float marginBottom;

	private int quantity;
	private final int maxQuantity;

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Gap in pixels between a division line and its label, counted both above and below the text
	 * when sizing a division.
	 */
	private float otstpTextLine;

	private final OnChangeQuantityInteractionListener mChangeQuantityListener;

	private GestureDetectorCompat mDetector;

	public EatMilkQuantityView(Context context)
	{
		this(context, EatMilkQuantityFragment.MAX_QUANTITY, null, 0, null);
	}


	public EatMilkQuantityView(Context pContext, int maxQuantity, View viewForMinHeight, int quantity,
								OnChangeQuantityInteractionListener changeQuantityListener)
	{
		super(pContext);

		mChangeQuantityListener = changeQuantityListener;
		this.quantity = quantity;

		// A maximum below one division (50) would leave no labelled steps, so it falls back to
		// 400.
		if (maxQuantity >= EatMilkQuantityFragment.ONE_DIVISION_VALUE)
			this.maxQuantity = maxQuantity;
		else
			this.maxQuantity = EatMilkQuantityFragment.MAX_QUANTITY;

		init(viewForMinHeight);
		// Reports the starting quantity immediately, so the listener's UI fields must already
		// exist during construction.
		if (mChangeQuantityListener != null)
			mChangeQuantityListener.onQuantityChange(quantity);

		mDetector = new GestureDetectorCompat(pContext, this);
	} // EatMilkQuantityView

	@Override
	protected void onSizeChanged(int pNewWidth, int pNewHeight, int pOldWidth, int pOldHeight)
	{
		super.onSizeChanged(pNewWidth, pNewHeight, pOldWidth, pOldHeight);
	} // onSizeChanged


	private void init(View viewForMinHeight)
	{
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(0xfffff7f7);
		mFillPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.editTextColor));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(MyBabyApp.convertDpToPixel(12));
		textPaint.setTextAlign(Paint.Align.LEFT);

		float lineWidth = MyBabyApp.convertDpToPixel(1);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(lineWidth);

		Rect textBounds = new Rect();
		textPaint.getTextBounds("0123456789",0,9, textBounds);
		otstpTextLine = MyBabyApp.convertDpToPixel(8);
		// One division's height is the digit text height, plus the 8 dp gap above and below it,
		// plus the line width.
		float heightLine = textBounds.height() + otstpTextLine + otstpTextLine + lineWidth;

		// Minimal height so that every division has room for its label
		int heightCalc = (int)(heightLine) * ((this.maxQuantity + EatMilkQuantityFragment.ONE_DIVISION_VALUE - 1) /
																			EatMilkQuantityFragment.ONE_DIVISION_VALUE);

		// With maxQuantity 400 the division count is (400 + 49) / 50 = 8, so the minimum height is
		// eight division heights. It is written into ConstraintLayout params, so the supplied view
		// must sit in a ConstraintLayout or the cast throws.
		if (viewForMinHeight != null)
		{
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewForMinHeight.getLayoutParams();
			params.height = heightCalc;
			viewForMinHeight.setLayoutParams(params);
		}


		LinearLayout.LayoutParams layParamsThis = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(layParamsThis);

		marginTop = MyBabyApp.convertDpToPixel(24);
		marginBottom = MyBabyApp.convertDpToPixel(2);
		// A vertical gradient spanning 10 dp from marginTop, drawn in onDraw as a soft band above
		// the solid background.
		LinearGradient shader = new LinearGradient(0f, marginTop, 0f,
			marginTop + MyBabyApp.convertDpToPixel(10),
			0xFFFEECEE,
			0xfffff7f7, Shader.TileMode.REPEAT);
		mFillPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint2.setStyle(Paint.Style.FILL);
		mFillPaint2.setShader(shader);
	} // init


	@Override
	protected void onDraw(Canvas pCanvas)
	{
		float currentHeight = getHeight();
		Path path;

		float otstp = MyBabyApp.convertDpToPixel(10);

		// Solid background below the band, then the gradient band from marginTop.
		pCanvas.drawRect(0f, marginTop + otstp, getWidth(),currentHeight, mFillPaint);

		pCanvas.drawRect(0f, marginTop,
				getWidth(), marginTop + otstp,
				mFillPaint2);

		// The scale runs from marginTop down to marginBottom above the bottom edge; quantity 0
		// maps to the bottom and maxQuantity to marginTop.
		float allHeight = currentHeight - (marginBottom + marginTop);
		if (quantity > 0 )
		{
			// For example, quantity 200 of 400 puts the surface halfway down the scale. The wave
			// starts 10 dp lower at the left, rises to middleHeight at the centre, and ends 7 dp
			// below it at the right. The path then closes along the bottom.
			float middleHeight = marginTop + (maxQuantity - quantity) * allHeight / maxQuantity;
			float finHeight = otstp + middleHeight;
			LinearGradient shader = new LinearGradient(0f, finHeight, getWidth(), finHeight,
				0xFFFF5029,
				0xFFFF0072, Shader.TileMode.CLAMP);

			linePaint.setShader(shader);
			float q = getWidth() * 0.5f / 2;
			path = new Path();
			path.moveTo(0f, finHeight);
			path.quadTo(q, middleHeight - MyBabyApp.convertDpToPixel(18), getWidth() / 2, middleHeight);
			path.quadTo(getWidth() * 9 / 10, middleHeight + MyBabyApp.convertDpToPixel(15), getWidth(), middleHeight + MyBabyApp.convertDpToPixel(7));
			path.lineTo(getWidth(), getHeight());
			path.lineTo(0f, getHeight());
			pCanvas.drawPath(path, linePaint);

			// linePaint is reused for the tick lines below, so its shader must be cleared or the
			// ticks would be painted with the gradient.
			linePaint.setShader(null);
		}


		// Long 50 ml ticks are 36 dp wide and centred. Short 10 ml ticks are 14 dp wide and start
		// 5 dp right of centre. Labels end at the centre, offset by the width of the largest
		// label.
		float divisionEvery50MlWidth = MyBabyApp.convertDpToPixel(36);
		float startXEvery50Ml = (getWidth() - divisionEvery50MlWidth) / 2.0f;
		float endXEvery50Ml = startXEvery50Ml + divisionEvery50MlWidth;

		float divisionEvery10MlWidth = MyBabyApp.convertDpToPixel(14);
		float startXEvery10Ml = getWidth() / 2 + MyBabyApp.convertDpToPixel(5);
		float endXEvery10Ml = startXEvery10Ml + divisionEvery10MlWidth;


		float xTextMl = getWidth() / 2 - textPaint.measureText(String.valueOf(maxQuantity));
		linePaint.setColor(0xFFFFC1C7);

		float prevYValue = -1;
		// Each pass draws a label and a long line at i ml. From the second pass on, it also fills
		// the gap back to the previous line with 4 evenly spaced short lines, one fewer than
		// NUM_SUBDIVISION_VALUE.
		for (int i = 0; i <= maxQuantity; i += EatMilkQuantityFragment.ONE_DIVISION_VALUE)
		{
			float yValue = marginTop + (maxQuantity - i) * allHeight / maxQuantity;
			pCanvas.drawText(String.valueOf(i), xTextMl, yValue - otstpTextLine, textPaint);
			pCanvas.drawLine(startXEvery50Ml, yValue, endXEvery50Ml, yValue, linePaint);

			if (prevYValue >= 0)
			{
				float eachStep = (yValue - prevYValue)/EatMilkQuantityFragment.NUM_SUBDIVISION_VALUE;

				for (int subIter = 1; subIter < EatMilkQuantityFragment.NUM_SUBDIVISION_VALUE; subIter++)
				{
					prevYValue += eachStep;
					pCanvas.drawLine(startXEvery10Ml, prevYValue, endXEvery10Ml, prevYValue, linePaint);
				}
			}
			prevYValue = yValue;
		}
	} // onDraw

	private void setQuantityAccordingToYPos(float yPos)
	{
		float allHeight = getHeight() - marginTop - marginBottom;
		// Inverse of the mapping in onDraw: y at marginTop gives maxQuantity, and y at the bottom
		// of the scale gives 0. Touches outside the scale are clamped, and the result is not
		// snapped to divisions; a quarter of the way down with max 400 gives 300.
		quantity = Math.round(maxQuantity - maxQuantity * (yPos - marginTop) / allHeight);
		if (quantity > maxQuantity)
			quantity = maxQuantity;
		if (quantity < 0)
			quantity = 0;

		invalidate();
		if (mChangeQuantityListener != null)
			mChangeQuantityListener.onQuantityChange(quantity);
	}


	/**
	 * Unlike touch input, this does not notify the listener; it only stores the value and redraws.
	 */
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		// Returning true for the down event makes onTouchEvent return true, so the view keeps
		// receiving the following moves needed for scrolls and taps.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		setQuantityAccordingToYPos(event.getY());

		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		// Uses the current finger position, so dragging sets the level directly under the finger.
		setQuantityAccordingToYPos(e2.getY());
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		setQuantityAccordingToYPos(event.getY());
	}

	@Override
	public void onShowPress(MotionEvent event)
	{

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// All touch handling goes through the detector; events it does not consume, such as
		// flings, return false.
		if (mDetector.onTouchEvent(event))
			return true;
		return false;
	}
} // class EatMilkQuantityView
