/*
 * Runs the user profile screen: the activity owns the toolbar, the avatar upload and the logout
 * menu, and the nested ProfileFragment fills the body with profile fields, child cards, pregnancy
 * duration, maternity homes, promo codes and banners. The fragment sends server requests and keeps
 * each success listener in a field; each listener redraws part of the screen from the shared
 * profile returned by getProfile(). Screens launched from the fragment report back to its
 * onActivityResult, which redraws from cached data or requests the profile again. A picked avatar
 * is cropped first, then uploaded with the session id, and the view shows it only after the server
 * accepts it.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.NetworkImageView;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.android.data.Settings;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;
import com.branovex.common.RoundedNetworkImageView;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.data.UserPublicData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

/**
 * Activity профиля пользователя
 */
public class ProfileActivity extends BasePickImageActivity {
    /**
     * Request codes for screens started from ProfileFragment; onActivityResult matches them to
     * choose which part of the screen to refresh.
     */
    static final int FOR_RESULT_EDIT_PROFILE = 10001;
    static final int FOR_RESULT_ADD_CHILD = 10002;
    static final int FOR_RESULT_EDIT_CHILD = 10003;
    static final int FOR_RESULT_EDIT_PROMOCODES = 10004;
    static final int FOR_RESULT_ADD_MATERITY_HOME = 10005;

