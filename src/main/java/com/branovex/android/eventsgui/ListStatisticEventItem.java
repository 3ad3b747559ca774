/*
 * Supplies one statistics row's icon resource, captions, description lines and more-arrow flag.
 */
package com.branovex.android.eventsgui;

public interface ListStatisticEventItem {
    public int getIconID();
    public String getMainCaption();
    public String getMainSubCaption();
    public String getDescription();
    public String getSubDescription();
    public boolean isShowMoreArrow();
}
