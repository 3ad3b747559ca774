package com.branovex.android.data;

/**
 * One row of a spinner with check boxes (TextWithCheckAdapter): its title and whether it is
 * checked.
 */
public class StateVO {
    private String title;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