    /**
     * Set in onCreate, either to a new instance or to the instance the FragmentManager restored;
     * setPregnancaValue reaches the pregnancy selector through it.
     */
    ProfileFragment profileFragment = null;
    /**
     * ProfileFragment.showProfileData reads this field to write the user name into the toolbar. On
     * a fresh create, commit() only schedules the transaction, so this field is assigned before
     * the fragment builds its view.
     */
    Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity_new);
        setViewBackground(findViewById(R.id.profile_logo_container), R.drawable.add_profile_image);

        // If we are using savedInstanceState, fragment has already been created
        if (savedInstanceState == null) {
            profileFragment = new ProfileFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.profile_container, profileFragment);

            fragmentTransaction.commit();
        } else {
            // Adding a new fragment here would leave two in the container, because the restored
            // one already exists; the lookup recovers the restored instance's reference instead.
            profileFragment = (ProfileFragment)getSupportFragmentManager().findFragmentById(R.id.profile_container);
        }

        toolbar = findViewById(R.id.profile_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_act);
        toolbar.setTitle("");


        // pickImage comes from the base class. This class supplies the two overrides below: one
        // crops a chosen URI, the other uploads a bitmap.
        findViewById(R.id.profile_logo_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        //      Setting a Toolbar as the Activity's App Bar
        setSupportActionBar(toolbar);

        setViewBackground(findViewById(R.id.profile_appbar), R.drawable.appbar_profile_bg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the navigation icon set on the toolbar above. It only closes the
        // screen and sets no result, so the caller gets RESULT_CANCELED.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();

            return true;

        } else if (id == R.id.action_overflow_profile) {
            // Logout asks for confirmation first. Only the "yes" button has a listener, so "no"
            // just closes the dialog and leaves the user data alone.
            show_Dialog(getString(R.string.m_confirm), getString(R.string.m_confirm_profile_exit), getString(R.string.m_yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyBabyApp.getApplication().clearUserData();

                    // This is the only place the activity sets RESULT_OK, so the caller can treat
                    // RESULT_OK as "the user logged out" and anything else as a normal exit.
                    setResult(Activity.RESULT_OK);
                    finish();

                    Settings.getSettings().saveForeignLogin();
                }
            }, getString(R.string.m_no), null);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // profile_menu has to contain action_overflow_profile, or the logout branch in
        // onOptionsItemSelected cannot be reached.
        menuInflater.inflate(R.menu.profile_menu, menu);
        return true;
    }

    /**
     * Starts the crop screen for the picked image with a fixed aspect ratio. The output size
     * follows the avatar view, with a floor of 120 px per side: a 96x96 view gives 120x120, a
     * 300x300 view gives 300x300. A view that has not been laid out reports 0x0, which also gives
     * 120x120.
     */
    @Override
    public void setImageURIToTag(Uri selectedImage) {
        RoundedNetworkImageView imageView = findViewById(R.id.profile_logo_image);
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        //      Запускаем Activity для обрезки фотографии перед ее сохранением
        CropImage.activity(selectedImage)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setRequestedSize(Math.max(120, width),Math.max(120, height))
                .start(this);
    }

    /**
     * Listeners for the avatar upload. Each call to setImageToTag replaces them with new instances
     * tied to that bitmap.
     */
    ResponseListeners.ResponseErrorListner errorSaveProfilePhoto = null;
    ResponseListeners.ResponseSuccessListner succesSaveProfilePhoto = null;

    /**
     * Uploads the cropped bitmap under the name "avatar" with the profile's session id. The view
     * shows the bitmap only after the server reports success. On a transport error or a failed
     * result, the bitmap is recycled and an error dialog shows the server's message. If the avatar
     * view is not found, nothing is uploaded.
     */
    @Override
    protected void setImageToTag(Bitmap bitmap) {
        //      Recive image by ID
        final RoundedNetworkImageView imageView = (RoundedNetworkImageView)findViewById(R.id.profile_logo_image);
        //      Test for contains
        if (imageView != null) {
            //      Set photo to server
            //      Error part
            errorSaveProfilePhoto = new ResponseListeners.ResponseErrorListner() {
                @Override
                public void onResponseError(String error_str) {
                    //      Прекращяем ожидание
                    endShowWaitActivity();

                    //      Освобождаем память
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    //      Show dialog, that photo is not save
                    show_Dialog(R.string.m_error, getString(R.string.m_error_save_profile_photo)
                            + "\n" + error_str);
                }
            };

            //      OnSuccess part
            succesSaveProfilePhoto = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {
                    //      Прекращяем ожидание
                    endShowWaitActivity();

                    // A response can arrive and still carry a failure flag. isRequestSuccess
                    // separates a saved photo from a rejected one, and errorMessage holds the
                    // reason shown to the user.
                    if (resultData.isRequestSuccess() == true) {
                        //      Save image in views cache
                        imageView.setLocalImageBitmap(bitmap);
                    } else {
                        //      Освобождаем память
                        bitmap.recycle();

                        //      Show dialog, that photo is not save
                        show_Dialog(R.string.m_error, getString(R.string.m_error_save_profile_photo)
                                + "\n" + resultData.errorMessage);
                    }
                }
            };

            // The wait indicator starts before the request, and both listeners end it first thing,
            // so every response path removes it.
            startShowWaitActivity();
            //      Start http request
            Requests.postSavePhoto(bitmap, "avatar", getProfile().getPhpsessid(), succesSaveProfilePhoto, errorSaveProfilePhoto);
        }
    }

    /**
     * Called from the fragment's pregnancy-duration listener through the top activity. The null
     * checks cover a fragment that was never found and a selector that has not been created yet.
     */
    public void setPregnancaValue(String value) {
        if (profileFragment != null && profileFragment.pregnancyDurationSelectFragment != null)
            profileFragment.pregnancyDurationSelectFragment.setValue(value);
    }

    /**
     * Fragment with profile data, children, pregnancy duration and maternity homes.
     */
    public static class ProfileFragment extends BaseMyBabyActivity.BaseMyBabyFragment
            implements View.OnClickListener, ListSelectFragment.OnSetListValueInteractionListener {

        /**
         * Child ListSelectFragment declared in the fragment layout and looked up in onCreateView.
         * It stays null until then, which is why callers check it.
         */
        private ListSelectFragment pregnancyDurationSelectFragment;

        /**
         * Null until onCreateView runs. Each response listener checks it before touching views,
         * because a response can arrive before the view exists.
         */
        View rootView = null;
        /**
         * Container for the child cards. showChild inserts each new card before the container's
         * last child, so whatever view is last there stays last.
         */
        private ViewGroup rootChildView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //      Request profile if is not requested
            requestProfileIfNeed();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.profile_fragment_new, container, false);

            rootChildView = (ViewGroup) rootView.findViewById(R.id.profile_child_layout);

            //      Button click handlers
            rootView.findViewById(R.id.profile_edit_btn).setOnClickListener(this);
            rootView.findViewById(R.id.profile_add_child_btn).setOnClickListener(this);
            rootView.findViewById(R.id.profile_promocode_btn).setOnClickListener(this);
            rootView.findViewById(R.id.profile_maternity_home_add_btn).setOnClickListener(this);

            //      Pregnancy select
            pregnancyDurationSelectFragment = (ListSelectFragment)getChildFragmentManager().findFragmentById(R.id.profile_pregnancy_duration);
            // Fills the selector with the empty entry and weeks 1 to 50 before any value is shown
            // in it.
            setPregnancyDuration(pregnancyDurationSelectFragment);
            //      As it is not editable, only list selected on initial
            pregnancyDurationSelectFragment.setAllowOnlyListItemSelect();
            //      Add handler for value interaction
            pregnancyDurationSelectFragment.setOnListValueInteractionListener(this);

            //      CheckBox for pregnancy
            final CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.profile_pregnancy_chkeckbox);
            // Shows or hides the duration section to match the checkbox. When the user unchecks it
            // while a duration (>= 0) is stored, the duration is also deleted on the server.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    rootView.findViewById(R.id.profile_pregnancy_duration_layout).setVisibility(b ? View.VISIBLE : View.GONE);

                    // isShowedProfileData is true while showProfileData sets the checkbox itself.
                    // Without this test, redrawing a profile that has no duration would send a
                    // delete request.
                    if (b == false && isShowedProfileData == false) {
                        final BaseProfileData profileData = getProfile();
                        if (profileData.isProfilePresent() == true && profileData.pregnancy_duration >= 0)
                            deletePregnancy();
                    }
                }
            });

            //      Show child list card
            showProfileData();

            //      Request citys names
            requestCitys();

            //      Maternity home
            showMaternityHomeInfo();

            //      Show promo list
            successRecivePromocodeList = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {

                    if (rootView != null) {
                        //   show data
                        showPromocodesList();

                    }
                }
            };
            // The response only refreshes the promo-code button text through showPromocodesList.
            com.branovex.android.net.Requests.requestPromocodeList(false, this, successRecivePromocodeList);

            //      Banner
            successReciveBanner4 = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {

                    if (rootView != null) {
                        //   show data
                        BaseMyBabyActivity.showBanner(4, rootView.findViewById(R.id.profile_banner_courses_layout));

                    }
                }
            };
            com.branovex.android.net.Requests.requestBanner(4, this, successReciveBanner4);

            successReciveBanner2 = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {

                    if (rootView != null) {
                        //   show data
                        BaseMyBabyActivity.showBanner(2, rootView.findViewById(R.id.profile_banner_layout));

                    }
                }
            };
            com.branovex.android.net.Requests.requestBanner(2, this, successReciveBanner2);

            return rootView;
        }

        /**
         * Rebuilds the maternity-home table from the profile's list. It adds a header row with its
         * delete button hidden, then one row plus a divider for each home, so 2 homes give 5 child
         * views. A null or empty list hides the table and shows the "absent" text instead.
         */
        private void showMaternityHomeInfo() {
            if (rootView == null)
                return;

            final ViewGroup linearLayoutTable = (ViewGroup) rootView.findViewById(R.id.profile_maternity_home_table);

            final ArrayList<MaternityHomeData> maternityHomeData = MyBabyApp.getApplication().getProfile().getMaternityHomeist();
            if (maternityHomeData != null && maternityHomeData.size() > 0) {
                linearLayoutTable.setVisibility(View.VISIBLE);
                // The description text is set before the context check, so if the fragment has no
                // context, the table becomes visible but keeps its old rows.
                BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_maternity_home_text_description), getStringResource(R.string.l_maternity_home_description));

                final Context currentActivityContext = getContext();
                if (currentActivityContext == null)
                    return;

                final LayoutInflater layoutInflater = LayoutInflater.from(currentActivityContext);
                // Clearing first keeps repeated calls (after an add or a delete) from stacking
                // duplicate rows.
                linearLayoutTable.removeAllViews();

                View tableRowView = layoutInflater.inflate(R.layout.materity_home_one_table_row, linearLayoutTable, false);
                linearLayoutTable.addView(tableRowView);
                // INVISIBLE rather than GONE, so the header's delete slot still takes up space and
                // the header columns line up with the data rows.
                tableRowView.findViewById(R.id.materity_home_table_row_delete).setVisibility(View.INVISIBLE);
                BaseActivity.setTextToTextView(tableRowView.findViewById(R.id.materity_home_table_row_name), getStringResource(R.string.l_maternity_home_name));

                for (int i = 0; i < maternityHomeData.size(); i++) {

                    //      Create delimiter line
                    TextView linePartOne = new TextView(currentActivityContext);
                    linePartOne.setWidth(-1);
                    linePartOne.setHeight(Math.round(MyBabyApp.convertDpToPixel(1.5f)));
                    //      Color
                    linePartOne.setBackgroundColor(0x0A000000);

                    final MaternityHomeData curMaternityHomeData = maternityHomeData.get(i);

                    tableRowView = layoutInflater.inflate(R.layout.materity_home_one_table_row, linearLayoutTable, false);
                    tableRowView.findViewById(R.id.materity_home_table_row_delete).setVisibility(View.VISIBLE);
                    BaseActivity.setTextToTextView(tableRowView.findViewById(R.id.materity_home_table_row_name), curMaternityHomeData.name, MyBabyApp.getColorResource(R.color.textViewSecondColor));
                    // Copying the id into a final local gives each row's delete listener the id of
                    // its own home, not a shared loop variable.
                    final int deletedMaterityHomeId = curMaternityHomeData.id;
                    tableRowView.findViewById(R.id.materity_home_table_row_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteMaterityHome(deletedMaterityHomeId);
                        }
                    });

                    linearLayoutTable.addView(tableRowView);
                    linearLayoutTable.addView(linePartOne);
                }

            } else {
                linearLayoutTable.setVisibility(View.GONE);
                BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_maternity_home_text_description), getStringResource(R.string.l_maternity_home_absent));
            }
        }

        /**
         * Sends the delete request for one home; on success the table is rebuilt by reading the
         * profile's maternity-home list again.
         */
        private void deleteMaterityHome(final int deleted_maternity_home_id) {
            //      Функция удаления
            successDeleteMaterityHome = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {
                    //      Show fresh list
                    showMaternityHomeInfo();
                }
            };

            com.branovex.android.net.Requests.requestDeleteMaterityHome(deleted_maternity_home_id, this,
                    successDeleteMaterityHome);
        }

        //      Функция вывода списка промо кодов
        private void showPromocodesList() {
            // The button text is the main label followed directly by the application's promo-code
            // description, with no separator added between them.
            if (rootView != null) {
                BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_promocode_btn),
                        getStringResource(R.string.l_profile_promocodes_btn_text_main) + MyBabyApp.getApplication().getPromocodesDescription());
            }
        }

        /**
         * Response listeners kept in fields. Each new request of the same kind assigns a fresh
         * listener, replacing the earlier one.
         */
        ResponseListeners.ResponseSuccessListner succesReciveCityListener = null;
        ResponseListeners.ResponseSuccessListner successRecivePromocodeList = null;
        ResponseListeners.ResponseSuccessListner successReciveBanner4 = null;
        ResponseListeners.ResponseSuccessListner successReciveBanner2 = null;
        ResponseListeners.ResponseSuccessListner succesReciveProfileListener = null;
        ResponseListeners.ResponseSuccessListner successDeleteMaterityHome = null;

        /**
         * Request citys names
         */
        private void requestCitys() {
            // When the city list arrives, the town text is redrawn, since the city name is taken
            // from the profile and that list.
            succesReciveCityListener = new ResponseListeners.ResponseSuccessListner() {
                @Override
                public void onResponseSuccess(RequestResultData resultData) {
                    //      Показать город
                    showCity();
                }
            };
            Requests.requestCitys(this, succesReciveCityListener);
        }

        /**
         * Handles a week chosen in the selector. Choosing the current value does nothing.
         * Otherwise the selector goes back to the stored value until the server confirms. With no
         * stored value (-1), the request is sent right away; an existing value needs the user to
         * confirm first. Example: stored 12, chosen 20 shows week 12 again and opens the dialog.
         * On "yes" and a successful save it shows week 20; on "no" it stays at 12.
         */
        @Override
        public void onListValueSetted(final ListSelectOneItemData listItemData, final String userValue) {
            if (listItemData != null) {
                //      Если ничего не изменилось, то уходим
                if (getProfile().pregnancy_duration == listItemData.id)
                    return;

                //      До ответа сервера показываем прежнее значение
                if (pregnancyDurationSelectFragment != null)
                    pregnancyDurationSelectFragment.setValue(getProfile().pregnancy_duration >= 0 ? Utils.getWeekWord(getProfile().pregnancy_duration) : "");

                //      Создаем обработчик ответа
                succesSetPregnancyDuration = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData resultData) {
                        //      Установим значение
                        final BaseProfileData profileData = getProfile();
                        // The profile changes only inside the success listener, so a failed
                        // request leaves the stored duration as it was.
                        profileData.pregnancy_duration = listItemData.id;
                        final String weekWord = profileData.pregnancy_duration >= 0 ? Utils.getWeekWord(profileData.pregnancy_duration) : "";
                        if (pregnancyDurationSelectFragment != null)
                            pregnancyDurationSelectFragment.setValue(weekWord);

                        // If a ProfileActivity is on top, the new value is also pushed through
                        // that activity's own fragment reference, and the dialog is shown from
                        // that activity. Otherwise this fragment shows it.
                        final BaseActivity baseActivity = BaseActivity.getTopActivity();
                        if (baseActivity instanceof ProfileActivity) {
                            final ProfileActivity profileActivity = (ProfileActivity) baseActivity;
                            profileActivity.setPregnancaValue(weekWord);

                            profileActivity.show_Dialog(R.string.m_info, R.string.m_pregnancy_duration_saved);
                        } else
                            show_Dialog(R.string.m_info, R.string.m_pregnancy_duration_saved);
                    }
                };

                //      Отправим запрос
                final BaseProfileData baseProfileData = getProfile();
                if (baseProfileData.pregnancy_duration == -1 || baseProfileData.pregnancy_duration == listItemData.id)
                    //      Просто установка или значения совпадают
                    com.branovex.android.net.Requests.requestAddPregnancyDuration(listItemData.id, this,
                            succesSetPregnancyDuration);
                    //      Идет смена значения неделя беременности на другое значение
                else
                    //      Запросить подтверждение у пользователя
                    show_Dialog(R.string.m_confirm, getStringResource(R.string.m_confirm_change_pregnancy_duration),
                            R.string.m_yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    com.branovex.android.net.Requests.requestAddPregnancyDuration(listItemData.id, ProfileFragment.this,
                                            succesSetPregnancyDuration);
                                }
                            }, R.string.m_no, null);
            }
        }

        /**
         * Deleting is the same add-duration request with -1, the value used throughout this class
         * for "no duration". On success, the profile and the selector are cleared and a dialog
         * confirms it.
         */
        private void deletePregnancy() {
            com.branovex.android.net.Requests.requestAddPregnancyDuration(-1, this,
                    succesSetPregnancyDuration = new ResponseListeners.ResponseSuccessListner() {
                        @Override
                        public void onResponseSuccess(RequestResultData resultData) {
                            //      Show message
                            show_Dialog(R.string.m_info, R.string.m_pregnancy_duration_deleted);

                            //      And delete on screen
                            getProfile().pregnancy_duration = -1;
                            pregnancyDurationSelectFragment.setValue("");
                        }
                    });
        }

        /**
         * Shared by onListValueSetted and deletePregnancy; whichever ran last owns the field.
         */
        ResponseListeners.ResponseSuccessListner succesSetPregnancyDuration = null;

        /**
         * Builds the selector list: an empty entry first, then weeks 1 to 50 (the loop stops
         * before 51). Each item's id is the week number itself, so it can be compared directly
         * with, and stored in, pregnancy_duration. The parameter hides the field of the same name.
         */
        private void setPregnancyDuration(final ListSelectFragment pregnancyDurationSelectFragment) {
             if (pregnancyDurationSelectFragment != null) {
                 final ListSelectData listData = new ListSelectData();

                 listData.captionName = getStringResource(R.string.l_pregnancy_duration_select_caption);
                 listData.textEditHintInList = getStringResource(R.string.l_pregnancy_duration_edittext_hint);
                 listData.textEditHint = getStringResource(R.string.l_pregnancy_duration_fragment_edittext_hint);

                 listData.createEmptyListItem();
                 for (int i = 1; i < 51; i++) {
                     final ListSelectOneItemData listItemData = new ListSelectOneItemData();
                     listItemData.name = Utils.getWeekWord(i);
                     listItemData.id = i;

                     listData.addListItem(listItemData);
                 }

                 pregnancyDurationSelectFragment.setListData(listData);
             }
        }

        /**
         * True only while showProfileData runs, so the checkbox listener can tell a programmatic
         * setChecked from a user tap.
         */
        private boolean isShowedProfileData = false;

        /**
         * Show profile data in visial componends
         */
        private void showProfileData() {
            // Redraws everything from the cached profile. It expects the host to be a
            // ProfileActivity (for the avatar view and the toolbar) and returns early if the
            // fragment has no activity. A present profile fills the name, email, kinship, sex
            // icon, toolbar name, avatar and pregnancy state; an absent one clears them. City and
            // children are then redrawn through their own methods.
            final BaseProfileData profileData = getProfile();

            final ProfileActivity profileActivity = (ProfileActivity)getActivity();
            if (profileActivity == null)
                return;

            final NetworkImageView profile_logo_image = (NetworkImageView)profileActivity.findViewById(R.id.profile_logo_image);

            isShowedProfileData = true;
            if (rootView != null) {
                if (profileData.isProfilePresent() == true) {
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_name_text), profileData.fio);
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_email_text), profileData.email);

                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_kinship_text), profileData.kinship_name);

                    // With UNKNOWN sex the icon is left unchanged, not cleared.
                    if (profileData.sex != ChildData.Sexs.UNKNOWN)
                        ((ImageView) rootView.findViewById(R.id.profile_sex_image)).setImageResource(profileData.sex == ChildData.Sexs.FEMALE ? R.drawable.ic_profile_sex_female_act : R.drawable.ic_profile_sex_male_act);

                    //      Set Toolbar fields
                    BaseActivity.setTextToTextView(profileActivity.toolbar.findViewById(R.id.profile_ab_user_name), profileData.fio);

                    //      Avatar url
                    profile_logo_image.setImageUrl(profileData.avatar_url, MyBabyApp.getApplication().getImageLoader());

                    //      General fields
                    if (pregnancyDurationSelectFragment != null) {
                        ((CheckBox)rootView.findViewById(R.id.profile_pregnancy_chkeckbox)).setChecked(profileData.pregnancy_duration >= 0);
                        // The checkbox is set first, and its listener shows or hides the duration
                        // section. This happens under isShowedProfileData, so unchecking here
                        // deletes nothing on the server.
                        pregnancyDurationSelectFragment.setValue(profileData.pregnancy_duration >= 0 ? Utils.getWeekWord(profileData.pregnancy_duration) : "");
                    } else
                        ((CheckBox)rootView.findViewById(R.id.profile_pregnancy_chkeckbox)).setChecked(false);

                } else {
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_name_text), "");
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_email_text), "");
                    ((ImageView) rootView.findViewById(R.id.profile_sex_image)).setImageBitmap(null);
                    BaseActivity.setTextToTextView(profileActivity.toolbar.findViewById(R.id.profile_ab_user_name), "");
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_kinship_text), "");

                    if (pregnancyDurationSelectFragment != null) {
                        ((CheckBox) rootView.findViewById(R.id.profile_pregnancy_chkeckbox)).setChecked(false);
                        pregnancyDurationSelectFragment.setValue("");
                    }


                }

                // Balance string and currency name joined by one space: "150" and "X" give "150
                // X".
                BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_account_bals_value),
                        String.format("%1$s %2$s", profileData.getUserBalanceStr(), profileData.getCurrencyName()));

                //      Show bonus
                showBonus();
            }

            //      City
            showCity();

            showChild();

            isShowedProfileData = false;
        }

        private void showBonus() {
            if (rootView != null) {
                final BaseProfileData profileData = getProfile();
                BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_account_bonuse_value), profileData.getUserBallsStr());
            }
        }

        /**
         * Card views reused between calls to showChild. Entry i always shows childsData entry i.
         */
        private ArrayList<ViewGroup> childsLinearLayoutItem = new ArrayList<>(3);

        /**
         * Matches the card list to the child list, then fills each card. With 1 card and 3
         * children it inflates 2 more; with 3 cards and 1 child it removes the last 2. Nothing
         * runs without an attached activity and a present profile.
         */
        public void showChild() {
            final Activity baseActivity = getActivity();
            if (baseActivity != null && getProfile().isProfilePresent() == true) {
                final ArrayList<ChildData> childsData = getProfile().childsData;

                //      Добавим недостающие View
                while (childsLinearLayoutItem.size() < childsData.size()) {

                    ViewGroup oneChildCard = (ViewGroup) baseActivity.getLayoutInflater().inflate(R.layout.child_one_card, rootChildView, false);
                    childsLinearLayoutItem.add(oneChildCard);

                    //      Add new one
                    rootChildView.addView(oneChildCard, rootChildView.getChildCount() - 1);
                }

                //      Отключаем лишние ненужные
                while (childsLinearLayoutItem.size() > childsData.size()) {
                    ViewGroup oneChildCard = childsLinearLayoutItem.remove(childsLinearLayoutItem.size() - 1);

                    //      Remove it
                    rootChildView.removeView(oneChildCard);
                }

                for (int i = 0; i < childsData.size(); i++) {
                    final ViewGroup viewGroup = childsLinearLayoutItem.get(i);

                    //      Fill table filds
                    BaseActivity.setTextToTextView(viewGroup.findViewById(R.id.child_one_card_name), childsData.get(i).getFIO());
                    BaseActivity.setTextToTextView(viewGroup.findViewById(R.id.child_one_card_age), childsData.get(i).getBirthday());

                    //      General field
                    RoundedNetworkImageView child_avatar_image = viewGroup.findViewById(R.id.child_one_card_avatar);
                    View child_avatar_girl_image = viewGroup.findViewById(R.id.child_one_card_avatar_girl_default);
                    View child_avatar_boy_image = viewGroup.findViewById(R.id.child_one_card_avatar_boy_default);

                    //      avatar image
                    if (childsData.get(i).isSetAvatarURL() == true) {
                        child_avatar_image.setVisibility(View.VISIBLE);
                        child_avatar_girl_image.setVisibility(View.INVISIBLE);
                        child_avatar_boy_image.setVisibility(View.INVISIBLE);
                        child_avatar_image.setImageUrl(childsData.get(i).getAvatarUrl(), MyBabyApp.getApplication().getImageLoader());
                    } else {
                        child_avatar_image.setVisibility(View.INVISIBLE);
                        child_avatar_girl_image.setVisibility(childsData.get(i).getSex() == ChildData.Sexs.FEMALE ? View.VISIBLE : View.INVISIBLE);
                        // A child with no avatar URL and a sex that is neither FEMALE nor MALE
                        // ends up with all three avatar views invisible.
                        child_avatar_boy_image.setVisibility(childsData.get(i).getSex() == ChildData.Sexs.MALE ? View.VISIBLE : View.INVISIBLE);
                    }

                    //      Set id
                    viewGroup.setId(i + 1);
                    //      Add click handler
                    viewGroup.setOnClickListener(childClickListner);

                    //      Show access
                    showAccessCard(childsData.get(i), viewGroup);
                }

                // The hint and the child container are shown only when the profile has children,
                // so an empty list hides both.
                final boolean isChildPresent = getProfile().isChildPresent();
                rootView.findViewById(R.id.profile_child_hint).setVisibility(isChildPresent ? View.VISIBLE : View.GONE);
                rootView.findViewById(R.id.profile_child_layout).setVisibility(isChildPresent ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Replaced each time an access removal is confirmed.
         */
        ResponseListeners.ResponseSuccessListner successRemoveAccess = null;

        /**
         * Show all profile from list with profileAccess
         * @param childData - ребенок, данные которого нужно отобразить
         */
        private void showAccessCard(final ChildData childData, ViewGroup layoutRootViewGroup) {
            final ArrayList<UserPublicData> childProfileAccess = childData.getProfileAccess();
            final int childProfileAccessCount = childProfileAccess.size();

            final ViewGroup accessLayout = (ViewGroup)layoutRootViewGroup.findViewById(R.id.child_one_card_access_layout);

            //      general field
            layoutRootViewGroup.findViewById(R.id.child_one_card_divider).setVisibility(childProfileAccessCount > 0 ? View.VISIBLE : View.GONE);
            layoutRootViewGroup.findViewById(R.id.child_one_card_scrollview).setVisibility(childProfileAccessCount > 0 ? View.VISIBLE : View.GONE);

            //      Show card
            if (childProfileAccessCount <= 0)
                return;

            final ArrayList<ViewGroup> profileAccessLinearLayoutItem = new ArrayList<ViewGroup>();
            accessLayout.removeAllViews();

            //      add new one
            setNeedChildViewInParent(childProfileAccessCount, profileAccessLinearLayoutItem, accessLayout,
                    R.layout.child_access_one_card, 0);

            //      В обратном порядке накладываем, так как первые должны быть наверху
            for (int i = 0; i < childProfileAccessCount; i++) {
                // User i is drawn in view count - 1 - i; with 3 users, user 0 goes in view 2 and
                // user 2 in view 0.
                final ViewGroup viewGroup = profileAccessLinearLayoutItem.get(childProfileAccessCount - i - 1);

                final UserPublicData curUserPublicData = childProfileAccess.get(i);

                if (curUserPublicData.isSetAvatarURL() == true) {
                    viewGroup.findViewById(R.id.child_access_one_card_avatar).setVisibility(View.VISIBLE);
                    ((RoundedNetworkImageView) viewGroup.findViewById(R.id.child_access_one_card_avatar))
                            //      Set profile image_url
                            .setImageUrl(curUserPublicData.avatar_url, MyBabyApp.getApplication().getImageLoader());
                }
                else
                    viewGroup.findViewById(R.id.child_access_one_card_avatar).setVisibility(View.INVISIBLE);

                //      Set name
                BaseActivity.setTextToTextView(viewGroup.findViewById(R.id.child_access_one_card_name), curUserPublicData.name);

                //      Set metod
                viewGroup.findViewById(R.id.child_access_one_card_del_access).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Revoking asks for confirmation, and the dialog names the user. Only a
                        // successful response removes that user from the child's data and redraws
                        // this section.
                        show_Dialog(R.string.m_confirmation, getString(R.string.m_cancel_access_to_child, curUserPublicData.name), R.string.m_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                //   Отсылаем запрос
                                successRemoveAccess = new ResponseListeners.ResponseSuccessListner() {
                                    @Override
                                    public void onResponseSuccess(RequestResultData resultData) {
                                        //   Delete from user data
                                        childData.removeProfileAccess(curUserPublicData);

                                        //   Show profile data
                                        showAccessCard(childData, layoutRootViewGroup);
                                    }
                                };

                                com.branovex.android.net.Requests.requestChildRemoveAccess(curUserPublicData.getId(), childData.getId(),
                                        (BaseActivity) getActivity(), successRemoveAccess);
                            }
                        }, R.string.m_cancel, null);
                    }
                });
            }
        }

        /**
         * Show city from profileData
         */
        private void showCity() {
            final BaseProfileData profileData = getProfile();

            if (profileData.isProfilePresent() == true) {
                if (rootView != null)
                    BaseActivity.setTextToTextView(rootView.findViewById(R.id.profile_town_text), profileData.getCityName());
            }
        }

        /**
         * Opens the edit screen for the tapped child. It turns the view id back into a list index
         * and checks it against the current list, so a stale id does nothing. putExtra compiles
         * only because ChildData matches a Serializable or Parcelable overload.
         */
        View.OnClickListener childClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BaseActivity baseActivity = (BaseActivity)getActivity();
                if (baseActivity != null) {
                    final int viewId0 = view.getId() - 1;
                    if (viewId0 >=0 && viewId0 < getProfile().childsData.size()) {
                        final ChildData clickChildData = getProfile().childsData.get(viewId0);

                        Intent profileEditIntent = new Intent(baseActivity, ChildEditActivity.class);
                        profileEditIntent.putExtra("edit_child_param", clickChildData);
                        startActivityForResult(profileEditIntent, FOR_RESULT_EDIT_CHILD);
                    }
                }
            }
        };

        /**
         * Every button here needs profile data, so until the profile arrives a tap only shows an
         * info dialog. Each screen is started with its own request code.
         */
        @Override
        public void onClick(View view) {

            //      Если данные о профили еще не поступили
            if (getProfile().isProfilePresent() == false) {
                show_Dialog(R.string.m_info, R.string.m_profile_data_not_recived_yet);

                return;
            }

            switch (view.getId()) {
                case R.id.profile_edit_btn:
                    //      Start activity for result
                    Intent profileEditIntent = new Intent(getActivity(), ProfileEditActivity.class);
                    startActivityForResult(profileEditIntent, FOR_RESULT_EDIT_PROFILE);

                    break;

                case R.id.profile_promocode_btn:
                    //      Start activity for result
                    Intent promocodesIntent = new Intent(getActivity(), PromoCodesActivity.class);
                    startActivityForResult(promocodesIntent, FOR_RESULT_EDIT_PROMOCODES);

                    break;

                case R.id.profile_add_child_btn:
                //      Start activity for result
                Intent addChildEditIntent = new Intent(getActivity(), ChildEditActivity.class);
                startActivityForResult(addChildEditIntent, FOR_RESULT_ADD_CHILD);

                break;

                case  R.id.profile_maternity_home_add_btn:
                    //      Start activity for result
                    Intent addMaternityHomeIntent = new Intent(getActivity(), MaternityHomeAddActivity.class);
                    startActivityForResult(addMaternityHomeIntent, FOR_RESULT_ADD_MATERITY_HOME);

                    break;
            }
        }

        /**
         * The promo-code screen is handled whatever its result code: bonus and promo text are
         * redrawn from cached data at once, then again once a fresh profile arrives. Other screens
         * matter only with RESULT_OK. Their cases return before super, so super sees only
         * unmatched results.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == FOR_RESULT_EDIT_PROMOCODES) {
                //      Обновим баллы
                showBonus();

                showPromocodesList();

                //      Запросим профиль заново и покажем новые данные
                succesReciveProfileListener = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData resultData) {
                        //      Отобразим новые данные
                        showBonus();

                        //      And обновим данные по промокодам
                        showPromocodesList();
                    }
                };
                Requests.requestProfile(this, succesReciveProfileListener);

                return;
            }

            if (resultCode  == Activity.RESULT_OK) {
                switch (requestCode) {
                    case FOR_RESULT_ADD_CHILD:
                        //      Show child new card child list
                        showProfileData();

                        return;

                    case FOR_RESULT_EDIT_PROFILE:
                        //      Показываем данные
                        showProfileData();

                        //      Показываем диалог, что данные сохранены
                        show_Dialog(R.string.m_info, getStringResource(R.string.m_save_profile_success));

                        return;
                    case FOR_RESULT_EDIT_CHILD:
                            // The edit screen sets "change_child_param" when it has already
                            // changed the cached child, so redrawing the cards is enough.
                            // Otherwise the profile is fetched again, if the user is logged in.
                            final Bundle bundle = data.getExtras();
                            if (bundle != null && bundle.getBoolean("change_child_param") == true) {

                                //      Show child new card child list
                                showChild();
                            } else
                                //      Запрашиваем профиль заново
                                requestProfileIfNeed();

                        return;

                    // Redraws the homes and the bonus right away, then redraws the bonus again
                    // once a fresh profile arrives.
                    case FOR_RESULT_ADD_MATERITY_HOME:
                        //      Показать измененую информацию
                        showMaternityHomeInfo();

                        //      Display bonus
                        showBonus();

                        //      Update data
                        succesReciveProfileListener = new ResponseListeners.ResponseSuccessListner() {
                            @Override
                            public void onResponseSuccess(RequestResultData resultData) {
                                //      Отобразим новые данные
                                showBonus();
                            }
                        };
                        Requests.requestProfile(this, succesReciveProfileListener);

                        return;

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Requests the profile only when the user is logged in to the server. The response redraws
         * the whole screen through showProfileData.
         */
        private void requestProfileIfNeed() {
            if (getProfile().isLoggedToServer() == true) {
                succesReciveProfileListener = new ResponseListeners.ResponseSuccessListner() {
                    @Override
                    public void onResponseSuccess(RequestResultData resultData) {
                        //      После приема информации о профиле нужно показать информацию о ребенке
                        showProfileData();
                    }
                };
                Requests.requestProfile(ProfileFragment.this, succesReciveProfileListener);
            }
        }

    }
}
