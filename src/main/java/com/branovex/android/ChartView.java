/*
 * Draws a scrollable bar chart of dated values on an Android view and reports the selected bar to
 * a listener. Data enters through setChartData. In one-day mode the full series is kept in
 * chartDataAll and a slice of one date in chartData; otherwise chartData holds the whole series.
 * calckNadpYSpace sizes the left label margin from the maximum, calckBarsCountAndWidth fits bars
 * into the plot width, and drawToCanvas paints axes, bars and labels into an off-screen bitmap
 * that onDraw copies. Gestures either move scrollMovedXBar, a fractional bar count from the right
 * end, or pick a bar, and checkTapBar repeats the drawing layout to hit-test taps.
 */
package com.branovex.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;

import com.branovex.android.data.ChartData;
import com.branovex.android.data.ChartDescription;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseUtils;

import java.util.Calendar;

    /**
     * View that paints the chart and is also its own gesture listener, so the
     * GestureDetectorCompat built in the constructor calls back into onDown, onScroll,
     * onSingleTapUp and onFling of this same object.
     */
    public class ChartView extends View
        implements GestureDetector.OnGestureListener {

    /**
     * Glow effects shown when a drag goes past the left or right end; drawEdgeEffectsUnclipped
     * draws them rotated, and releaseEdgeEffects resets them on each new touch and on fling.
     */
    private EdgeEffectCompat mEdgeEffectLeft;
    private EdgeEffectCompat mEdgeEffectRight;
    private boolean mEdgeEffectLeftActive;

    /**
     * Width of the glyph "0" rounded to whole pixels. It is static, so every ChartView shares it
     * and each constructor overwrites it through initSizes. Y label widths are estimated as
     * character count times this value.
     */
    public static int LEN_0;
    public static float LEN_POINT;
    /**
     * Height of the digit glyph bounds at the legend text size; most vertical spacings (margins,
     * label gaps, grid step) are multiples of it.
     */
    public  int digit_legend_height;
    public float font_legend_size = MyBabyApp.convertDpToPixel(12);
    protected float space_left;
    public float space_right;
    protected float space_top;
    protected float space_bottom;
    /**
     * Gap in pixels between the Y axis labels and the start of the plot, added into space_left.
     */
    protected final float SPACE_AFTER_NADP_Y = MyBabyApp.convertDpToPixel(12);
    /**
     * Plot area size in pixels, the view size minus the four margins; a bar at maxValue fills
     * grHeight.
     */
    protected float grWidth, grHeight;
    protected float barWidth;
    /**
     * Count of whole bars fitted into grWidth, capped at the data length; it decides which indexes
     * are shown and bounds the scroll range.
     */
    protected int numVisibleBarsOnScreen;
    /**
     * Gap between neighbouring bars; bar width plus gap is the horizontal pitch that converts
     * dragged pixels into bars.
     */
    float space_bretween_bar;
    /**
     * chartData is what gets drawn; chartDataAll is set only in one-day mode, where chartData is a
     * slice of one date cut from it.
     */
    ChartData chartData, chartDataAll;
    private Paint mFillPaint;
    private Paint legendMarks;
    private Paint pp = new Paint();
    private static final String TAG = "guest";
	/**
	 * Placeholders that getBarValueDescription and getCurChartCaption replace inside template
	 * strings.
	 */
	final String DATE = "%DATE%", TIME_DURATION = "%TIME_DURATION%", DAY_DURATION = "%DAY_DURATION%", 
			INT_VALUE = "%INT_VALUE%", DOUBLE_VALUE = "%DOUBLE_VALUE%";
    final String COUNT = "%COUNT%";
    private Paint barPaint;
    /**
     * Field initializers run after the super constructor call, so getContext() already returns the
     * context passed in.
     */
    private Drawable starVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.n_chart_bar_star);
    private Drawable curIcon;
    final float BOTTOM_ICON_SIZE = MyBabyApp.convertDpToPixel(32);
    /**
     * True for screens in the small size class; set before initSizes, which uses it to shrink the
     * bottom margin.
     */
    boolean isSmallDisplay;

    /**
     * Callbacks for selection changes. Where more than one fires, the order is OnChartBarClick2
     * with the formatted period and value text, then OnNewChart when a new day slice was loaded,
     * then OnChartBarClick with the index.
     */
    public interface OnChartViewInteractionListener {
        void OnChartBarClick(int day, ChartData chart);
        void OnChartBarClick2(String strDate, String desc);
        void OnNewChart(ChartData chart);
    }
   /**
    * Index of the selected bar in chartData; -1, or any index outside the data, selects nothing
    * and yields empty descriptions.
    */
   int currentBar =-1;
   /**
    * Maxima set by findMax: dMaxValue for double charts, iMaxValue for int charts after rounding
    * to a label step, iMaxRealValue the unrounded int maximum. All are -1 before a search or when
    * the value arrays are empty.
    */
   public double dMaxValue = -1;
   public int iMaxValue = -1, iMaxRealValue = -1;
    int bar_background_color = 0x0C000000, bar_color_normal = 0xFF33A2F3, bar_color_selected = 0xFFFF1F56;
    /**
     * Scroll position in bars, measured from the right end: 0 shows the last
     * numVisibleBarsOnScreen bars and larger values move toward older bars. Fractions leave a bar
     * partly hidden, and during a drag the value may pass each end by 0.2 bar.
     */
    float scrollMovedXBar = 0;
    /**
     * Off-screen bitmap and its canvas, rebuilt on each size change; both are null while the view
     * has no size, and onDraw then paints nothing.
     */
    Bitmap viewContent = null;
    Canvas viewCanvas = null;
    private OnChartViewInteractionListener mListener;
    private GestureDetectorCompat mDetector;
    private boolean mIsScrolling = false;
    /**
     * The steps run in a needed order: paints before sizes because initSizes measures text with
     * legendMarks, the icon row is added to space_bottom before the data is set, and the detector
     * exists before setChartData, which may already fire listener callbacks. The view has no size
     * yet, so widths computed here are redone in onSizeChanged.
     */
    public ChartView(OnChartViewInteractionListener listener, Context context, ChartData chartData) {
        super(context);
        mListener = listener;
        isSmallDisplay = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        initPaints();
        initSizes();
        // An icon row under the X labels is reserved only when the first data set asks for it;
        // later calls to setChartData leave space_bottom alone.
        if(chartData != null && chartData.isShowedBarIcons()) {
            space_bottom += BOTTOM_ICON_SIZE;
        }
        mDetector = new GestureDetectorCompat(context,this);
        setChartData(chartData);
        mEdgeEffectLeft = new EdgeEffectCompat(context);
        mEdgeEffectRight = new EdgeEffectCompat(context);
    }

    private void initPaints() {
        mFillPaint = new Paint();
        mFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.graphBackGroundColor));
        mFillPaint.setStyle(Paint.Style.FILL);
        legendMarks = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendMarks.setColor(MyBabyApp.getCurentMainColor(getContext()));
        legendMarks.setStyle(Paint.Style.FILL);
        legendMarks.setTextSize(font_legend_size);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(5f);
        barPaint.setStyle(Paint.Style.FILL);
    }
    /**
     * Point count of the shown data, 0 with none; callers use count - 1 as the index of the last
     * bar.
     */
    public int getPointCount(){
        return chartData == null ? 0 : chartData.getPointCount();
    }
   /**
    * Builds a format such as "%1$.2f", so 3.14159 with 2 gives "3.14"; a negative digit count
    * leaves "%1$f", which prints six decimals. String.format uses the default locale, so the
    * decimal separator follows it.
    */
   public String getDoubleStringValue(double value, int numberPointsAfterComma){
      return String.format("%1$" + (numberPointsAfterComma < 0 ? "" : ("." + numberPointsAfterComma)) + "f", value);
    }
    public float getGraphHeight() {   return grHeight;    }
    /**
     * Replaces the data set, resets the scroll to the right end and selects the last bar. For a
     * one-day chart setChartDataDay notifies the listener itself on success, so the block below
     * runs only when no day was found and then reports bar -1 with a null chart.
     */
    public void setChartData(ChartData chartData){
        scrollMovedXBar = 0;
        if(chartData != null && ChartDescription.isShowOneDay(chartData.chartType)){
            this.chartDataAll = chartData;
            this.chartData = null;
            // With chartData cleared, setChartDataDay(false) starts one key past the newest date
            // and steps left, so it lands on the newest date in chartDataAll.
            if(!setChartDataDay(false)){
                currentBar = getPointCount() - 1;
                if (null != mListener) {
                    mListener.OnChartBarClick2(getBarPeriodDescription(currentBar), getBarValueDescription(currentBar));
                }
                if (null != mListener) {
                    mListener.OnNewChart(this.chartData);
                }
                if (null != mListener) {
                    mListener.OnChartBarClick(currentBar, this.chartData);
                }
            }
        }else {
            // Other chart types show the whole series; the Y margin and bar layout are recomputed
            // before the last bar is announced.
            this.chartData = chartData;
            calckNadpYSpace();
            currentBar = getPointCount() - 1;
            if (null != mListener) {
                mListener.OnChartBarClick2(getBarPeriodDescription(currentBar), getBarValueDescription(currentBar));
            }
            if (null != mListener) {
                mListener.OnChartBarClick(currentBar, this.chartData);
            }
        }
        invalidate();
    }

    private boolean isIndexBarExist(int index){
        return chartData == null ? false : chartData.isIndexBarExist(index);
    }

    // dates are compared as (year * 12 + month) * 31 + day
    public boolean isLastChartDay(){
        if(chartData == null || chartData.day.length <= 0){
            return false;
        }
        if(chartDataAll == null || chartDataAll.day.length <= 0){
            return false;
        }
        // Day 31 of month m gets key k and day 1 of month m + 1 gets k + 1, so keys grow in
        // calendar order and can be compared directly. This check lets moveCurrentPosition stop
        // switching days toward newer dates.
        int d1 = (chartData.year[0] * 12 + chartData.month[0]) * 31 + chartData.day[0];
        int i = chartDataAll.day.length - 1;
        int d2 = (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i];
        return d1 == d2;
    }

    public boolean isFirstChartDay(){
        if(chartData == null || chartData.day.length <= 0){
            return false;
        }
        if(chartDataAll == null || chartDataAll.day.length <= 0){
            return false;
        }
        // Same comparison against the oldest entry of chartDataAll; moveCurrentPosition uses it to
        // stop switching toward older dates.
        int d1 = (chartData.year[0] * 12 + chartData.month[0]) * 31 + chartData.day[0];
        int i = 0;
        int d2 = (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i];
        return d1 == d2;
    }

    /**
     * Jumps to a given date and reports it. One-day charts reload chartData with the entries of
     * that date; week and month charts keep their data, select the bar whose period holds the date
     * and scroll it to the left edge. Returns false when the date is outside the data; any other
     * chart type returns true without changing anything.
     */
    public boolean setChartDataDay(int year, int month, int day){
        // The chart type picks the lookup; a one-day chart with no data shown has no chartData
        // and finds nothing. In one-day mode, all entries sharing the date form the new chart.
        if(chartData == null || ChartDescription.isShowOneDay(chartData.chartType)){
            if(chartDataAll == null){
                this.chartData = null;
                return false;
            }
            if(chartDataAll.day.length <= 0){
                this.chartData = null;
                return false;
            }
            int d = ((year * 12 + month) * 31 + day);
            int b = -1, e = -1;
            for(int i = 0; i < chartDataAll.day.length; i ++){
                if(((chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i]) == d){
                    // The first and last matching indexes bound the range passed to getSubChart,
                    // so the date's entries are taken as one index range.
                    if(b == -1){
                        b = i;
                    }
                    e = i;
                }
            }
            // No entry on that date: chartData keeps its previous value.
            if(b < 0){
                return false;
            }
            this.chartData = chartDataAll.getSubChart(b, e);
            scrollMovedXBar = 0;
            calckNadpYSpace();
            currentBar = getPointCount() - 1;
            if (null != mListener) {
                mListener.OnChartBarClick2(getBarPeriodDescription(currentBar), getBarValueDescription(currentBar));
            }
            if (null != mListener) {
                mListener.OnNewChart(this.chartData);
            }
            if (null != mListener) {
                mListener.OnChartBarClick(currentBar, this.chartData);
            }
            invalidate();
            return true;
        }else if(ChartDescription.isGroupByWeek(chartData.chartType)){
            int d = ((year * 12 + month) * 31 + day);
            int b = -1;
            // Bars are scanned in order and the scan stops at the first bar starting after the
            // date, leaving b at the last bar that starts on or before it.
            for(int i = 0; i < chartData.day.length; i ++){
                int dt = ((chartData.year[i] * 12 + chartData.month[i]) * 31 + chartData.day[i]);
                if(dt <= d){
                    b = i;
                }else{
                    break;
                }
            }
            // Only the last bar has no next bar to bound it, so its week is closed seven key units
            // after its start; a date at or past that bound is rejected.
            if(b >= 0 && b == (chartData.day.length - 1)){
                int i = chartData.day.length - 1;
                int dt = ((chartData.year[i] * 12 + chartData.month[i]) * 31 + chartData.day[i]);
                if(dt + 7 <= d){
                    b = -1;
                }
            }
            if(b < 0){
                return false;
            }
            // Scrolls so bar b is the leftmost visible bar. Example: 20 bars, 7 visible and b = 5
            // give 20 - 7 - 5 = 8, and drawToCanvas then starts at 20 - 7 - 8 = 5. For b = 18 the
            // value is -5, clamped to 0, which shows the last seven bars including 18.
            int countLastBar = getChartDataLength() - numVisibleBarsOnScreen;
            scrollMovedXBar = countLastBar - b;
            if(scrollMovedXBar < 0){
                scrollMovedXBar = 0;
            }
            currentBar = b;
            if (null != mListener) {
                mListener.OnChartBarClick2(getBarPeriodDescription(b), getBarValueDescription(currentBar));
            }
            if (null != mListener) {
                mListener.OnChartBarClick(currentBar, this.chartData);
            }
            postInvalidate();
            return true;
        }else if(ChartDescription.isGroupByMonth(chartData.chartType)){
            int d = ((year * 12 + month) * 31 + day);
            int b = -1;
            for(int i = 0; i < chartData.day.length; i ++){
                int dt = ((chartData.year[i] * 12 + chartData.month[i]) * 31 + chartData.day[i]);
                if(dt <= d){
                    b = i;
                }else{
                    break;
                }
            }
            // The last bar's month ends where the next month starts; month 12 rolls over to month
            // 1 of the following year.
            if(b >= 0 && b == (chartData.day.length - 1)){
                int i = chartData.day.length - 1;
                int y = chartData.year[i];
                int m = chartData.month[i] + 1;
                if(m > 12){
                    m = 1;
                    y ++;
                }
                // first day of the month after the last bar
                int dt = ((y * 12 + m) * 31 + 1);
                if(dt <= d){
                    b = -1;
                }
            }
            if(b < 0){
                return false;
            }
            int countLastBar = getChartDataLength() - numVisibleBarsOnScreen;
            scrollMovedXBar = countLastBar - b;
            if(scrollMovedXBar < 0){
                scrollMovedXBar = 0;
            }
            currentBar = b;
            if (null != mListener) {
                mListener.OnChartBarClick2(getBarPeriodDescription(b), getBarValueDescription(currentBar));
            }
            if (null != mListener) {
                mListener.OnChartBarClick(currentBar, this.chartData);
            }
            postInvalidate();
            return true;
        }
        return true;
    }

    /**
     * Moves a one-day chart to the nearest date after (right) or before (left) the shown one and
     * reloads chartData with that date's entries. Entries are gathered only while they share the
     * first found key and follow each other in the scan, so a single date is taken when
     * chartDataAll is in date order. Returns false and keeps the current slice when no such date
     * exists.
     */
    public boolean setChartDataDay(boolean right){
        if(chartDataAll == null){
            this.chartData = null;
            return false;
        }
        if(chartDataAll.day.length <= 0){
            this.chartData = null;
            return false;
        }
        int cur = 0;
        if(this.chartData != null && this.chartData.day.length > 0){
            cur = (this.chartData.year[0] * 12 + this.chartData.month[0]) * 31 + this.chartData.day[0];
        }else{
            // With no slice yet, the reference is one key past the newest entry, so a left search
            // finds the newest date itself.
            int i = chartDataAll.day.length - 1;
            cur = (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i] + 1;
        }

        int b = -1, e = -1, d = -1;
        // Right scans forward from index 0 for keys above cur, left scans backward from the end
        // for keys below it; in both directions the first hit is the nearest date.
        int m = right ? 1 : -1;
        int start = right ? 0 : (chartDataAll.day.length - 1);
        for(int i = start; i >= 0 && i < chartDataAll.day.length; i += m){
            int u = (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i];
            if(right && u > cur || !right && u < cur){
                if(d < 0){
                    d = (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i];
                    b = i;
                    e = i;
                }else{
                    if(d == (chartDataAll.year[i] * 12 + chartDataAll.month[i]) * 31 + chartDataAll.day[i]){
                        e = i;
                    }else{
                        break;
                    }
                }
            }
        }
        if(b >= 0 && e >= 0){
            // A backward scan meets the later index first, so the bounds are swapped into
            // ascending order for getSubChart.
            if(b > e){
                int t = b;
                b = e;
                e = t;
            }
            this.chartData = chartDataAll.getSubChart(b, e);
            scrollMovedXBar = 0;
            calckNadpYSpace();
            currentBar = getPointCount() - 1;
            if (null != mListener) {
                mListener.OnChartBarClick2(getBarPeriodDescription(currentBar), getBarValueDescription(currentBar));
            }
            if (null != mListener) {
                mListener.OnNewChart(this.chartData);
            }
            if (null != mListener) {
                mListener.OnChartBarClick(currentBar, this.chartData);
            }
            invalidate();
            return true;
        }
        invalidate();
        return false;
    }
	/**
	 * Rounds iMaxValue up to the next multiple of step, keeping it only if it grows by at most
	 * 20%. Example: 130 with step 60 gives 180, above 156, so it is refused; step 30 gives 150 and
	 * is kept. A value already on a multiple rises by a whole step, so 120 with step 60 becomes
	 * 180 and is refused.
	 */
	private boolean adjustIMaxValue(int step){
        int og = (iMaxValue % step);
        int chk = step - og + iMaxValue;
        if(chk <= (iMaxValue * 1.2F)){
            iMaxValue = chk;
            return true;
        }
        return false;
    }

    /**
     * Scans the values for their maximum and rounds it for the axis. Int minute charts try steps
     * 60, 30, 10 and 5 in turn through adjustIMaxValue and keep the first that fits; iMaxRealValue
     * keeps the unrounded value for label widths and for the 1.3 limit in drawToCanvas.
     */
    private void findMax(){
        iMaxValue = -1;
        dMaxValue = -1;
        iMaxRealValue = -1;
		boolean isInt = ChartDescription.isChartInt(chartData.chartType);
        if (chartData != null) {
        if(isInt){
            for(int i = 0; i < chartData.iValue.length; i ++){
                if(chartData.iValue[i] > iMaxValue){
                    iMaxValue = chartData.iValue[i];
                }
            }
            iMaxRealValue = iMaxValue;
            if (ChartDescription.isValueMinute(chartData.chartType)) {
            	if(!adjustIMaxValue(60)){
            		if(!adjustIMaxValue(30)){
            			if(!adjustIMaxValue(10)){
            				adjustIMaxValue(5);
            			}
            		}
            	}
                // maxValue is a divisor when bars and grid lines are placed, so a zero maximum
                // becomes 60 minutes for minute charts and 1 otherwise.
                if (iMaxValue == 0) {
                    iMaxValue = 60;
                }
            } else if (iMaxValue == 0) {
                iMaxValue = 1;
            }
        }else{
            for(int i = 0; i < chartData.dValue.length; i ++){
                if(chartData.dValue[i] > dMaxValue){
                    dMaxValue = chartData.dValue[i];
                }
            }
            // Double maxima go with the chart's decimal count to BaseUtils.ceilToDigits; a
            // negative count skips this step.
            if(!isInt && chartData.numPointAfterComma >= 0){
                dMaxValue = BaseUtils.ceilToDigits(dMaxValue, chartData.numPointAfterComma);
            }
        }
        }
    }
    private boolean isShowedBarIcons(){
        return chartData != null && chartData.isShowedBarIcons();
    }

    /**
     * Derives text metrics and default margins: space_top leaves room for the top Y label above
     * the plot and space_bottom for the X labels. grHeight is computed before the extra half digit
     * height is added to space_top, and onSizeChanged later recomputes it from the final margins.
     */
    private void initSizes() {
        LEN_0 = (int)(legendMarks.measureText("0")+0.5f);
        LEN_POINT = legendMarks.measureText(".");
        Rect bounds = new Rect();
        legendMarks.getTextBounds("0123456789", 0, 9, bounds);
        digit_legend_height = bounds.height();
        space_left = MyBabyApp.convertDpToPixel(20);
        space_right = MyBabyApp.convertDpToPixel(20);
        space_top = MyBabyApp.convertDpToPixel(26) + digit_legend_height;
        final float delta = isSmallDisplay ? 0 : 2;
        space_bottom = digit_legend_height + delta + MyBabyApp.convertDpToPixel(24);
        grHeight = getHeight() - space_top - space_bottom;
        space_top += digit_legend_height / 2f;
    }

    // left space is sized to fit the widest Y axis label
    private void calckNadpYSpace() {
        space_right = MyBabyApp.convertDpToPixel(20);
        if(chartData == null){
            // Without data the margin fits two digits plus a 3 pixel pad.
            space_left = LEN_0 * 2 + 3 + MyBabyApp.convertDpToPixel(12) + SPACE_AFTER_NADP_Y;
            grWidth = getWidth() - space_left - space_right;
        }else {
        findMax();
        if(ChartDescription.isChartDouble(chartData.chartType)){
            // A negative decimal count is measured as two decimals here.
            int numPointAfterComma = chartData.numPointAfterComma < 0 ? 2 : chartData.numPointAfterComma;
            String str = getDoubleStringValue(dMaxValue, numPointAfterComma);
            // Example: with two decimals and dMaxValue 12.5 the string "12.50" has 5 characters,
            // so the margin is 4 digit widths plus one point width plus 12dp and the label gap.
            space_left = (LEN_0 * (str.length() - 1)) + LEN_POINT + MyBabyApp.convertDpToPixel(12) + SPACE_AFTER_NADP_Y;
            grWidth = getWidth() - space_left - space_right;
        } else {
            // Int charts measure the unrounded maximum, as a minute string for minute charts or as
            // plain digits, counting each character as one "0" width.
            space_left =
                    LEN_0 * ( ChartDescription.isValueMinute(chartData.chartType) ? BaseUtils.getStringFromNumMinutes(iMaxRealValue * 1).length() : String.valueOf(iMaxRealValue * 1).length())
                            + MyBabyApp.convertDpToPixel(12) + SPACE_AFTER_NADP_Y;
            grWidth = getWidth() - space_left - space_right;
        }
        }
        // The bar layout depends on grWidth, so it is recomputed after every margin change.
        calckBarsCountAndWidth();
    }

    /**
     * Allocates a fresh bitmap on every call; the previous one is dropped.
     */
    private void updateBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            viewContent = null;
            viewCanvas = null;
            return;
        }
        viewContent = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
        viewCanvas = new Canvas(viewContent);
    }

      /**
       * Margins keep their values; only the plot size, the bitmap and the bar layout follow the
       * new view size.
       */
      @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateBitmap();
        grWidth = getWidth() - space_left - space_right;
        grHeight = getHeight() - space_top - space_bottom;
        calckBarsCountAndWidth();
    }

    // the chart is rendered into an off-screen bitmap which is then copied to the view
    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions thrown while drawing are caught here, and the bitmap's contents are copied to
        // the screen regardless.
        try{
          if(null != viewCanvas) {
              this.drawToCanvas(viewCanvas);
          }
        }catch (Exception e){

        }
        if(null != viewContent)
           canvas.drawBitmap(viewContent, 0, 0, pp);
    }
    /**
     * NaN marks missing data for float values and Integer.MIN_VALUE for int values; with no data
     * getChartBarIcon returns R.drawable.icon, which drawToCanvas treats as no icon.
     */
    float getChartValue(int index){
        return chartData == null ? Float.NaN : (float) chartData.getChartValue(index);
    }

    int getChartBarIcon(int index){
        return chartData == null ? R.drawable.icon : chartData.getChartIcon(index);
    }
    int getChartIntValue(int index){
        return chartData == null ? Integer.MIN_VALUE : chartData.getChartIntValue(index);
    }

    /**
     * Label under a bar: the podp_X entry when present; otherwise week charts show the start day
     * plus a short month name when that day is below 8, month charts a short month with its year,
     * and other charts the day alone.
     */
    String getChartPodpXLine(int index){
        if(chartData == null || index < 0 || index >= chartData.year.length){
            return "";
        }
        if(chartData.podp_X != null && index < chartData.podp_X.length){
            return chartData.podp_X[index];
        }
        if(ChartDescription.isGroupByWeek(chartData.chartType)){
            StringBuilder sb = new StringBuilder();
            sb.append(BaseUtils.getStrDayOrMonth(chartData.day[index]));
            if(chartData.day[index] < 8){
                sb.append(" ").append(Utils.getShortMonthName(chartData.month[index]));
            }
            return sb.toString();
        }else if(ChartDescription.isGroupByMonth(chartData.chartType)){
            return Utils.getShortMonthNameWithYear(chartData.month[index], chartData.year[index]);
        }
        return BaseUtils.getStrDayOrMonth(chartData.day[index]);
    }

    /**
     * Long period text for the listener. Week bars span the start date plus six days through
     * Calendar, so a week starting on day 28 of a 30-day month ends on day 4 of the next. Calendar
     * months count from 0, hence the -1 going in and the +1 coming out.
     */
    String getBarPeriodDescription(int index){
        if(chartData == null || index < 0 || index >= chartData.year.length){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if(ChartDescription.isGroupByWeek(chartData.chartType)){
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MILLISECOND, 0);
            c.set(chartData.year[index], chartData.month[index] - 1, chartData.day[index], 0, 0, 0);
            c.add(Calendar.DAY_OF_YEAR, 6);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH) + 1;
            int year = c.get(Calendar.YEAR);
            sb.append(BaseUtils.getStrDayOrMonth(chartData.day[index])).append(" ").append(Utils.getFullMonthNameScl(chartData.month[index])).append(" ").append(chartData.year[index])
                    .append(MyBabyApp.getStringResource(R.string.m_chart_yeart_short))
                    .append(" - ")
                    .append(BaseUtils.getStrDayOrMonth(day)).append(" ").append(Utils.getFullMonthNameScl(month)).append(" ").append(year).append(MyBabyApp.getStringResource(R.string.m_chart_yeart_short));
        }else if(ChartDescription.isGroupByMonth(chartData.chartType)){
            sb.append(Utils.getFullMonthName(chartData.month[index])).append(" ").append(chartData.year[index]).append(MyBabyApp.getStringResource(R.string.m_chart_yeart_short));
        }else{
            sb.append(BaseUtils.getStrDayOrMonth(chartData.day[index])).append(" ").append(Utils.getFullMonthNameScl(chartData.month[index])).append(" ").append(chartData.year[index]).append(MyBabyApp.getStringResource(R.string.m_chart_yeart_short));
        }
        return sb.toString();
    }

    String getCurrentBarPeriodDescription(){

        return getBarPeriodDescription(currentBar);
    }

    boolean isDataPresent(int index){
        if(chartData == null || index < 0 || index >= chartData.year.length){
            return false;
        }
        return chartData.isChartDataPresent(index);
    }

    /**
     * Text for a bar's value. A per-bar string in barStrDescription wins; otherwise each
     * placeholder in chartOneBarDescription is replaced in turn, using the value times
     * getDivider(). A missing duration, int or double value returns the "not entered" text for the
     * whole result, while a missing count just removes its placeholder.
     */
    String getBarValueDescription(int index){
        if(chartData == null || index < 0 || index >= chartData.year.length){
            return "";
        }
        if(chartData.barStrDescription != null && index < chartData.barStrDescription.length){
            return chartData.barStrDescription[index];
        }
        String str = chartData.chartOneBarDescription;
        if(str == null){
            return "";
        }
        String pattern = TIME_DURATION;
        if(str.indexOf(pattern) >= 0){
            // NaN rounds to 0, so a missing value lands in the not-entered case below, as does any
            // value that rounds to 0 or less.
            int curVal = Math.round(getChartValue(index) * chartData.getDivider());
            if(curVal <= 0){
                return MyBabyApp.getStringResource(R.string.m_data_not_entered);
            }
            str = str.replace(pattern, Utils.getStringFromNumMinutesFull(curVal, false));
        }
        pattern = DAY_DURATION;
        if(str.indexOf(pattern) >= 0){
            int curVal = chartData.getChartIntValue(index) * chartData.getDivider();
            if(curVal == Integer.MIN_VALUE){
                return MyBabyApp.getStringResource(R.string.m_data_not_entered);
            }
            str = str.replace(pattern, Utils.getDayWord(curVal, false));
        }
        pattern = COUNT;
        if(str.indexOf(pattern) >= 0){
            int curVal = chartData.getBarEventCount(index);
            if(curVal == Integer.MIN_VALUE){
                str = str.replace(pattern, "");
            }else{
            	str = str.replace(pattern, Utils.getCountWord(curVal));
            }
        }
        pattern = INT_VALUE;
        if(str.indexOf(pattern) >= 0){
            int curVal = chartData.getChartIntValue(index) * chartData.getDivider();
            if(curVal == Integer.MIN_VALUE){
                return MyBabyApp.getStringResource(R.string.m_data_not_entered);
            }
            str = str.replace(pattern, String.valueOf(curVal));
        }
        pattern = DOUBLE_VALUE;
        if(str.indexOf(pattern) >= 0){
            double curVal = getChartValue(index) * chartData.getDivider();
            if(Double.isNaN(curVal)){
                return MyBabyApp.getStringResource(R.string.m_data_not_entered);
            }
            str = str.replace(pattern, getDoubleStringValue(curVal, chartData.numPointAfterComma));
        }
        return str;
    }
    /**
     * Bar count: int charts count iValue, all other types dValue.
     */
    int getChartDataLength(){
        if(chartData == null){
            return 0;
        }
        return ChartDescription.isChartInt(chartData.chartType) ? chartData.iValue.length : chartData.dValue.length;
    }
    /**
     * True when chartData holds values for its type: int charts need a non-empty iValue, double
     * charts a non-empty dValue, and other types pass whenever chartData is set.
     */
    private boolean isDataPresent() {
        if(chartData == null){
            return false;
        }
        if(ChartDescription.isChartInt(chartData.chartType) && (chartData.iValue == null || chartData.iValue.length <= 0)){
            return false;
        }
        if(ChartDescription.isChartDouble(chartData.chartType) && chartData.dValue.length <= 0){
            return false;
        }
        return true;
    }

    /**
     * Label text above a bar: a minute string for minute charts, the chart's decimal count for
     * double charts, digits for int charts, and "" when the index has no data or holds
     * Integer.MIN_VALUE.
     */
    String getChartStringValue(int index){
        if(!isDataPresent(index)){
            return "";
        }
        if(ChartDescription.isValueMinute(chartData.chartType)){
            return BaseUtils.getStringFromNumMinutes(getChartIntValue(index), false);
        }
        if(ChartDescription.isChartDouble(chartData.chartType)){
            return getDoubleStringValue(getChartValue(index), chartData.numPointAfterComma);
        }
        int ival = getChartIntValue(index);
        return ival == Integer.MIN_VALUE ? "" : String.valueOf(ival);
    }

    // rounds the Y step up to a multiple of step; 0 if the rounded step is not usable
    private int selectYStep(int step, float maxValue) {
        // The raw step is the value span covered by 3.5 label heights. Example: label height 20,
        // grHeight 700 and maxValue 300 give ceil(70 * 300 / 700) = 30, i.e. 10 steps. Step 60
        // turns it into 60 with 5 steps, and since 5 + 1 < 10 it returns 0; step 30 also lands on
        // 60 because an exact multiple gains a whole step; step 10 gives 40 with 7 steps, which is
        // returned.
        int yDouble = (int)(digit_legend_height * 2.5f);
        int ystepPxl = (int) Math.ceil((digit_legend_height + yDouble) * maxValue / grHeight);
        if (ystepPxl < 1)
            ystepPxl = 1;
        int stepCountBig = (int)maxValue / ystepPxl;
        ystepPxl = ystepPxl + (step - (ystepPxl % step));
        int stepCount = (int) maxValue / ystepPxl;
        if (stepCount <= 5 && stepCount != stepCountBig && ((stepCountBig <= 2) || ((stepCount + 1) < stepCountBig)))
            return 0;
        return ystepPxl;
    }
	/**
	 * Paints the whole chart into c: background, then Y grid and labels, then placeholders for
	 * bars without data, then bars with value labels, icons and X labels. Only indexes from b to
	 * e, derived from scrollMovedXBar, are visited, and anything left of space_left is clipped by
	 * narrowing rectangles.
	 */
	private void drawToCanvas(Canvas c) {
 if (null == viewCanvas)
	            return ;
 c.drawRect(0, 0, getWidth(), getHeight(), mFillPaint);
     // Without data a centred message replaces the chart.
     if (!isDataPresent()) {
         legendMarks.setTextAlign(Paint.Align.CENTER);

         legendMarks.setColor(ContextCompat.getColor(getContext()
                 , R.color.textStatisticDetailColor));
         c.drawText(MyBabyApp.getStringResource(R.string.m_no_data), getWidth() / 2, getHeight() / 2 + digit_legend_height,
                 legendMarks);
         return;
     }
     float margin_y = MyBabyApp.convertDpToPixel(12);
     float barWidth2 = barWidth / 2f;
     float barHeight = grHeight;
        if(barHeight <= 0){
            return;
        }
        // findMax runs on every draw, so the minute rounding below may change iMaxValue again each
        // time.
        findMax();

        legendMarks.setTextAlign(Paint.Align.LEFT);
        float maxValue = ChartDescription.isChartDouble(chartData.chartType) ? (float)dMaxValue : iMaxValue;
       int yDouble = (int)(digit_legend_height * 2.5f);
       // Default grid step in value units, the same raw step as in selectYStep; it stays in use
       // for charts without minute rounding.
       int yStepPxl = (int) Math.ceil((digit_legend_height + yDouble) * maxValue / barHeight);
       if (yStepPxl < 1)
           yStepPxl = 1;
        if (ChartDescription.isValueMinute(chartData.chartType)) {
            int labelStep = selectYStep(60, maxValue);
            if (labelStep <= 0)
                labelStep = selectYStep(30, maxValue);
            if (labelStep <= 0)
                labelStep = selectYStep(10, maxValue);
            if (labelStep <= 0)
                labelStep = selectYStep(5, maxValue);
            // The top is raised to a whole number of label steps only if that stays under 1.3
            // times the real maximum. Example: maxValue 150, step 40 and real maximum 130 give 4 *
            // 40 = 160, under 169, so the axis ends at 160 with lines at 0, 40, 80 and 120.
            if (labelStep > 0) {
                int np = (int)Math.ceil(maxValue / labelStep);
                int roundedMax = labelStep * np;
                if (roundedMax <1.3f * iMaxRealValue) {
                    maxValue = iMaxValue = roundedMax;
                }
                yStepPxl = labelStep;
            }
        }
        // Y axis labels and grid lines
        float linewidth = MyBabyApp.convertDpToPixel(1);
        float linew3 = linewidth + linewidth;
        // Baseline of the last drawn label, starting far below the plot so the first label at
        // value 0 always fits; each later label must sit at least one text height plus a gap above
        // the previous one.
        float lastTextY = space_top + grHeight + digit_legend_height * 14;
        boolean drawStripes = false;
        if(ChartDescription.isChartDouble(chartData.chartType)) {
              // k counts label slots of two text heights that fit in the plot; grHeight 700 and
              // label height 20 give floor(720 / 40) = 18. When the maximum exceeds k or the chart
              // has no decimals, the integer step loop below replaces the k evenly spaced
              // fractional labels.
              int k = (int) Math.floor((grHeight + digit_legend_height) / ((float) (digit_legend_height + digit_legend_height)));
              if (dMaxValue > k || chartData.numPointAfterComma == 0) {
                  drawStripes = true;
              }
            legendMarks.setColor(0x78000000);
            c.drawText(getDoubleStringValue(dMaxValue, chartData.numPointAfterComma), margin_y, space_top - linew3 - linew3, legendMarks);
            legendMarks.setColor(0x0D000000);
            c.drawLine(0, space_top, getWidth(), space_top, legendMarks);
            if(!drawStripes) {
                for (int i = 0; i < k; i++) {
                    // i = 0 sits on the plot bottom and larger i move up; label i shows dMaxValue
                    // * i / k.
                    float yl = space_top + (k - i) * grHeight / k;
                    if (space_top <= yl - digit_legend_height - linew3 && yl <= lastTextY - digit_legend_height - linew3) {

                        legendMarks.setColor(0x78000000);
                        c.drawText(getDoubleStringValue((dMaxValue * i) / ((double) k), chartData.numPointAfterComma), margin_y, yl - linew3 - linew3, legendMarks);
                        lastTextY = yl;
                        legendMarks.setColor(0x0D000000);
                        c.drawLine(0, yl, getWidth(), yl, legendMarks);
                    }

                }
            }
        }else if(ChartDescription.isChartInt(chartData.chartType)) {
            // Int charts always use the integer step loop; the top label shows the rounded
            // maximum.
            drawStripes = true;
            legendMarks.setColor(0x78000000);
            String txt = ChartDescription.isValueMinute(chartData.chartType) ? BaseUtils.getStringFromNumMinutes(iMaxValue) : String.valueOf(iMaxValue);
            c.drawText(txt, margin_y, space_top - linew3 - linew3, legendMarks);
            legendMarks.setColor(0x0D000000);
            c.drawLine(0, space_top, getWidth(), space_top, legendMarks);
        }
        if (drawStripes) {
            // Lines at 0, step, 2 * step and so on below maxValue; the half-unit margin keeps a
            // line off the maximum, which is drawn separately at space_top. Example: maxValue 300
            // and step 40 give lines from 0 to 280.
            for (int i = 0; i < maxValue - 0.5f; i += yStepPxl) {
                float yl = space_top + (maxValue - i) * grHeight / maxValue;
                if (space_top <= yl - digit_legend_height - linew3 && yl <= lastTextY - digit_legend_height - linew3) {
                    legendMarks.setColor(0x78000000);
                    String s = ChartDescription.isChartDouble(chartData.chartType) ? getDoubleStringValue(i, chartData.numPointAfterComma) : ChartDescription.isValueMinute(chartData.chartType) ? BaseUtils.getStringFromNumMinutes(i) : String.valueOf(i);
                    c.drawText(s, margin_y, yl - linew3 - linew3, legendMarks);
                    lastTextY = yl;
                    legendMarks.setColor(0x0D000000);
                    c.drawLine(0, yl, getWidth(), yl, legendMarks);
                }
            }
        }

        legendMarks.setTextAlign(Paint.Align.CENTER);
        legendMarks.setColor(ContextCompat.getColor(getContext()
                , R.color.textStatisticDetailColor));
        // X------------------------------------------------
        RectF rf = new RectF();
        float by = space_top + grHeight + digit_legend_height + MyBabyApp.convertDpToPixel(16);
        // First visible position from the right as a whole bar count, the ceiling of the scroll.
        // Example: 20 bars, 7 visible and scroll 2.4 give scrollStartPos 3, an offset of 0.6
        // pitch, b = 20 - 7 - 3 = 10 and e = 18, i.e. eight bars with bar 10 partly hidden left of
        // space_left.
        int scrollStartPos = (int)Math.round(Math.ceil(scrollMovedXBar) - 0.00000001f);
        float scrollOffsetPx = (float)(scrollStartPos - scrollMovedXBar) * (barWidth + space_bretween_bar);
        int b = getChartDataLength()- numVisibleBarsOnScreen - scrollStartPos;
        int e = b + numVisibleBarsOnScreen + ((scrollOffsetPx > 0.001f) ? 1 : 0);
        // With four or more bars the first starts at space_left; with three or fewer the gaps were
        // sized for both outer sides too, so the row starts one gap in.
        float cl = numVisibleBarsOnScreen > 3 ? space_left : space_left + space_bretween_bar  ;
        cl -= scrollOffsetPx;
        float barCornerRadius = linew3 + linew3;
        barPaint.setShader(null);
            barPaint.setColor(bar_background_color);
        // background for bars without data
        float clR = cl;
        // Placeholder pass for bars that exist but carry no data, clipped at space_left by
        // narrowing the rectangle.
        for (int i = b; i < e; i++) {
            if(isIndexBarExist(i)){
                float x = clR, w2 = barWidth;
                if(x < space_left){
                    x = space_left;
                    w2 = clR + barWidth - space_left;
                }
                if((x + w2) > space_left) {
                    rf.set(x, space_top, x + w2, space_top + grHeight);
                    if(!isDataPresent(i)){
                      c.drawRect(rf, barPaint);
                    }
            }
          }
            clR += barWidth + space_bretween_bar;
        }
        // Starts far to the left so the first X label never counts as overlapping.
        float lastMarkCenter = cl - (LEN_0 + linew3) * 10;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new DashPathEffect(new float[]{30, 30}, 0));
        float lastTextWidth = 0;
        for (int i = b; i < e; i++) {
            if(isIndexBarExist(i)){
                float x = cl, w2 = barWidth;
                // Bars wholly left of the plot are skipped but still advance the position.
                if(x + barWidth <= space_left){
                    cl += barWidth + space_bretween_bar;
                    continue;
                }
                boolean isCurrent = currentBar == i;

                // Bar top: the value's share of maxValue, measured up from the plot bottom.
                float y = space_top + grHeight - grHeight * getChartValue(i) / maxValue;
                if (x < space_left) {
                    x = space_left;
                    w2 = cl + barWidth - space_left;
                }
                // Bars shorter than one line width, zero values included, are raised to that
                // height so they stay visible.
                if (space_top + grHeight - y < linewidth) {
                    y = space_top + grHeight - linewidth;
                }
                rf.set(x, y, x + w2, space_top + grHeight);
                barPaint.setColor(isCurrent ? bar_color_selected : bar_color_normal);
                c.drawRoundRect(rf, barCornerRadius, barCornerRadius, barPaint);
                // square off the rounded bottom corners
                c.drawRect(rf.left, rf.bottom - Math.min(barCornerRadius, rf.height() / 2f), rf.right, rf.bottom, barPaint);

                int iconId;
                // The icon is looked up on every draw and placed centred under its bar, 8dp below
                // the X label baseline.
                if (isShowedBarIcons() && (iconId = getChartBarIcon(i)) != R.drawable.icon) {
                    curIcon = AppCompatResources.getDrawable(getContext(), iconId);
                    if (curIcon != null) {
                        curIcon.setBounds(0, 0, curIcon.getIntrinsicWidth(), curIcon.getIntrinsicHeight());
                        float offsetX = cl + barWidth2 - curIcon.getIntrinsicWidth() / 2;
                        float offsetY = MyBabyApp.convertDpToPixel(8) + by;
                        c.translate(offsetX, offsetY);
                        curIcon.draw(c);
                        c.translate(-offsetX, -offsetY);
                    }
                }
                float cx = cl + barWidth2;
                // Value labels appear only for bars with data whose centre lies inside the plot.
                if(isDataPresent(i) && cx > space_left) {
                    String txt = getChartStringValue(i);
                    if (isCurrent) {
                        // value bubble with a star above the selected bar
                        float tw = legendMarks.measureText(txt);
                        int w = (int)(MyBabyApp.convertDpToPixel(24) + 0.5 + tw);
                        int h = (int)(MyBabyApp.convertDpToPixel(12) + 0.5 + digit_legend_height);
                        // The bubble is the text width plus 24dp wide and the digit height plus
                        // 12dp tall, centred on the bar and lifted 5dp plus four line widths above
                        // its top to leave room for the pointer.
                        float bx = cx - w/2;
                        float ty = y - h - linew3 - linew3 - MyBabyApp.convertDpToPixel(5);
                        rf.set(bx, ty, bx + w, ty + h);
                        c.drawRoundRect(rf, MyBabyApp.convertDpToPixel(12), MyBabyApp.convertDpToPixel(12), barPaint);
                        float offsetX = bx + MyBabyApp.convertDpToPixel(4);
                        // Star vertically centred in the bubble, 4dp in from its left edge.
                        float offsetY = ty + (h - starVectorDrawable.getIntrinsicHeight())/2;
                        c.translate(offsetX, offsetY);
                        starVectorDrawable.setBounds(0, 0, starVectorDrawable.getIntrinsicWidth(), starVectorDrawable.getIntrinsicHeight());
                        starVectorDrawable.draw(c);
                        c.translate(-offsetX, -offsetY);

                        // Small triangle joining the bubble to the bar top.
                        Path path = new Path();
                        float px = cx - linew3 - linew3;
                        float l_r = px + linew3 + linew3;
                        float py = y - linew3 - linew3;
                        float pyTop = py - MyBabyApp.convertDpToPixel(5);
                        path.setFillType(Path.FillType.EVEN_ODD);
                        path.moveTo(px, pyTop);
                        path.lineTo(l_r + linew3 + linew3, pyTop);
                        path.lineTo(l_r, py);
                        path.lineTo(px, pyTop);
                        path.close();
                        c.drawPath(path, barPaint);
                        legendMarks.setColor(Color.WHITE);
                        // Text is centre-aligned, so its centre moves 6dp right of the bar centre,
                        // beside the star.
                        c.drawText(txt, cx + MyBabyApp.convertDpToPixel(6),
                                py - MyBabyApp.convertDpToPixel(11), legendMarks);
                    } else {
                        legendMarks.setColor(Color.BLACK);

                        c.drawText(txt, cx, y - linew3 - linew3 - MyBabyApp.convertDpToPixel(4),
                                legendMarks);
                    }
                }
                legendMarks.setColor(ContextCompat.getColor(getContext()
                        , R.color.textStatisticDetailColor));
                float tw;
                String s = getChartPodpXLine(i);
                tw = legendMarks.measureText(s);
                // skip X labels that would overlap the previous one
                if(i == b || (cl - tw / 2) > lastMarkCenter + lastTextWidth / 2 + linew3){
                  // Example: a previous label centred at 100 and 60 wide, with a 6 pixel gap,
                  // requires this label's left edge, measured from cl, to lie beyond 136.
                  c.drawText(s, cl + barWidth2, by, legendMarks);
                  lastTextWidth = tw;
                  lastMarkCenter = cl;
                }
            }
            cl += barWidth + space_bretween_bar;
        }
        // Colour and shader go back to the placeholder state for the next draw.
        barPaint.setColor(bar_background_color);
        barPaint.setShader(null);
    }

    /**
     * Caption of the chart with %DATE% replaced by the selected bar's period text.
     */
    private String getCurChartCaption(){
        String caption = chartData.chartCaption;
        return caption.indexOf(DATE) >= 0 ? caption.replace(DATE, getCurrentBarPeriodDescription()) : caption;
    }

    /**
     * Draws the end-of-scroll glow on each side. Each effect is rotated to lie along a vertical
     * edge of the plot, so its width is grHeight and its height grWidth; the left one pivots at
     * the plot's bottom-left corner and the right one at the view's right edge level with the plot
     * top. A true result from draw means the glow is still animating, so another frame is
     * requested.
     */
    private void drawEdgeEffectsUnclipped(Canvas canvas) {
        boolean needsInvalidate = false;
        if (!mEdgeEffectLeft.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(0, space_top + grHeight);
            canvas.rotate(-90, 0, 0);
            mEdgeEffectLeft.setSize((int) grHeight, (int) grWidth);
            needsInvalidate = mEdgeEffectLeft.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        if (!mEdgeEffectRight.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(getWidth(), space_top);
            canvas.rotate(90, 0, 0);
            mEdgeEffectRight.setSize((int) grHeight, (int) grWidth);
            if (mEdgeEffectRight.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreCount);
        }
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Applies a horizontal drag of dX pixels, converted to bars through the pitch; a positive dX
     * (finger moving left) lowers scrollMovedXBar and moves toward the newest bars. Returns true
     * when the view changed or a new day was loaded.
     */
    private boolean moveCurrentPosition(float dX){
        if(!isDataPresent()){
            scrollMovedXBar = 0;
            return false;
        }
        boolean showOneDay = chartData != null && ChartDescription.isShowOneDay(chartData.chartType);
        float prevXBar = scrollMovedXBar;
        scrollMovedXBar -= dX / (barWidth + space_bretween_bar);
        // in one-day mode a long swipe switches to the neighbouring day
        boolean chk = showOneDay
                && (dX < -0.0000001f && !isFirstChartDay() || dX > 0.0000001f && !isLastChartDay());
        // Outside day switching the scroll is held to 0.2 bar past each end, and each push beyond
        // a limit pulls the glow on that side.
        if(!chk){
            if(scrollMovedXBar < - 0.2f){
                scrollMovedXBar = - 0.2f;
                mEdgeEffectRight.onPull(0.05f);
            }
            // Example: 20 bars with 7 visible allow up to 13.2.
            float maxX = getChartDataLength() - numVisibleBarsOnScreen + 0.2f;
            if(scrollMovedXBar  > maxX){
                scrollMovedXBar = maxX;
                mEdgeEffectLeft.onPull(0.05f);
                mEdgeEffectLeftActive = true;
            }
        }else{
            // In one-day mode the drag runs free until it covers half the plot width, then the
            // neighbouring date loads and the scroll resets. Example: pitch 135 and grWidth 900
            // switch after 450 pixels, about 3.3 bars; a negative scroll, past the newest bar,
            // gives a positive total and moves to the next date.
            float totalScrollPx = -scrollMovedXBar * (barWidth + space_bretween_bar);
            if(Math.abs(totalScrollPx) > grWidth / 2) {
                setChartDataDay(totalScrollPx > 0);
                scrollMovedXBar = 0;
                return true;
            }
        }
        // Redraws only on a visible change, ignoring moves under 0.001 bar.
        if (Math.abs(prevXBar - scrollMovedXBar) > 0.001f) {
                postInvalidate();
                return true;
        }
        return false;
    }

    /**
     * The detector sees each event first; an up event it does not consume ends a drag and snaps
     * the position back into range, and since onFling returns false a fling still reaches that
     * path.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector.onTouchEvent(event))
            return true;
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(mIsScrolling){
                mIsScrolling = false;
                handleScrollFinished();
            }
        }
        return false;
    }


    /**
     * Returning true here lets the detector go on to report scrolls and taps for this gesture;
     * each new touch also releases any glow.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG,"onDown " + e);
        releaseEdgeEffects();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG,"onShowPress " + e);
    }

    /**
     * Taps select the bar under the finger through checkTapBar.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG,"onSingleTapUp " + e);
        checkTapBar(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mIsScrolling = true;
        moveCurrentPosition(distanceX);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG,"onLongPress " + e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG,"onFling " + e1.toString()+" | "+e2.toString());
        releaseEdgeEffects();
        return false;
    }

    private void releaseEdgeEffects() {
        mEdgeEffectLeftActive = false;
        mEdgeEffectLeft.onRelease();
        mEdgeEffectRight.onRelease();
    }

    /**
     * Bars have a fixed 30dp width, and the count is how many fit at a pitch of 1.5 bar widths
     * with half a bar of slack. Example: bar width 90 and grWidth 900 give (900 + 45) / 135 = 7
     * bars and gaps of (900 - 630) / 6 = 45. With three or fewer bars the space is split into n +
     * 1 gaps, so 2 bars leave (900 - 180) / 3 = 240 at each side and between them.
     */
    private void calckBarsCountAndWidth() {
        barWidth = MyBabyApp.convertDpToPixel(30);
        if(isDataPresent()){
            double graphWidth = grWidth, minBarWidth = barWidth;
            numVisibleBarsOnScreen = (int)((graphWidth + minBarWidth * 0.5) / (minBarWidth * 1.5));
            if(numVisibleBarsOnScreen > getChartDataLength()){
                numVisibleBarsOnScreen = getChartDataLength();
            }
            if(numVisibleBarsOnScreen <= 0){
                numVisibleBarsOnScreen = 1;
            }
        }else{
            numVisibleBarsOnScreen = 0;
        }
        if(numVisibleBarsOnScreen > 3) {
            space_bretween_bar = (grWidth - (numVisibleBarsOnScreen * barWidth )) / (float) (numVisibleBarsOnScreen - 1);
        }else{
            space_bretween_bar = (grWidth - (numVisibleBarsOnScreen * barWidth )) / (float) (numVisibleBarsOnScreen + 1);
        }
    }

    /**
     * Hit-tests a tap using the same b, e and left edge as drawToCanvas. A bar is hit when x lies
     * strictly inside its visible part and y falls anywhere from the plot top down to the X label
     * baseline, so the empty space above a short bar also counts. A hit selects the bar, notifies
     * the listener and redraws; a miss changes nothing.
     */
    private void checkTapBar(float x, float y) {
        int scrollStartPos = (int)Math.round(Math.ceil(scrollMovedXBar) - 0.00000001f);
        float scrollOffsetPx = (float)(scrollStartPos - scrollMovedXBar) * (barWidth + space_bretween_bar);
        int b = getChartDataLength()- numVisibleBarsOnScreen - scrollStartPos;
        int e = b + numVisibleBarsOnScreen + ((scrollOffsetPx > 0.001f) ? 1 : 0);
        float cl = numVisibleBarsOnScreen > 3 ? space_left : space_left + space_bretween_bar  ;
        cl -= scrollOffsetPx;
        float by = space_top + grHeight + digit_legend_height + MyBabyApp.convertDpToPixel(16);
        for(int i = b; i < e; i ++){
            if(isIndexBarExist(i)){
                float x1 = cl, w2 = barWidth;
                if(x1 + barWidth <= space_left){
                    cl += barWidth + space_bretween_bar;
                    continue;
                }
                if(x1 < space_left){
                    x1 = space_left;
                    w2 = cl + barWidth - space_left;
                }
                if(x > x1 && x < (x1 + w2) && y >= space_top && y <= by){
                    currentBar = i;

                    if (null != mListener) {
                        mListener.OnChartBarClick2(getBarPeriodDescription(i), getBarValueDescription(currentBar));
                    }
                    if (null != mListener) {
                        mListener.OnChartBarClick(currentBar, this.chartData);
                    }
                    postInvalidate();
                    return;
                }
            }
            cl += barWidth + space_bretween_bar;
        }
    }

    /**
     * Runs on finger up after a drag and brings the scroll back into the range from 0 to data
     * length minus visible bars, without the 0.2 bar overscroll margin.
     */
    private void handleScrollFinished(){
        if(scrollMovedXBar < 0) {
            scrollMovedXBar = 0;
            postInvalidate();
        }
        float maxX = getChartDataLength() - numVisibleBarsOnScreen;
        if(scrollMovedXBar  > maxX){
            scrollMovedXBar = maxX;
            postInvalidate();
        }
    }
}
