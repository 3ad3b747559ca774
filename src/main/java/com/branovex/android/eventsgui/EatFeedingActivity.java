/*
 * Builds one feeding event from the screen and hands it to the matching finish screen. onCreate
 * fills the dish rows from an edited FeedsData or from saved state, or adds the milk quantity
 * fragment, then asks the server for the dish and unit lists. The two answer listeners refresh
 * every row's pick lists. Save reads either the rows into a checked FeedsData or the fragment's
 * milk data. The static helpers read the dish cache for the current child and the unit list, both
 * held by the application object.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.branovex.android.ListSelectView;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.BaseListData;
import com.branovex.android.data.DishData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.FeedDataOne;
import com.branovex.android.data.FeedsData;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.android.data.MeasureData;
import com.branovex.android.data.Utils;
import com.branovex.android.net.Requests;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entry screen for a feeding, in two pages: complementary food (dishes with quantities and units,
 * the dishes and units coming from the server) and milk from a bottle in millilitres. Save shows
 * the entry in its finish screen, whose result is passed back to this screen's caller. An event
 * passed in for editing keeps its own kind, so only its page is offered.
 */
public class EatFeedingActivity extends BaseEnterEventActivity {
    /**
     * The dish rows survive recreation through these keys. The tag lets the quantity fragment,
     * which the fragment manager re-adds itself, be found again instead of being added twice.
     */
    private static final String FEEDING_DATA_KEY = "feeding-data-key";
    private static final String FEEDING_TAB_KEY = "feeding-tab-key";
    private static final String QUANTITY_FRAGMENT_TAG = "feeding-quantity-fragment";

