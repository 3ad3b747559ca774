/*
 * Holds one chart's settings: caption, chart type, tag names, a bar description and a selector
 * caption. ChartType lists combinations of a value kind (double, int or minutes) and a layout (no
 * grouping, grouped by day, week or month, or a one-day view). The static predicates classify a
 * type along these axes; minute types count as int, and isNotGrouping is derived from the three
 * grouping predicates.
 */
package com.branovex.android.data;

public class ChartDescription {

    public enum ChartType {
        BAR_CHART_DOUBLE,
        BAR_CHART_INT,
        BAR_CHART_DOUBLE_DAY,
        BAR_CHART_AVERAGE_WEEK,
        BAR_CHART_AVERAGE_MONTH,
        BAR_CHART_INT_DAY,
        BAR_CHART_MINUTE_DAY,
        BAR_CHART_DOUBLE_ONE_DAY,
        BAR_CHART_INT_ONE_DAY,
        BAR_CHART_MINUTE_ONE_DAY,
        BAR_CHART_AVERAGE_MINUTE_WEEK,
        BAR_CHART_AVERAGE_MINUTE_MONTH,
        BAR_CHART_AVERAGE_INT_WEEK,
        BAR_CHART_AVERAGE_INT_MONTH,
        ;

        // Числовой код типа чарта; неизвестные коды дают BAR_CHART_MINUTE_DAY.
        public static ChartType get(int tag) {
            // Codes 1 to 13 map to distinct constants, and BAR_CHART_MINUTE_DAY is only reached
            // through default, so 0 or negative codes also give it. From code 7 on the code is not
            // ordinal plus one, because BAR_CHART_MINUTE_DAY sits at ordinal 6.
            switch (tag) {
                case 1: return BAR_CHART_DOUBLE;
                case 2: return BAR_CHART_INT;
                case 3: return BAR_CHART_DOUBLE_DAY;
                case 4: return BAR_CHART_AVERAGE_WEEK;
                case 5: return BAR_CHART_AVERAGE_MONTH;
                case 6: return BAR_CHART_INT_DAY;
                case 7: return BAR_CHART_DOUBLE_ONE_DAY;
                case 8: return BAR_CHART_INT_ONE_DAY;
                case 9: return BAR_CHART_MINUTE_ONE_DAY;
                case 10: return BAR_CHART_AVERAGE_MINUTE_WEEK;
                case 11: return BAR_CHART_AVERAGE_MINUTE_MONTH;
                case 12: return BAR_CHART_AVERAGE_INT_WEEK;
                case 13: return BAR_CHART_AVERAGE_INT_MONTH;
                default: return BAR_CHART_MINUTE_DAY;
            }
        }
    }

    public String caption = "";
    public boolean isPodpXOnTagParamValue = false;

    /**
     * Matches the fallback of ChartType.get for unknown codes.
     */
    public ChartType chartType = ChartType.BAR_CHART_MINUTE_DAY;
    public String tagNameParamDate;
    public String tagNameParamValue;
    public String oneBarDescription;
    public String selectorCaption;

    public static boolean isChartInt(ChartType ct) {
        // Together with isChartDouble this covers all 14 constants exactly once: 9 are int
        // (including the 4 minute types) and 5 are double.
        return isValueMinute(ct) || ct == ChartType.BAR_CHART_INT ||
                ct == ChartType.BAR_CHART_INT_DAY || ct == ChartType.BAR_CHART_INT_ONE_DAY ||
                ct == ChartType.BAR_CHART_AVERAGE_INT_WEEK || ct == ChartType.BAR_CHART_AVERAGE_INT_MONTH;
    }

    public static boolean isChartDouble(ChartType ct) {
        return ct == ChartType.BAR_CHART_DOUBLE ||
                ct == ChartType.BAR_CHART_DOUBLE_DAY || ct == ChartType.BAR_CHART_AVERAGE_WEEK ||
                ct == ChartType.BAR_CHART_AVERAGE_MONTH || ct == ChartType.BAR_CHART_DOUBLE_ONE_DAY;
    }

    /**
     * None of these is in a grouping predicate, so isNotGrouping is true for them as well as for
     * BAR_CHART_DOUBLE and BAR_CHART_INT.
     */
    public static boolean isShowOneDay(ChartType ct) {
        return ct == ChartType.BAR_CHART_DOUBLE_ONE_DAY || ct == ChartType.BAR_CHART_INT_ONE_DAY ||
                ct == ChartType.BAR_CHART_MINUTE_ONE_DAY;
    }

    static boolean isNotGrouping(ChartType ct) {
        return !isGroupByDay(ct) && !isGroupByWeek(ct) && !isGroupByMonth(ct);
    }


    /** Описание столбца задано индивидуально, если содержит "&" и "->". */
    boolean isSetIndividualBarDescription() {
        // Both substrings may appear anywhere and in any order; "a&b->c" gives true, "a->b" false,
        // null false.
        return oneBarDescription != null && oneBarDescription.indexOf("&") >= 0 && oneBarDescription.indexOf("->") >= 0;
    }

    /**
     * Includes the default type BAR_CHART_MINUTE_DAY, so a fresh description groups by day.
     */
    public static boolean isGroupByDay(ChartType ct) {
        return ct == ChartType.BAR_CHART_INT_DAY ||
                ct == ChartType.BAR_CHART_DOUBLE_DAY || ct == ChartType.BAR_CHART_MINUTE_DAY;
    }

    public static boolean isValueMinute(ChartType ct) {
        return ct == ChartType.BAR_CHART_MINUTE_DAY ||
                ct == ChartType.BAR_CHART_AVERAGE_MINUTE_WEEK || ct == ChartType.BAR_CHART_AVERAGE_MINUTE_MONTH ||
                ct == ChartType.BAR_CHART_MINUTE_ONE_DAY;
    }

    public static boolean isGroupByWeek(ChartType ct) {
        // BAR_CHART_AVERAGE_WEEK, without a value word in its name, is a double type according to
        // isChartDouble; the same holds for BAR_CHART_AVERAGE_MONTH.
        return ct == ChartType.BAR_CHART_AVERAGE_WEEK || ct == ChartType.BAR_CHART_AVERAGE_MINUTE_WEEK ||
                ct == ChartType.BAR_CHART_AVERAGE_INT_WEEK;
    }

    public static boolean isGroupByMonth(ChartType ct) {
        return ct == ChartType.BAR_CHART_AVERAGE_MONTH || ct == ChartType.BAR_CHART_AVERAGE_MINUTE_MONTH ||
                ct == ChartType.BAR_CHART_AVERAGE_INT_MONTH;
    }

}
