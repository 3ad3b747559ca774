/*
 * Abstract base for data-entry fragments. Subclasses report an empty form, build the current event
 * data (optionally checking it) and clear their inputs. Errors show in an info dialog, and
 * start/stop mode is off by default.
 */
package com.branovex.android.net;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.R;
import com.branovex.android.data.BaseEventData;

public abstract class BaseDataFragment extends BaseMyBabyActivity.BaseMyBabyFragment
{
    abstract public boolean isNotEnteredData();

    abstract public BaseEventData getCurrentData(boolean is_check_data);

    abstract public void clearAllData();

    public void showError(String str)
    {
        show_Dialog(R.string.m_info, str);
    }

    public boolean isRecordedInStartStopMode()
    {
        return false;
    }

    public void stopCounting()
    {
    }
}
