/*
 * A text input that opens ListSelectActivity with its ListSelectData when tapped. It also stores
 * itself in the enclosing BaseActivity's viewForResult, so the activity result can be applied to
 * this view. getListCurId maps the current text back to an id through getIdByName. onSettedValue
 * forwards list_id and the text to a listener. All three constructors run init, so every instance
 * gets the click handler.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.branovex.android.data.ListSelectData;
import com.branovex.common.BaseActivity;

public class ListSelectView extends TextInputEditText {

    public interface OnSetValueInteractionListener {
        void onValueSetted(int list_id, Editable newValue);
    }

    OnSetValueInteractionListener onSetValueInteractionListener = null;
    private ListSelectData listSelectData = null;
    /**
     * Passed to the value listener; set by setListId and separate from the view's getId(), which
     * is used as the launch id.
     */
    private int list_id = -1;

    public ListSelectView(Context context) {
        super(context);
        init(context);
    }

    public ListSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getListCurId() {
        if (listSelectData == null) return -1;
        // The id is derived from the displayed text, so text that names no item gives whatever
        // getIdByName returns for an unknown name.
        return listSelectData.getIdByName(this.getText().toString());
    }

    public void setListId(int envvalue_id) {
        this.list_id = envvalue_id;
    }

    public void setOnSetValueInteractionListener(OnSetValueInteractionListener listener) {
        onSetValueInteractionListener = listener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void onSettedValue() {
        if (onSetValueInteractionListener != null) {
            onSetValueInteractionListener.onValueSetted(list_id, this.getText());
        }
    }

    /**
     * Follows the chain of base contexts until it reaches an Activity, and returns null when the
     * chain holds none.
     */
    private Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    private void init(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ListSelectActivity.class);
                // Unlike the fragment, this view sends no town flag and stops whenever listItems
                // is null.
                if (listSelectData == null || listSelectData.listItems == null) return;
                intent.putExtra(ListSelectActivity.LIST_SELECT_DATA_KEY, listSelectData);
                intent.putExtra(ListSelectActivity.LIST_SELECT_FRAGMENT_ID_KEY, getId());

                // The enclosing activity must be a BaseActivity, or this cast throws
                // ClassCastException.
                BaseActivity activity = (BaseActivity)getActivity(context);
                if (activity != null) {
                    // Set before launching so the returning result can be matched to this view.
                    activity.viewForResult = ListSelectView.this;
                    activity.startActivityForResult(intent, BaseMyBabyActivity.FOR_RESULT_SELECT_LIST_ITEM);
                }
            }
        });
    }

    public void setListData(ListSelectData listData) {
        this.listSelectData = listData;
    }
}
