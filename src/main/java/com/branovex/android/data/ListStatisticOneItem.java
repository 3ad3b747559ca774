/*
 * Holds a pair of counters with their descriptions, a date and an id for one statistics row; a
 * negative counter means that value is unused.
 */
package com.branovex.android.data;

import java.util.Date;

public class ListStatisticOneItem {

    public int value1 = 0;
    public int value2 = 0;
    public String description1 = null;
    public String description2 = null;
    public String subDescription1 = null;
    public String subDescription2 = null;
    public String addonDescription = null;

    public Date date = null;
    public int id = -1;

    public ListStatisticOneItem() {
    }

    public ListStatisticOneItem(int value1, int value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public void setNegativeNotUsed() {
        // Marks an empty side as -1: (5,0) becomes (5,-1), (0,3) becomes (-1,3) and (0,0) becomes
        // (0,-1).
        if ((value1 > 0) && (value2 == 0)) {
            value2 = -1;
        }
        if ((value2 > 0) && (value1 == 0)) {
            value1 = -1;
        }
        if ((value1 == 0) && (value2 == 0)) {
            value2 = -1;
        }
    }

    public void addValue1(int value) {
        // A negative counter counts as unset, so adding replaces it: -1 plus 4 gives 4, while 2
        // plus 4 gives 6.
        if (this.value1 < 0) {
            this.value1 = value;
        } else {
            this.value1 += value;
        }
    }

    public void addValue2(int value) {
        if (this.value2 < 0) {
            this.value2 = value;
        } else {
            this.value2 += value;
        }
    }
}