    /**
     * -1 for a new feeding, otherwise the id of the event being edited.
     */
    private int idEditedEvent = -1;
    /**
     * True shows the dishes page and false the bottle page. When editing, the event's class
     * decides it and the tabs are hidden.
     */
    private boolean isDishesTab = true;
    /**
     * Set once in onCreate, then only by the date picker. Both save paths read it.
     */
    private Date feedingDate = null;
    private ViewGroup dishesLayout;
    private EatMilkQuantityFragment quantityFragment = null;
    ResponseListeners.ResponseSuccessListner successDishes;
    ResponseListeners.ResponseSuccessListner successMeasures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eat_feeding_activity);
        setViewBackground(findViewById(R.id.eat_feeding_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.eat_feeding_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.eat_feeding_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.eat_feeding_toolbar_caption), getString(R.string.feeding_caption));

        FeedsData feeds = null;
        EventData editedData = getIntent().getParcelableExtra("EVENT-DATA-COMMUNICATION");
        if (editedData != null) {
            idEditedEvent = editedData.getId();
            // Any edited event that is not a FeedsData is treated as bottle milk.
            isDishesTab = editedData instanceof FeedsData;
            if (isDishesTab) feeds = (FeedsData) editedData;
        }
        if (savedInstanceState != null) {
            isDishesTab = savedInstanceState.getBoolean(FEEDING_TAB_KEY, isDishesTab);
            // Saved rows replace those of the edited event. getFeedsData never returns null, so
            // the saved value is present whenever onSaveInstanceState ran.
            feeds = savedInstanceState.getParcelable(FEEDING_DATA_KEY);
            // After recreation only the lookup is done. This stays null when editing a FeedsData,
            // since no fragment was ever added.
            quantityFragment = (EatMilkQuantityFragment) getSupportFragmentManager().findFragmentByTag(QUANTITY_FRAGMENT_TAG);
        } else if (editedData == null || !isDishesTab) {
            // Bottle milk is entered on the same scale as expressed breast milk.
            quantityFragment = editedData == null ? EatMilkQuantityFragment.newInstance() : EatMilkQuantityFragment.newInstance(editedData);
            getSupportFragmentManager().beginTransaction().add(R.id.eat_feeding_quantity_frame, quantityFragment,
                    QUANTITY_FRAGMENT_TAG).commit();
        }

        dishesLayout = findViewById(R.id.eat_feeding_dishes_layout);
        // The date kept in the saved or edited rows wins. Otherwise the current date is used,
        // passed through BaseUtils.removeSecond.
        feedingDate = (feeds != null && feeds.getDate() != null) ? feeds.getDate() : BaseUtils.removeSecond(BaseUtils.getCurrentDate());
        showDate();
        if (feeds != null) {
            for (int i = 0; i < feeds.getFeedsCount(); i++) addDishView(feeds.get(i));
        }
        // Saved state skips empty rows, so a blank row is added again whenever none are left. The
        // page always shows at least one row.
        if (dishesLayout.getChildCount() == 0) addDishView(null);
        findViewById(R.id.eat_feeding_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag 0 is ignored by onDateTimeSelected, as this is the screen's only picker.
                selectDateTime(feedingDate, 0);
            }
        });
        findViewById(R.id.eat_feeding_add_dish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDishView(null);
            }
        });

        TabLayout tabs = findViewById(R.id.eat_feeding_tabs);
        // Exactly one of the two tabs is created selected, matching isDishesTab. The listener is
        // attached only afterwards, so showPage is called directly below.
        tabs.addTab(tabs.newTab().setText(R.string.l_feeding_finish_quantity), isDishesTab);
        tabs.addTab(tabs.newTab().setText(R.string.feeding_tab_bottle), !isDishesTab);
        tabs.setVisibility(editedData == null ? View.VISIBLE : View.GONE);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the dishes tab and 1 the bottle tab.
                isDishesTab = tab.getPosition() == 0;
                showPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showPage();

        successDishes = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
                // The dishes go into the application's cache first, because setListsToDishViews
                // builds its lists from that cache.
                addDishes(result);
                setListsToDishViews();
            }
        };
        successMeasures = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
                setListsToDishViews();
            }
        };
        // Rows built above got only what was already cached. Each answer rebuilds the lists of
        // every row.
        requestLists(this, successDishes, successMeasures);
    }

    private void showPage() {
        // The two pages are exclusive: exactly one of these views is visible.
        findViewById(R.id.eat_feeding_dishes_scroll).setVisibility(isDishesTab ? View.VISIBLE : View.GONE);
        findViewById(R.id.eat_feeding_quantity_frame).setVisibility(isDishesTab ? View.GONE : View.VISIBLE);
    }

    private void showDate() {
        setTextToTextView(R.id.eat_feeding_date, Utils.getDateMonthNameNotCurYearAndHMString(feedingDate));
    }

    @Override
    public void onDateTimeSelected(Date date, int tag) {
        feedingDate = date;
        showDate();
    }

    private void addDishView(FeedDataOne dish) {
        // The row is inflated against dishesLayout for its layout params but not attached. It is
        // added at the end, after its listeners are set.
        final ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.eat_feeding_dish_one_item, dishesLayout, false);
        // The rows share their view ids, so their values are saved through the FeedsData instead.
        row.setSaveFromParentEnabled(false);
        final ListSelectView dishView = row.findViewById(R.id.eat_feeding_dish_name);
        final ListSelectView measureView = row.findViewById(R.id.eat_feeding_dish_measure);
        // Each row gets its own freshly built ListSelectData.
        dishView.setListData(getDishesListData());
        measureView.setListData(getMeasuresListData());
        if (dish != null) {
            // A dish stored by id alone is named from the child's dish list.
            DishData dishData = getDish(dish.idEat);
            // Example: a dish stored with idEat 3 and no name shows the name of cached dish 3. A
            // dish with a name, or with no cached match, shows getNameString.
            setTextToTextView(dishView, dish.name == null && dishData != null ? dishData.getNameString() : dish.getNameString());
            setTextToTextView(row.findViewById(R.id.eat_feeding_dish_quantity), dish.getValueString());
            setTextToTextView(measureView, dish.getEatMeasureStr());
        }
        setDishMeasureListener(dishView, measureView);
        row.findViewById(R.id.eat_feeding_dish_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A removed row no longer counts in getFeedsData or in the saved state.
                dishesLayout.removeView(row);
            }
        });
        dishesLayout.addView(row);
    }

    private void setListsToDishViews() {
        for (int i = 0; i < dishesLayout.getChildCount(); i++) {
            View row = dishesLayout.getChildAt(i);
            ((ListSelectView) row.findViewById(R.id.eat_feeding_dish_name)).setListData(getDishesListData());
            ((ListSelectView) row.findViewById(R.id.eat_feeding_dish_measure)).setListData(getMeasuresListData());
        }
    }

    /**
     * The dishes as entered; rows left empty are skipped. Nothing is checked here.
     */
    private FeedsData getFeedsData() {
        // idEditedEvent is -1 for a new feeding.
        FeedsData feeds = new FeedsData();
        feeds.setId(idEditedEvent);
        feeds.setDate(feedingDate);
        for (int i = 0; i < dishesLayout.getChildCount(); i++) {
            View row = dishesLayout.getChildAt(i);
            ListSelectView dishView = row.findViewById(R.id.eat_feeding_dish_name);
            ListSelectView measureView = row.findViewById(R.id.eat_feeding_dish_measure);
            String name = getTextValue(dishView);
            String quantity = getTextValue((TextView) row.findViewById(R.id.eat_feeding_dish_quantity));
            String measure = getTextValue(measureView);
            // A row with only a unit is skipped as empty. A row with a name but no quantity is
            // still added, and isDataCorrect judges it later.
            if (name.length() <= 0 && quantity.length() <= 0) continue;
            FeedDataOne dish = new FeedDataOne();
            dish.name = name.length() > 0 ? name : null;
            dish.idEat = dishView.getListCurId();
            dish.value = BaseUtils.getCorrectInt(quantity, 10, -1);
            dish.setIdMeasure(measureView.getListCurId());
            // A unit from the list is sent by its id and shown by its short name; a typed one by
            // its text.
            dish.eatMeasure = (dish.idMeasure >= 0 || measure.length() <= 0) ? null : measure;
            feeds.add(dish);
        }
        return feeds;
    }

    private FeedsData getCheckedFeedsData() {
        // Checks run in this order, and only the first failing one shows its error. For example, a
        // future date hides the empty-rows error.
        FeedsData feeds = getFeedsData();
        if (Utils.isDateTimeInFuture(feeds.getDate())) {
            showError(R.string.m_date_feeding_in_future_error);
        } else if (feeds.getFeedsCount() <= 0) {
            showError(R.string.m_need_enter_eat_data);
        } else if (!feeds.isDataCorrect()) {
            showError(R.string.feeding_dish_incomplete);
        } else {
            return feeds;
        }
        return null;
    }

    private EatMilkMillilitersData getBottleData() {
        // This is null when no quantity fragment exists or when it returns no data.
        EatMilkMillilitersData data = quantityFragment == null ? null : (EatMilkMillilitersData) quantityFragment.getCurrentData(true);
        // Milk from a bottle is a feeding (FEEDING_ALL), not breast milk.
        if (data != null) data.setIsMilk(false);
        return data;
    }

    @Override
    protected void onSaveEvent() {
        // A null result stops the save here. The dish checks have already shown their error.
        EventData data = isDishesTab ? getCheckedFeedsData() : getBottleData();
        if (data != null) {
            // The bottle data comes from the fragment, so the edited event's id is set here for
            // both kinds.
            data.setId(idEditedEvent);
            startFinishActivity(this, isDishesTab ? EatFeedFinishActivity.class : EatMilkFinishMillilitersActivity.class, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FEEDING_TAB_KEY, isDishesTab);
        // The rows are saved even while the bottle page is shown, so switching tabs back after
        // recreation loses nothing.
        outState.putParcelable(FEEDING_DATA_KEY, getFeedsData());
    }

    /**
     * Picking a dish from the child's list puts its usual unit into the unit field.
     */
    static void setDishMeasureListener(final ListSelectView dishView, final ListSelectView measureView) {
        dishView.setOnSetValueInteractionListener(new ListSelectView.OnSetValueInteractionListener() {
            @Override
            public void onValueSetted(int list_id, Editable newValue) {
                // The current list id of the dish view is looked up in the current child's dish
                // cache.
                DishData dish = getDish(dishView.getListCurId());
                MeasureData measure = dish == null ? null : MyBabyApp.getApplication().getMeasureById(dish.idMeasure);
                // Nothing changes when the dish is typed, not cached, or its unit is unknown. The
                // unit field keeps its text in those cases.
                if (measure != null) setTextToTextView(measureView, getMeasureName(measure));
            }
        });
    }

    /**
     * Loads the current child's dishes and the units from the server unless they are held already.
     * requestMeasure answers at once when the units are there.
     */
    static void requestLists(BaseActivity activity, ResponseListeners.ResponseSuccessListner successDishes,
                             ResponseListeners.ResponseSuccessListner successMeasures) {
        // Only the dishes are skipped when cached, and only for the current child. The units are
        // always requested.
        if (MyBabyApp.getApplication().getDishes(MyBabyApp.getApplication().getCurrentChildID()) == null) {
            Requests.requestListValuesForCurChild(Requests.TAG_FOOD_GET, Requests.TAG_FOOD_ARRAY_NAME, Requests.TAG_FOOD_DOP_ID,
                    R.string.feeding_dishes_error, activity, successDishes);
        }
        Requests.requestMeasure(null, successMeasures);
    }

    /**
     * Keeps the dishes answer of requestListValuesForCurChild for the current child, each dish with
     * its usual unit (the "mesure" key, read into dopId).
     */
    @SuppressWarnings("unchecked")
    static void addDishes(RequestResultData result) {
        // A failed or empty answer leaves the cache as it was.
        if (result == null || result.data == null) return;
        ArrayList<DishData> dishes = new ArrayList<>();
        for (ListSelectOneItemData item : (ArrayList<ListSelectOneItemData>) result.data) {
            // The item's dopId becomes the dish's idMeasure, its usual unit.
            dishes.add(new DishData(item.id, item.name, item.dopId));
        }
        MyBabyApp.getApplication().addDishes(MyBabyApp.getApplication().getCurrentChildID(), dishes);
    }

    static DishData getDish(int idDish) {
        ArrayList<DishData> dishes = MyBabyApp.getApplication().getDishes(MyBabyApp.getApplication().getCurrentChildID());
        // A negative id never matches, so a typed dish finds nothing.
        if (dishes != null && idDish >= 0) {
            for (DishData dish : dishes) {
                if (dish.id == idDish) return dish;
            }
        }
        return null;
    }

    static String getMeasureName(MeasureData measure) {
        // Example: a unit with shortName "ml" shows "ml". One with no short name shows its full
        // name.
        return measure.shortName != null ? measure.shortName : measure.name;
    }

    /**
     * An empty list still opens the list screen, where a value can be typed.
     */
    static ListSelectData newListSelectData(int captionId) {
        ListSelectData data = new ListSelectData();
        data.captionName = MyBabyApp.getStringResource(captionId);
        // The typing hint inside the list repeats the caption.
        data.textEditHintInList = data.captionName;
        data.createEmptyListItem();
        return data;
    }

    static ListSelectData getDishesListData() {
        ListSelectData data = newListSelectData(R.string.feeding_dish_hint);
        ArrayList<DishData> dishes = MyBabyApp.getApplication().getDishes(MyBabyApp.getApplication().getCurrentChildID());
        if (dishes != null) {
            for (DishData dish : dishes) {
                ListSelectOneItemData item = new ListSelectOneItemData(dish.id, dish.getNameString());
                // dopId carries the dish's usual unit, just as in the server's answer that
                // addDishes reads.
                item.dopId = dish.idMeasure;
                data.addListItem(item);
            }
        }
        return data;
    }

    static ListSelectData getMeasuresListData() {
        ListSelectData data = newListSelectData(R.string.feeding_measure_hint);
        ArrayList<BaseListData> measures = MyBabyApp.getApplication().getMeasuresData();
        if (measures != null) {
            for (BaseListData measure : measures) {
                // Every held unit is taken to be a MeasureData.
                data.addListItem(new ListSelectOneItemData(measure.id, getMeasureName((MeasureData) measure)));
            }
        }
        return data;
    }
}
