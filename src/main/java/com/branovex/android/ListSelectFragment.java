/*
 * A form field fragment that shows the current list value in a non-focusable text view and opens
 * ListSelectActivity when tapped. The launch goes through the host activity and passes this
 * fragment's getId(), so the echoed RESULT_SELECT_FRAGMENT_ID names the field. The result is
 * applied through onSelectedValue or setValue, which keep the shown text and lastSelectedItemID in
 * step. The selected id and an add-on integer survive recreation through the saved-instance
 * bundle.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;

public class ListSelectFragment extends BaseActivity.BaseFragment {
    private static final String LAST_SELECTED_ITEM_ID_KEY = "SELECTED_ITEM_ID";
    private static final String ADDON_VALUE_KEY = "ADDON_VALUE";
    private TextInputLayout listSelectTextInput;
    private TextView editText;
    private ListSelectData listSelectData = null;
    /**
     * -1 means no list item is chosen, for example after free text was set.
     */
    private int lastSelectedItemID = -1;
    /**
     * An integer the owner stores on the field; it is only kept and saved here, with -1 as the
     * unset value.
     */
    private int addonDataValue = -1;
    private boolean isAllowOnlyListItemSelect = false;
    OnSetListValueInteractionListener onSetListValueInteractionListener = null;

    public interface OnSetListValueInteractionListener {
        void onListValueSetted(ListSelectOneItemData selectedItem, String newValue);
    }

    public int getAddonDataValue() {
        return addonDataValue;
    }

    public void setAddonDataValue(int addonDataValue) {
        this.addonDataValue = addonDataValue;
    }

    public void setOnListValueInteractionListener(OnSetListValueInteractionListener listener) {
        onSetListValueInteractionListener = listener;
    }

    public void setAllowOnlyListItemSelect() {
        this.isAllowOnlyListItemSelect = true;
    }

    public int getLastSelectedItemID() {
        // Reports -1 until setListData has given a non-null list, whatever id is stored.
        if (listSelectData == null) return -1;
        return lastSelectedItemID;
    }

    /**
     * In free-text mode the returned text is shown as is. In item-only mode the item's name is
     * shown, and a null item leaves the text unchanged. The id is assigned after setValue because
     * setValue resets it to -1; swapping the order would always lose the id.
     */
    public void onSelectedValue(ListSelectOneItemData selectedItem, String newValue) {
        if (!isAllowOnlyListItemSelect) {
            setValue(newValue);
        } else if (selectedItem != null) {
            setValue(selectedItem.name);
        }
        lastSelectedItemID = selectedItem == null ? -1 : selectedItem.id;
        if (onSetListValueInteractionListener != null) {
            onSetListValueInteractionListener.onListValueSetted(selectedItem, newValue);
        }
    }

    public void setValue(String newValue) {
        if (editText != null) {
            BaseMyBabyActivity.setTextToTextView(editText, newValue);
            // Any direct text change drops the item link, but only once the view exists.
            lastSelectedItemID = -1;
        }
    }

    public void setValue(ListSelectOneItemData selectedItem) {
        if (selectedItem != null) {
            setValue(selectedItem.name);
        } else {
            setValue("");
        }
        // Restores the id that the call above just cleared.
        lastSelectedItemID = selectedItem == null ? -1 : selectedItem.id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the values written in onSaveInstanceState; a missing key gives -1.
            lastSelectedItemID = savedInstanceState.getInt(LAST_SELECTED_ITEM_ID_KEY, -1);
            addonDataValue = savedInstanceState.getInt(ADDON_VALUE_KEY, -1);
        }
        listSelectTextInput = (TextInputLayout) inflater.inflate(R.layout.list_select_fragment, container, false);
        editText = (TextView) listSelectTextInput.findViewById(R.id.list_select_fragment_edittext);
        // Not focusable, so a tap opens the list instead of a keyboard.
        editText.setFocusable(false);
        editText.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ListSelectActivity.class);
            // Nothing opens without data. It also stops when there are no items and it is not a
            // town list, because a town list is filled from the application's cities inside the
            // activity.
            if (listSelectData == null || (listSelectData.listItems == null && !listSelectData.isSelectTown)) return;
            intent.putExtra(ListSelectActivity.LIST_SELECT_IS_TOWN, listSelectData.isSelectTown);
            intent.putExtra(ListSelectActivity.LIST_SELECT_DATA_KEY, listSelectData);
            intent.putExtra(ListSelectActivity.LIST_SELECT_ALLOW_ONLY_ITEM_SELECT, isAllowOnlyListItemSelect);
            intent.putExtra(ListSelectActivity.LIST_SELECT_FRAGMENT_ID_KEY, getId());
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // This request code differs from the one ListSelectView uses, so the host can tell
                // the two sources apart.
                activity.startActivityForResult(intent, BaseMyBabyActivity.FOR_RESULT_SELECT_LIST_ITEM_FOR_FRAGMENT);
            }
        });

        return listSelectTextInput;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LAST_SELECTED_ITEM_ID_KEY, lastSelectedItemID);
        outState.putInt(ADDON_VALUE_KEY, addonDataValue);
    }

    public String getValue() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    public void setEnabled(boolean enabled) {
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    /**
     * Uses listSelectTextInput, so it must run after onCreateView. While the items are not yet
     * available (null cities for towns, null listItems otherwise), the query hint is shown. A null
     * argument clears the data but leaves the hint as it was.
     */
    public void setListData(ListSelectData listData) {
        listSelectData = listData;
        if (listSelectData != null) {
            if (listSelectData.isSelectTown) {
                listSelectTextInput.setHint(LuckyChildCommonApp.getApplication().citys == null ?
                        listSelectData.textEditQueryHint : listSelectData.textEditHint);
            } else {
                listSelectTextInput.setHint(listSelectData.listItems == null ?
                        listSelectData.textEditQueryHint : listSelectData.textEditHint);
            }
        }
    }
}
