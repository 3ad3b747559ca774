/*
 * Shows statistics for one event type, chosen by an int extra. It uses either a single list
 * fragment in a frame or a tab row over a pager whose pages are chart fragments followed by one
 * list fragment. The floating button, the date menu item and clicks on list rows or events start
 * editor, viewer or day-list activities for a result. onActivityResult then refreshes whichever of
 * the single fragment, the pager adapter and the teeth fragment exist. The nested fragment builds
 * one or two ChartData sets for its chart index, rebuilds a ChartView when its switcher changes,
 * and fills counter views when the chart reports a bar click. curTypeEvent is set and normalised
 * in onCreate before createTabs, and the adapter, the launchers and the caption all read it
 * afterwards.
 */
package com.branovex.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.branovex.android.data.ChartData;
import com.branovex.android.data.ChartsData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventData.EventActionResult;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.ListStatisticOneItem;
import com.branovex.android.data.WeightHeightData;
import com.branovex.android.eventsgui.AllergyActivity;
import com.branovex.android.eventsgui.AllergyFinishActivity;
import com.branovex.android.eventsgui.AllergyListStatisticFragment;
import com.branovex.android.eventsgui.AnalysisListStatisticFragment;
import com.branovex.android.eventsgui.AnalyzesActivity;
import com.branovex.android.eventsgui.AnalyzesFinishActivity;
import com.branovex.android.eventsgui.BaseFinishActivity;
import com.branovex.android.eventsgui.BaseListStatisticEventsFragment;
import com.branovex.android.eventsgui.BaseListStatisticFragment;
import com.branovex.android.eventsgui.DiseaseActivity;
import com.branovex.android.eventsgui.DiseaseFinishActivity;
import com.branovex.android.eventsgui.DiseaseListStatisticFragment;
import com.branovex.android.eventsgui.EatBreastMilkActivity;
import com.branovex.android.eventsgui.EatFeedFinishActivity;
import com.branovex.android.eventsgui.EatFeedListStatisticFragment;
import com.branovex.android.eventsgui.EatFeedingActivity;
import com.branovex.android.eventsgui.EatMilkBreastListStatisticFragment;
import com.branovex.android.eventsgui.EatMilkFinishMillilitersActivity;
import com.branovex.android.eventsgui.EventListActivity;
import com.branovex.android.eventsgui.OnListStatisticInteractionListener;
import com.branovex.android.eventsgui.OnListStatisticOneEventClickListener;
import com.branovex.android.eventsgui.SleepActivity;
import com.branovex.android.eventsgui.SleepFinishActivity;
import com.branovex.android.eventsgui.SleepListStatisticFragment;
import com.branovex.android.eventsgui.SuccessEventAddInfoActivity;
import com.branovex.android.eventsgui.TeethActivity;
import com.branovex.android.eventsgui.TeethFinishActivity;
import com.branovex.android.eventsgui.TeethJawSelectActivity;
import com.branovex.android.eventsgui.TeethStatisticFragment;
import com.branovex.android.eventsgui.VaccinationActivity;
import com.branovex.android.eventsgui.VaccinationFinishActivity;
import com.branovex.android.eventsgui.VaccinationListStatisticFragment;
import com.branovex.android.eventsgui.WalkActivity;
import com.branovex.android.eventsgui.WalkFinishActivity;
import com.branovex.android.eventsgui.WalkListStatisticFragment;
import com.branovex.android.eventsgui.WeightHeightActivity;
import com.branovex.android.eventsgui.WeightHeightFinishActivity;
import com.branovex.android.eventsgui.WeightHeightListStatisticFragment;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;

import java.util.Calendar;

/**
 * Host screen for one event type's statistics; it also receives list row selections, one-event
 * clicks and picked dates through the three listener interfaces.
 */
