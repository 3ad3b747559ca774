/*
 * Lets the user pick a town and then a maternity home in that town (or type a new home's name) and
 * saves it to the profile. The activity adds the form fragment once, finds it again by tag after
 * recreation, and its save menu item calls the fragment's saveData. The fragment fills the town
 * list, falls back to the profile's city when no town is chosen, then requests the homes for that
 * town into the second list. The town id is stored as the home list's addon value, so a later town
 * change can clear a stale choice. Saving either creates the home first and then adds it, or adds
 * a listed home directly, then reloads the profile and finishes with RESULT_OK.
 */
package com.branovex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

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

public class MaternityHomeAddActivity extends BaseMyBabyActivity {

    MaternityHomeAddFragment maternityHomeAddFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maternity_home_add_activity);
        setViewBackground(findViewById(R.id.maternity_home_add_appbar), R.drawable.n_ab_bg);
        // On first creation the fragment is added. After recreation the fragment manager restores
        // it, so it is looked up by the same tag instead of adding a second copy.
        if (savedInstanceState == null) {
            maternityHomeAddFragment = new MaternityHomeAddFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.maternity_home_add_container, maternityHomeAddFragment, MATERNITY_HOME_ADD_FRAGMENT_KEY)
                    .commit();
        } else {
            maternityHomeAddFragment = (MaternityHomeAddFragment) getSupportFragmentManager().
                    findFragmentByTag(MATERNITY_HOME_ADD_FRAGMENT_KEY);
        }

        Toolbar toolbar =  findViewById(R.id.maternity_home_add_toolbar);
        // The title is blanked so the toolbar's own title does not appear alongside the caption
        // view filled below.
        toolbar.setTitle("");
        View homeLayout = toolbar.findViewById(R.id.maternity_home_add_toolbar_home);
        homeLayout.setOnClickListener(v -> finish());
        setSupportActionBar(toolbar);
        View tv = toolbar.findViewById(R.id.maternity_home_add_toolbar_caption);
        setTextToTextView(tv,getString(R.string.title_activity_maternity_home_add));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save_event){
            // The field stays null if the tag lookup found nothing; in that case the save click is
            // still consumed but does nothing.
            if(maternityHomeAddFragment != null)
                maternityHomeAddFragment.saveData();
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
     * The tag links the fragment added on first creation to the lookup done after recreation.
     */
    private final static String MATERNITY_HOME_ADD_FRAGMENT_KEY = "maternity-home-add-fragment";

    public static class MaternityHomeAddFragment extends BaseFragment{

        /**
         * Both list fragments are found by id in the inflated layout, so they are null until
         * onCreateView runs; every method below checks them before use.
         */
        ListSelectFragment townSelectFragment = null;
        ListSelectFragment maternityHomeSelectFragment = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.maternity_home_add_fragment, container, false);

            FragmentManager fm = getChildFragmentManager();
            townSelectFragment = (ListSelectFragment) fm.findFragmentById(R.id.maternity_home_add_town);
            maternityHomeSelectFragment = (ListSelectFragment) fm.findFragmentById(R.id.maternity_home_add_maternity_home);
            // The town list is filled right away from setCitys and filled again when the city
            // request succeeds. Only then is the profile city applied and the homes requested,
            // because both depend on the town list.
            townSelectFragment.setAllowOnlyListItemSelect();
            BaseMyBabyActivity.setCitys(townSelectFragment);
            Requests.requestCitys(this,
                    succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
                        @Override
                        public void onResponseSuccess(RequestResultData result) {
                            BaseMyBabyActivity.setCitys(townSelectFragment);
                            setCityFromProfileIfNeeded();
                            requestAndSetMaternityHomesForCurTown();
                        }
                    });

            // Every change of town, including clearing it, re-runs the homes request for the newly
            // selected town.
            townSelectFragment.setOnListValueInteractionListener(new ListSelectFragment.OnSetListValueInteractionListener() {
                public void onListValueSetted(ListSelectOneItemData mainItem, String newValue ) {
                    requestAndSetMaternityHomesForCurTown();
                }
            });
            return rootView;
        }

        private void setCityFromProfileIfNeeded(){
            // The profile city is applied only while no town is selected (id below zero), so a
            // town the user already picked is never overwritten; a profile without a city leaves
            // the field empty.
            if(townSelectFragment !=null && townSelectFragment.getLastSelectedItemID() < 0){
                // Set City from profile
                CityData city = getProfile().getCity();
                if(city == null) {
                    townSelectFragment.setValue("");
                    return;
                }

                ListSelectOneItemData it = new ListSelectOneItemData();
                it.id = city.id;
                it.name = city.name;
                townSelectFragment.setValue(it);
            }
        }

        private void requestAndSetMaternityHomesForCurTown(){
            if(townSelectFragment == null || maternityHomeSelectFragment == null)
                return;
            // With no town selected, the home list is disabled, cleared and rebuilt with only the
            // empty item and the "without town" hint.
            final int idCurCity = townSelectFragment.getLastSelectedItemID();
            if(idCurCity < 0){
                maternityHomeSelectFragment.setEnabled(false);
                maternityHomeSelectFragment.setValue("");
                setMaternityHomes(-1,null);
                return;
            }
            // The addon value holds the town id the current home list was built for. For example,
            // if the list was built for town 5 and the user switches to town 7, the chosen or
            // typed home is cleared; re-requesting for town 5 keeps it.
            if(idCurCity != maternityHomeSelectFragment.getAddonDataValue()){
                maternityHomeSelectFragment.setValue("");
            }
            maternityHomeSelectFragment.setEnabled(true);
            com.branovex.android.net.Requests.requestMaternityHomeList(
                    idCurCity,null, this,
                    successReciveMaternityHomes = new ResponseListeners.ResponseSuccessListner() {
                        @Override
                        public void onResponseSuccess(RequestResultData result) {
                            // A null result is ignored, so the list keeps its previous content.
                            if(result == null)
                                return;
                            // A list for a town that is no longer selected is ignored.
                            if(townSelectFragment == null || idCurCity != townSelectFragment.getLastSelectedItemID())
                                return;
                            // result.data is cast unchecked to a list of MaternityHomeData.
                            setMaternityHomes(idCurCity,(ArrayList<MaternityHomeData>) result.data);
                        }
                    });
        }

        /**
         * Each field holds the success listener of the latest request of its kind and is
         * reassigned every time that request is sent.
         */
        protected ResponseListeners.ResponseSuccessListner successReciveMaternityHomes;
        protected ResponseListeners.ResponseSuccessListner succesReciveCityListener;
        protected ResponseListeners.ResponseSuccessListner successAddMaternityHome;
        protected ResponseListeners.ResponseSuccessListner successReciveProfile;
        protected ResponseListeners.ResponseSuccessListner successCreateMaternityHome;

        private void setMaternityHomes(int currentCityID,ArrayList<MaternityHomeData> maternityHomeList){
            if(maternityHomeSelectFragment == null)
                return;

            // Create list for maternity-home
            ListSelectData data = new ListSelectData();
            data.captionName = getStringResource(R.string.l_maternity_home_select_caption);
            data.textEditHintInList = getStringResource(R.string.l_maternity_home_edittext_hint);

            data.textEditHint = currentCityID >= 0 ?
                    getStringResource(R.string.l_maternity_home_fragment_edittext_hint_with_town) :
                    getStringResource(R.string.l_maternity_home_fragment_edittext_hint_without_town);

            // The empty item always comes first, followed by one item per home carrying its id and
            // name; a null list yields only the empty item.
            data.createEmptyListItem();
            if(maternityHomeList != null) {
                for (MaternityHomeData maternityHomeData : maternityHomeList) {
                    ListSelectOneItemData it = new ListSelectOneItemData();
                    it.name = maternityHomeData.name;
                    it.id = maternityHomeData.id;
                    data.addListItem(it);
                }
            }
            maternityHomeSelectFragment.setListData(data);
            // Records which town this list belongs to, with -1 meaning none, for the comparison in
            // requestAndSetMaternityHomesForCurTown.
            maternityHomeSelectFragment.setAddonDataValue(currentCityID);
        }

        /**
         * Passes when a listed home is selected, without checking the town. Otherwise it needs a
         * selected town and non-empty typed text. For example, town 3 selected, no list item and
         * empty text gives the "select maternity home" message and false; with needSHowMessage
         * false it fails silently.
         */
        public boolean isCheckData(boolean needSHowMessage){
            if(maternityHomeSelectFragment == null || townSelectFragment == null)
                return false;

            if(maternityHomeSelectFragment.getLastSelectedItemID() < 0){
                if(townSelectFragment.getLastSelectedItemID() < 0) {
                    if(needSHowMessage)
                        show_Dialog(R.string.m_info, getStringResource(R.string.l_maternity_home_need_select_city_before));
                    return false;
                }
                if(maternityHomeSelectFragment.getValue().length() <= 0){
                    if(needSHowMessage)
                        show_Dialog(R.string.m_info, getStringResource(R.string.l_maternity_home_need_select_maternity_home));
                    return false;
                }
            }
            return true;
        }

        /**
         * Once the add request succeeds, the profile is requested again behind the wait screen.
         * Only after that reply does the activity get RESULT_OK and finish; if the fragment is
         * already detached, nothing is finished.
         */
        private void addMaternityHome(final int maternityHomeId){
            com.branovex.android.net.Requests.requestAddMaterityHome(
                    maternityHomeId, this,
                    successAddMaternityHome = new ResponseListeners.ResponseSuccessListner() {
                        @Override
                        public void onResponseSuccess(RequestResultData result) {
                            // Refresh current profile ;
                            successReciveProfile = new ResponseListeners.ResponseSuccessListner() {
                                @Override
                                public void onResponseSuccess(RequestResultData result) {
                                    BaseActivity ac = (BaseActivity) getActivity();
                                    if(ac != null){
                                        ac.setResult(RESULT_OK);
                                        ac.finish();
                                    }
                                }
                            };

                            startShowWaitActivity();
                            Requests.requestProfile(MaternityHomeAddFragment.this, successReciveProfile,true);
                        }
                    });
        }

        public void saveData() {
            if(!isCheckData(true))
                return;
            // An id below zero means the user typed a new name rather than picking an item. The
            // home is created in the selected town, and the id from the create response is then
            // added the same way as a listed home.
            if(maternityHomeSelectFragment.getLastSelectedItemID() < 0){
                successCreateMaternityHome = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData result) {
                        // Add new maternity home
                        addMaternityHome(BaseUtils.getCorrectInt(result.getId(),10,-1));
                    }
                };
                com.branovex.android.net.Requests.requestCreateMaterityHome(
                        townSelectFragment.getLastSelectedItemID(),
                        maternityHomeSelectFragment.getValue(),
                        this,
                        successCreateMaternityHome);
                return;
            }

            addMaternityHome(maternityHomeSelectFragment.getLastSelectedItemID());

        }
    }
}
