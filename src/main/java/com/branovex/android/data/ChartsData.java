/*
 * Builds the data behind the statistics screens: how many tabs each event type shows, their
 * titles, the counter icons and labels, and the bar chart for each tab. formChartData picks a
 * builder from the event type and tab index: per-event day bars, weekly or monthly averages, or
 * weight and height points. The day, week and month builders read the app's event list in order
 * and group neighbouring events by calendar day, week or month. While they do, per-type helpers
 * add each event into the static running counters and then write those totals as formatted strings
 * into the chart's counter arrays. Because these counters are static, a build must finish before
 * the next one starts, or both builds would write into the same arrays.
 */
package com.branovex.android.data;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.ChartDescription.ChartType;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.common.BaseUtils;
import com.branovex.common.data.ChildData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Has only static members, so it keeps no per-instance state. The two arrays below are the only
 * shared state, and each chart build resets them first.
 */
public class ChartsData {

    /**
     * Running totals for the current group of events (a day, a week or a month). The slot meaning
     * depends on the event type; for sleep the slots are day minutes, night minutes and the event
     * count. createChartData sizes it through getChartCountersCount.
     */
    private static int[] curCounter;
    /**
     * Single-slot total shown in a bar's description: the sleep event count, or a copy of
     * curCounter[1] for the other types.
     */
    private static int[] curBarDescriptionCounter;

    /**
     * The tab count includes the trailing list tab. Record-style types get only the list tab,
     * WEIGHT_GROWTH gets two charts and a list, and every other type gets day, week and month
     * charts plus a list.
     */
    public static int getTabsCount(TypeEvent event) {
        switch (event) {
            case ANALYSES:
            case VACCINATION:
            case DISEASE:
            case ALLERGY:
            case TEETH:
                return 1;
        }
        // Reached only by types the switch did not match.
        if (event == TypeEvent.WEIGHT_GROWTH)
            return 3;
        else
            return 4;
    }

    /**
     * Gives the number of counter rows under a chart and the size of curCounter. Sleep has three
     * rows (day, night, average), weight and growth has none, and every other type has two (total
     * and average).
     */
    private static int getChartCountersCount(TypeEvent event) {
        switch (event) {
            case WEIGHT_GROWTH:
                return 0;
            case SLEEP:
                return 3;
        }
        return 2;
    }

    /**
     * The last tab is always the list tab, so for a one-tab type, tab 0 gets the list title.
     * FEEDING_ALL and WEIGHT_GROWTH override the chart-tab titles. Any index left unmatched falls
     * through to the generic titles, then to an empty string.
     */
    public static String getTabName(int numTab, TypeEvent event) {
        int count = getTabsCount(event);
        if (numTab == count - 1)
            return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_list);

