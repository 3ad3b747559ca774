/*
 * Keeps, next to the base chart data, a table of string counters where each row is one counter and
 * each column lines up with the base date index. Every operation that resizes, slices or pads the
 * base arrays is overridden to do the same to the counter rows, so they stay parallel. Padding
 * with empty data runs in steps: initArraysForAddEmptyData allocates scratch rows of the new size,
 * setDefault and swap fill them slot by slot, and setFinishArraysForAddEmptyData installs them and
 * drops the scratch references.
 */
package com.branovex.android.data;

import com.branovex.common.BaseUtils;

public class ChartDataWithCounters extends ChartData {

    /** Значения счетчиков: первый индекс - счетчик, второй - индекс даты. */
    String[][] counters;

    /** Промежуточные массивы счетчиков при добавлении пустых данных. */
    private String[][] counters_out;

    /**
     * Used by getNewChartData; leaves both counter arrays null, so getCountersCount returns 0
     * until getSubChart assigns counters.
     */
    private ChartDataWithCounters() {}

    ChartDataWithCounters(int countersCount, int size, ChartDescription.ChartType baseChartType) {
        super(size, baseChartType);

        // Each row gets its own array of the base size, so counters[c][d] belongs to date index d.
        counters = new String[countersCount][];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = new String[size];
        }

        // Only the outer array; its rows are allocated per padding pass in
        // initArraysForAddEmptyData.
        counters_out = new String[countersCount][];
    }

    @Override
    void shrinkDataToSize(int sizeUsed) {

        super.shrinkDataToSize(sizeUsed);

        for (int i = 0; i < counters.length; i++) {
            // Cuts every row to sizeUsed so it matches the base arrays shrunk just above.
            counters[i] = BaseUtils.copyOf(counters[i], sizeUsed);
        }
    }

    @Override
    public int getCountersCount() {
        return counters == null ? 0 : counters.length;
    }

    @Override
    public String getCounterValue(int iCounter, int iDate) {
        // Out-of-range indices yield "" instead of an exception; e.g. iDate 5 on a row of length 5
        // returns "".
        if (iCounter >= 0 && iCounter < counters.length && iDate >= 0 && iDate < counters[iCounter].length) {
            return counters[iCounter][iDate];
        } else {
            return "";
        }
    }

    @Override
    ChartData getNewChartData() {
        return new ChartDataWithCounters();
    }

    @Override
    public ChartData getSubChart (int startFrom, int endTo) {
        ChartDataWithCounters res = (ChartDataWithCounters) super.getSubChart(startFrom, endTo);

        // The range is inclusive: startFrom 2, endTo 4 gives size 3.
        final int size = endTo-startFrom+1;

        res.counters = new String[counters.length][];
        for (int i = 0; i < counters.length; i++) {
            res.counters[i] = new String[size];
            for (int iSrc = startFrom, iDst = 0; iSrc <= endTo; iSrc++, iDst++) {
                // iDst is always iSrc - startFrom, so source columns 2..4 land in result columns
                // 0..2.
                res.counters[i][iDst] = counters[i][iSrc];
            }
        }

        return res;
    }

    @Override
    public void initArraysForAddEmptyData(int newSize) {
        super.initArraysForAddEmptyData(newSize);
        for (int i = 0; i < counters_out.length; i++) {
            counters_out[i] = new String[newSize];
        }
    }

    @Override
    void setDefaultValueArraysForAddEmptyData(int i) {
        super.setDefaultValueArraysForAddEmptyData(i);
        for (int ii = 0; ii < counters_out.length; ii++) {
            counters_out[ii][i] = "";
        }
    }

    @Override
    void swapValueArraysForAddEmptyData(int i, int ii) {
        super.swapValueArraysForAddEmptyData(i, ii);
        for (int si = 0; si < counters.length; si++) {
            // Moves the value at old index i to new index ii; slots never targeted keep the "" set
            // by setDefaultValueArraysForAddEmptyData.
            counters_out[si][ii] = counters[si][i];
        }
    }

    @Override
    void setFinishArraysForAddEmptyData() {
        super.setFinishArraysForAddEmptyData();
        for (int si = 0; si < counters.length; si++) {
            // Row references are swapped, not copied; the scratch slots are nulled next so only
            // counters keeps them.
            counters[si] = counters_out[si];
        }

        // Clean for GC.
        for (int si = 0; si < counters_out.length; si++) {
            counters_out[si] = null;
        }
    }
}
