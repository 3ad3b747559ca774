/*
 * Lets the user enter or edit an allergy. showData fills the form from an AllergyData, and
 * getCurrentData reads the form back into a new one, checking the period when asked. Food names
 * and units come from EatFeedingActivity's shared lists: onCreate shows what is already loaded and
 * fills both pickers again when the dish or unit request answers. The end-date switch and the rows
 * for doctor visits and treatments are set up and read through DiseaseActivity's static helpers
 * over this screen's layouts, so the ids passed in onCreate and in getCurrentData must name the
 * same views.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.ListSelectView;
import com.branovex.android.R;
import com.branovex.android.data.AllergyData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

/**
 * Entry form for an allergy: its reason (R.array.allergyReason), for a food reason the food with
 * quantity and unit (dishes and units from the server, as for feeding), symptoms, start and end (or
 * "not over yet"), diagnosis by a doctor, a comment, visits to doctors and treatments with photos.
 * Save shows the entry in AllergyFinishActivity, whose result is passed back to this screen's
 * caller.
 */
public class AllergyActivity extends BasePhotoEnterEventActivity<AllergyData> {
    /**
     * Chooses among the R.array.allergyReason strings; the selected string is stored as the reason
     * and decides whether the food part is shown and read.
     */
    private Spinner reasonSpinner;
    /**
     * Picker for the dish; getListCurId gives the id that is saved next to the typed name.
     */
    private ListSelectView foodView;
    private ListSelectView measureView;
    /**
     * Kept in fields so the listeners stay reachable for as long as the requests they are passed
     * to.
     */
    ResponseListeners.ResponseSuccessListner successDishes;
    ResponseListeners.ResponseSuccessListner successMeasures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergy_activity);
        setViewBackground(findViewById(R.id.allergy_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.allergy_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.allergy_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.allergy_toolbar_caption), getString(R.string.allergy_caption));

        reasonSpinner = findViewById(R.id.allergy_reason);
        reasonSpinner.setAdapter(new BaseMyBabyActivity.MyBabyArrayAdapter(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.allergyReason), reasonSpinner));
        // Only a food reason asks which food it was.
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also runs for the spinner's first selection and after setSelection in
                // showData, so the food part follows a loaded reason too.
                findViewById(R.id.allergy_food_layout).setVisibility(
                        AllergyData.isEatSelected((String) reasonSpinner.getSelectedItem()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        foodView = findViewById(R.id.allergy_food_name);
        measureView = findViewById(R.id.allergy_food_measure);
        // Fills the pickers at once from lists loaded earlier, before the server answers.
        setFoodLists();
        EatFeedingActivity.setDishMeasureListener(foodView, measureView);

        DiseaseActivity.initPeriodAndRows(this, R.id.allergy_not_ended, R.id.allergy_end_date, R.id.allergy_visits_layout,
                R.id.allergy_add_visit, R.id.allergy_healings_layout, R.id.allergy_add_healing);

        showStartData(savedInstanceState, R.id.allergy_start_date);

        // The dish answer is first merged by EatFeedingActivity.addDishes and then both pickers
        // are refilled; the unit answer only refills them.
        successDishes = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
                EatFeedingActivity.addDishes(result);
                setFoodLists();
            }
        };
        successMeasures = new ResponseListeners.ResponseSuccessListner() {
            @Override
            public void onResponseSuccess(RequestResultData result) {
                setFoodLists();
            }
        };
        EatFeedingActivity.requestLists(this, successDishes, successMeasures);
    }

    /**
     * Both pickers get fresh list data on each call, since either answer may come first.
     */
    private void setFoodLists() {
        foodView.setListData(EatFeedingActivity.getDishesListData());
        measureView.setListData(EatFeedingActivity.getMeasuresListData());
    }

    @Override
    protected void showData(AllergyData data) {
        // Each reason equal to the stored one, ignoring case, is selected, for example a stored
        // text matching the third entry selects position 2; with no match the spinner keeps its
        // current item.
        String[] reasons = getResources().getStringArray(R.array.allergyReason);
        for (int i = 0; i < reasons.length; i++) {
            if (reasons[i].equalsIgnoreCase(data.getReasonStr())) reasonSpinner.setSelection(i);
        }
        // The food fields are filled even for a reason other than food; their layout stays hidden
        // then.
        setTextToTextView(foodView, data.getEatNameStr());
        setTextToTextView(R.id.allergy_food_quantity, data.getEatQuantityStr());
        setTextToTextView(measureView, data.eatMeasure);
        setTextToTextView(R.id.allergy_symptoms, data.getSymptomsStr());
        setDateToDateView(R.id.allergy_start_date, data.getDate());
        setDateToDateView(R.id.allergy_end_date, data.endDate);
        setBooleanValue(R.id.allergy_not_ended, data.isNotEnded);
        setBooleanValue(R.id.allergy_is_doctor, data.isDiagnostedByDoctor);
        setTextToTextView(R.id.allergy_addon_comment, data.getAddonComment());
        // Visit and treatment rows are appended to whatever the layouts already hold.
        for (int i = 0; i < data.getVisitsToDoctorCount(); i++) {
            DiseaseActivity.addVisitView(this, (ViewGroup) findViewById(R.id.allergy_visits_layout), data.getVisitToDoctor(i));
        }
        for (int i = 0; i < data.getHealingsCount(); i++) {
            DiseaseActivity.addHealingView(this, (ViewGroup) findViewById(R.id.allergy_healings_layout), data.getHealing(i));
        }
    }

    /**
     * The allergy as entered. With isCheck, a missing start date, a start in the future or an end
     * before the start are marked on their fields and give null.
     */
    @Override
    protected AllergyData getCurrentData(boolean isCheck) {
        AllergyData data = new AllergyData();
        // Carries the edited event's id into the result.
        data.setId(idEditedEvent);
        data.reason = (String) reasonSpinner.getSelectedItem();
        // Food fields are read only for a food reason; otherwise they keep AllergyData's defaults,
        // whatever was typed.
        if (data.isEatSelected()) {
            data.eatName = getTextValue(foodView);
            data.idEat = foodView.getListCurId();
            data.eatQuantity = getIntValueWithError(R.id.allergy_food_quantity, -1, false);
            data.eatMeasure = getTextValue(measureView);
            data.setIdMeasure(measureView.getListCurId());
        }
        data.symptomsDescription = getTextValue(R.id.allergy_symptoms);
        // Only the start date takes isCheck; the end date is always read without it.
        data.setDate(getDateValueWithError(R.id.allergy_start_date, isCheck));
        data.isNotEnded = getBooleanValue(R.id.allergy_not_ended);
        // With "not over yet" on, any end date on screen is dropped and null is stored.
        data.endDate = data.isNotEnded ? null : getDateValueWithError(R.id.allergy_end_date, false);
        data.isDiagnostedByDoctor = getBooleanValue(R.id.allergy_is_doctor);
        data.addonComment = getTextValue(R.id.allergy_addon_comment);
        data.setVisitToDoctor(DiseaseActivity.getVisits((ViewGroup) findViewById(R.id.allergy_visits_layout)));
        data.setHealing(DiseaseActivity.getHealings((ViewGroup) findViewById(R.id.allergy_healings_layout)));
        // Runs last, after every field has been read; only with isCheck can the result be null.
        if (isCheck && !DiseaseActivity.isPeriodCorrect(this, data.getDate(), R.id.allergy_start_date, data.endDate, R.id.allergy_end_date)) {
            return null;
        }
        return data;
    }

    @Override
    protected Class<?> getFinishActivityClass() {
        return AllergyFinishActivity.class;
    }
}
