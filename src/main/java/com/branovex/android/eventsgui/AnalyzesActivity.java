package com.branovex.android.eventsgui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.data.AnalysisData;

/**
 * Entry form for analyses: name, date, doctor, photos, and either "no result yet" (with a reminder
 * to write it) or the result (good or bad, diagnosis by a doctor, visits to doctors). Save shows the
 * entry in AnalyzesFinishActivity, whose result is passed back to this screen's caller.
 */
public class AnalyzesActivity extends BasePhotoEnterEventActivity<AnalysisData> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyzes_activity);
        setViewBackground(findViewById(R.id.analyzes_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.analyzes_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.analyzes_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        setTextToTextView(toolbar.findViewById(R.id.analyzes_toolbar_caption), getString(R.string.analyzes_caption));

        // Without a result yet there is only the reminder; with one, its kind, the diagnosis and
        // the visits.
        ((CompoundButton) findViewById(R.id.analyzes_not_present_result)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        findViewById(R.id.analyzes_remind_write).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        findViewById(R.id.analyzes_result_layout).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    }
                });
        DiseaseActivity.initPeriodAndRows(this, -1, -1, R.id.analyzes_visits_layout, R.id.analyzes_add_visit, -1, -1);

        showStartData(savedInstanceState, R.id.analyzes_date);
    }

    @Override
    protected void showData(AnalysisData data) {
        setTextToTextView(R.id.analyzes_name, data.getNameStr());
        setDateToDateView(R.id.analyzes_date, data.getDate());
        setTextToTextView(R.id.analyzes_doctor_fio, data.getDoctorFIO());
        ((PhotosView) findViewById(R.id.analyzes_photos)).setImageUriArray(data.photosURI);
        setBooleanValue(R.id.analyzes_not_present_result, data.isNotPresentResultYet);
        setBooleanValue(R.id.analyzes_remind_write, data.isRemindWrite);
        ((RadioGroup) findViewById(R.id.analyzes_result)).check(data.resutType == AnalysisData.ResutType.GOOD_RESULT ? R.id.analyzes_result_good
                : (data.resutType == AnalysisData.ResutType.BAD_RESULT ? R.id.analyzes_result_bad : -1));
        setBooleanValue(R.id.analyzes_is_doctor, data.isDiagnostedByDoctor);
        for (int i = 0; i < data.getVisitsToDoctorCount(); i++) {
            DiseaseActivity.addVisitView(this, (ViewGroup) findViewById(R.id.analyzes_visits_layout), data.getVisitToDoctor(i));
        }
    }

    /**
     * The analyses as entered. With isCheck, a missing name or date, or a date in the future, is
     * marked on its field and gives null. With no result yet, the result parts are not kept.
     */
    @Override
    protected AnalysisData getCurrentData(boolean isCheck) {
        AnalysisData data = new AnalysisData();
        data.setId(idEditedEvent);
        data.name = getTextValueWithError(R.id.analyzes_name, isCheck);
        data.setDate(getDateValueWithError(R.id.analyzes_date, isCheck));
        data.doctorFIO = getTextValue(R.id.analyzes_doctor_fio);
        data.photosURI = getPhotoUriValueWithError(R.id.analyzes_photos);
        data.isNotPresentResultYet = getBooleanValue(R.id.analyzes_not_present_result);
        if (data.isNotPresentResultYet) {
            data.isRemindWrite = getBooleanValue(R.id.analyzes_remind_write);
        } else {
            int checkedResult = ((RadioGroup) findViewById(R.id.analyzes_result)).getCheckedRadioButtonId();
            data.resutType = checkedResult == R.id.analyzes_result_good ? AnalysisData.ResutType.GOOD_RESULT
                    : (checkedResult == R.id.analyzes_result_bad ? AnalysisData.ResutType.BAD_RESULT : AnalysisData.ResutType.UNKNOWN);
            data.isDiagnostedByDoctor = getBooleanValue(R.id.analyzes_is_doctor);
            data.setVisitToDoctor(DiseaseActivity.getVisits((ViewGroup) findViewById(R.id.analyzes_visits_layout)));
        }
        if (isCheck && (data.name.length() <= 0 || data.getDate() == null
                || !isCheckDateNotInFuture(R.id.analyzes_date, true, R.string.entry_date_in_future, true))) {
            return null;
        }
        return data;
    }

    @Override
    protected Class<?> getFinishActivityClass() {
        return AnalyzesFinishActivity.class;
    }
}