        if (event == TypeEvent.FEEDING_ALL) {
            if (numTab == 0)
                return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_feeding_0);
            if (numTab == 1)
                return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_feeding_1);
            if (numTab == 2)
                return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_feeding_2);
        }
        if (event == TypeEvent.WEIGHT_GROWTH) {
            if (numTab == 0)
                return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_weight_heigh_0);
            if (numTab == 1)
                return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_weight_heigh_1);
        }
        if (numTab == 0)
            return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_0);
        if (numTab == 1)
            return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_1);
        if (numTab == 2)
            return MyBabyApp.getStringResource(R.string.l_statistic_tab_name_2);
        return "";
    }

    /**
     * For SLEEP, indices 0 to 2 match the day, night and average rows. A SLEEP index beyond that
     * breaks out of the switch and takes the generic mapping below, as every other type does.
     */
    public static int getIconIDCounter(int numCounter, TypeEvent event) {
        switch (event) {
            case SLEEP:
                if (numCounter == 0)
                    return R.drawable.icon_sleep_day;
                if (numCounter == 1)
                    return R.drawable.icon_sleep_night;
                if (numCounter == 2)
                    return R.drawable.icon_average;
                break;
        }
        if (numCounter == 0)
            return R.drawable.icon_summ;
        if (numCounter == 1)
            return R.drawable.icon_average;
        return R.drawable.icon;
    }

    /**
     * Follows the same index scheme as getIconIDCounter, but returns an empty string where that
     * method falls back to a default icon.
     */
    public static String getCounterText(int numCounter, TypeEvent event) {
        switch (event) {
            case SLEEP:
                if (numCounter == 0)
                    return MyBabyApp.getStringResource(R.string.l_statistic_counter_name_sleep_1);
                if (numCounter == 1)
                    return MyBabyApp.getStringResource(R.string.l_statistic_counter_name_sleep_2);
                if (numCounter == 2)
                    return MyBabyApp.getStringResource(R.string.l_statistic_counter_name_sleep_3);
                break;
        }
        if (numCounter == 0)
            return MyBabyApp.getStringResource(R.string.l_statistic_counter_name_counte_time);
        if (numCounter == 1)
            return MyBabyApp.getStringResource(R.string.l_statistic_counter_name_average);
        return "";
    }

    /**
     * Same as the three-argument form with mode 0. For weight and growth, mode 0 means one point
     * per record.
     */
    public static ChartData formChartData(int numTab, TypeEvent event) {
        return formChartData(numTab, event, 0);
    }

    /**
     * The empty-data step always runs after the chart is filled, whichever builder produced it.
     */
    public static ChartData formChartData(int numTab, TypeEvent event, int modeWeightHeight) {
        ChartData chartData = createChartData(numTab, event, modeWeightHeight);
        chartData.addEmptyDataToChartData();
        return chartData;
    }

    /**
     * Both counter arrays are rebuilt on every call, so nothing from an earlier chart carries
     * over. Weight and growth use tab 0 for height and tab 1 for weight. For other types, tab 1 is
     * the week chart, tab 2 is the month chart, and any other index, including a list tab, builds
     * the day chart.
     */
    private static ChartData createChartData(int numTab, TypeEvent event, int modeWeightHeight) {
        curCounter = new int[getChartCountersCount(event)];
        for (int i = 0; i < curCounter.length; i++)
            curCounter[i] = 0;
        curBarDescriptionCounter =  new int[1];
        curBarDescriptionCounter[0] = 0;

        if (event == TypeEvent.WEIGHT_GROWTH) {
            if (numTab == 0)
                return formChartDataWeightHeight(true, modeWeightHeight);
            if (numTab == 1)
                return formChartDataWeightHeight(false, modeWeightHeight);
        }
        if (numTab == 1)
            return formChartDataWeek(event);
        if (numTab == 2)
            return formChartDataMonth(event);
        if (event == TypeEvent.SLEEP)
            return formChartSleepDataDay(event);
        return formChartDataDay(event);
    }

    /**
     * Milk types (bottle and breast milk) plot integer values. Every other type plots minute
     * values. The week and month selectors below apply the same split.
     */
    private static ChartType getChartDayType(TypeEvent event) {
        switch (event) {
            case FEEDING_MILK_BOTTLE:
            case FEEDING_MILK_BREAST:
                return ChartType.BAR_CHART_INT_ONE_DAY;
            default:
                return ChartType.BAR_CHART_MINUTE_ONE_DAY;
        }
    }

    private static ChartType getChartWeekType(TypeEvent event) {
        switch (event) {
            case FEEDING_MILK_BOTTLE:
            case FEEDING_MILK_BREAST:
                return ChartType.BAR_CHART_AVERAGE_INT_WEEK;
            default:
                return ChartType.BAR_CHART_AVERAGE_MINUTE_WEEK;
        }
    }

    private static ChartType getChartMonthType(TypeEvent event) {
        switch (event) {
            case FEEDING_MILK_BOTTLE:
            case FEEDING_MILK_BREAST:
                return ChartType.BAR_CHART_AVERAGE_INT_MONTH;
            default:
                return ChartType.BAR_CHART_AVERAGE_MINUTE_MONTH;
        }
    }

    /**
     * Event types not listed here add nothing, so their counters stay at zero. The cast inside
     * each helper requires that the event's class match its type.
     */
    private static void addEventToCounters(EventData eventData, TypeEvent event) {
        switch (event) {
            case FEEDING_MILK_BOTTLE:
            case FEEDING_MILK_BREAST:
                addEventToFeedingMilkCounters(eventData);
                break;
            case FEEDING_BREAST:
                addEventToBreastFeedingCounters(eventData);
                break;
            case SLEEP:
                addEventToSleepCounters(eventData);
                break;
            case WALK:
                addEventToWalkCounters(eventData);
                break;
        }
    }


    /**
     * Writes the same day totals into every event slot from numStart to numEnd inclusive. Clearing
     * is left until after the loop, so each slot sees the whole day. Example: three events on one
     * day at slots 4 to 6 each get that day's count and average.
     */
    private static void saveCountersForDay(int numStart, int numEnd, ChartDataWithCounters chartDataWithCounters, TypeEvent event) {
        for (int i = numStart; i <= numEnd; i++) {
            saveCounters(i, chartDataWithCounters, event, false, false);
        }
        clearCurCounters();
    }

    /**
     * Dispatches by event type. With clearValues set, the counters reset once the values are
     * written, which lets the week and month builders start their next group at zero.
     */
    private static void saveCounters(int numElement, ChartDataWithCounters chartDataWithCounters, TypeEvent event, boolean clearValues, boolean setBarChartDescription) {
        switch (event) {
            case FEEDING_MILK_BOTTLE:
            case FEEDING_MILK_BREAST:
                saveFeedingMilkCounters(numElement, chartDataWithCounters, clearValues, setBarChartDescription);
                break;
            case FEEDING_BREAST:
                saveBreastFeedingCounters(numElement, chartDataWithCounters, clearValues, setBarChartDescription);
                break;
            case SLEEP:
                saveSleepCounters(numElement, chartDataWithCounters, clearValues, setBarChartDescription);
                break;
            case WALK:
                saveWalkCounters(numElement, chartDataWithCounters, clearValues, setBarChartDescription);
                break;
        }
    }

    // Сон

    private static void addEventToSleepCounters(EventData eventData) {
        // Minutes are split into a day part and a night part. Slot 2 counts events so that the
        // save step can average them.
        SleepData sleepData = (SleepData) eventData;
        int[] dayNightTime = sleepData.getSleepNightDayDuration();
        curCounter[0] += dayNightTime[0];
        curCounter[1] += dayNightTime[1];
        curCounter[2]++;
        curBarDescriptionCounter[0]++;
    }

    private static void saveSleepCounters(int numElement, ChartDataWithCounters chartDataWithCounters, boolean clearValues, boolean setBarChartDescription) {
        if (chartDataWithCounters != null) {
            // A negative index or one past the first row's length leaves the counter rows
            // untouched. Only the first row is checked, so all rows are taken to share its length.
            if (numElement >= 0 && chartDataWithCounters.counters[0] != null && numElement < chartDataWithCounters.counters[0].length) {
                chartDataWithCounters.counters[0][numElement] = getCounterValueFromMinute(curCounter[0]);
                chartDataWithCounters.counters[1][numElement] = getCounterValueFromMinute(curCounter[1]);
                // The average is total minutes per event. Example: 90 day minutes plus 600 night
                // minutes over 3 events gives round(690/3) = 230, shown as 3 hours 50 minutes.
                chartDataWithCounters.counters[2][numElement] = getCounterValueFromMinute(Math.round((float)(curCounter[0] + curCounter[1])/(float)curCounter[2]));
            }
            // Unlike the counter rows, the description is written even when numElement fails the
            // range check.
            if (setBarChartDescription)
                chartDataWithCounters.setBarDescription(numElement, String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_week_month_sleep), Utils.getCountWord(curBarDescriptionCounter[0])));
        }
        if (clearValues)
            clearCurCounters();
    }

    // Кормление грудью

    private static void addEventToBreastFeedingCounters(EventData eventData) {
        EatMilkBreastData eatMilkBreastData = (EatMilkBreastData) eventData;
        curCounter[0]++;
        // Slot 0 counts feedings and slot 1 sums their durations. The description total mirrors
        // slot 1.
        curCounter[1] += eatMilkBreastData.getDurationAll();
        curBarDescriptionCounter[0] = curCounter[1];
    }

    private static void saveBreastFeedingCounters(int numElement, ChartDataWithCounters chartDataWithCounters, boolean clearValues, boolean setBarChartDescription) {
        if (chartDataWithCounters != null) {
            if (numElement >= 0 && chartDataWithCounters.counters[0] != null && numElement < chartDataWithCounters.counters[0].length) {
                chartDataWithCounters.counters[0][numElement] = String.valueOf(curCounter[0]);
                // The sum is divided by count times 60 to give minutes per feeding, and a zero
                // count gives 0 instead of dividing by zero. Example: durations 600 and 1200 over
                // 2 feedings give round(1800/120) = 15.
                chartDataWithCounters.counters[1][numElement] = String.format(MyBabyApp.getStringResource(R.string.period_min_short), (curCounter[0] == 0) ? 0 : Math.round((float)curCounter[1]/(float)(curCounter[0] * 60)));
            }
            if (setBarChartDescription)
                chartDataWithCounters.setBarDescription(numElement, String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_week_month_all), String.format(MyBabyApp.getStringResource(R.string.period_min_short), Math.round((float)curBarDescriptionCounter[0] / 60))));
        }
        if (clearValues)
            clearCurCounters();
    }

    // Прогулки

    private static void addEventToWalkCounters(EventData eventData) {
        WalkData walkData = (WalkData) eventData;
        curCounter[0]++;
        // Same layout as breast feeding: a count plus summed durations, with the description total
        // copying slot 1.
        curCounter[1] += walkData.getDuration();
        curBarDescriptionCounter[0] = curCounter[1];
    }

    private static void saveWalkCounters(int numElement, ChartDataWithCounters chartDataWithCounters, boolean clearValues, boolean setBarChartDescription) {
        if (chartDataWithCounters != null) {
            if (numElement >= 0 && chartDataWithCounters.counters[0] != null && numElement < chartDataWithCounters.counters[0].length) {
                chartDataWithCounters.counters[0][numElement] = String.valueOf(curCounter[0]);
                // The average uses the same divide-by-(count times 60) rule as breast feeding, but
                // it is formatted as hours and minutes instead of a plain minute figure.
                chartDataWithCounters.counters[1][numElement] = getCounterValueFromMinute((curCounter[0] == 0) ? 0 : Math.round((float)curCounter[1]/(float)(curCounter[0] * 60)));
            }
            if (setBarChartDescription)
                chartDataWithCounters.setBarDescription(numElement, String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_week_month_all), Utils.getStringFromNumMinutesFull(Math.round((float)curBarDescriptionCounter[0] / 60), false, false)));
        }
        if (clearValues)
            clearCurCounters();
    }

    // Кормление молоком

    private static void addEventToFeedingMilkCounters(EventData eventData) {
        EatMilkMillilitersData eatMilkMillilitersData = (EatMilkMillilitersData) eventData;
        curCounter[0]++;
        // Slot 1 sums the quantities, which are shown with the millilitre label.
        curCounter[1] += eatMilkMillilitersData.getQuantity();
        curBarDescriptionCounter[0] = curCounter[1];
    }

    private static void saveFeedingMilkCounters(int numElement, ChartDataWithCounters chartDataWithCounters, boolean clearValues, boolean setBarChartDescription) {
        if (chartDataWithCounters != null) {
            if (numElement >= 0 && chartDataWithCounters.counters[0] != null && numElement < chartDataWithCounters.counters[0].length) {
                chartDataWithCounters.counters[0][numElement] = String.valueOf(curCounter[0]);
                // The average is a plain quantity per feeding. Example: 120, 150 and 90 give
                // round(360/3) = 120 plus the unit; a zero count gives 0.
                chartDataWithCounters.counters[1][numElement] = String.valueOf((curCounter[0] == 0) ? 0 : Math.round((float)curCounter[1]/(float)curCounter[0])) + " " + MyBabyApp.getStringResource(R.string.eat_milk_quantity_ml);
            }
            if (setBarChartDescription)
                chartDataWithCounters.setBarDescription(numElement, String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_week_month_all), String.valueOf(curBarDescriptionCounter[0]) + " " + MyBabyApp.getStringResource(R.string.eat_milk_quantity_ml)));
        }
        if (clearValues)
            clearCurCounters();
    }

    // Работа с счётчиками

    private static void clearCurCounters() {
        for (int i = 0; i < curCounter.length; i++)
            curCounter[i] = 0;
        curBarDescriptionCounter[0] = 0;
    }

    /**
     * Integer.MIN_VALUE gives an empty string instead of a time. Otherwise the minutes split into
     * hours and the remainder; for example, 135 becomes 2 and 15. Java's division truncates toward
     * zero, so -75 gives -1 and -15.
     */
    private static String getCounterValueFromMinute(int minuteCount) {
        if (minuteCount == Integer.MIN_VALUE)
            return "";
        int h = minuteCount / 60;
        int m = minuteCount % 60;
        return BaseUtils.getStringFromHM(h, m);
    }

    // Формирование графика

    private static ChartData formChartDataWeek(TypeEvent event) {
        // A null event list counts as empty, and an empty list yields a chart with no bars.
        ArrayList<EventData> listEvents = MyBabyApp.getApplication().getEvents(event);
        if (listEvents == null)
            listEvents = new ArrayList<>();
        int length = listEvents.size();
        // The sentinels are never real week or year values, so the first valid event always opens
        // a new group.
        short prevWeek = -3, prevYear = -2, weekOfYear, year;
        float sumValue = 0;
        int intValue;
        Date prevDate = null, curDate;
        int numElement = 0;

        int elementcount = 0;
        Calendar calendar = Calendar.getInstance();
        // Capacity is one slot per event, enough for the case where every event falls in a
        // different week. shrinkDataToSize later cuts it to the slots actually filled.
        ChartDataWithCounters chartDataWithCounters = new ChartDataWithCounters(getChartCountersCount(event), length, getChartWeekType(event));
        for (int i = 0; i < length; i++) {
            EventData eventData = listEvents.get(i);
            curDate = eventData.getChartDate();
            intValue = eventData.getChatIntValue();

            // Events with no date or with the MIN_VALUE marker value are skipped entirely. They
            // affect neither the averages nor the counters.
            if (curDate != null && intValue != Integer.MIN_VALUE) {

                calendar.setTime(curDate);
                weekOfYear = (short) calendar.get(Calendar.WEEK_OF_YEAR);
                // Pairing the week number with the week-based year keeps a week that crosses the
                // new year together. For example, a late-December date counted in week 1 is keyed
                // to the following year.
                year = (short) calendar.getWeekYear();

                // When a new week begins, the finished week is flushed before the current event is
                // counted, so its counters and average cover only that week. The bar is dated at
                // the first day of the finished week.
                if (prevWeek != weekOfYear || prevYear != year) {
                    if (i != 0 && elementcount > 0) {
                        Date firstDateWeek = getFirstDayWeek(prevDate);
                        saveCounters(numElement, chartDataWithCounters, event, true, true);
                        // The bar value is the mean of the week's values. Example: 30 and 50 in
                        // one week give round(80/2) = 40. The returned index becomes the next slot
                        // to fill.
                        numElement = chartDataWithCounters.setChartValue(numElement, firstDateWeek, Math.round(sumValue / elementcount));
                    }
                    sumValue = intValue;
                    elementcount = 1;
                } else {
                    sumValue += intValue;
                    elementcount++;
                }

                // Counters are added after any flush, so this event opens the new week's totals.
                addEventToCounters(eventData, event);

                prevWeek = weekOfYear;
                prevDate = curDate;
                prevYear = year;
            }
            // Runs on the last index even when that event was skipped, so the open group is always
            // written. elementcount is 0 only when no valid event was ever seen.
            if (i == length - 1) {
                if (elementcount > 0) {
                    Date firstDayWeek = getFirstDayWeek(prevDate);
                    saveCounters(numElement, chartDataWithCounters, event, true, true);
                    numElement = chartDataWithCounters.setChartValue(numElement, firstDayWeek, Math.round(sumValue / elementcount));
                }
            }
        }
        chartDataWithCounters.shrinkDataToSize(numElement);
        return chartDataWithCounters;
    }

    private static ChartData formChartDataMonth(TypeEvent event) {
        ArrayList<EventData> listEvents = MyBabyApp.getApplication().getEvents(event);
        if (listEvents == null)
            listEvents = new ArrayList<>();
        int length = listEvents.size();
        // Same grouping as the week builder, keyed on calendar month and year. The sentinels
        // ensure the first valid event opens a group.
        byte prevMonth = -2, month;
        short prevYear = -2, year;
        float sumValue = 0;
        int intValue;
        Date prevDate = null, curDate;
        int numElement = 0;

        int elementcount = 0;
        Calendar calendar = Calendar.getInstance();
        ChartDataWithCounters chartDataWithCounters = new ChartDataWithCounters(getChartCountersCount(event), length, getChartMonthType(event));
        for (int i = 0; i < length; i++) {
            EventData eventData = listEvents.get(i);
            curDate = eventData.getChartDate();
            intValue = eventData.getChatIntValue();

            if (curDate != null && intValue != Integer.MIN_VALUE) {

                calendar.setTime(curDate);
                // Calendar.MONTH starts at zero, so 1 is added to give 1 to 12, which fits in a
                // byte.
                month = (byte) (calendar.get(Calendar.MONTH) + 1);
                year = (short) calendar.get(Calendar.YEAR);

                if (prevMonth != month || prevYear != year) {
                    if (i != 0 && elementcount > 0) {
                        // A finished month's bar is dated at that month's first day and holds the
                        // mean of its values.
                        Date firstDayMonth = Utils.getFirstDayMonth(prevDate);
                        saveCounters(numElement, chartDataWithCounters, event, true, true);
                        numElement = chartDataWithCounters.setChartValue(numElement, firstDayMonth, Math.round(sumValue / elementcount));
                    }
                    sumValue = intValue;
                    elementcount = 1;
                } else {
                    sumValue += intValue;
                    elementcount++;
                }

                addEventToCounters(eventData, event);

                prevMonth = month;
                prevDate = curDate;
                prevYear = year;
            }
            // Flushes the last open month, as in the week builder.
            if (i == length - 1) {
                if (elementcount > 0) {
                    Date firstDayMonth = Utils.getFirstDayMonth(prevDate);
                    saveCounters(numElement, chartDataWithCounters, event, true, true);
                    numElement = chartDataWithCounters.setChartValue(numElement, firstDayMonth, Math.round(sumValue / elementcount));
                }
            }
        }
        chartDataWithCounters.shrinkDataToSize(numElement);
        return chartDataWithCounters;
    }

    private static ChartData formChartDataWeightHeight(boolean isHeight, int mode) {
        // The stored records are appended after a point built from the child's profile. When a
        // current child exists, this first point is dated at the birthday.
        ArrayList<EventData> listEventsWeightHeight = MyBabyApp.getApplication().getEventsWeightHeight();

        int numElement = 0;

        ArrayList<EventData> listEvents = new ArrayList<>();
        ChildData childData = MyBabyApp.getApplication().getCurrentChild();
        if (childData != null) {
            WeightHeightData weightHeightData = new WeightHeightData();
            weightHeightData.setWeight(childData.getWeight());
            // The profile height is multiplied by 10 before it is stored in this point.
            weightHeightData.setHeight(10 * childData.getHeight());
            weightHeightData.setDate(childData.getBirthdayDate());
            listEvents.add(weightHeightData);
        }

        if (listEventsWeightHeight != null)
            listEvents.addAll(listEventsWeightHeight);

        int length = listEvents.size();

        ChartDataWithCounters chartDataWithMonthAverage = null;
        ChartDataWithCounters chartDataWithCounters = null;

        // Mode 1 keeps one point per run of records that share a getUniqueYMDate key, taking the
        // last record of each run. Any other mode plots every record.
        if (mode == 1) {
            Date curDate = null;
            int intValue;
            long uniqueCurDate = -1, uniquePrevDate;
            WeightHeightData curWeightHeightData = null, prevWeightHeightData = null;
            ArrayList<Integer> listValues = new ArrayList<>();
            ArrayList<Date> listDate = new ArrayList<>();
            Date prevDate = null;
            for (int i = 0; i < length; i++) {
                curWeightHeightData = (WeightHeightData) listEvents.get(i);
                curDate = curWeightHeightData.getChartDate();
                uniquePrevDate = uniqueCurDate;
                uniqueCurDate = Utils.getUniqueYMDate(curDate);
                // A point is emitted only when the key changes, and then it is the previous
                // record. Example: keys A, A, B emit the second record here, and the third is
                // added after the loop.
                if (prevWeightHeightData != null && prevDate != null && uniquePrevDate != uniqueCurDate) {
                    intValue = prevWeightHeightData.getChatIntValue(isHeight);
                    listDate.add(prevDate);
                    listValues.add(intValue);
                }
                prevWeightHeightData = curWeightHeightData;
                prevDate = curDate;
            }

            // The final record always closes the last run, since no later key change can emit it.
            if (curWeightHeightData != null && curDate != null) {
                intValue = curWeightHeightData.getChatIntValue(isHeight);
                listDate.add(curDate);
                listValues.add(intValue);
            }

            // This chart has no counter rows. Its size matches the reduced list exactly, so no
            // shrink step is needed.
            chartDataWithMonthAverage = new ChartDataWithCounters(0, listValues.size(), ChartType.BAR_CHART_AVERAGE_INT_MONTH);
            for (int i = 0; i < listValues.size(); i++) {
                intValue = listValues.get(i);
                curDate = listDate.get(i);
                chartDataWithMonthAverage.setChartValue(numElement, curDate, intValue);
                numElement++;
            }
        } else {
            // One slot per record, with the index taken straight from the loop, so every record
            // gets a bar, birth point included.
            chartDataWithCounters = new ChartDataWithCounters(0, length, ChartType.BAR_CHART_INT);
            for (int i = 0; i < length; i++) {
                WeightHeightData curWeightHeightData = (WeightHeightData) listEvents.get(i);
                Date curDate = curWeightHeightData.getChartDate();
                int intValue = curWeightHeightData.getChatIntValue(isHeight);
                chartDataWithCounters.setChartValue(i, curDate, intValue);
            }
        }

        if (mode == 1)
            return chartDataWithMonthAverage;
        return chartDataWithCounters;
    }

    private static ChartData formChartDataDay(TypeEvent event) {
        // A null event list counts as empty, giving a chart with no bars.
        ArrayList<EventData> listEvents = MyBabyApp.getApplication().getEvents(event);
        if (listEvents == null)
            listEvents = new ArrayList<>();

        int length = listEvents.size();
        int numElementCount = 0;

        ChartDataWithCounters chartDataWithCounters = new ChartDataWithCounters(getChartCountersCount(event), length, getChartDayType(event));
        // Holds one label per event, filled through the five-argument setChartValue.
        chartDataWithCounters.podp_X = new String[length];

        int prevDate = -2;
        int numElementStartDay = 0;
        Date curDate;
        for (int i = 0; i < length; i++) {
            EventData eventData = listEvents.get(i);
            curDate = eventData.getChartDate();

            int curUniqueDate = Utils.getUniqueDayDate(curDate);
            // Seeding prevDate from the first event keeps the first iteration from counting as a
            // day change.
            if (i == 0)
                prevDate = curUniqueDate;

            boolean isLastElement = i == length - 1;
            // On a day change, the previous day's slots are written and cleared before this event
            // is counted, so it starts the new day's totals.
            if (curUniqueDate != prevDate) {
                saveCountersForDay(numElementStartDay, i - 1, chartDataWithCounters, event);
                numElementStartDay = i;
            } else {
                curUniqueDate = prevDate;
            }

            // Adds this event into whichever day is currently open.
            addEventToCounters(eventData, event);

            // The last event is counted before its day is flushed. If it began a new day, that day
            // covers only slot i.
            if (isLastElement)
                saveCountersForDay(numElementStartDay, i, chartDataWithCounters, event);

            // Every event becomes its own bar, with its value, label and description. The returned
            // index is the next slot.
            numElementCount = chartDataWithCounters.setChartValue(numElementCount, curDate, eventData.getChatIntValue(), eventData.getChatPodpValue(), eventData.getChatBarDescription());
            prevDate = curUniqueDate;
        }
        // Cuts the arrays down to the bars that were filled.
        chartDataWithCounters.shrinkDataToSize(numElementCount);
        return chartDataWithCounters;
    }

    private static ChartData formChartSleepDataDay(TypeEvent event) {
        // A null event list counts as empty.
        ArrayList<EventData> listEvents = MyBabyApp.getApplication().getEvents(event);
        if (listEvents == null)
            listEvents = new ArrayList<>();
        int length = listEvents.size();
        int numElement = 0;

        ChartDataWithCounters chartDataWithCounters = new ChartDataWithCounters(getChartCountersCount(event), length, getChartDayType(event));
        chartDataWithCounters.podp_X = new String[length];
        // Holds one day or night icon per bar, at the same index as the bar.
        chartDataWithCounters.barIconID = new int[length];

        int prevDate = -2;
        int numElementStartDay = 0;
        Date curDate;
        for (int i = 0; i < length; i++) {
            SleepData eventData = (SleepData) listEvents.get(i);
            curDate = eventData.getChartDate();

            int curUniqueDate = Utils.getUniqueDayDate(curDate);
            // As in the day builder, the first event never counts as a day change.
            if (i == 0)
                prevDate = curUniqueDate;
            boolean lastElement = i == (length - 1);
            // Day boundaries and counter flushing follow the generic day builder.
            if (curUniqueDate != prevDate) {
                saveCountersForDay(numElementStartDay, i - 1, chartDataWithCounters, event);
                numElementStartDay = i;
            } else {
                curUniqueDate = prevDate;
            }

            addEventToCounters(eventData, event);

            // Taken from this event alone, not the day's running totals. A bar is marked day when
            // the event's day minutes are at least its night minutes; ties count as day.
            int[] dayNightTime = eventData.getSleepNightDayDuration();
            boolean isDay = dayNightTime[0] >= dayNightTime[1];
            // The last event's day is written after the event has been counted, so those totals
            // include it.
            if (lastElement)
                saveCountersForDay(numElementStartDay, i, chartDataWithCounters, event);

            // The icon is written at numElement before setChartValue advances it, keeping each
            // icon aligned with its bar.
            chartDataWithCounters.barIconID[numElement] = isDay ? R.drawable.icon_sleep_day : R.drawable.icon_sleep_night;
            numElement = chartDataWithCounters.setChartValue(numElement, curDate, eventData.getChatIntValue(), eventData.getChatPodpValue(), eventData.getChatBarDescription());
            prevDate = curUniqueDate;
        }
        chartDataWithCounters.shrinkDataToSize(numElement);
        return chartDataWithCounters;
    }

    /**
     * Moves to the first day of the week for the default locale, inside the same calendar week.
     * The time of day carries over unchanged.
     */
    private static Date getFirstDayWeek(Date curDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }
}