public class StatisticDetailActivity extends BaseMyBabyActivity
        implements OnListStatisticInteractionListener,
                    DatePickerDialog.OnDateSetListener,
                    OnListStatisticOneEventClickListener{
    /**
     * Key used both to read the type index from the launching intent and to pass that index on to
     * the add, list and success activities.
     */
    public static final String EVENT_TYPE_PARAM = "event_type_param";
    /**
     * Stays null when the intent has no extras; createTabs then hides both the tab and frame
     * layouts, and getDetailStatisticCaption returns an empty string.
     */
    private TypeEvent curTypeEvent = null;

    /**
     * Set only in single-page mode for vaccination, analyses, allergy and disease; it stays null
     * otherwise, so onDateSet and updateEventOnChange skip it.
     */
    BaseListStatisticEventsFragment statisticOneFragment = null;
    /**
     * Set only for TEETH in single-page mode; while it is non-null, onDateSet takes the teeth
     * branch instead of looking up a pager page.
     */
    TeethStatisticFragment teethStatisticFragment = null;
    /**
     * Assigned only in tabbed mode; while it is null, getCurrentPageIndex returns -1, so no pager
     * fragment is found.
     */
    CustomViewPager viewPager = null;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so the four
     * values must stay distinct.
     */
    protected static final int FOR_RESULT_CHANGE_EVENT = 10003;
    protected static final int FOR_RESULT_ENTER_EVENT = 10001;
    protected static final int FOR_RESULT_SHOW_EVENT_ACTION = 10002;
    /**
     * Used by onItemSelect for breast milk, walk and sleep days; any result for this code,
     * including a cancel, triggers a refresh.
     */
    protected static final int FOR_RESULT_SHOW_LIST_ACTIVITY_BREAST_MILK_WALK_SLEEP = 10004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistic_detail_activity);

        Toolbar statistic_toolbar = findViewById(R.id.statistic_detail_toolbar);
        // The title is cleared so that only the custom caption view, filled at the end of
        // onCreate, shows text.
        statistic_toolbar.setTitle("");
        // The custom home view in the toolbar closes this screen directly.
        statistic_toolbar.findViewById(R.id.statistic_detail_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(statistic_toolbar);

        setViewBackground(findViewById(R.id.statistic_detail_appbar_layout), R.drawable.n_appbar_bg);

        // The floating button opens the add-event editor for curTypeEvent through addEvent.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.statistic_detail_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEvent();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so an intent with other extras but
            // no type still passes 0 to TypeEvent.get.
            int intType = extras.getInt(EVENT_TYPE_PARAM);
            curTypeEvent = TypeEvent.get(intType);
        }
        // FEEDING_EAT and FEEDING_BREAST are folded into the combined types, so tab counts,
        // fragments and launchers only see FEEDING_ALL and BREAST_MILK; a launch with
        // FEEDING_BREAST, for example, shows the BREAST_MILK screen.
        if(curTypeEvent == TypeEvent.FEEDING_EAT){
            curTypeEvent = TypeEvent.FEEDING_ALL;
        }
        if(curTypeEvent == TypeEvent.FEEDING_BREAST){
            curTypeEvent = TypeEvent.BREAST_MILK;
        }

        // Must run after the type is normalised, because it picks the tab count and the fragments
        // from curTypeEvent.
        createTabs();

        setTextToTextView(
                statistic_toolbar.findViewById(R.id.statistic_detail_toolbar_caption),
                getDetailStatisticCaption());
    }

    /**
     * Picks the layout mode from ChartsData.getTabsCount. At most one tab gives a single fragment
     * in the frame; more tabs give a pager where, with a count of 3, tabs 0 and 1 are charts and
     * tab 2 is the list, as decided in the adapter's getItem.
     */
    private void createTabs() {
        TabLayout tabLayout = findViewById(R.id.statistic_detail_tab_layout);
        ViewGroup statistic_detail_frame_layout = findViewById(R.id.statistic_detail_frame_layout);
        if (this.curTypeEvent == null) {
            tabLayout.setVisibility(View.GONE);
            statistic_detail_frame_layout.setVisibility(View.GONE);
        }
        else {
            int tabCount = ChartsData.getTabsCount(this.curTypeEvent);
            // Single-page mode: the frame is shown and the tabs are hidden; only the five types in
            // the switch below get a fragment, and any other type leaves the frame empty.
            if(tabCount <= 1){
                statistic_detail_frame_layout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);

                // Reset so that a type without a case below commits nothing.
                statisticOneFragment = null;
                switch (curTypeEvent) {
                    case VACCINATION:
                        statisticOneFragment = VaccinationListStatisticFragment.newInstance();
                        break;
                    case ANALYSES:
                        statisticOneFragment = AnalysisListStatisticFragment.newInstance();
                        break;
                    case ALLERGY:
                        statisticOneFragment = AllergyListStatisticFragment.newInstance();
                        break;
                    case DISEASE:
                        statisticOneFragment = DiseaseListStatisticFragment.newInstance();
                        break;
                    // Teeth uses its own fragment class, so it is kept in a separate field and
                    // committed here, while statisticOneFragment stays null and the shared commit
                    // below is skipped.
                    case TEETH:
                        statisticOneFragment = null;
                        teethStatisticFragment = TeethStatisticFragment.newInstance();
                        FragmentTransaction transanction = getSupportFragmentManager().beginTransaction();
                        transanction.replace(R.id.statistic_detail_frame_layout, teethStatisticFragment);
                        transanction.commit();
                        break;
                }
                if(statisticOneFragment != null) {
                    FragmentTransaction transanction = getSupportFragmentManager().beginTransaction();
                    transanction.replace(R.id.statistic_detail_frame_layout, statisticOneFragment);
                    transanction.commit();
                }
            }
            else{
                statistic_detail_frame_layout.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);

                // Clears the layout before adding exactly tabCount tabs, each titled by
                // ChartsData.getTabName for its index.
                tabLayout.removeAllTabs();
                for(int idx = 0; idx < tabCount; idx++) {
                    tabLayout.addTab(tabLayout.newTab().setText(ChartsData.getTabName(idx, curTypeEvent)));
                }
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                viewPager = findViewById(R.id.statistic_detail_main_pager);
                // Page changes come from the tab listener below, which calls setCurrentItem with
                // the tab position.
                viewPager.setScrollEnable(false);

                // The adapter gets the same tabCount, so tab positions and page positions match
                // one to one.
                mTabStatisticDetailActivityPagerAdapter = new TabStatisticDetailActivityPagerAdapter
                        (getSupportFragmentManager(), tabCount);

                viewPager.setAdapter(mTabStatisticDetailActivityPagerAdapter);
                // The two listeners keep pager and tabs in step in both directions: a page change
                // selects its tab, and a tab selection moves the pager.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the select-date item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.statistic_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The picker starts on BaseUtils.getCurrentDate, and this activity is its listener, so the
        // chosen date arrives in onDateSet; the return value is always left to the base class.
        if (itemId == R.id.action_select_date) {
            Calendar c = Calendar.getInstance();
            c.setTime(BaseUtils.getCurrentDate());
            new DatePickerDialog(this, this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker month is zero-based, so every call below passes month + 1; picking 5 March gives
     * month 2 and passes 3. The date goes to the single list fragment, to the teeth fragment, or
     * else to the current pager page. In single-page mode the adapter is null, so the else branch
     * finds no fragment and does nothing.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only a picker that is still shown is acted on.
        if (view.isShown()){
            if(statisticOneFragment !=null) {
                // scrollToDay returns false when the list has no entry for that day, and the user
                // is then told so in a dialog.
                if (!statisticOneFragment.scrollToDay(year, month + 1, day)) {
                    show_Dialog(R.string.m_info, String.format(LuckyChildCommonApp.getStringResource(R.string.m_day_for_list_not_found),
                            BaseUtils.getStringFromYMD(year, month + 1, day)));
                }
            }
            if(teethStatisticFragment!=null){
                if (!teethStatisticFragment.scrollToDay(year, month + 1, day)) {
                    show_Dialog(R.string.m_info, String.format(LuckyChildCommonApp.getStringResource(R.string.m_day_for_list_not_found),
                            BaseUtils.getStringFromYMD(year, month + 1, day)));
                }
            }
            else{
                // Chart pages move their chart to the date and show their own dialog when it is
                // missing; list pages report through scrollToDay, which is handled here.
                Fragment fr = getCurrentFragment();
                if(fr instanceof StatisticDetailFragment){
                    ((StatisticDetailFragment)fr).setShowedDate(year, month + 1, day);
                }
                else if(fr instanceof BaseListStatisticFragment) {
                    BaseListStatisticFragment fr1 = (BaseListStatisticFragment)fr;
                    if (!fr1.scrollToDay(year, month + 1, day)) {
                        show_Dialog(R.string.m_info, String.format(LuckyChildCommonApp.getStringResource(R.string.m_day_for_list_not_found),
                                BaseUtils.getStringFromYMD(year, month + 1, day)));
                    }
                }
            }
        }
    }

    // TabviewPager START blocks
    TabStatisticDetailActivityPagerAdapter mTabStatisticDetailActivityPagerAdapter;

    /**
     * Returns the fragment the adapter registered at position i, or null when there is no adapter
     * or that page is not instantiated.
     */
    Fragment getFragment(int i) {
        if(mTabStatisticDetailActivityPagerAdapter != null){
            return mTabStatisticDetailActivityPagerAdapter.getRegisteredFragment(i);
        }
        return null;
    }

    /**
     * -1 means no pager exists; getRegisteredFragment rejects negative positions, so
     * getCurrentFragment then yields null.
     */
    private int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        else {
            return -1;
        }
    }

    Fragment getCurrentFragment(){
        return getFragment(getCurrentPageIndex());
    }

    /**
     * Pager adapter whose last page is a list fragment and whose earlier pages are chart
     * fragments. It records live page fragments by position in instantiateItem and drops them in
     * destroyItem, so the activity can reach the current page.
     */
    public class TabStatisticDetailActivityPagerAdapter extends FragmentPagerAdapter {
        private int numTabs;
        /**
         * Keys are page positions; a key is present only while its page is instantiated.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        TabStatisticDetailActivityPagerAdapter(FragmentManager fragmentManager, int numTabs1) {
            super(fragmentManager);
            numTabs = numTabs1;
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0 to numTabs - 2 become chart fragments whose chart index equals the
            // position; with numTabs of 3, positions 0 and 1 are charts and position 2 is the list
            // chosen below.
            if(i >= 0 && i < numTabs - 1)
                return StatisticDetailFragment.newInstance(curTypeEvent.getIndex(), i);
            else if(i == numTabs - 1){
                Fragment fr = null;
                // Only these five types have a list page; any other type returns null for the last
                // position.
                switch (curTypeEvent) {
                    case FEEDING_ALL:
                        fr = EatFeedListStatisticFragment.newInstance();
                        break;
                    case BREAST_MILK:
                        fr = EatMilkBreastListStatisticFragment.newInstance();
                        break;
                    case WEIGHT_GROWTH:
                        fr = WeightHeightListStatisticFragment.newInstance();
                        break;
                    case WALK:
                        fr = WalkListStatisticFragment.newInstance();
                        break;
                    case SLEEP:
                        fr = SleepListStatisticFragment.newInstance();
                        break;
                }
                return fr;
            }
            else return null;
        }

        @Override
        public int getCount() {
            return numTabs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the existing fragment when the manager already holds
            // one for this position, so registering here also covers fragments restored by the
            // system.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position is removed first, so a destroyed page is never handed out by
            // getRegisteredFragment.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        private Fragment getRegisteredFragment(int position) {
            // Negative positions, such as the -1 from getCurrentPageIndex, give null.
            if(registeredFragments != null && position >= 0)
                return registeredFragments.get(position);
            else return null;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as changed makes notifyDataSetChanged in updateEventOnChange
            // destroy and instantiate each page again, so each page's view is recreated and its
            // chart data read again.
            return POSITION_NONE;
        }

    }

    /**
     * Maps a type to its editor activity; TEETH is the only case that depends on the flag, with
     * creating going to the jaw selection screen and editing going to TeethActivity. Unlisted
     * types return null, which callers check. typeEvent must not be null, because switching on a
     * null enum throws.
     */
    static Class<?> getClassByTypeEvent(TypeEvent typeEvent, boolean isCreateEventRequest){
        Class<?> activityClassEvent = null;
        switch (typeEvent) {
            case VACCINATION:
                activityClassEvent = VaccinationActivity.class;
                break;
            case ANALYSES:
                activityClassEvent = AnalyzesActivity.class;
                break;
            case ALLERGY:
                activityClassEvent = AllergyActivity.class;
                break;
            case DISEASE:
                activityClassEvent = DiseaseActivity.class;
                break;
            case TEETH:
                activityClassEvent = isCreateEventRequest ? TeethJawSelectActivity.class : TeethActivity.class;
                break;
            case BREAST_MILK:
                activityClassEvent = EatBreastMilkActivity.class;
                break;
            case FEEDING_ALL:
                activityClassEvent = EatFeedingActivity.class;
                break;
            case WEIGHT_GROWTH:
                activityClassEvent = WeightHeightActivity.class;
                break;
            case WALK:
                activityClassEvent = WalkActivity.class;
                break;
            case SLEEP:
                activityClassEvent = SleepActivity.class;
                break;
        }
        return activityClassEvent;
    }

    /**
     * Maps an event's type to the activity that shows one event, returning null for a null or
     * unlisted type such as BREAST_MILK. FEEDING_ALL opens the milliliter view and FEEDING_EAT
     * opens the feed view.
     */
    private Class<?> getClassFinishActivityByCurTypeEvent(TypeEvent curTypeEvent){
        if(curTypeEvent == null) return null;
        Class<?> curFinishActivityClass = null;
        switch (curTypeEvent) {
            case VACCINATION:
                curFinishActivityClass = VaccinationFinishActivity.class;
                break;
            case ANALYSES:
                curFinishActivityClass = AnalyzesFinishActivity.class;
                break;
            case ALLERGY:
                curFinishActivityClass = AllergyFinishActivity.class;
                break;
            case DISEASE:
                curFinishActivityClass = DiseaseFinishActivity.class;
                break;
            case TEETH:
                curFinishActivityClass = TeethFinishActivity.class;
                break;
            case FEEDING_ALL:
                curFinishActivityClass = EatMilkFinishMillilitersActivity.class;
                break;
            case WEIGHT_GROWTH:
                curFinishActivityClass = WeightHeightFinishActivity.class;
                break;
            case WALK:
                curFinishActivityClass = WalkFinishActivity.class;
                break;
            case SLEEP:
                curFinishActivityClass = SleepFinishActivity.class;
                break;
            case FEEDING_EAT:
                curFinishActivityClass = EatFeedFinishActivity.class;
                break;
        }
        return curFinishActivityClass;
    }

    public void addEvent(){
        // Passes true so that TEETH starts at jaw selection; the type index goes along as an
        // extra, and the result comes back under FOR_RESULT_ENTER_EVENT.
        Class<?> activityClassEvent = getClassByTypeEvent(curTypeEvent, true);
        if(activityClassEvent != null){
            Intent intent = new Intent(this, activityClassEvent);
            intent.putExtra(EVENT_TYPE_PARAM, curTypeEvent.getIndex());
            startActivityForResult(intent, FOR_RESULT_ENTER_EVENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // обработка результатов
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Handled before the result-code check, so returning from the day list by any means still
        // refreshes the data.
        if(requestCode == FOR_RESULT_SHOW_LIST_ACTIVITY_BREAST_MILK_WALK_SLEEP){
            updateEventOnChange();
            return;
        }
        // Every other request code needs RESULT_OK and a non-null extras bundle, or nothing
        // happens.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            if (resultIntent != null){
                bundle = resultIntent.getExtras();
            }
            if (bundle == null) return;

            switch (requestCode) {
                // The viewer reports what the user chose: a delete refreshes the data and confirms
                // it, and an edit request reopens the event in its editor with the result coming
                // back as a change.
                case FOR_RESULT_SHOW_EVENT_ACTION:
                    EventData.EventActionResult
                            eventActionResultType = EventActionResult.get(bundle.getInt(BaseFinishActivity.EVENT_ACTION_RESULT, -1));
                    if(eventActionResultType == EventActionResult.ACTION_RESULT_DELETE_EVENT) {
                        updateEventOnChange();
                        show_Dialog(R.string.m_info, R.string.m_del_message_success);
                    }
                    else if(eventActionResultType == EventActionResult.ACTION_RESULT_REQUEST_EDIT_EVENT) {
                        EventData evData = bundle.getParcelable("EVENT-DATA-COMMUNICATION");
                        if (evData != null) {
                            // Uses curTypeEvent with false, so a teeth event opens TeethActivity
                            // rather than jaw selection.
                            Class<?> activityClassEvent = getClassByTypeEvent(curTypeEvent, false);
                            if (activityClassEvent != null) {
                                Intent intent = new Intent(this, activityClassEvent);
                                intent.putExtra("EVENT-DATA-COMMUNICATION", evData);
                                startActivityForResult(intent, FOR_RESULT_CHANGE_EVENT);
                            }
                        }
                    }
                    break;
                // Edit and add results both refresh first. An edit confirms with a message unless
                // the returned event is marked not completed; any other action is treated as an
                // add and opens the success screen unless the new event is not completed.
                case FOR_RESULT_CHANGE_EVENT:
                case FOR_RESULT_ENTER_EVENT:
                    eventActionResultType = EventActionResult.get(bundle.getInt(BaseFinishActivity.EVENT_ACTION_RESULT, -1));
                    updateEventOnChange();
                    if(eventActionResultType == EventActionResult.ACTION_RESULT_EDIT_EVENT){
                        EventData evData = bundle.getParcelable("EDITED_EVENT_DATA");
                        // A missing edited event still shows the success message.
                        if(evData == null || !evData.isNotCompletedEvent()) show_Dialog(R.string.m_info, R.string.m_edit_message_success);
                    }
                    else{
                        EventData evData = bundle.getParcelable("ADD_NEW_EVENT_DATA");
                        // break leaves the switch, so an incomplete new event skips the success
                        // screen; a missing event still shows it.
                        if(evData != null && evData.isNotCompletedEvent()) break;
                        final Intent intent = new Intent(this, SuccessEventAddInfoActivity.class);
                        intent.putExtra("event-type-for-info-success-add", this.curTypeEvent.getIndex());
                        intent.putExtra("info-success-add-is-from-statistic", true);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Refreshes whichever holders exist: in single-page mode only the list or teeth fragment, in
     * tabbed mode only the adapter, whose POSITION_NONE rebuilds every page.
     */
    private void updateEventOnChange(){
        if(statisticOneFragment !=null) {
            statisticOneFragment.notifyDataChange();
        }
        if(mTabStatisticDetailActivityPagerAdapter != null){
            mTabStatisticDetailActivityPagerAdapter.notifyDataSetChanged();
        }
        if(teethStatisticFragment!=null){
            teethStatisticFragment.showData();
        }
    }

    /**
     * Returns the caption string for the current type, or an empty string when the type is null or
     * not listed.
     */
    public String getDetailStatisticCaption(){
        String title = "";
        if(curTypeEvent == null) return title;
        switch (curTypeEvent){
            case VACCINATION:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_vaccination_caption);
                break;
            case ANALYSES:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_analyses_caption);
                break;
            case ALLERGY:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_allergy_caption);
                break;
            case DISEASE:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_disease_caption);
                break;
            case TEETH:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_teeth_caption);
                break;
            case BREAST_MILK:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_breast_milk_caption);
                break;
            case FEEDING_ALL:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_feeding_caption);
                break;
            case WEIGHT_GROWTH:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_weight_height_caption);
                break;
            case WALK:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_walk_caption);
                break;
            case SLEEP:
                title = LuckyChildCommonApp.getStringResource(R.string.l_statistic_sleep_caption);
                break;
        }
        return title;
    }

    @Override
    public void onItemSelect(ListStatisticOneItem item) {
        if(item == null || item.date == null) return;
        if(curTypeEvent == TypeEvent.BREAST_MILK || curTypeEvent == TypeEvent.WALK || curTypeEvent == TypeEvent.SLEEP){
            final Intent intent = new Intent(this, EventListActivity.class);
            intent.putExtra("date_param", item.date.getTime());
            intent.putExtra(EVENT_TYPE_PARAM, curTypeEvent.getIndex());
            startActivityForResult(intent, FOR_RESULT_SHOW_LIST_ACTIVITY_BREAST_MILK_WALK_SLEEP);
        }
        else if(curTypeEvent == TypeEvent.WEIGHT_GROWTH){
            // When the row's id matches a stored event, that event opens with edit and delete.
            // Otherwise a WeightHeightData is built from the row itself, with value1 as height and
            // value2 as weight, and shown read-only.
            EventData evData = MyBabyApp.getApplication().getWeightHeightEventsByID(item.id);
            final Intent intent = new Intent(this, WeightHeightFinishActivity.class);
            if(evData == null){
                evData = new WeightHeightData();
                ((WeightHeightData)evData).setDate(item.date);
                ((WeightHeightData)evData).setHeight(item.value1);
                ((WeightHeightData)evData).setWeight(item.value2);
                intent.putExtra("EVENT-DATA-COMMUNICATION", evData);
                intent.putExtra(BaseFinishActivity.EVENT_NEED_ACTION,
                        EventData.EventAction.ACTION_VIEW_EVENT_ONLY_.getIndex());
            }
            else{
                intent.putExtra("EVENT-DATA-COMMUNICATION", evData);
                intent.putExtra(BaseFinishActivity.EVENT_NEED_ACTION,
                        EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE.getIndex());
            }
            // Any of these results returns under FOR_RESULT_SHOW_EVENT_ACTION, so a delete or edit
            // request made in the viewer is handled in onActivityResult.
            startActivityForResult(intent, FOR_RESULT_SHOW_EVENT_ACTION);
        }
    }

    @Override
    public void onItemClick (EventData evData){
        if(evData == null) return;
        // A null result, such as for a BREAST_MILK event, means nothing is opened.
        Class<?> finishActivityClass = getClassFinishActivityByCurTypeEvent(evData.getTypeEvent());
        if(finishActivityClass != null){
            final Intent intent = new Intent(this, finishActivityClass);
            intent.putExtra("EVENT-DATA-COMMUNICATION", evData);
            if(curTypeEvent == TypeEvent.ALLERGY || curTypeEvent == TypeEvent.DISEASE || curTypeEvent == TypeEvent.VACCINATION
                    || curTypeEvent == TypeEvent.FEEDING_ALL || curTypeEvent == TypeEvent.FEEDING_EAT
                    || curTypeEvent == TypeEvent.TEETH || curTypeEvent == TypeEvent.ANALYSES){
                intent.putExtra(BaseFinishActivity.EVENT_NEED_ACTION, EventData.EventAction.ACTION_VIEW_EVENT_WITH_EDIT_AND_DELETE.getIndex());
            }
            else {
                intent.putExtra(BaseFinishActivity.EVENT_NEED_ACTION, EventData.EventAction.ACTION_VIEW_EVENT_ONLY_.getIndex());
            }
            startActivityForResult(intent, FOR_RESULT_SHOW_EVENT_ACTION);
        }
    }

    // Tab Fragment (one chart page) START blocks
    public static class StatisticDetailFragment extends BaseActivity.BaseFragment
            implements ChartView.OnChartViewInteractionListener, View.OnClickListener {
        /**
         * Argument keys for the chart index and the type index; onSaveInstanceState writes the
         * same keys into the saved bundle.
         */
        static final String ARGUMENT_CHART_INDEX = "arg_chart_idx";
        static final String ARGUMENT_EVENT_TYPE_ID = "arg_event_type_id";
        /**
         * Replaced by a new ChartView on every showCurChartData; the old one is removed from the
         * container first.
         */
        private ChartView chart;
        View rootView;
        /**
         * mainChartData and secondChartData are the two sets the switcher chooses between; a null
         * secondChartData means there is only one chart and no switcher.
         */
        ChartData mainChartData;
        ChartData secondChartData;

        View image_arrow_left;
        View image_arrow_right;

        View textview_info_date;
        View textview_bar_info_value;

        /**
         * One value view per counter, created in initCounters and filled on each bar click.
         */
        View[] countersValues;

        /**
         * Becomes -1, with a null type, when the arguments cannot be read in onCreate.
         */
        private int curChartIdx;
        private TypeEvent curTypeEvent;
        private boolean isShowDate = false;
        /**
         * True only when the current data shows one day at a time; even then each arrow hides at
         * the first or last chart day.
         */
        private boolean isNeedArrowScroll = false;

        public void setShowedDate(int year, int month, int day){
            // Expects a one-based month, since onDateSet already added 1; chart must already
            // exist, so this only works after onCreateView.
            if (!chart.setChartDataDay(year, month, day)) {
                show_Dialog(R.string.m_info, String.format(getStringResource(R.string.m_day_for_chart_not_found),
                        BaseUtils.getStringFromYMD(year, month, day)));
            }
        }

        /**
         * Use this factory method to create a new instance of
         * this StatisticDetailFragment using the provided parameters.
         *
         * @return A new instance of fragment StatisticDetailFragment.
         */
        public static StatisticDetailFragment newInstance(int intTypeEvent, int currentChartIdx) {
            // Stores the chart index and type index as arguments, which onCreate reads back.
            StatisticDetailFragment fragment = new StatisticDetailFragment();
            Bundle args = new Bundle();
            args.putInt(ARGUMENT_CHART_INDEX, currentChartIdx);
            args.putInt(ARGUMENT_EVENT_TYPE_ID, intTypeEvent);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Any failure reading the arguments, including null arguments, falls back to -1 and a
            // null type, and setChartData then builds nothing.
            try {
                curChartIdx = getArguments().getInt(ARGUMENT_CHART_INDEX);
                curTypeEvent = TypeEvent.get(getArguments().getInt(ARGUMENT_EVENT_TYPE_ID));
            }
            catch(Exception e){
                curChartIdx = -1;
                curTypeEvent = null;
            }
        }

        /**
         * Breast milk combines two sources: breast data is the main set and breast milk data the
         * second. If the main set has no points the second takes its place, and an empty second
         * set is dropped. For example, 0 breast points and 5 milk points give one chart with no
         * switcher. Weight adds a second set built with the extra argument 1 whenever the main set
         * has points. Must run after rootView exists, because initSwitcher looks up views in it.
         */
        private void setChartData(){
            if(curTypeEvent == null) return;
            if(curTypeEvent == TypeEvent.BREAST_MILK) {
                mainChartData = ChartsData.formChartData(
                        curChartIdx, TypeEvent.FEEDING_BREAST);
                secondChartData = ChartsData.formChartData(
                        curChartIdx, TypeEvent.FEEDING_MILK_BREAST);
                if(mainChartData.getPointCount() <= 0){
                    mainChartData = secondChartData;
                    secondChartData = null;
                }
                if(secondChartData != null && secondChartData.getPointCount() <= 0){
                    secondChartData = null;
                }
                if(secondChartData != null){
                    initSwitcher( getString(R.string.l_chart_switcher_min),
                            getString(R.string.l_chart_switcher_ml),
                            getString(R.string.l_chart_min_breast_description),
                            getString(R.string.l_chart_ml_breast_description));
                }
            }
            else if(curTypeEvent == TypeEvent.WEIGHT_GROWTH) {
                mainChartData = ChartsData.formChartData(
                        curChartIdx, TypeEvent.WEIGHT_GROWTH);
                if(mainChartData.getPointCount() > 0) {
                    secondChartData = ChartsData.formChartData(
                            curChartIdx, TypeEvent.WEIGHT_GROWTH, 1);
                    initSwitcher(getString(R.string.l_chart_switcher_event),
                            getString(R.string.l_chart_switcher_month),
                            getString(R.string.l_chart_event__weight_height_description),
                            getString(R.string.l_chart__month_weight_height_description));
                }
            }
            else if(curTypeEvent == TypeEvent.FEEDING_ALL) {
                // The combined feeding type charts only bottle milk data.
                mainChartData = ChartsData.formChartData(
                        curChartIdx, TypeEvent.FEEDING_MILK_BOTTLE);
            }
            else{
                mainChartData = ChartsData.formChartData(
                        curChartIdx, curTypeEvent);
            }

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt((ARGUMENT_CHART_INDEX), curChartIdx);
            // Uses the same keys as the arguments, with the type stored as its index.
            outState.putInt(ARGUMENT_EVENT_TYPE_ID, curTypeEvent.getIndex());
        }

        /**
         * Runs in a required order: views are found and listeners set first, then the chart data
         * is built, which may initialise the switcher inside rootView. showCurChartData then needs
         * the arrow and value views, and the switcher's visibility depends on whether a second set
         * exists.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.content_statistic_detail_new, container, false);

            textview_info_date = rootView.findViewById(R.id.one_event_info_date);
            textview_bar_info_value = rootView.findViewById(R.id.one_event_info_value);
            // The date view starts hidden while isShowDate is false; showCurChartData then calls
            // setShowDate, which shows it whenever chart data exists.
            if(!isShowDate){
                textview_info_date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);
            }

            image_arrow_left = rootView.findViewById(R.id.one_event_info_left_arrow);
            image_arrow_right = rootView.findViewById(R.id.one_event_info_right_arrow);
            image_arrow_left.setOnClickListener(this);
            image_arrow_right.setOnClickListener(this);

            setChartData();
            showCurChartData();

            // The spacer and the switcher appear only when a second data set exists.
            rootView.findViewById(R.id.statistic_detail_chart_switcher_spacer).setVisibility(
                    secondChartData == null ? View.GONE : View.VISIBLE);

            rootView.findViewById(R.id.statistic_detail_chart_switcher).setVisibility(
                    secondChartData == null ? View.GONE : View.VISIBLE);

            return rootView;
        }

        private ChartData getCurChartData(){
            // Index 1 picks the second set; any other value picks the main one.
            return curChartIdxSelected == 1 ? secondChartData : mainChartData;
        }

        /**
         * Rebuilds the whole chart area for the selected set. The counter row is rebuilt for its
         * counter count, the previous ChartView is swapped for a new one with this fragment as
         * listener, and the arrow, bar-text and switcher views are updated. Called from
         * onCreateView and on each switcher change.
         */
        private void showCurChartData(){
            ChartData curData = getCurChartData();
            if(curData != null) {
                initCounters(curData.getCountersCount());
            }
            setShowDate(curData);
            if(chart != null) ((ViewGroup)rootView.findViewById(R.id.statistic_detail_chart)).removeView(chart);
            chart = new ChartView(this, this.getContext(), getCurChartData());
            ((ViewGroup)rootView.findViewById(R.id.statistic_detail_chart)).
                    addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Arrows appear only for one-day data, and each hides at its end of the range, so the
            // user cannot step past the first or last day.
            isNeedArrowScroll = curData != null && curData.isShowOneDay();
            image_arrow_left.setVisibility(isNeedArrowScroll && !chart.isFirstChartDay() ? View.VISIBLE : View.GONE);
            image_arrow_right.setVisibility(isNeedArrowScroll && !chart.isLastChartDay() ? View.VISIBLE : View.GONE);
            textview_bar_info_value.setVisibility(curData != null && curData.isShowedBarDescription() ? View.VISIBLE : View.GONE);
            setViewAccodingToSwitcherState();
        }

        /**
         * Each of the two switcher options has an active and an inactive view, and
         * setViewAccodingToSwitcherState keeps exactly one of each pair visible.
         */
        View switcher1ActView;
        View switcher1InactView;
        View switcher2ActView;
        View switcher2InactView;
        String secondChartSwitch1Description;
        String secondChartSwitch2Description;
        /**
         * 0 selects the main set and 1 the second; only the switcher clicks in onClick change it.
         */
        private int curChartIdxSelected = 0;

        /**
         * Both the active and inactive views of an option get the same label, so the text stays
         * put while the selection toggles. All four views get this fragment as listener, but only
         * the inactive ones have a case in onClick; the two descriptions are shown by the info
         * button.
         */
        private void initSwitcher(String s1, String s2, String desc1, String desc2){
            switcher1ActView = rootView.findViewById(R.id.chart_switcher_1_act);
            switcher1InactView = rootView.findViewById(R.id.chart_switcher_1_inact);
            switcher2ActView = rootView.findViewById(R.id.chart_switcher_2_act);
            switcher2InactView = rootView.findViewById(R.id.chart_switcher_2_inact);
            switcher1ActView.setOnClickListener(this);
            switcher1InactView.setOnClickListener(this);
            switcher2ActView.setOnClickListener(this);
            switcher2InactView.setOnClickListener(this);
            rootView.findViewById(R.id.chart_switcher_info).setOnClickListener(this);

            setViewBackground(switcher1ActView, R.drawable.switcher_active);
            setViewBackground(switcher2ActView, R.drawable.switcher_active);

            BaseActivity.setTextToTextView(switcher1ActView, s1);
            BaseActivity.setTextToTextView(switcher1InactView, s1);
            BaseActivity.setTextToTextView(switcher2ActView, s2);
            BaseActivity.setTextToTextView(switcher2InactView, s2);

            secondChartSwitch1Description = desc1;
            secondChartSwitch2Description = desc2;
        }

        private void setViewAccodingToSwitcherState(){
            // Index 0 shows option 1 as active and option 2 as inactive, and index 1 does the
            // reverse; the null checks cover types for which initSwitcher never ran.
            boolean curItem1 = curChartIdxSelected == 0;
            if(switcher1ActView != null) switcher1ActView.setVisibility( curItem1 ? View.VISIBLE : View.GONE);
            if(switcher1InactView != null) switcher1InactView.setVisibility( curItem1 ? View.GONE : View.VISIBLE);
            if(switcher2ActView != null) switcher2ActView.setVisibility( curItem1 ? View.GONE : View.VISIBLE);
            if(switcher2InactView != null) switcher2InactView.setVisibility( curItem1 ? View.VISIBLE : View.GONE);
        }

        private void showSwitcherInfo(){
            // Shows the description of the option currently selected.
            show_Dialog(R.string.m_info,
                    curChartIdxSelected == 0 ? secondChartSwitch1Description : secondChartSwitch2Description);
        }

        /**
         * Clears the counter row, then inflates counterCount items with a divider between
         * neighbours, so 3 counters give 2 dividers. Each item's label and icon come from
         * ChartsData for its index and the fragment's type.
         */
        private void initCounters(int counterCount){
            final ViewGroup layout = rootView.findViewById(R.id.statistic_detail_layout_counters);
            layout.removeAllViews();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            if(counterCount > 0){
                // Adding 0.5 before the int cast rounds to the nearest pixel, so 2.75 px becomes
                // 3; the divider width is then held at no less than 1 px.
                int lineWidth = (int) (MyBabyApp.convertDpToPixel(1f) + 0.5f);
                int lineMargin = (int) (MyBabyApp.convertDpToPixel(12f) + 0.5f);
                if(lineWidth < 1) lineWidth = 1;
                countersValues = new View[counterCount];
                for(int index = 0; index < counterCount; index++) {
                        View counterItem = inflater.inflate(
                                R.layout.statistic_detail_layout_one_counter_new, layout, false);
                        countersValues[index] = counterItem.findViewById(R.id.statistic_detail_circle_item_value);
                        BaseActivity.setTextToTextView(counterItem.findViewById(R.id.statistic_detail_circle_item_text),
                                ChartsData.getCounterText(index, this.curTypeEvent));
                        ImageView iconImage = counterItem.findViewById(R.id.statistic_detail_circle_item_icon);
                        int iconID = ChartsData.getIconIDCounter(index, this.curTypeEvent);
                        // R.drawable.icon stands for no counter icon here, so the image view is
                        // hidden instead of showing it.
                        iconImage.setVisibility(iconID == R.drawable.icon ? View.GONE : View.VISIBLE);
                        if(iconID != R.drawable.icon) {
                            iconImage.setImageResource(iconID);
                        }
                        layout.addView(counterItem);
                        // vertical divider between counters
                        if(index < counterCount - 1){
                            View v = new View(this.getContext());
                            v.setBackgroundColor(0xB2FFC1C7);
                            // The divider fills the row height, less the top and bottom margins.
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                            llp.setMargins(0, lineMargin, 0, lineMargin);

                            layout.addView(v, llp);
                        }
                }
            }
        }

        public void setShowDate(ChartData curData) {
            // Shows the date view whenever there is data to chart, and hides it otherwise.
            isShowDate = curData != null;
            if(textview_info_date != null)textview_info_date.setVisibility(curData == null ? View.GONE : View.VISIBLE);
        }

        // ChartView.OnChartViewInteractionListener methods
        @Override
        public void OnChartBarClick2(String strDate, String barDescription) {
            // Only the date string is used here; the bar's value text is set in OnChartBarClick.
            BaseActivity.setTextToTextView(textview_info_date, strDate);
        }

        @Override
        public void OnChartBarClick(int barIndex, ChartData curChartData){
            // Fills counter i with the data's value for counter i at the clicked bar;
            // countersValues was sized to the same counter count in initCounters.
            if(curChartData != null){
                if(countersValues != null){
                    for(int index = 0; index < countersValues.length; index++) {
                        BaseActivity.setTextToTextView(countersValues[index],
                                curChartData.getCounterValue(index, barIndex));
                    }
                }
                // The text under the chart shows the clicked bar's description; the view itself is
                // visible only when the data enables bar descriptions.
                BaseActivity.setTextToTextView(
                        textview_bar_info_value,
                        curChartData.getChartOneBarDescription(barIndex));
            }
        }

        @Override
        public void OnNewChart(ChartData curData) {
            if(chart != null){
                image_arrow_left.setVisibility(isNeedArrowScroll && !chart.isFirstChartDay() ? View.VISIBLE : View.GONE);
                image_arrow_right.setVisibility(isNeedArrowScroll && !chart.isLastChartDay() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onClick(View v) {
            // Only the inactive switcher views change the selection and rebuild the chart; taps on
            // the active views match no case and do nothing.
            switch (v.getId()){
                case R.id.chart_switcher_1_inact:
                    curChartIdxSelected = 0;
                    showCurChartData();
                    break;
                case R.id.chart_switcher_2_inact:
                    curChartIdxSelected = 1;
                    showCurChartData();
                    break;
                case R.id.chart_switcher_info:
                    showSwitcherInfo();
                    break;
                case R.id.one_event_info_left_arrow:
                    if(chart != null){
                        // The left arrow passes false and the right arrow passes true; arrow
                        // visibility is then updated in OnNewChart.
                        chart.setChartDataDay(false);
                    }
                    break;
                case R.id.one_event_info_right_arrow:
                    if(chart != null){
                        chart.setChartDataDay(true);
                    }
                    break;
            }
        }
    } // the Fragment END block
}
