/*
 * Draws a 12-hour clock dial (a ring, 60 ticks and the hour numbers) with a coloured arc for a
 * period given in minutes, and lets touch pick the period's ends. onSizeChanged computes the
 * geometry and rebuilds the arc through setArcPeriodData, and onDraw only paints from that state.
 * Taps, long presses and scrolls go through the GestureDetectorCompat into onTapByXY, which turns
 * the touch point into minutes and reports start and end to OnChangePeriodInteractionListener.
 * onTapByXY does not move the drawn arc; the arc only changes when setNewPeriodData is called. The
 * isSelectFirstPoinForTap flag decides which end a touch sets, and it flips after each tap or
 * finished scroll.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.GestureDetectorCompat;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;

public class PeriodSetView extends View implements GestureDetector.OnGestureListener {

    private final OnChangePeriodInteractionListener mChangePeriodInteractionListener;
    private Paint mFontPaint;
    private static final int MINUTES_IN_DAY = 60 * 24;
    /**
     * The dial spans 12 hours, so 720 minutes make one full turn and minute 810 sits where minute
     * 90 does.
     */
    private static final int MINUTES_IN_PERIOD = 60 * 12;
    /**
     * isWalk selects the leaf background and the gradient ring; otherwise a sun or moon image
     * fills the inside of the ring.
     */
    private boolean isWalk = true, isAllowScrolling = true;
    boolean mIsScrolling = false;
    private float mWidth, mHeight, mRadius;
    private float mRingWidth;
    private int mPadding;
    private float digitsHeight;
    private Paint mRingPaint;
    private Paint mTickPaint;
    /**
     * -1 means no period is set; setArcPeriodData then clears the arc.
     */
    private int startPeriodMin = -1, endPeriodMin = -1;
    /**
     * True means the next touch sets the end; false means it sets the start.
     */
    private boolean isSelectFirstPoinForTap = true;
    /**
     * Field initializers run right after super(context), so getResources() and rectFArc are ready
     * before the constructor calls init() and setNewPeriodData.
     */
    final int FONT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    final float DP1 = MyBabyApp.convertDpToPixel(1);
    final float DP4 = MyBabyApp.convertDpToPixel(4);
    private final int[] CLOCK_HOURS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private final int[] GRADIENT_ARC_COLORS = {0xFFFF5029, 0xFFFF0072, 0xFFFF5029};
    /**
     * Both stay -1 while no period is set, and onDraw skips the arc whenever startAngle is
     * negative.
     */
    private float startAngle = -1f, sweepAngle = -1f;
    Paint mArcPaint;
    private Drawable leafsVectorDrawable = null, insideRingDrawable = null;
    private GestureDetectorCompat mDetector;

    public PeriodSetView(Context context, boolean isWalk, boolean isAllowScrolling, int startPeriodMin, int endPeriodMin,
                         OnChangePeriodInteractionListener periodInteractionListener) {
        super(context);
        mChangePeriodInteractionListener = periodInteractionListener;
        this.isWalk = isWalk;
        this.isAllowScrolling = isAllowScrolling;
        if (isWalk) {
            leafsVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.leaf_bg);
        } else {
            insideRingDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.bg_sun);
        }
        init();
        setNewPeriodData(startPeriodMin, endPeriodMin);
        mDetector = new GestureDetectorCompat(context, this);
    }

    /**
     * Only acts in non-walk mode. It sizes the new image from the sizes stored by the last
     * onSizeChanged.
     */
    public void setDayNightMode(boolean isNightMode) {
        if (!isWalk) {
            insideRingDrawable = AppCompatResources.getDrawable(getContext(), isNightMode ? R.drawable.bg_moon : R.drawable.bg_sun);
            insideRingDrawable.setBounds((int) (mWidth / 2 - mRadius + mRingWidth - DP1), (int) (mHeight / 2 - mRadius + mRingWidth - DP1),
                    (int) (mWidth / 2 + mRadius - mRingWidth + DP1 * 2), (int) (mHeight / 2 + mRadius - mRingWidth + DP1 * 2));
            mFontPaint.setColor(isNightMode ? Color.WHITE : Color.BLACK);
            mTickPaint.setColor(isNightMode ? 0xFF91C8FF : 0xFFFDDD61);
            mRingPaint.setColor(isNightMode ? 0xFF1A416A : 0x26FFB700);
            invalidate();
        }
    }

    private void init() {
        Rect textBounds = new Rect();

        mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFontPaint.reset();
        mFontPaint.setStyle(Paint.Style.STROKE);
        mFontPaint.setAntiAlias(true);
        mFontPaint.setTextSize(FONT_SIZE);
        // The measured digit height is the unit for tick lengths, number placement and padding.
        mFontPaint.getTextBounds("0123456789", 0, 9, textBounds);
        mFontPaint.setTextAlign(Paint.Align.CENTER);
        mFontPaint.setColor(Color.BLACK);
        digitsHeight = textBounds.height();
        // The padding leaves room outside the ring for the long ticks and the hour numbers: two
        // digit heights plus 8dp.
        mPadding = (int) (digitsHeight * 2 + DP4 * 2);

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);

        mTickPaint = new Paint();
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(DP1);
        mTickPaint.setColor(isWalk ? 0xFFFFC1C7 : 0xFFFDDD61);

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);

        if (!isWalk) {
            mRingPaint.setColor(0x26FFB700);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = getWidth();
        // Ring thickness scales with the width; for example, a view 290 px wide gets a 28 px ring.
        mRingWidth = mWidth * 28 / 290;
        // In walk mode the dial height shrinks by one ring width, which moves the dial centre up,
        // while the leaf image still reaches the full view height.
        mHeight = getHeight() - (leafsVectorDrawable == null ? 0 : mRingWidth);
        // mRadius is the ring's outer edge: ticks start there and the numbers sit beyond it.
        mRadius = (Math.min(mHeight, mWidth) / 2 - mPadding);
        if (leafsVectorDrawable != null) {
            leafsVectorDrawable.setBounds((int)(DP4 + DP4), (int) (mRingWidth + digitsHeight * 3 + DP4 + DP4), (int) (mWidth - DP4 - DP4), getHeight());
            leafsVectorDrawable.setAlpha(26);
        }
        if (insideRingDrawable != null) {
            insideRingDrawable.setBounds((int) (mWidth / 2 - mRadius + mRingWidth - DP1), (int) (mHeight / 2 - mRadius + mRingWidth - DP1),
                    (int) (mWidth / 2 + mRadius - mRingWidth + DP1 * 2), (int) (mHeight / 2 + mRadius - mRingWidth + DP1 * 2));
        }
        mRingPaint.setStrokeWidth(mRingWidth);
        if (isWalk) {
            Shader shader = new LinearGradient(mPadding, 0,
                    mWidth - mPadding - mPadding, 0, 0x26FF5029, 0x26FF0072, Shader.TileMode.CLAMP);
            mRingPaint.setShader(shader);
        }

        mArcPaint.setStrokeWidth(mRingWidth);
        // Recomputed here because the arc rectangle and the gradient centre depend on the size;
        // the call made from the constructor ran with zero sizes.
        setArcPeriodData();
    }

    private void setArcPeriodData() {
        if (startPeriodMin >= 0 && endPeriodMin >= 0) {
            // bring the end after the start by whole days
            int endMin = endPeriodMin;
            // Whole days are added until the end is not before the start; for example, start 1380
            // and end 60 become 1380 to 1500, a 120-minute period.
            while (endMin < startPeriodMin) {
                endMin += MINUTES_IN_DAY;
            }
            int diff = endMin - startPeriodMin;
            // 270° is 12 o'clock in canvas angles, which grow clockwise from 3 o'clock. Start 90
            // gives 315° (half past one), and an end of 150 then gives a 30° sweep.
            startAngle = 270f + startPeriodMin * 360f / MINUTES_IN_PERIOD;
            sweepAngle = diff * 360f / MINUTES_IN_PERIOD;
            // The stops are fractions of a full turn, so the colours span just the arc: a 30°
            // sweep gives stops 0, about 0.042 and about 0.083. The rotation below moves stop 0 to
            // the arc's start.
            float stops[] = { (float) 0.0, (float) 0.5 * sweepAngle / 360.0f, (float) 1.0 * sweepAngle / 360.0f };
            Shader shader = new SweepGradient(mWidth / 2, mHeight / 2, GRADIENT_ARC_COLORS, stops);
            mArcPaint.setShader(shader);
            Matrix gradientMatrix = new Matrix();
            gradientMatrix.setRotate(startAngle, mWidth / 2, mHeight / 2);
            shader.setLocalMatrix(gradientMatrix);
            // The arc is centred in the ring's thickness, so with the same stroke width it covers
            // the ring exactly.
            float arcRadius = mRadius - mRingWidth / 2;
            rectFArc.set(mWidth / 2 - arcRadius, mHeight / 2 - arcRadius, mWidth / 2 + arcRadius, mHeight / 2 + arcRadius);
        } else {
            startAngle = -1f;
            sweepAngle = -1f;
        }
    }

    RectF rectFArc = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        if (leafsVectorDrawable != null) {
            leafsVectorDrawable.draw(canvas);
        }
        if (insideRingDrawable != null) {
            insideRingDrawable.draw(canvas);
        }

        // A stroke of ring width centred at mRadius - ringWidth/2 fills the band from mRadius -
        // ringWidth out to mRadius.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius - (mRingWidth / 2), mRingPaint);

        for (int i = 0; i < 60; i++) {
            // Tick 0 lies at -π/2, straight up on screen, and each tick adds 6°. Every fifth tick
            // marks an hour and is a full digit height long instead of half.
            double atRadian = (i / 5.0 - 3) * (Math.PI / 6);
            int startX = (int) (mWidth / 2 + mRadius * Math.cos(atRadian));
            int startY = (int) (mHeight / 2 + mRadius * Math.sin(atRadian));
            float stopOffset = (i % 5 == 0) ? digitsHeight : digitsHeight / 2;
            int stopX = (int) (mWidth / 2 + (mRadius + stopOffset) * Math.cos(atRadian));
            int stopY = (int) (mHeight / 2 + (mRadius + stopOffset) * Math.sin(atRadian));
            canvas.drawLine(startX, startY, stopX, stopY, mTickPaint);
        }

        double mRad;
        int x, y;
        // Numbers sit 1.5 digit heights plus 4dp beyond the ring, past the longest ticks. Adding
        // half a digit height to y lowers the baseline so each number is centred on its point.
        float hoursOffset = mRadius + digitsHeight / 2 + digitsHeight + DP4;
        for (int CLOCK_HOUR : CLOCK_HOURS) {
            // Hour 3 maps to angle 0 (to the right), and hour 12 maps to 3π/2 (straight up).
            mRad = (CLOCK_HOUR - 3) * (Math.PI / 6);
            x = (int) (mWidth / 2 + hoursOffset * Math.cos(mRad));
            y = (int) (mHeight / 2 + hoursOffset * Math.sin(mRad) + digitsHeight / 2);
            canvas.drawText(String.valueOf(CLOCK_HOUR), x, y, mFontPaint);
        }

        if (startAngle >= 0) {
            // A zero sweep is drawn as 0.1°, so with the round cap an empty period still shows as
            // a dot.
            canvas.drawArc(rectFArc, startAngle, sweepAngle > 0 ? sweepAngle : 0.1f, false, mArcPaint);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here makes the detector, and so onTouchEvent, claim the gesture and
        // receive the rest of it.
        return true;
    }

    private void onTapByXY(float x, float y, boolean isMove) {
        if (mChangePeriodInteractionListener == null) {
            return;
        }
        // atan gives the angle of the point above the horizontal through the centre, in -90..90.
        // Ninety minus that is the clockwise angle from 12 o'clock on the right half, and 180 is
        // added on the left half. For example, a point right of the centre gives 90° and 180 min;
        // a point left of it gives 270° and 540 min. Adding 0.5 rounds to the nearest minute.
        double angleInDegrees = 90.0 - Math.toDegrees(Math.atan((mHeight / 2 - y) / (x - mWidth / 2)));
        int newPeriodMin = (int) ((x < mWidth / 2 ? angleInDegrees + 180.0 : angleInDegrees) * MINUTES_IN_PERIOD / 360.0 + 0.5);
        int newStartPeriodMin = startPeriodMin;
        if (isSelectFirstPoinForTap) {
            // The new end is lifted in 12-hour steps until it is not before the start; for
            // example, start 600 and a tap at minute 60 give an end of 780.
            while (newPeriodMin < newStartPeriodMin) {
                newPeriodMin += MINUTES_IN_PERIOD;
            }
            if (!isMove) {
                isSelectFirstPoinForTap = false;
            }
        } else {
            // The start takes the tapped point, moved 720 minutes later when the old start was in
            // the second half; the end passed on is that same tapped value.
            newStartPeriodMin = newStartPeriodMin >= MINUTES_IN_PERIOD ? newPeriodMin + MINUTES_IN_PERIOD : newPeriodMin;
            if (!isMove) {
                isSelectFirstPoinForTap = true;
            }
        }
        if (null != mChangePeriodInteractionListener) {
            // isFirstPoint always equals the opposite of the flag's value on entry: taps have
            // already flipped the flag above and moves have not, hence the negation.
            mChangePeriodInteractionListener.onPeriodChange(isMove ? !isSelectFirstPoinForTap : isSelectFirstPoinForTap,
                    newStartPeriodMin, newPeriodMin);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTapByXY(e.getX(), e.getY(), false);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Moves report each new position without flipping the flag; onTouchEvent flips it once the
        // finger lifts.
        if (isAllowScrolling) {
            mIsScrolling = true;
            onTapByXY(e2.getX(), e2.getY(), true);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press selects a point exactly like a tap, including flipping the flag.
        onTapByXY(e.getX(), e.getY(), false);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        // After a scroll the detector leaves ACTION_UP unhandled because onFling returns false, so
        // this branch ends the scroll by flipping which end the next touch sets.
        if (event.getAction() == MotionEvent.ACTION_UP && mIsScrolling) {
            mIsScrolling = false;
            isSelectFirstPoinForTap = !isSelectFirstPoinForTap;
        }
        return false;
    }

    /**
     * method to set new start and end time
     */
    public void setNewPeriodData(int newStartMinutes, int newEndMinutes) {
        // Updates when the start changes with both values at most MINUTES_IN_DAY, or whenever the
        // end changes. Unchanged values cause no redraw, and negative values clear the arc.
        if ((newStartMinutes <= MINUTES_IN_DAY && newEndMinutes <= MINUTES_IN_DAY && startPeriodMin != newStartMinutes) || endPeriodMin != newEndMinutes) {
            startPeriodMin = newStartMinutes;
            endPeriodMin = newEndMinutes;
            setArcPeriodData();
            invalidate();
        }
    }

    /**
     * Sets which end the next touch changes: true for the end, false for the start.
     */
    public void setSelectFirstPoinForTap(boolean selectFirstPoinForTap) {
        isSelectFirstPoinForTap = selectFirstPoinForTap;
    }

    /**
     * Callback invoked when the selected period is changed by touch.
     */
    interface OnChangePeriodInteractionListener {
        /**
         * isFirstPoint is true when the touch set the start and false when it set the end.
         */
        void onPeriodChange(boolean isFirstPoint, int startMinutes, int endMinutes);
    }
}
