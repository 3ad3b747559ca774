/*
 * Builds the vaccination entry form on top of BasePhotoEnterEventActivity. onCreate sets up the
 * toolbar and fields and gives the name picker a list with only its hint. It then asks the server
 * for the current child's vaccination list and puts that list into the picker when the answer
 * comes. showData puts a stored VaccinationData back into the fields, and getCurrentData reads the
 * fields into a new one, validating them when asked. getFinishActivityClass names the screen that
 * shows the result next.
 */
package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.ListSelectView;
import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.android.data.VaccinationData;
import com.branovex.android.net.Requests;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;

/**
 * Entry form for a vaccination: which one (picked from the child's vaccination list on the server,
 * or typed), the vaccine, the date, the doctor, the doctor's recommendation, a comment and photos.
 * Save shows the entry in VaccinationFinishActivity, whose result is passed back to this screen's
 * caller.
 */
public class VaccinationActivity extends BasePhotoEnterEventActivity<VaccinationData> {
    private ListSelectView nameView;
    /**
     * Held in a field so the listener lives as long as the activity while the list request is
     * pending.
     */
    ResponseListeners.ResponseSuccessListner successVaccinations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccination_activity);
        setViewBackground(findViewById(R.id.vaccination_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.vaccination_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.vaccination_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.vaccination_toolbar_caption), getString(R.string.vaccination_caption));

        nameView = findViewById(R.id.vaccination_name);
        // A picker built from the hint alone is set first, so the field can be used before the
        // server's list arrives.
        nameView.setListData(EatFeedingActivity.newListSelectData(R.string.vaccination_name_hint));

        showStartData(savedInstanceState, R.id.vaccination_date);

        successVaccinations = new ResponseListeners.ResponseSuccessListner() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponseSuccess(RequestResultData result) {
                // Each answer builds a fresh list instead of changing the one set in onCreate.
                // With no result or no data, the picker gets the hint-only list again.
                ListSelectData listData = EatFeedingActivity.newListSelectData(R.string.vaccination_name_hint);
                if (result != null && result.data != null) {
                    // Unchecked cast: result.data is taken to be the ArrayList of
                    // ListSelectOneItemData that this request's answer carries.
                    listData.setListItem((ArrayList<ListSelectOneItemData>) result.data);
                }
                nameView.setListData(listData);
            }
        };
        // successVaccinations must be assigned before this call, because its current value is what
        // gets passed.
        Requests.requestListValuesForCurChild(Requests.TAG_VACCINATION_GET, Requests.TAG_VACCINATION_ARRAY_NAME, null,
                R.string.vaccination_list_error, this, successVaccinations);
    }

    @Override
    protected void showData(VaccinationData data) {
        setTextToTextView(nameView, data.getNameStr());
        setTextToTextView(R.id.vaccination_vaccine, data.getVaccineNameStr());
        setDateToDateView(R.id.vaccination_date, data.getDate());
        setTextToTextView(R.id.vaccination_doctor_fio, data.getDoctorFIO());
        setTextToTextView(R.id.vaccination_doctor_recommendation, data.getDoctorRecommendation());
        setTextToTextView(R.id.vaccination_comment, data.getCommentStr());
        ((PhotosView) findViewById(R.id.vaccination_photos)).setImageUriArray(data.photosURI);
    }

    /**
     * The vaccination as entered. With isCheck, a missing name or date, or a date in the future, is
     * marked on its field and gives null. The vaccine is typed, so it has no catalogue id.
     */
    @Override
    protected VaccinationData getCurrentData(boolean isCheck) {
        VaccinationData data = new VaccinationData();
        // The edited event's id goes onto the fresh object, so the result stands for the same
        // event.
        data.setId(idEditedEvent);
        data.name = getTextValueWithError(R.id.vaccination_name, isCheck);
        // The name comes from the picker's text and the id from its current list entry, both read
        // from the same view.
        data.idVaccination = nameView.getListCurId();
        data.nameVaccine = getTextValue(R.id.vaccination_vaccine);
        data.setDate(getDateValueWithError(R.id.vaccination_date, isCheck));
        data.doctorFIO = getTextValue(R.id.vaccination_doctor_fio);
        data.doctorRecommendation = getTextValue(R.id.vaccination_doctor_recommendation);
        data.comment = getTextValue(R.id.vaccination_comment);
        data.photosURI = getPhotoUriValueWithError(R.id.vaccination_photos);
        // Every field is read and marked first, then checked. Because || stops at the first true,
        // an empty name returns null before the future-date check runs; that check runs only when
        // both name and date are present.
        if (isCheck && (data.name.length() <= 0 || data.getDate() == null
                || !isCheckDateNotInFuture(R.id.vaccination_date, true, R.string.entry_date_in_future, true))) {
            return null;
        }
        return data;
    }

    @Override
    protected Class<?> getFinishActivityClass() {
        return VaccinationFinishActivity.class;
    }
}
