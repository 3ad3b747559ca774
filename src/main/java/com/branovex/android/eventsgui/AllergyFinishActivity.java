/*
 * Shows a read-only summary of one allergy event, using curEventData held by the base class.
 * onCreate inflates the layout, sets up the toolbar with a back view that closes the screen, and
 * then calls showData. showData must run after setContentView because every lookup is by view id.
 * It fills the text fields, hides the optional sections (allergen, extra comment, doctor
 * diagnosis, photos) whose data is absent, and fills one child view per doctor visit and per
 * healing entry.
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
import com.branovex.android.data.AllergyData;
import com.branovex.android.data.HealingData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.common.LuckyChildCommonApp;

import java.util.ArrayList;

public class AllergyFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.allergy_finish_activity);

        final View appBar = findViewById(R.id.allergy_finish_appbar);
        setViewBackground(appBar, R.drawable.n_ab_bg);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.allergy_finish_toolbar);
        // The toolbar's own title is cleared because the caption is shown in a separate TextView
        // inside the toolbar layout, set further down.
        toolbar.setTitle("");

        final View toolBarBack = toolbar.findViewById(R.id.allergy_finish_toolbar_home);
        // The custom back view only calls finish(), so the activity closes and the previous screen
        // comes back.
        toolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        final TextView mTitleTextView = (TextView) toolbar.findViewById(R.id.allergy_finish_toolbar_caption);

        // Icons go in the left drawable slot, so each appears before its description text.
        setTextToTextView(mTitleTextView, LuckyChildCommonApp.getStringResource(R.string.allergy_caption));
        ((TextView) findViewById(R.id.allergy_finish_duration_description))
                .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_clock), null, null, null);
        ((TextView) findViewById(R.id.allergy_finish_allergen_description))
                .setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_fire), null, null, null);
        // Runs last so that the toolbar and layout views already exist when the data is written
        // into them.
        showData();
    }

    private void showData() {
        // The cast throws ClassCastException if the base class holds another event type. If it
        // holds null, nothing is filled and the layout stays as inflated.
        final AllergyData allergyData = (AllergyData) curEventData;

        if (allergyData != null) {
            setTextToTextView(findViewById(R.id.allergy_finish_symptoms_value), allergyData.getSymptomsStr());
            setTextToTextView(findViewById(R.id.allergy_finish_reason_value), allergyData.getReasonStr());
            // allergen - yes or no
            if (allergyData.isEatSelected()) {
                // When an allergen food is recorded, its name and its quantity with measure are
                // shown. Otherwise the whole allergen block and its separator are hidden, so no
                // empty row is left.
                setTextToTextView(findViewById(R.id.allergy_finish_allergen_value), allergyData.getEatNameStr());
                setTextToTextView(findViewById(R.id.allergy_finish_quantity_value), allergyData.getEatQuantityAndMeasureStr());
            } else {
                findViewById(R.id.allergy_finish_allergen_layout).setVisibility(View.GONE);
                findViewById(R.id.allergy_finish_allergen_separator).setVisibility(View.GONE);
            }
            if (allergyData.isPresentAddonComment()) {
                setTextToTextView(findViewById(R.id.allergy_finish_addon_comment_value), allergyData.getAddonComment());
            } else {
                // The separator, label and value are all hidden together, so no empty heading
                // remains.
                findViewById(R.id.allergy_finish_addon_comment_separator).setVisibility(View.GONE);
                findViewById(R.id.allergy_finish_addon_comment_description).setVisibility(View.GONE);
                findViewById(R.id.allergy_finish_addon_comment_value).setVisibility(View.GONE);
            }
            setTextToTextView(findViewById(R.id.allergy_finish_duration_value), allergyData.getDuration());
            // The period string is set as HTML, so any markup in it is rendered instead of shown
            // as text.
            setHTMLTextOnView(findViewById(R.id.allergy_finish_duration_period_value), allergyData.getPeriodStr());
            // Reads the flag field directly. When it is false, the fixed doctor text and its
            // separator are hidden.
            if (allergyData.isDiagnostedByDoctor) {
                setTextToTextView(findViewById(R.id.allergy_finish_diagnosis_by_doctor), LuckyChildCommonApp.getStringResource(R.string.allergy_is_doctor));
            } else {
                findViewById(R.id.allergy_finish_diagnosis_by_doctor).setVisibility(View.GONE);
                findViewById(R.id.allergy_finish_diagnosis_by_doctor_separator).setVisibility(View.GONE);
            }
            //VISITS TO DOCTOR
            //// locale data
            final int visitCount = allergyData.getVisitsToDoctorCount();
            // This list is passed to setNeedChildViewInParent. The loop below then reads
            // visitViews.get(i) for every i below visitCount, so after that call the list must
            // hold at least visitCount entries, or get throws IndexOutOfBoundsException. With zero
            // visits the loop does not run.
            final ArrayList<ViewGroup> visitViews = new ArrayList<ViewGroup>();
            /// ui view
            final ViewGroup root = (ViewGroup) findViewById(R.id.allergy_finish_visit_to_doctor_layout);
            setNeedChildViewInParent(visitCount, visitViews, root, R.layout.visit_to_doctor_finish_one_item, 0);
            for (int i = 0; i < visitCount; i++) {
                ViewGroup oneVisitView = visitViews.get(i);
                final VisitToDoctorData visitData = allergyData.getVisitToDoctor(i);
                // A null view or null visit entry is skipped, and that child keeps its inflated
                // contents.
                if ((oneVisitView != null) && (visitData != null)) {

                    TextView visitFIO = oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_fio_value);
                    setTextToTextView(visitFIO, visitData.fio);
                    // The doctor icon is set per item, because each child is a separate inflated
                    // copy of the item layout.
                    visitFIO.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_doctor_grey), null, null, null);
                    setTextToTextView(oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_speciality_doctor_value), visitData.speciality);
                    setTextToTextView(oneVisitView.findViewById(R.id.visit_to_doctor_finish_one_item_date_visit_value), visitData.getVisitDateFullAndHMString());
                }
            }
            // end VISITS TO DOCTOR
            // Healing Start
            //// locale data
            final int healingCount = allergyData.getHealingsCount();
            final ArrayList<ViewGroup> healingViews = new ArrayList<ViewGroup>();
            /// ui view
            final ViewGroup healingRoot = (ViewGroup) findViewById(R.id.allergy_finish_healing_layout);
            // This follows the same pattern as the visits: healingViews must hold at least
            // healingCount entries for the loop's get(i) calls.
            setNeedChildViewInParent(healingCount, healingViews, healingRoot, R.layout.healing_finish_one_item, 0);
            //create all healing items in View
            for (int i = 0; i < healingCount; i++) {
                ViewGroup oneHealingView = healingViews.get(i);
                final HealingData healingData = allergyData.getHealing(i);
                if ((oneHealingView != null) && (healingData != null)) {
                    //drug
                    setTextToTextView(oneHealingView.findViewById(R.id.healing_finish_one_item_drug_name_value), healingData.drugName);
                    //type use
                    setTextToTextView(oneHealingView.findViewById(R.id.healing_finish_one_item_type_use_value), healingData.typeUse);
                    // photos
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
}
