/*
 * Adds or edits a child through ChildEditFragment. The fragment is put in the container only on a
 * first start, with the passed child as its argument. After recreation it is found again by
 * container id. Save calls the fragment's save, which requires a chosen sex before handing over to
 * BaseChangeChildFragment.saveData. Tapping the avatar runs pickImage from BasePickImageActivity.
 * The picked Uri goes to a square 240×240 crop, and the cropped bitmap is shown on the avatar
 * view. For an edited child, the share button starts ChildShareAccessActivity for a result, and an
 * OK answer finishes this screen with RESULT_OK.
 */
package com.branovex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branovex.common.BaseActivity;
import com.branovex.common.BaseChangeChildFragment;
import com.branovex.common.EditTextDatePicker;
import com.branovex.common.data.ChildData;
import com.branovex.common.net.ResponseListeners;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Adds a child ("edit_child_param" absent) or edits the ChildData passed in "edit_child_param".
 * The form answers RESULT_OK with "change_child_param" (BaseChangeChildFragment); an edited child
 * can also be shared with another user.
 */
public class ChildEditActivity extends BasePickImageActivity {
    /**
     * Used both as the intent extra and as the fragment's argument key.
     */
    static final String EDIT_CHILD_PARAM = "edit_child_param";
    /**
     * Handled here before super.onActivityResult, so it is never passed to the image-picking code.
     */
    static final int FOR_RESULT_SHARE_ACCESS = 10001;

