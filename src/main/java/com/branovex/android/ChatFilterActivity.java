/*
 * Collects a chat filter (town, maternity home and a child age range) and hands it back to the
 * calling activity as result extras. The activity hosts one ChatFilterFragment, found again by tag
 * after recreation, and its save menu item calls the fragment's setFilteredData, which validates
 * through isCheckData and then sets RESULT_OK and finishes. Inside the fragment, the town list is
 * filled from city data and filled again when the city request succeeds. Every town change reloads
 * the maternity home list for that town, and the home list remembers the city it was built for in
 * its addon data value.
 */
package com.branovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.data.CityData;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

public class ChatFilterActivity extends BaseMyBabyActivity{
	/**
	 * Set in onCreate, either to a new fragment or to the one the fragment manager restored. It
	 * stays null if the tag lookup finds nothing, which is why the menu handler checks it.
	 */
	ChatFilterFragment chatFilterFragment;

    /**
     * Tag under which the fragment is added and later looked up; both uses must share it.
     */
    final private static String CHAST_FIND_FRAGMENT_KEY = "chat-find-fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_find_activity);
        setViewBackground(findViewById(R.id.chat_find_appbar), R.drawable.n_ab_bg);

        // On recreation the fragment manager restores the fragment by itself, so adding a new one
        // here would stack a second copy in the container.
        if(savedInstanceState == null) {
            chatFilterFragment = new ChatFilterFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_find_container, chatFilterFragment, CHAST_FIND_FRAGMENT_KEY)
                    .commit();
        }
        else{
            chatFilterFragment =
                    (ChatFilterFragment)getSupportFragmentManager().findFragmentByTag(CHAST_FIND_FRAGMENT_KEY);
        }

        Toolbar chatFilterToolbar = (Toolbar)findViewById(R.id.chat_find_toolbar);
        // The toolbar's own title is blanked because the caption is shown in a separate text view,
        // set at the end of onCreate.
        chatFilterToolbar.setTitle("");
        View mHomeView = chatFilterToolbar.findViewById(R.id.chat_find_toolbar_home);
        // The custom home view closes the screen without calling setResult, so the caller sees
        // RESULT_CANCELED and gets no filter extras.
        mHomeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });
        setSupportActionBar(chatFilterToolbar);
        setTextToTextView(chatFilterToolbar.findViewById(R.id.chat_find_toolbar_caption),
                getString(R.string.title_activity_chat_find));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The event is consumed even when the fragment is missing or validation fails. In the
        // failing case the fragment has already shown its dialog and the screen stays open.
        if (id == R.id.action_save_event) {
            if(chatFilterFragment != null){
                chatFilterFragment.setFilteredData();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    /**
     * Static nested so the framework can recreate it with its no-argument constructor. Its views
     * and child fragments are bound in onCreateView, and isCheckData returns false until then.
     */
    static public class ChatFilterFragment extends BaseActivity.BaseFragment {
        ListSelectFragment townSelectFragment = null;
        ListSelectFragment maternityHomeSelectFragment = null;
        CheckBox checkChildAgeFrom;
        CheckBox checkChildAgeTo;
        EditText childAgeFromEdit;
        EditText childAgeToEdit;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.chat_find_fragment, container, false);

            // Both pickers are child fragments declared in the inflated layout, so they are looked
            // up through the child fragment manager rather than among this fragment's views.
            townSelectFragment = (ListSelectFragment)getChildFragmentManager().findFragmentById(R.id.chat_find_town);
            maternityHomeSelectFragment = (ListSelectFragment)getChildFragmentManager().
                    findFragmentById(R.id.chat_find_maternity_home);
            checkChildAgeFrom = (CheckBox)v.findViewById(R.id.chat_find_child_age_from_checkbox);
            checkChildAgeTo = (CheckBox)v.findViewById(R.id.chat_find_child_age_to_checkbox);
            childAgeFromEdit = (EditText)v.findViewById(R.id.chat_find_child_age_from_edittext);
            childAgeToEdit = (EditText)v.findViewById(R.id.chat_find_child_age_to_edittext);

            townSelectFragment.setAllowOnlyListItemSelect();
            // Fills the town list right away from the city data currently available, so the picker
            // is usable before the city request returns.
            BaseMyBabyActivity.setCitys(townSelectFragment,
                    getStringResource(R.string.l_maternity_home_city_for_Maternity_home));

            // On success the town list is filled again, then the profile city is applied if the
            // user picked none, and only then are the maternity homes loaded. That load reads the
            // currently selected town, so it must come last.
            Requests.requestCitys(this, succesReciveCityListener = new ResponseListeners.ResponseSuccessListner(){
                @Override
                public void onResponseSuccess(RequestResultData result) {
                    BaseMyBabyActivity.setCitys(townSelectFragment,
                            getStringResource(R.string.l_maternity_home_city_for_Maternity_home));
                    setCityFromProfileIfNeeded();
                    requestAndSetMaternityHomesForCurTown();
                }
            });

            // Each town chosen in the picker triggers a reload of the home list for that town.
            townSelectFragment.setOnListValueInteractionListener(new ListSelectFragment.OnSetListValueInteractionListener(){
                @Override
                public void onListValueSetted(ListSelectOneItemData data_item, String text_edit_value) {
                    requestAndSetMaternityHomesForCurTown();
                }
            });

            // Unchecking disables the field and empties it. isCheckData's ordering check and
            // setFilteredData both parse the fields regardless of their checkbox, so a number left
            // in a disabled field would otherwise still be read.
            checkChildAgeFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton lv, boolean isChecked){
                    childAgeFromEdit.setEnabled(isChecked);
                    if(isChecked == false) {
                        childAgeFromEdit.setText("");
                    }
                }
            });

            // Same rule for the upper bound.
            checkChildAgeTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton lv, boolean isChecked){
                    childAgeToEdit.setEnabled(isChecked);
                    if(isChecked == false) {
                        childAgeToEdit.setText("");
                    }
                }
            });

            return  v;
        }

        /**
         * The city and maternity home request listeners are stored here when each request is made.
         */
        protected  ResponseListeners.ResponseSuccessListner succesReciveCityListener;
        protected  ResponseListeners.ResponseSuccessListner successReciveMaternityHomes;
        protected  ResponseListeners.ResponseSuccessListner successAddMaternityHome;
        protected  ResponseListeners.ResponseSuccessListner successCreateMaternityHome;
        protected  ResponseListeners.ResponseSuccessListner successReciveProfile;

        /**
         * Pre-selects the profile's town only while no town is chosen (selected ID below zero), so
         * a reply to the city request never overwrites the user's choice. A profile without a city
         * leaves the town text empty.
         */
        private void setCityFromProfileIfNeeded(){
            if(townSelectFragment != null && townSelectFragment.getLastSelectedItemID() < 0){
                CityData city = getProfile().getCity();
                if(city == null){
                    townSelectFragment.setValue("");
                }
                else{
                    ListSelectOneItemData data = new ListSelectOneItemData();
                    data.id = city.id;
                    data.name = city.name;
                    townSelectFragment.setValue(data);
                }
            }
        }

        /**
         * Reloads the home list for the selected town. The list's addon data value holds the city
         * it was built for. With homes built for city 7 and town 12 now chosen, 12 != 7 clears the
         * typed home, while choosing 7 again with a list built for 7 keeps it. With no town
         * selected, the picker is disabled, emptied and rebuilt with city -1 and no homes.
         */
        private void requestAndSetMaternityHomesForCurTown(){
            if(townSelectFragment != null && maternityHomeSelectFragment != null){
                int id_cur_city = townSelectFragment.getLastSelectedItemID();

                if(id_cur_city >= 0) {
                    if(id_cur_city != maternityHomeSelectFragment.getAddonDataValue()){
                        maternityHomeSelectFragment.setValue("");
                    }

                    maternityHomeSelectFragment.setEnabled(true);
                    // The reply is tagged with the city that was requested, captured here, not
                    // with whatever town is selected when it arrives.
                    com.branovex.android.net.Requests.requestMaternityHomeList(id_cur_city, null, this,
                            successReciveMaternityHomes = new ResponseListeners.ResponseSuccessListner() {
                                @Override
                                public void onResponseSuccess(RequestResultData result) {
                                    // A null result leaves the current list untouched; result.data
                                    // is cast unchecked to a list of homes.
                                    if (result != null)
                                        setMaternityHomes(id_cur_city, (ArrayList<MaternityHomeData>) result.data);
                                }
                            });
                }
                else{
                    maternityHomeSelectFragment.setEnabled(false);
                    maternityHomeSelectFragment.setValue("");
                    setMaternityHomes(-1, null);
                }
            }
        }

        /**
         * Rebuilds the whole home list: captions and hints, an empty item, then one item per home
         * with its name and ID, and finally records cityId as the addon data value. The field hint
         * switches on cityId >= 0, and a null list yields only the empty item.
         */
        private void setMaternityHomes(int cityId, ArrayList<MaternityHomeData> maternity_homes_data){
            if(maternityHomeSelectFragment != null){
                ListSelectData list_data = new ListSelectData();

                list_data.captionName = getStringResource(R.string.l_maternity_home_select_caption);
                list_data.textEditHintInList = getStringResource(R.string.l_maternity_home_edittext_hint);
                list_data.textEditHint = getStringResource(cityId >= 0
                        ? R.string.l_maternity_home_fragment_edittext_hint_with_town
                        : R.string.l_maternity_home_fragment_edittext_hint_without_town);
                list_data.createEmptyListItem();
                if(maternity_homes_data != null) {
                    for (MaternityHomeData data_item : maternity_homes_data) {
                        ListSelectOneItemData select_data_item = new ListSelectOneItemData();
                        select_data_item.name = data_item.name;
                        select_data_item.id = data_item.id;
                        list_data.addListItem(select_data_item);
                    }
                }

                maternityHomeSelectFragment.setListData(list_data);
                maternityHomeSelectFragment.setAddonDataValue(cityId);
            }
        }

        /**
         * Validates the form and returns whether it can be saved. With isShowDialog set, only the
         * first failing rule is reported in a dialog. Before onCreateView has bound the views it
         * simply returns false.
         */
        public boolean isCheckData(boolean isShowDialog){
            if(checkChildAgeFrom == null || checkChildAgeTo == null
                || maternityHomeSelectFragment == null || townSelectFragment == null){
                return false;
            }

            // Both bounds are parsed up front with -1 passed as the fallback. Every later rule
            // treats a negative value as a bound that is not set.
            int childAgeFrom =
                BaseUtils.getCorrectInt(childAgeFromEdit.getText().toString(), 10, -1);
            int childAgeTo =
                BaseUtils.getCorrectInt(childAgeToEdit.getText().toString(), 10, -1);

            if (checkChildAgeFrom.isChecked()) {
                String errMessage = null;

                // An empty checked field gets the need-to-enter message. Otherwise the value must
                // lie in 0..18 inclusive, so "20" is rejected with the range message.
                if (childAgeFromEdit.getText().length() <= 0) {
                    errMessage = getStringResource(R.string.l_chat_find_child_age_from_need_enter);
                }
                else if (childAgeFrom < 0 || childAgeFrom > 18) {
                    errMessage = getStringResource(R.string.l_chat_find_child_age_from_range_error);
                }

                if (errMessage != null) {
                    if (isShowDialog == true) {
                        show_Dialog(R.string.m_info, errMessage);
                    }
                    return false;
                }
            }

            // Same two checks for the upper bound, each with its own messages.
            if(checkChildAgeTo.isChecked()) {
                String errMessage = null;

                if(childAgeToEdit.getText().length() <= 0){
                    errMessage = getStringResource(R.string.l_chat_find_child_age_to_need_enter);
                }
                else if(childAgeTo < 0 || childAgeTo > 18){
                     errMessage = getStringResource(R.string.l_chat_find_child_age_to_range_error);
                }

                if(errMessage != null){
                    if(isShowDialog == true) {
                        show_Dialog(R.string.m_info, errMessage);
                    }
                    return  false;
                }
            }

            // Ordering is checked only when an upper bound exists. From 3 and to 2 fails here,
            // while from 3 with no upper bound (-1) passes. A missing lower bound (-1) never
            // exceeds any upper bound.
            if(childAgeTo >= 0 && childAgeFrom > childAgeTo){
                if(isShowDialog == true){
                    show_Dialog(R.string.m_info,getStringResource(R.string.l_chat_find_child_age_from_more_to));
                }
                return false;
            }

            // A home typed as free text rather than picked from the list (selected ID below zero
            // but non-empty text) requires a selected town.
            if(maternityHomeSelectFragment.getLastSelectedItemID() < 0
                && maternityHomeSelectFragment.getValue().length() > 0
                && townSelectFragment.getLastSelectedItemID() < 0){
                if(isShowDialog == true) {
                    show_Dialog(R.string.m_info,getStringResource(R.string.l_chat_find_filter_need_select_city));
                }
                return  false;
            }

            // At least one criterion is required: a lower bound, an upper bound, a picked home or
            // typed home text. A selected town alone does not count.
            if(childAgeTo < 0 && childAgeFrom < 0
                && maternityHomeSelectFragment.getLastSelectedItemID() < 0
                && maternityHomeSelectFragment.getValue().length() <= 0){
                if(isShowDialog == true) {
                    show_Dialog(R.string.m_info,getStringResource(R.string.l_chat_find_filter_not_setted));
                }
                return  false;
            }

            return  true;
        }

        /**
         * Runs only after isCheckData passes and while attached to an activity. It writes the home
         * ID (-1 when none was picked from the list), the home text and the town ID, then returns
         * RESULT_OK and closes the host activity.
         */
        private void setFilteredData(){
            BaseActivity activity = (BaseActivity)getActivity();

            if(isCheckData(true) == false || activity == null){
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("res-chat-filter-maternity-home-id",
                    maternityHomeSelectFragment == null ? -1 : maternityHomeSelectFragment.getLastSelectedItemID());
            intent.putExtra("res-chat-filter-maternity-home-name",
                    maternityHomeSelectFragment == null ? "" : maternityHomeSelectFragment.getValue());
            intent.putExtra("res-chat-filter-maternity-home-city-id",
                    townSelectFragment == null ? -1 : townSelectFragment.getLastSelectedItemID());

            // Parsed again because isCheckData returns only a boolean. An unset bound adds no
            // extra at all rather than -1.
            int childAgeFrom = BaseUtils.getCorrectInt(childAgeFromEdit.getText().toString(), 10, -1);
            int childAgeTo = BaseUtils.getCorrectInt(childAgeToEdit.getText().toString(), 10, -1);

            if(childAgeFrom >= 0){
                intent.putExtra("res-chat-filter-child-age-from", childAgeFrom);
            }

            if(childAgeTo >= 0){
                intent.putExtra("res-chat-filter-child-age-to", childAgeTo);
            }

            // RESULT_OK resolves through the enclosing activity class. The result is set on the
            // host before finishing so the caller receives these extras.
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
