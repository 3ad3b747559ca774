/*
 * Auto-complete field that opens its suggestions on focus and on click, even when empty, because
 * filtering is allowed with no characters typed. Typing after an error was set clears the error
 * and puts back the right drawable captured at construction.
 */
package com.branovex.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete text view that shows its drop down whenever
 * it gains focus or a single click is performed on it.
 * enoughToFilter() always returns true, so suggestions are shown
 * even when there are no characters in the view.
 * */
public class InstantAutoComplete extends androidx.appcompat.widget.AppCompatAutoCompleteTextView{


    /**
     * Right compound drawable captured at construction, used to restore the field once an error is
     * cleared.
     */
    Drawable prevRightDrawable = null;
    public InstantAutoComplete(Context context)
    {
        super(context);
        init();
    }

    public InstantAutoComplete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isSetError() {
        if (this.getError() == null)
            return false;
        return true;
    }

    private void init() {
        setOnClick();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when text is non-empty and an error is shown, so plain typing does not
                // reset the drawables.
                if (s.length()> 0 && isSetError()) {
                    InstantAutoComplete.this.setError(null); //убрать ошибку
                    if (prevRightDrawable!=null)
                        InstantAutoComplete.this.setCompoundDrawablesWithIntrinsicBounds(null, null, prevRightDrawable, null);
                }
            }
        });
    }

    private void savePrevDrawable() {
        //повесить стрелочку на TextView..
        Drawable[] drs = getCompoundDrawables();
        if(drs != null && drs.length > 2){
            // Index 2 of getCompoundDrawables() is the right-side drawable (left, top, right,
            // bottom).
            prevRightDrawable = drs[2]; //запоминаем стрелочку. Для сброса ошибки
        }
    }

    @Override
    public boolean enoughToFilter()
    {

        // Always true, so an empty field still filters and shows every suggestion.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Filtering is skipped when no adapter is set; an empty text filters the full list.
        if (focused && getAdapter() != null) {
            Log.e("index", "performFiltering on Focus");
            performFiltering(getText(), 0);
        }
    }

    private void setOnClick() {
        // Runs during construction, so only drawables set before then, such as from XML
        // attributes, are captured.
        savePrevDrawable();
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("index", "onClick");
                if (getAdapter() != null) {
                    Log.e("index", "performFiltering on Click");
                    performFiltering(getText(), 0);
                    showDropDown();
                }
            }
        });
    }
}