    private ChildEditFragment childEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_edit_activity);
        // Null when a new child is being added.
        ChildData editedChild = getIntent().getParcelableExtra(EDIT_CHILD_PARAM);

        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would stack a second form in the container.
        if (savedInstanceState == null) {
            childEditFragment = new ChildEditFragment();
            Bundle args = new Bundle();
            args.putParcelable(EDIT_CHILD_PARAM, editedChild);
            childEditFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.child_edit_container, childEditFragment).commit();
        } else {
            // Found again so that save and setAvatar reach the restored form.
            childEditFragment = (ChildEditFragment) getSupportFragmentManager().findFragmentById(R.id.child_edit_container);
        }
        setTextToTextView(R.id.child_edit_caption, getString(editedChild == null ? R.string.l_child_add_caption : R.string.l_child_edit_caption));
        findViewById(R.id.child_edit_close).setOnClickListener(v -> finish());
        findViewById(R.id.child_edit_save).setOnClickListener(v -> {
            if (childEditFragment != null) childEditFragment.save();
        });
        View shareButton = findViewById(R.id.child_edit_share_access);
        // Hidden when adding, so the click listener below reads editedChild.getId() only for a
        // non-null child.
        shareButton.setVisibility(editedChild == null ? View.GONE : View.VISIBLE);
        shareButton.setOnClickListener(v -> startActivityForResult(new Intent(this, ChildShareAccessActivity.class)
                .putExtra("shared_child_id_param", editedChild.getId()), FOR_RESULT_SHARE_ACCESS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancel, leaves this screen open.
        if (requestCode == FOR_RESULT_SHARE_ACCESS) {
            // The profile is read again by the caller, so the new access shows on the child card.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra(BaseChangeChildFragment.PROFILE_CHANGE_CHILD_PARAM, false));
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setImageURIToTag(Uri uri) {
        // A fixed aspect ratio with a requested size of 240×240 px gives a square avatar. The
        // cropper answers with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which
        // BasePickImageActivity handles and passes on to setImageToTag.
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setRequestedSize(240, 240)
                .start(this);
    }

    @Override
    protected void setImageToTag(Bitmap bitmap) {
        if (childEditFragment != null) childEditFragment.setAvatar(bitmap);
    }

    /**
     * The child form: avatar, name, birthday, sex, height, weight (kg) and Apgar score.
     */
    public static class ChildEditFragment extends BaseChangeChildFragment implements View.OnClickListener {
        /**
         * Stays UNKNOWN until the user taps a sex icon or an edited child supplies one; save
         * refuses UNKNOWN.
         */
        private ChildData.Sexs curSex = ChildData.Sexs.UNKNOWN;
        private ImageView sexMale, sexFemale;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments, editedChild keeps its value from BaseChangeChildFragment.
            if (getArguments() != null) editedChild = getArguments().getParcelable(EDIT_CHILD_PARAM);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.child_edit_fragment, container, false);
            fioEdit = rootView.findViewById(R.id.child_edit_name);
            birthdayEdit = rootView.findViewById(R.id.child_edit_birthday);
            heightEdit = rootView.findViewById(R.id.child_edit_height);
            weightEdit = rootView.findViewById(R.id.child_edit_weight);
            apgarEdit = rootView.findViewById(R.id.child_edit_apgar);
            avatarImage = rootView.findViewById(R.id.child_edit_avatar);
            avatarImage.setOnClickListener(this);
            sexMale = rootView.findViewById(R.id.child_edit_sex_male);
            sexFemale = rootView.findViewById(R.id.child_edit_sex_female);
            sexMale.setOnClickListener(this);
            sexFemale.setOnClickListener(this);
            // Takes the child's sex only while nothing has been chosen, so a view rebuilt during
            // the fragment's life keeps a sex the user already tapped.
            if (curSex == ChildData.Sexs.UNKNOWN && editedChild != null) curSex = editedChild.getSex();
            // No growth list here: the app's add/edit request does not send it.
            setEditedChildDataToControl();
            // Attaches a date picker to the birthday field.
            new EditTextDatePicker(getContext(), birthdayEdit);
            setCurSexToControls();
            return rootView;
        }

        private void setCurSexToControls() {
            // Shows the active icon for the chosen sex only; with UNKNOWN both icons are inactive.
            sexMale.setImageResource(curSex == ChildData.Sexs.MALE ? R.drawable.ic_profile_sex_male_act : R.drawable.ic_profile_sex_male);
            sexFemale.setImageResource(curSex == ChildData.Sexs.FEMALE ? R.drawable.ic_profile_sex_female_act : R.drawable.ic_profile_sex_female);
        }

        void setAvatar(Bitmap bitmap) {
            // Skipped when the form's view has not been created.
            if (avatarImage != null) avatarImage.setLocalImageBitmap(bitmap);
        }

        void save() {
            // Shows a dialog and sends no request until a sex is chosen.
            if (curSex == ChildData.Sexs.UNKNOWN) {
                show_Dialog(R.string.m_info, R.string.m_need_select_sex);
                return;
            }
            saveData();
        }

        @Override
        public void onClick(View v) {
            // Only the avatar and the two sex icons use this listener, so any other id here is one
            // of the sex icons.
            if (v.getId() == R.id.child_edit_avatar) {
                if (getActivity() instanceof BasePickImageActivity) ((BasePickImageActivity) getActivity()).pickImage();
                return;
            }
            curSex = v.getId() == R.id.child_edit_sex_male ? ChildData.Sexs.MALE : ChildData.Sexs.FEMALE;
            setCurSexToControls();
        }

        @Override
        public void requestChangeChild(ChildData childData, BaseActivity.BaseFragment owner, ResponseListeners.ResponseSuccessListner success) {
            // The app's request sends height, weight, Apgar and the new avatar as well.
            com.branovex.android.net.Requests.requestChangeChild(childData, (BaseActivity) getActivity(), success);
        }

        @Override
        protected ChildData.Sexs getCurSex() {
            return curSex;
        }

        @Override
        protected String getChildNameField() {
            return getStringResource(R.string.l_child_edit_name_hint);
        }

        @Override
        protected String getChildBirthdayField() {
            return getStringResource(R.string.l_profile_edit_birthday_hint);
        }

        /**
         * Returns an empty label because this form has no growth input.
         */
        @Override
        protected String getChildGrowthField() {
            return "";
        }

        @Override
        protected String getChildHeightField() {
            return getStringResource(R.string.l_child_edit_height_hint);
        }

        @Override
        protected String getChildWeightField() {
            return getStringResource(R.string.l_child_edit_weight_hint);
        }

        @Override
        protected String getChildApgarField() {
            return getStringResource(R.string.l_child_edit_apgar_hint);
        }
    }
}
