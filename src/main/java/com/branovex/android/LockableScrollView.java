package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling by touch can be switched off with setScrollingEnabled(false), as
 * CustomViewPager does for paging.
 */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    /**
     * While locked the drags stay with the children, so the quantity scale inside gets them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
