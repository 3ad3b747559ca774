/*
 * A vertical ruler for picking a height in tenths of a unit: ticks scroll under a fixed center
 * arrow, and the value at the arrow is the selected growth, reported through
 * OnChangeHeightInteractionListener whenever it is recomputed. Touches go through a
 * GestureDetectorCompat: scrolls and taps move curStartTick, and flings run a Scroller whose steps
 * computeScroll turns into further moves. limitStartTick clamps the position and derives growth
 * from it. Tapping the drawn value shows an external EditText, and leaving it parses the text back
 * into growth. onSizeChanged sets numTick and the arrow path, which drawing and scrolling rely on.
 */
package com.branovex.android.eventsgui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

public class HeightView extends View implements  GestureDetector.OnGestureListener {
    /**
     * Tick lengths and horizontal offsets in pixels: long ticks every 10 steps, middle ticks every
     * 5, short otherwise; labels start at NADP_SCALE_OTST_X and the arrow tip sits at
     * END_ARROW_OTST_X.
     */
    final float LONG_SCALE_WIDTH=MyBabyApp.convertDpToPixel(28);
    final float MIDDLE_SCALE_WIDTH=MyBabyApp.convertDpToPixel(18);
    final float SHORT_SCALE_WIDTH=MyBabyApp.convertDpToPixel(11);
    final float NADP_SCALE_OTST_X=MyBabyApp.convertDpToPixel(16);
    final float END_ARROW_OTST_X=MyBabyApp.convertDpToPixel(42);

    final float DP4=MyBabyApp.convertDpToPixel(4);

    private float marginBottom;
    private float marginTop;

    /**
     * Minimum pixel spacing between two ticks, derived in init from the digit height.
     */
    private float oneScaleMinHeight;

    /**
     * Number of tick steps across the view height; onSizeChanged makes it a multiple of 10 and at
     * least 10.
     */
    private int numTick;

    /**
     * Tick value at the bottom edge, fractional while scrolling; the value under the center arrow
     * is this plus numTick/2.
     */
    private float curStartTick=0;

    private Paint textPaint;
    private Paint linePaint;

    private final OnChangeHeightInteractionListener mChangeHeightListener;

    private Path trianglePath;
    private Paint fillPaint;

    private GestureDetectorCompat mDetector;
    private final Scroller scroller;

    /**
     * Set when a touch-down stops a running fling, so the tap or long press ending that touch only
     * stops the motion instead of also jumping to the touched spot.
     */
    private boolean isFlingAborted=false;

    private Rect rectTmp = new Rect();
    /**
     * Screen area of the drawn value and unit text, used to detect the tap that opens manual
     * entry.
     */
    private RectF valueRect;

    /**
     * Selected value in tenths: 754 is shown as 75.4.
     */
    private int growth;

    /**
     * While true, the value is not drawn, all touch input is swallowed, and the EditText holds the
     * value.
     */
    private boolean isModeEnterValue = false;
    private EditText manualEditTextValue;

    public HeightView(Context context) {
        this(context, null, 0, null);
    }

    /**
     * The second argument is cast to EditText and may be null. The listener gets the initial
     * growth right away, before the view has a size.
     */
    public HeightView(Context context, View manualValueEditText, int growth, OnChangeHeightInteractionListener changeHeightListener) {
        super(context);
        oneScaleMinHeight=1;

        manualEditTextValue = (EditText)manualValueEditText;
        valueRect=new RectF();

        mChangeHeightListener = changeHeightListener;
        this.growth = growth;

        init();
        if (changeHeightListener != null) {
            changeHeightListener.onHeightChange(growth);
        }

        mDetector = new GestureDetectorCompat(context,this);

        scroller=new Scroller(context);
    }

