package com.branovex.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.branovex.android.data.ListValueData;
import com.branovex.android.net.Requests;
import com.branovex.common.InstantAutoComplete;
import com.branovex.common.net.ResponseListeners;

/**
 * InstantAutoComplete offering the values of a server list (reference.php listvalues, e.g.
 * "kinship"). The chosen text maps back to its id through getCurItemId.
 */
public class InstantAutoCompleteWithList extends InstantAutoComplete {
    private String dependencyTag = null;
    /** Id whose value is shown once the list arrives, -1 for none. */
    private int selectedId = -1;
    private ResponseListeners.ResponseSuccessListner successReciveListValues;

    public InstantAutoCompleteWithList(Context context) {
        super(context);
    }

    public InstantAutoCompleteWithList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteWithList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDependencyTag(String tag) {
        dependencyTag = tag;
    }

    public void requestListValues(BaseMyBabyActivity activity) {
        requestListValues(activity, -1);
    }

    public void requestListValues(BaseMyBabyActivity activity, int curId) {
        selectedId = curId;
        // Kept in a field: the request holds its listener only weakly.
        successReciveListValues = result -> setListValues();
        Requests.requestListValues(dependencyTag, activity, successReciveListValues);
    }

    private void setListValues() {
        ListValueData data = MyBabyApp.getApplication().getListValuesDataByTag(dependencyTag);
        if (data == null || data.values == null) return;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, data.values));
        if (selectedId >= 0 && getText().length() <= 0 && data.id != null) {
            for (int i = 0; i < data.id.length && i < data.values.size(); i++) {
                if (data.id[i] == selectedId) {
                    setText(data.values.get(i), false);
                    break;
                }
            }
        }
    }

    /**
     * The id of the list value equal to the text, or -1 when the text is not one of the values.
     */
    public int getCurItemId() {
        ListValueData data = MyBabyApp.getApplication().getListValuesDataByTag(dependencyTag);
        if (data == null || data.values == null || data.id == null) return -1;
        int index = data.values.indexOf(getText().toString());
        return index >= 0 && index < data.id.length ? data.id[index] : -1;
    }
}
