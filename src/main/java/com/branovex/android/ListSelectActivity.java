/*
 * Shows a searchable list screen and hands the chosen entry back to its caller through setResult.
 * The launching intent supplies a ListSelectData, a caller id and two flags. When the town flag is
 * set, the list is filled from the application's cities. The screen first shows the popular subset
 * or the full list, and each edit of the query field swaps in a fresh adapter over
 * getFilteredListItems. A tapped row, or the save action with typed text, finishes with RESULT_OK,
 * the value and the caller id sent back unchanged.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.CityData;

import java.util.ArrayList;

public class ListSelectActivity extends BaseMyBabyActivity implements ListSelectRecyclerViewAdapter.OnListItemSelectListener {

    /**
     * ListSelectFragment and ListSelectView put these extras in the launching intent; the RESULT_
     * keys name the extras of the result intent.
     */
    static final String LIST_SELECT_FRAGMENT_ID_KEY = "list-select-fragment-id-key";
    static final String LIST_SELECT_DATA_KEY = "list-select-data-key";
    static final String RESULT_LIST_ITEM_SELECTED_VALUE = "result-list-item-selected-value";
    static final String RESULT_LIST_ITEM_SELECTED_ITEM = "result-list-item-selected-item";
    static final String RESULT_SELECT_FRAGMENT_ID = "result-select-fragment-id";
    static final String LIST_SELECT_ALLOW_ONLY_ITEM_SELECT = "list-select--allow-only-item-select";
    static final String LIST_SELECT_IS_TOWN = "list-select-is-town";

    private ListSelectData listSelectData;
    /**
     * Sent back unchanged in RESULT_SELECT_FRAGMENT_ID. It keeps -1 only when the intent has no
     * extras at all; with extras but no key, Bundle.getInt yields 0.
     */
    private int listSelectFragmentID = -1;
    /**
     * When true the save menu is never inflated, so only a list row can produce a result.
     */
    private boolean isAllowOnlyListItemSelect = false;
    private RecyclerView recyclerView;
    TextView hintTextView;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_select_activity);
        setViewBackground(findViewById(R.id.list_select_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_select_toolbar);
        toolbar.setTitle("");
        View appHome = toolbar.findViewById(R.id.list_select_toolbar_home);
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        appHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);


        Bundle bundle = getIntent().getExtras();
        listSelectData = null;
        boolean isTownList = false;
        if (bundle != null) {
            isTownList = bundle.getBoolean(LIST_SELECT_IS_TOWN, false);
            listSelectData = bundle.getParcelable(LIST_SELECT_DATA_KEY);
            listSelectFragmentID = bundle.getInt(LIST_SELECT_FRAGMENT_ID_KEY);
            isAllowOnlyListItemSelect = bundle.getBoolean(LIST_SELECT_ALLOW_ONLY_ITEM_SELECT, false);
        }
        // A missing payload falls back to an empty ListSelectData, so the field reads below never
        // hit a null object.
        if (listSelectData == null) {
            listSelectData = new ListSelectData();
        }

        // Cities are added only when the flag is set and the app holds a non-null city list;
        // createEmptyListItem runs before the first city is appended.
        if (isTownList && LuckyChildCommonApp.getApplication().citys != null) {
            listSelectData.createEmptyListItem();
            ListSelectOneItemData listSelectOneItemData;
            for (CityData city : LuckyChildCommonApp.getApplication().citys) {
                listSelectOneItemData = new ListSelectOneItemData();
                listSelectOneItemData.name = city.name;
                // Builds the suffix shown after the name. For example, region "North" with country
                // "Land" gives ", North, Land"; a null or empty part is skipped, so a city with
                // only a country gives ", Land".
                String dopName = "";
                dopName += (city.name_region != null && city.name_region.length() > 0 ? ", " + city.name_region : "");
                dopName += (city.name_country != null && city.name_country.length() > 0 ? ", " + city.name_country : "");
                listSelectOneItemData.dopName = dopName;
                listSelectOneItemData.id = city.id;
                listSelectOneItemData.isPopular = city.isPopular;
                listSelectData.addListItem(listSelectOneItemData);
            }
        }

        hintTextView = (TextView) findViewById(R.id.list_select_description);
        recyclerView = findViewById(R.id.list_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setTextToTextView(toolbar.findViewById(R.id.list_select_toolbar_caption), listSelectData.captionName);
        TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.list_select_textinput);
        inputLayout.setHint(listSelectData.textEditHintInList);

        // Runs after hintTextView and recyclerView are looked up, because setListWithoutFilter
        // writes to both; the text watcher is attached only afterwards.
        setListWithoutFilter();

        editText = (EditText) findViewById(R.id.list_select_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the query restores the popular or full list rather than filtering on an
                // empty string.
                if (s.length() <= 0) {
                    setListWithoutFilter();
                } else {
                    ArrayList<ListSelectOneItemData> filteredListItems = listSelectData.getFilteredListItems(s.toString());
                    // A null filter result shows textEditQueryHint, a non-empty one shows
                    // descriptionSelect, and an empty one shows the not-found text.
                    setTextToTextView(hintTextView, filteredListItems == null ? listSelectData.textEditQueryHint :
                            (filteredListItems.size() > 0 ? listSelectData.descriptionSelect
                                : getString(R.string.l_list_select_describe_not_found)));
                    // A new adapter is built for every edit instead of updating the old one's
                    // data.
                    recyclerView.setAdapter(new ListSelectRecyclerViewAdapter(filteredListItems, ListSelectActivity.this));
                }
            }
        });
    }

    /**
     * Prefers the popular subset when isPresentPopulareItem reports one. Otherwise it shows
     * listItems, which may be null; the adapter treats null as zero rows. The hint follows the
     * same three cases as the filter: null, some items, or none.
     */
    private void setListWithoutFilter() {
        if (listSelectData.isPresentPopulareItem()) {
            setTextToTextView(hintTextView, listSelectData.descriptionPopularSelect);
            recyclerView.setAdapter(new ListSelectRecyclerViewAdapter(listSelectData.getPopularList(), this));
        } else {
            setTextToTextView(hintTextView, listSelectData.listItems == null ? listSelectData.textEditQueryHint :
                (listSelectData.listItems.size() > 0 ? listSelectData.descriptionSelect
                    :  getString(R.string.l_list_select_describe_absent_data)));
            recyclerView.setAdapter(new ListSelectRecyclerViewAdapter(listSelectData.listItems, this));
        }
    }

    @Override
    public void onSelectOneListItem(ListSelectOneItemData item) {
        if (item != null) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra(RESULT_LIST_ITEM_SELECTED_ITEM, item);
            dataIntent.putExtra(RESULT_LIST_ITEM_SELECTED_VALUE, item.getResultName());
            dataIntent.putExtra(RESULT_SELECT_FRAGMENT_ID, listSelectFragmentID);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In free-text mode the save action lets the user return text that matches no row.
        if (!isAllowOnlyListItemSelect) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save_menu, menu);
        }
        // Returning true keeps the options menu enabled even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_save_event) {
            String newName = editText.getText().toString();
            // Empty text only shows a dialog and keeps the screen open. A saved value carries no
            // RESULT_LIST_ITEM_SELECTED_ITEM extra, so the receiver gets text without an item.
            if (newName.length() <= 0) {
                show_Dialog(R.string.m_info, R.string.m_need_value_enter);
            } else {
                Intent dataIntent = new Intent();
                dataIntent.putExtra(RESULT_LIST_ITEM_SELECTED_VALUE, newName);
                dataIntent.putExtra(RESULT_SELECT_FRAGMENT_ID, listSelectFragmentID);
                setResult(RESULT_OK, dataIntent);
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
