/*
 * Callback that receives the statistic list item whose section was tapped.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.data.ListStatisticOneItem;

public interface OnListStatisticInteractionListener {
    void onItemSelect(ListStatisticOneItem item);
}
