/*
 * Shows one vaccination read-only. onCreate sets up the toolbar and caption icons, then showData
 * copies curEventData's fields into the text views. Name and date always get their views. Vaccine,
 * doctor, recommendation and comment go through showValue, which hides the caption and value of an
 * empty field. Photos are shown read-only or hidden. Nothing here writes back to the data.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.data.VaccinationData;
import com.branovex.common.LuckyChildCommonApp;

/**
 * Read-only screen for one vaccination, filled from curEventData, which BaseFinishActivity.onCreate
 * sets. Saving, editing and deleting are the base class's.
 */
public class VaccinationFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: showData, at the end of this method, depends on what the base onCreate
        // sets up.
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.vaccination_finish_activity);

        setViewBackground(findViewById(R.id.vaccination_finish_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.vaccination_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.vaccination_finish_toolbar_home).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
        setSupportActionBar(toolbar);

        setTextToTextView(toolbar.findViewById(R.id.vaccination_finish_toolbar_caption),
                LuckyChildCommonApp.getStringResource(R.string.vaccination_caption));

        ((TextView) findViewById(R.id.vaccination_finish_date_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey), null, null, null);
        ((TextView) findViewById(R.id.vaccination_finish_fio_doc_description)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_people), null, null, null);

        // Runs last, after the layout and toolbar exist, because it looks up and may hide those
        // views.
        showData();
    }

    private void showData() {
        VaccinationData data = (VaccinationData) curEventData;
        // With no event data, the layout stays exactly as inflated.
        if (data == null) return;

        setTextToTextView(findViewById(R.id.vaccination_finish_name_value), data.getNameStr());
        setTextToTextView(findViewById(R.id.vaccination_finish_date_value), data.getDateFullStringNotCurYear());
        showValue(R.id.vaccination_finish_vaccine_description, R.id.vaccination_finish_vaccine_value, data.getVaccineNameStr());
        showValue(R.id.vaccination_finish_fio_doc_description, R.id.vaccination_finish_fio_doc_value, data.getDoctorFIO());
        showValue(R.id.vaccination_finish_recommendation_description, R.id.vaccination_finish_recommendation_value,
                data.getDoctorRecommendation());
        showValue(R.id.vaccination_finish_comment_description, R.id.vaccination_finish_comment_value, data.getCommentStr());

        // With no photos, the caption and the viewer are hidden together.
        if (data.getPhotoCount() > 0) {
            PhotosView photos = findViewById(R.id.vaccination_finish_photos);
            // The viewer is made read-only before it gets its images, so photos on this screen
            // can't be added or removed.
            photos.setIsReadOnly(true);
            photos.setImageUriArray(data.photosURI);
        } else {
            findViewById(R.id.vaccination_finish_photo_description).setVisibility(View.GONE);
            findViewById(R.id.vaccination_finish_photos).setVisibility(View.GONE);
        }
    }

    /**
     * An empty value hides its row, caption included.
     */
    private void showValue(int idDescription, int idValue, String value) {
        setTextToTextView(findViewById(idValue), value);
        // value must not be null, since length() is called on it; each getter passed here has to
        // give a string, possibly empty. For example, an empty doctor name hides both the doctor
        // caption and its value. Rows are only ever hidden here, never shown again.
        if (value.length() <= 0) {
            findViewById(idDescription).setVisibility(View.GONE);
            findViewById(idValue).setVisibility(View.GONE);
        }
    }
}
