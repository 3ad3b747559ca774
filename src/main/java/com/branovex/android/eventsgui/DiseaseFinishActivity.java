/*
 * Shows one disease read-only: its name, symptoms, duration and period, whether a doctor made the
 * diagnosis, and one row per visit to a doctor and per treatment. onCreate sets up the toolbar,
 * whose home button closes the screen, adds a clock icon to the duration heading and then calls
 * showData, which reads curEventData as DiseaseData. Parts that have nothing to show, such as
 * empty symptoms, a diagnosis not made by a doctor or a treatment without photos, are hidden
 * rather than left blank.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.data.DiseaseData;
import com.branovex.android.data.HealingData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.common.LuckyChildCommonApp;

import java.util.ArrayList;

/**
 * Read-only summary screen for one disease event, built from curEventData set up by
 * BaseFinishActivity, like AllergyFinishActivity.
 */
public class DiseaseFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disease_finish_activity);

        setViewBackground(findViewById(R.id.disease_finish_appbar), R.drawable.n_ab_bg);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.disease_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.disease_finish_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        setTextToTextView(toolbar.findViewById(R.id.disease_finish_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.disease_caption));
        ((TextView) findViewById(R.id.disease_finish_duration_description))
                .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_clock), null, null, null);
        // showData runs last because it looks up views of the layout set above. With no event it
        // returns at once, and the screen keeps the layout as inflated.
        showData();
    }

    private void showData() {
        final DiseaseData diseaseData = (DiseaseData) curEventData;
        if (diseaseData == null) return;

        setTextToTextView(findViewById(R.id.disease_finish_name_value), diseaseData.getNameStr());
        // Symptoms are optional. An empty string hides both the heading and the value, so no bare
        // heading is shown.
        if (diseaseData.getSymptomsStr().length() > 0) {
            setTextToTextView(findViewById(R.id.disease_finish_symptoms_value), diseaseData.getSymptomsStr());
        } else {
            findViewById(R.id.disease_finish_symptoms_description).setVisibility(View.GONE);
            findViewById(R.id.disease_finish_symptoms_value).setVisibility(View.GONE);
        }
        setTextToTextView(findViewById(R.id.disease_finish_duration_value), diseaseData.getDuration());
        // The period string carries markup, so it goes through the HTML setter.
        setHTMLTextOnView(findViewById(R.id.disease_finish_duration_period_value), diseaseData.getPeriodStr());
        // The line appears only for a doctor's diagnosis, and it uses the same wording as the
        // allergy screen. Otherwise the line is hidden.
        if (diseaseData.isDiagnostedByDoctor) {
            setTextToTextView(findViewById(R.id.disease_finish_diagnosis_by_doctor), LuckyChildCommonApp.getStringResource(R.string.allergy_is_doctor));
        } else {
            findViewById(R.id.disease_finish_diagnosis_by_doctor).setVisibility(View.GONE);
        }

        // VISITS TO DOCTOR
        final int visitCount = diseaseData.getVisitsToDoctorCount();
        final ArrayList<ViewGroup> visitViews = new ArrayList<ViewGroup>();
        // Gets one row view per visit under the visit layout into visitViews. The loop below calls
        // visitViews.get(i) for every i below visitCount, so the list must hold at least that many
        // rows after this call.
        setNeedChildViewInParent(visitCount, visitViews, (ViewGroup) findViewById(R.id.disease_finish_visit_to_doctor_layout),
                R.layout.visit_to_doctor_finish_one_item, 0);
        for (int i = 0; i < visitCount; i++) {
            ViewGroup oneVisitView = visitViews.get(i);
            final VisitToDoctorData visitData = diseaseData.getVisitToDoctor(i);
            // A null row or a null visit leaves that row as inflated. The other rows are still
            // filled, where calling findViewById on a null row would otherwise stop the whole
            // screen.
            if ((oneVisitView != null) && (visitData != null)) {
                TextView visitFIO = oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_fio_value);
                setTextToTextView(visitFIO, visitData.fio);
                // The doctor icon is set in code on each row's name.
                visitFIO.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_doctor_grey), null, null, null);
                setTextToTextView(oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_speciality_doctor_value), visitData.speciality);
                setTextToTextView(oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_date_visit_value), visitData.getVisitDateFullAndHMString());
            }
        }

        // HEALINGS
        final int healingCount = diseaseData.getHealingsCount();
        final ArrayList<ViewGroup> healingViews = new ArrayList<ViewGroup>();
        // Uses the same pattern as the visits: one row per treatment, which the loop reads by
        // index.
        setNeedChildViewInParent(healingCount, healingViews, (ViewGroup) findViewById(R.id.disease_finish_healing_layout),
                R.layout.healing_finish_one_item, 0);
        for (int i = 0; i < healingCount; i++) {
            ViewGroup oneHealingView = healingViews.get(i);
            final HealingData healingData = diseaseData.getHealing(i);
            if ((oneHealingView != null) && (healingData != null)) {
                setTextToTextView(oneHealingView.findViewById(R.id.healing_finish_one_item_drug_name_value), healingData.drugName);
                setTextToTextView(oneHealingView.findViewById(R.id.healing_finish_one_item_type_use_value), healingData.typeUse);
                // Photos are shown read-only, so this screen cannot add or remove any. A treatment
                // with no photo hides both the photo strip and its separator.
                if (healingData.getPhotoCount() > 0) {
                    PhotosView photos = (PhotosView) oneHealingView.findViewById(R.id.healing_finish_one_item_photos);
                    photos.setIsReadOnly(true);
                    photos.setImageUriArray(healingData.photosURI);
                } else {
                    oneHealingView.findViewById(R.id.healing_finish_one_item_photos).setVisibility(View.GONE);
                    oneHealingView.findViewById(R.id.healing_finish_one_item_separator).setVisibility(View.GONE);
                }
            }
        }
    }
}
