/*
 * Shows a read-only summary of one analysis event. onCreate sets up the toolbar, whose home button
 * closes the screen, and its caption, adds icons to the date and doctor labels, and then calls
 * showData. showData reads the event that the base class loaded into curEventData. It hides rows
 * depending on whether there are photos, whether the result is still pending, the result type and
 * the diagnosis flag, and then adds one item per doctor visit.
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
import com.branovex.android.data.AnalysisData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.common.LuckyChildCommonApp;

import java.util.ArrayList;

public class AnalyzesFinishActivity extends BaseFinishActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first because the base class fills curEventData here, from saved state or
        // intent extras, and showData reads it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analyzes_finish_activity);

        setViewBackground(findViewById(R.id.analyzes_finish_appbar),R.drawable.n_ab_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.analyzes_finish_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.analyzes_finish_toolbar_home).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
        setSupportActionBar(toolbar);

        View toolbarCaption = toolbar.findViewById(R.id.analyzes_finish_toolbar_caption);
        setTextToTextView(toolbarCaption, LuckyChildCommonApp.getStringResource(R.string.analyzes_caption));

        TextView tv = findViewById(R.id.analyzes_finish_date_description);
        tv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_calendar_darkgrey),null,null,null);

        tv = findViewById(R.id.analyzes_finish_fio_doc_description);
        tv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_people),null,null,null);

        // This runs after setContentView and the toolbar setup because showData looks up views in
        // the inflated layout.
        showData();
    }

    private void showData(){
        // The cast assumes the caller passed an AnalysisData; when no event arrived, the layout
        // keeps its default contents.
        AnalysisData data = (AnalysisData)curEventData;

        if (data != null){
            setTextToTextView(findViewById(R.id.analyzes_finish_name_value),data.getNameStr());
            setTextToTextView(findViewById(R.id.analyzes_finish_date_value),data.getDateFullStringNotCurYear());
            setTextToTextView(findViewById(R.id.analyzes_finish_fio_doc_value),data.getDoctorFIO());

            // With photos, the PhotosView shows them read-only; with none, the photo label, view
            // and separator are all removed.
            if (data.getPhotoCount() > 0){
                PhotosView photos =  findViewById(R.id.analyzes_finish_photos);
                photos.setIsReadOnly(true);
                photos.setImageUriArray(data.photosURI);
            }else{
                findViewById(R.id.analyzes_finish_photo_description).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_photos).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_photos_separator).setVisibility(View.GONE);
            }

           // While the result is pending, the result, doctor and visit rows are hidden, the
           // reminder row stays only when isRemindWrite is set, and the early return skips the
           // visit list entirely.
           if (data.isNotPresentResultYet){
                findViewById(R.id.analyzes_finish_result_good_description).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_result_good_value).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_result_good_separator).setVisibility(View.GONE);

                findViewById(R.id.analyzes_finish_is_doctor).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_is_doctor_separator).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_visit_to_doctor_layout).setVisibility(View.GONE);
                if (!data.isRemindWrite){
                    findViewById(R.id.analyzes_finish_is_remind_write).setVisibility(View.GONE);
                    findViewById(R.id.analyzes_finish_is_remind_write_separator).setVisibility(View.GONE);
                }
                return;
            }else{
               // Once a result exists, the pending-result and reminder rows are dropped, so
               // exactly one of the two row groups stays visible.
               findViewById(R.id.analyzes_finish_is_not_present_result_yet).setVisibility(View.GONE);
               findViewById(R.id.analyzes_finish_is_not_present_result_yet_separator).setVisibility(View.GONE);
               findViewById(R.id.analyzes_finish_is_remind_write).setVisibility(View.GONE);
               findViewById(R.id.analyzes_finish_is_remind_write_separator).setVisibility(View.GONE);
           }

            setTextToTextView(findViewById(R.id.analyzes_finish_result_good_value),data.resutType.getName());

            // The doctor row stays only for a GOOD_RESULT that was also diagnosed by a doctor; for
            // example, a good result with isDiagnostedByDoctor false hides it.
            if ((data.resutType != AnalysisData.ResutType.GOOD_RESULT) || (!data.isDiagnostedByDoctor)){
                findViewById(R.id.analyzes_finish_is_doctor).setVisibility(View.GONE);
                findViewById(R.id.analyzes_finish_is_doctor_separator).setVisibility(View.GONE);
            }

            ArrayList<ViewGroup> arr = new ArrayList<>();
            ViewGroup parent = findViewById(R.id.analyzes_finish_visit_to_doctor_layout);
            int count = data.getVisitsToDoctorCount();
            // The loop below reads arr.get(i) for each of the count visits, so it relies on this
            // call leaving at least count items in arr.
            setNeedChildViewInParent(count,arr,parent,R.layout.visit_to_doctor_finish_one_item,0);
            for (int i = 0; i < count; i++){
                ViewGroup v = arr.get(i);
                VisitToDoctorData curData = data.getVisitToDoctor(i);
                // A null item view or a null visit is skipped, leaving that item's fields
                // untouched.
                if ((v != null) && (curData != null)){
                    TextView tv = v.findViewById(R.id.visit_to_doctor_finish_one_item_fio_value);
                    setTextToTextView(tv,curData.fio);
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            AppCompatResources.getDrawable(this, R.drawable.ic_doctor_grey),null,null,null);

                    tv = v.findViewById(R.id.visit_to_doctor_finish_one_item_speciality_doctor_value);
                    setTextToTextView(tv,curData.speciality);

                    tv = v.findViewById(R.id.visit_to_doctor_finish_one_item_date_visit_value);
                    setTextToTextView(tv,curData.getVisitDateFullAndHMString());
                }
            }


        }
    }

}
