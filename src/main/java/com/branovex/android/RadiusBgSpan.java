package com.branovex.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text over a rounded rectangle, either filled with the background colour or outlined in
 * the text colour.
 */
public class RadiusBgSpan extends ReplacementSpan {
    private Paint mPaint;
    private int mSize;
    private int mBgColor;
    private int mTxtColor;
    private float mRadius;
    private float mTextSize;
    private int mStyle=STYLE_FILL;

    public static final int STYLE_FILL = 0;
    public static final int STYLE_STROCK = 1;

    public RadiusBgSpan(int fillColor, int textCol, float radius, float textSize) {
        super();
        mBgColor = fillColor;
        mTxtColor = textCol;
        mRadius = radius;
        mPaint = new Paint();
        mTextSize = textSize;
    }

    public RadiusBgSpan(int fillColor, int textCol, int radius, int style) {
        super();
        mBgColor = fillColor;
        mTxtColor = textCol;
        mRadius = radius;
        mStyle = style;
        mPaint = new Paint();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (mTextSize > 0) {
            paint.setTextSize(mTextSize);
        }
        // The width is cached in mSize because draw() sizes the rectangle from it, so getSize()
        // must run before draw(). A given text size is set on the shared paint, which draw() then
        // uses too; otherwise the paint keeps its own size.
        mSize = (int) paint.measureText(text, start, end);
        return mSize;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        mPaint.setAntiAlias(true);

        // In stroke style the outline takes the text colour and mBgColor is not used.
        if(mStyle==STYLE_STROCK) {
            mPaint.setColor(mTxtColor);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        else {
            mPaint.setColor(mBgColor);
            mPaint.setStyle(Paint.Style.FILL);
        }

        // ascent() is negative, so the rectangle spans from above the baseline y down to the
        // descent.
        final RectF  rect= new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());

        canvas.drawRoundRect(rect, mRadius, mRadius, mPaint);
        paint.setColor(mTxtColor );

        // This centres the text inside mSize. For example, a width of 100 and text of 79 gives 21
        // / 2 = 10 with integer division.
        int  spaceWidth = (int) (mSize - paint.measureText(text.subSequence(start, end).toString()))/2;

        canvas.drawText(text, start, end, x + spaceWidth, y, paint);
    }

    /**
     * @param pxSize in pixel
     * @return sp size
     */
    public static int px2sp(int pxSize) {
        // Adding 0.5 before truncating rounds to the nearest integer. For example, 31 px at
        // scaledDensity 2.0 gives 15.5 + 0.5 = 16.
        return (int) (pxSize / MyBabyApp.getApplication().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