    private void init() {
        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(MyBabyApp.convertDpToPixel(12));

        float oneLinePaintWidth=MyBabyApp.convertDpToPixel(1);
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(oneLinePaintWidth);

        float DP=MyBabyApp.convertDpToPixel(3);
        fillPaint =new Paint();
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.mainColor));
        fillPaint.setStrokeWidth(1);
        CornerPathEffect corEffect=new CornerPathEffect(DP);
        fillPaint.setPathEffect(corEffect);

        Rect boundsRect=new Rect();
        textPaint.getTextBounds("0123456789",0,9,boundsRect);

        // With digits 10px high the spacing is 4px, but it never drops below 3dp.
        oneScaleMinHeight = (float) boundsRect.height()/2.5f;
        //one scale less than 1/2 ttf caption height (sort diff of scale term)
        if (oneScaleMinHeight<DP) oneScaleMinHeight=DP;

        marginTop=MyBabyApp.convertDpToPixel(0);
        marginBottom=MyBabyApp.convertDpToPixel(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float realContentHeight = h - marginTop + marginBottom;
        // A 430px view with 4px spacing gives 107 ticks, which the next line rounds down to 100.
        numTick=(int) (realContentHeight/oneScaleMinHeight);
        //round to value 10
        numTick=numTick/10*10;

        //at least 10 ticks
        if (numTick<10) {
            numTick = 10;
        }

        // Triangle pointing left at the vertical center, tip at END_ARROW_OTST_X, 2.2 times 4dp
        // wide and 2.8 times 4dp tall.
        trianglePath = new Path();
        trianglePath.moveTo(END_ARROW_OTST_X, realContentHeight / 2f);
        trianglePath.lineTo(END_ARROW_OTST_X + DP4 * 2.2f, realContentHeight / 2f - DP4 * 1.4f);
        trianglePath.lineTo(END_ARROW_OTST_X + DP4 * 2.2f, realContentHeight / 2f + DP4 * 1.4f);
        trianglePath.close();

        // Recomputes curStartTick from growth now that numTick is known, so the kept value stays
        // centered after a resize.
        setGrowth(growth);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h=getHeight();
        float realContentHeight = h - marginTop + marginBottom;

        int firstLineNum= Math.round(curStartTick);
        int lastLineNum=firstLineNum+ numTick;

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.textViewSecondColor));
        textPaint.setTextSize(MyBabyApp.convertDpToPixel(12));

        linePaint.setColor(0xFFFFC1C7);
        // Only tick values between 0 and the app maximum are drawn, so the scale visibly ends
        // there even if the window reaches beyond.
        for (int i=Math.max(0,firstLineNum);i<=Math.min(MyBabyApp.getApplication().getMaxHeight(), lastLineNum);i++) {
            float w=SHORT_SCALE_WIDTH;
            // Tick i sits (i - firstLineNum) steps of realContentHeight/numTick pixels above the
            // bottom edge.
            float lineY=h-marginBottom-(i-firstLineNum)*realContentHeight/ numTick;

            if (i%10==0) {
                w=LONG_SCALE_WIDTH;
                String curText=String.valueOf(i/10);

                // Every tenth tick is labelled in whole units, one step above its line: tick 750
                // reads 75.
                canvas.drawText(curText,NADP_SCALE_OTST_X, lineY-realContentHeight/ numTick,textPaint);
            } else {
                if (i%5==0) {
                    w=MIDDLE_SCALE_WIDTH;
                }
            }
            canvas.drawLine(0,lineY,w,lineY,linePaint);
        }

        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.mainColor));
        canvas.drawLine(END_ARROW_OTST_X + DP4 * 2f, realContentHeight / 2f, getWidth(), realContentHeight / 2f, linePaint);
        canvas.drawPath(trianglePath, fillPaint);

        if (!isModeEnterValue) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.editTextColor));
            textPaint.setTextSize(MyBabyApp.convertDpToPixel(24));

            // Whole units plus one decimal only when it is nonzero: 754 gives "75.4", 750 gives
            // "75".
            String curText=String.valueOf(growth/10)+(((growth%10)>0)?("."+(growth%10)):"");
            canvas.drawText(curText, END_ARROW_OTST_X + DP4 * 3f, (realContentHeight / 2f) - DP4 * 2f, textPaint);
            textPaint.getTextBounds(curText,0,curText.length(),rectTmp);
            float valueWidth=rectTmp.width();
            valueRect.left=END_ARROW_OTST_X + DP4 * 3f;
            // The box spans the text height above the baseline, widened by 1px at top and bottom;
            // its right edge is set after the unit text is measured.
            valueRect.top=(realContentHeight / 2f) - DP4 * 2f - rectTmp.height()-1;
            valueRect.bottom=valueRect.top+rectTmp.height()+2;

            textPaint.setTextSize(MyBabyApp.convertDpToPixel(16));
            curText=" "+MyBabyApp.getStringResource(R.string.l_weight_height_height_sm_short);
            canvas.drawText(curText, END_ARROW_OTST_X + DP4 * 3f + valueWidth, (realContentHeight / 2f) - DP4 * 2f, textPaint);

            valueRect.right=END_ARROW_OTST_X + DP4 * 3f + valueWidth + textPaint.measureText(curText);
        }
    }

    /**
     * Brings the touched y to the center by treating its offset from the center as a scroll
     * distance; a tap 100px above center moves curStartTick up by 100*numTick/height ticks.
     */
    private void setStartTickByValue(float newStartY) {
        setStartTickByDistance(newStartY-(float)getHeight()/2f);
    }

    /**
     * Converts pixels to ticks: with numTick 100 on a 400px view, a distance of 40px changes
     * curStartTick by -10. Returns true when the result had to be clamped.
     */
    private boolean setStartTickByDistance(float newStartY) {
        curStartTick += -newStartY * (float) numTick / (float) getHeight();

        invalidate();
        return limitStartTick();
    }

    /**
     * Keeps the center value between 0 and the app maximum, so curStartTick stays between
     * -numTick/2 and maximum-numTick/2. It then sets growth to the rounded center value and
     * notifies the listener. With numTick 100 and a maximum of 1500, a start of 1460.3 clamps to
     * 1450 and growth becomes 1500.
     */
    private boolean limitStartTick() {
        boolean isLimit=false;
        int numCenterMidLine= (int) (numTick /2f);

        if (curStartTick+ (float) numCenterMidLine > MyBabyApp.getApplication().getMaxHeight()) {
            curStartTick= MyBabyApp.getApplication().getMaxHeight()-numCenterMidLine;
            isLimit=true;
        }
        if (curStartTick<-numCenterMidLine) {
            curStartTick=-numCenterMidLine;
            isLimit=true;
        }
        growth=numCenterMidLine+ Math.round(curStartTick);
        if (mChangeHeightListener!=null) {
            mChangeHeightListener.onHeightChange(growth);
        }

        return isLimit;
    }

    /**
     * Returning true on down lets the detector go on to report scrolls, flings and taps for this
     * gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //if is manual mode value
        if (isModeEnterValue) {
            return true;
        }

        if (!isFlingAborted) {
            float y=e.getY();
            float x=e.getX();
            // A tap inside the drawn value opens manual entry; a tap anywhere else moves that spot
            // to the center.
            if (x>=valueRect.left && x<=valueRect.right && y>=valueRect.top && y<=valueRect.bottom) {
                showManualEditTextValue();
            } else {
                setStartTickByValue(y);
            }
        }
        isFlingAborted=false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //if is manual mode value
        if (isModeEnterValue) {
            return true;
        }

        isFlingAborted=false;
        setStartTickByDistance(distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //if is manual mode value
        if (isModeEnterValue) {
            return;
        }

        if (!isFlingAborted) {
            float y=e.getY();
            setStartTickByValue(y);
        }
        isFlingAborted=false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //if is manual mode value
        if (isModeEnterValue) {
            return true;
        }

        // Only the vertical velocity is used, inverted, within a y range of -25 to 25 pixels;
        // computeScroll feeds the Scroller's y changes to setStartTickByDistance instead of
        // scrolling the view.
        scroller.fling(getScrollX(),getScrollY(),0, -(int) velocityY,0,0,-25,25);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //if is manual mode value
        if (isModeEnterValue) {
            return true;
        }

        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        // Stopping a running fling on touch-down marks isFlingAborted, which the tap handlers
        // check.
        if (action == MotionEvent.ACTION_DOWN && !scroller.isFinished()) {
            scroller.forceFinished(true);
            isFlingAborted=true;
        }

        if (mDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Each animation frame turns the change in the Scroller's y into a scroll distance, stops
        // the fling once limitStartTick clamps, and asks for the next frame.
        if (scroller.computeScrollOffset()) {
            int oldY   = getScrollY();
            int y = scroller.getCurrY();
            if (oldY != y && setStartTickByDistance(y-oldY)) {
                scroller.forceFinished(true);
            }

            postInvalidate();
        }
    }

    /**
     * Puts growth at the center by starting the scale numTick/2 below it, then clamps and
     * notifies; growth 754 with numTick 100 gives curStartTick 704.
     */
    public void setGrowth(int growth) {
        curStartTick=growth- (int) (((float) numTick /2f));
        limitStartTick();
    }

    /**
     * Lays the EditText over the drawn value using FrameLayout margins, vertically centered on
     * valueRect. It is filled with the formatted growth, focused, and the keyboard is shown. Enter
     * or loss of focus ends the entry.
     */
    private void showManualEditTextValue() {
        if (manualEditTextValue==null) {
            return;
        }

        FrameLayout.LayoutParams params=
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin=(int)valueRect.left;
        params.topMargin=(int)((valueRect.top+valueRect.bottom)/2f)-manualEditTextValue.getHeight()/2;

        manualEditTextValue.setLayoutParams(params);

        String curText=String.valueOf(growth/10)+(((growth%10)>0)?("."+(growth%10)):"");
        BaseActivity.setTextToTextView(manualEditTextValue, curText);
        manualEditTextValue.setVisibility(View.VISIBLE);
        manualEditTextValue.requestFocus();
        manualEditTextValue.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    exitManualEditTextValue();
                    return true;
                }
                return false;
            }
        });
        manualEditTextValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    exitManualEditTextValue();
                }
            }
        });

        isModeEnterValue = true;

        Context c = getContext();
        if (c != null) {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(manualEditTextValue, InputMethodManager.SHOW_IMPLICIT);
        }

        invalidate();
    }

    /**
     * Reads the text as a decimal in whole units and converts it to tenths: "75.4" gives 754. Only
     * results from 1 to 2999 are applied, and the -1 default passed here becomes -10 and is
     * rejected, so the previous growth is kept.
     */
    private void exitManualEditTextValue() {
        isModeEnterValue = false;

        if (manualEditTextValue==null) {
            return;
        }

        int grossValue=((int)Math.round(BaseUtils.getCorrectDouble(manualEditTextValue.getText().toString(),Double.valueOf(-1))*10));
        if (grossValue>0 && grossValue<3000) {
            setGrowth(grossValue);
        }

        manualEditTextValue.setVisibility(View.GONE);

        Context c = getContext();
        if (c != null) {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(manualEditTextValue.getWindowToken(), 0);
        }

        invalidate();
    }

    /**
     * Gets the selected value in tenths each time it is recomputed, including at construction and
     * on every scroll step.
     */
    interface OnChangeHeightInteractionListener {
        void onHeightChange(int height);
    }
}
