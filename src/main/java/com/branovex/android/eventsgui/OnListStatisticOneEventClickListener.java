/*
 * Callback that receives the EventData of an item that was clicked.
 */
package com.branovex.android.eventsgui;

import com.branovex.android.data.EventData;

public interface OnListStatisticOneEventClickListener {
    void onItemClick(EventData item);
}
