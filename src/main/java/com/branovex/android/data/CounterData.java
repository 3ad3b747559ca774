package com.branovex.android.data;

/**
 * One counter row of a chart. ChartData holds an array of these, which nothing fills yet: the
 * counters a chart shows come from ChartDataWithCounters.
 */
public class CounterData {
}
