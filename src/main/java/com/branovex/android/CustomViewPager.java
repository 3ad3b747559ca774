/*
 * ViewPager whose swiping can be switched off. While scrollEnable is false, both onTouchEvent and
 * onInterceptTouchEvent return false, so the pager neither takes nor handles drags and touches go
 * on to its children. It starts as true and then acts as a plain ViewPager.
 */
package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnable = true;
    public void setScrollEnable(boolean flag) {
        scrollEnable = flag;
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (scrollEnable)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollEnable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }
}
