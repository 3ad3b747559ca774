package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.DateView;
import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.TimeView;
import com.branovex.android.data.DiseaseData;
import com.branovex.android.data.HealingData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entry form for a disease: name, start and end (or "still ill"), symptoms, whether a doctor made
 * the diagnosis, visits to doctors and treatments with photos. Save shows the entry in
 * DiseaseFinishActivity, whose result is passed back to this screen's caller. The visit and
 * treatment rows are built by the static helpers here, which AllergyActivity and AnalyzesActivity
 * use too.
 */
public class DiseaseActivity extends BasePhotoEnterEventActivity<DiseaseData> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disease_activity);
        setViewBackground(findViewById(R.id.disease_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.disease_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.disease_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.disease_toolbar_caption), getString(R.string.disease_caption));

        initPeriodAndRows(this, R.id.disease_not_ended, R.id.disease_end_date, R.id.disease_visits_layout, R.id.disease_add_visit,
                R.id.disease_healings_layout, R.id.disease_add_healing);

        showStartData(savedInstanceState, R.id.disease_start_date);
    }

    @Override
    protected void showData(DiseaseData data) {
        setTextToTextView(R.id.disease_name, data.getNameStr());
        setDateToDateView(R.id.disease_start_date, data.getDate());
        setDateToDateView(R.id.disease_end_date, data.endDate);
        setBooleanValue(R.id.disease_not_ended, data.isNotEnded);
        setTextToTextView(R.id.disease_symptoms, data.getSymptomsStr());
        setBooleanValue(R.id.disease_is_doctor, data.isDiagnostedByDoctor);
        for (int i = 0; i < data.getVisitsToDoctorCount(); i++) {
            addVisitView(this, (ViewGroup) findViewById(R.id.disease_visits_layout), data.getVisitToDoctor(i));
        }
        for (int i = 0; i < data.getHealingsCount(); i++) {
            addHealingView(this, (ViewGroup) findViewById(R.id.disease_healings_layout), data.getHealing(i));
        }
    }

    /**
     * The disease as entered. With isCheck, a missing name or start date, a start in the future or
     * an end before the start are marked on their fields and give null.
     */
    @Override
    protected DiseaseData getCurrentData(boolean isCheck) {
        DiseaseData data = new DiseaseData();
        data.setId(idEditedEvent);
        data.name = getTextValueWithError(R.id.disease_name, isCheck);
        data.setDate(getDateValueWithError(R.id.disease_start_date, isCheck));
        data.isNotEnded = getBooleanValue(R.id.disease_not_ended);
        data.endDate = data.isNotEnded ? null : getDateValueWithError(R.id.disease_end_date, false);
        data.symptomsDescription = getTextValue(R.id.disease_symptoms);
        data.isDiagnostedByDoctor = getBooleanValue(R.id.disease_is_doctor);
        data.setVisitToDoctor(getVisits((ViewGroup) findViewById(R.id.disease_visits_layout)));
        data.setHealing(getHealings((ViewGroup) findViewById(R.id.disease_healings_layout)));
        if (isCheck && (data.name.length() <= 0
                || !isPeriodCorrect(this, data.getDate(), R.id.disease_start_date, data.endDate, R.id.disease_end_date))) {
            return null;
        }
        return data;
    }

    @Override
    protected Class<?> getFinishActivityClass() {
        return DiseaseFinishActivity.class;
    }

    /**
     * The "not ended yet" box hides the end date, and the add buttons add empty visit and treatment
     * rows (idHealings -1: a form without treatments).
     */
    static void initPeriodAndRows(final BasePhotoViewActivity activity, int idNotEnded, final int idEndDate, final int idVisits,
                                  int idAddVisit, final int idHealings, int idAddHealing) {
        if (idNotEnded != -1) {
            ((CompoundButton) activity.findViewById(idNotEnded)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    activity.findViewById(idEndDate).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                }
            });
        }
        activity.findViewById(idAddVisit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVisitView(activity, (ViewGroup) activity.findViewById(idVisits), null);
            }
        });
        if (idHealings != -1) {
            activity.findViewById(idAddHealing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addHealingView(activity, (ViewGroup) activity.findViewById(idHealings), null);
                }
            });
        }
    }

    /**
     * A start date is needed and may not be in the future; an end date, when given, may not be
     * before the start. The errors are shown on the date fields.
     */
    static boolean isPeriodCorrect(BasePhotoViewActivity activity, Date start, int idStart, Date end, int idEnd) {
        return start != null && activity.isCheckDateNotInFuture(idStart, true, R.string.entry_date_in_future, true)
                && (end == null || activity.checkIsDateAfterOrEqual(idEnd, start));
    }

    /**
     * Adds an editable visit row (doctor, speciality, date and time, remove button), filled from
     * visit when given.
     */
    static void addVisitView(BasePhotoViewActivity activity, final ViewGroup parent, VisitToDoctorData visit) {
        final ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.visit_to_doctor_enter_one_item, parent, false);
        // The rows share their view ids, so their values are saved through the event data instead.
        row.setSaveFromParentEnabled(false);
        if (visit != null) {
            setTextToTextView(row.findViewById(R.id.visit_to_doctor_enter_fio), visit.fio);
            setTextToTextView(row.findViewById(R.id.visit_to_doctor_enter_speciality), visit.speciality);
            ((DateView) row.findViewById(R.id.visit_to_doctor_enter_date)).setDate(visit.date);
            ((TimeView) row.findViewById(R.id.visit_to_doctor_enter_time)).setTimeNumMinutes(visit.timeNumMinutes);
        }
        row.findViewById(R.id.visit_to_doctor_enter_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(row);
            }
        });
        parent.addView(row);
    }

    /**
     * The visits of the rows in parent; a row with neither doctor, speciality nor date is skipped.
     * The speciality is typed, so it has no catalogue id.
     */
    static ArrayList<VisitToDoctorData> getVisits(ViewGroup parent) {
        ArrayList<VisitToDoctorData> visits = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            VisitToDoctorData visit = new VisitToDoctorData();
            visit.fio = BaseActivity.getTextValue((TextView) row.findViewById(R.id.visit_to_doctor_enter_fio));
            visit.speciality = BaseActivity.getTextValue((TextView) row.findViewById(R.id.visit_to_doctor_enter_speciality));
            visit.date = ((DateView) row.findViewById(R.id.visit_to_doctor_enter_date)).getDate();
            int minutes = ((TimeView) row.findViewById(R.id.visit_to_doctor_enter_time)).getNumMinutes();
            visit.timeNumMinutes = minutes < 0 ? 0 : minutes;
            if (visit.fio.length() > 0 || visit.speciality.length() > 0 || visit.date != null) {
                visits.add(visit);
            }
        }
        return visits;
    }

    /**
     * Adds an editable treatment row (drug, how it is taken, photos, remove button). Its PhotosView
     * gets an id of its own, since BasePhotoViewActivity finds the view that asked for a photo by
     * id; the row's tag holds that id.
     */
    static void addHealingView(BasePhotoViewActivity activity, final ViewGroup parent, HealingData healing) {
        final ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.healing_enter_one_item, parent, false);
        row.setSaveFromParentEnabled(false);
        PhotosView photos = row.findViewById(R.id.healing_enter_photos);
        photos.setId(BaseUtils.generateViewId());
        row.setTag(photos.getId());
        if (healing != null) {
            setTextToTextView(row.findViewById(R.id.healing_enter_drug_name), healing.drugName);
            setTextToTextView(row.findViewById(R.id.healing_enter_type_use), healing.typeUse);
            photos.setImageUriArray(healing.photosURI);
        }
        row.findViewById(R.id.healing_enter_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(row);
            }
        });
        parent.addView(row);
    }

    /**
     * The treatments of the rows in parent; a row with neither drug, use nor photo is skipped.
     */
    static ArrayList<HealingData> getHealings(ViewGroup parent) {
        ArrayList<HealingData> healings = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View row = parent.getChildAt(i);
            HealingData healing = new HealingData();
            healing.drugName = BaseActivity.getTextValue((TextView) row.findViewById(R.id.healing_enter_drug_name));
            healing.typeUse = BaseActivity.getTextValue((TextView) row.findViewById(R.id.healing_enter_type_use));
            healing.photosURI = getPhotoUriValueWithError(row, (Integer) row.getTag());
            if (healing.drugName.length() > 0 || healing.typeUse.length() > 0 || healing.photosURI != null) {
                healings.add(healing);
            }
        }
        return healings;
    }
}
