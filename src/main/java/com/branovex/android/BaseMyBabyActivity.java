/*
 * Base class for the app's activities: it collects shared helpers for reading form fields with
 * inline errors, for building tab views, dialogs and banners, and for routing activity results.
 * Login, profile, list-selection and date-time screens are launched with request codes from one
 * chained block of constants, and execActivityResult maps each returning code back to its handler.
 * Results that it does not handle fall through to the parent class in onActivityResult. The nested
 * fragment base and spinner adapter repeat some of these helpers for fragments and spinners.
 */
package com.branovex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.branovex.android.data.BannerData;
import com.branovex.android.data.ListSelectData;
import com.branovex.android.data.ListSelectOneItemData;
import com.branovex.android.data.ProfileData;
import com.branovex.android.data.Utils;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.Requests;
import com.branovex.common.net.ResponseListeners;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseMyBabyActivity extends BaseActivity {
    /**
     * Public, static and shared by every instance. The only reader in this class is
     * isBackgroundBitmapNeedChange.
     */
    public static Bitmap backgroundBitmap = null;

    /**
     * Each following code is the previous one plus one: 20009, 20010, 20011, 20012, 20013, 20014,
     * then the gallery codes 20015, 20016 and 20017. Inserting a constant in the chain shifts
     * every later value.
     */
    protected static final int FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY = 20009;
    protected static final int FOR_RESULT_LOGIN_WITHOUT_CLOTHE_CUR_ACTIVITY = FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY+1;
    protected static final int FOR_RESULT_EXIT_PROFILE = FOR_RESULT_LOGIN_WITHOUT_CLOTHE_CUR_ACTIVITY+1;
    protected static final int FOR_RESULT_SELECT_LIST_ITEM_FOR_FRAGMENT = FOR_RESULT_EXIT_PROFILE+1;
    protected static final int FOR_RESULT_SELECT_DATE_TIME = FOR_RESULT_SELECT_LIST_ITEM_FOR_FRAGMENT+1;
    protected static final int FOR_RESULT_SELECT_LIST_ITEM = FOR_RESULT_SELECT_DATE_TIME+1;

    public static final int GALLERY_INTENT_CALLED = FOR_RESULT_SELECT_LIST_ITEM+1;
    public static final int GALLERY_KITKAT_INTENT_CALLED = GALLERY_INTENT_CALLED+1;
    public static final int REQUEST_IMAGE_CAPTURE = GALLERY_KITKAT_INTENT_CALLED+1;

    /**
     * A fixed value that lies outside the chained 20009–20017 block, so it cannot collide with
     * those codes.
     */
    public static final int INAPP_UPDATE_REQUEST_CODE = 2018;

    public BaseMyBabyActivity() {
        super();
    }

    @Override
    public int getDialogCustomID() {
        return R.layout.dialog_custom_new;
    }

    /**
     * Returns -1 when the view is missing. Otherwise it returns the view's current item id; a
     * negative id means nothing is chosen. When mustHaveVal is set, a negative id also puts the
     * "value needed" error on the view. The id is returned either way, so callers still have to
     * test it for being below zero.
     */
    public static int getListIdWithError(InstantAutoCompleteWithList edit, boolean mustHaveVal) {
        int id = -1;
        if (edit != null) {
            id = edit.getCurItemId();
        }
        if (mustHaveVal && id<0 && edit != null) {
            edit.setError(LuckyChildCommonApp.getStringResource(R.string.m_need_value_enter));
        }
        return id;
    }

    // Sets the color of the selection divider through the hidden NumberPicker field
    public static void setDividerColor(NumberPicker picker, int color) {
        for (Field field : NumberPicker.class.getDeclaredFields()) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Looks the view up in this activity's layout. A missing id gives -1 without any error,
     * because the static helper skips a null view.
     */
    protected int getListIdWithError(int viewId, boolean mustHaveVal) {
        InstantAutoCompleteWithList edit = findViewById(viewId);
        return getListIdWithError(edit, mustHaveVal);
    }

    /**
     * Shortcut for the common case in which the field is required.
     */
    protected int getListIdWithError(int viewId) {
        return getListIdWithError(viewId, true);
    }

    /**
     * Configures the list-select fragment for picking a town, with caption, descriptions, hints
     * and the isSelectTown flag. A null fragment is ignored. The hint passed in is the one shown
     * in the edit field itself.
     */
    protected static void setCitys(ListSelectFragment listSelect, String textEditHint) {
        if (null != listSelect) {
            ListSelectData listData = new ListSelectData();
            listData.captionName = MyBabyApp.getStringResource(R.string.l_town_select_caption);
            listData.descriptionSelect = MyBabyApp.getStringResource(R.string.l_town_select_describe_select);
            listData.textEditHintInList = MyBabyApp.getStringResource(R.string.l_town_select_edittext_hint);
            listData.textEditHint = textEditHint;
            listData.textEditQueryHint = MyBabyApp.getStringResource(R.string.l_town_select_fragment_edittext_query_hint);
            listData.isSelectTown = true;
            listSelect.setListData(listData);
        }
    }

    /**
     * Uses the standard town edit-field hint from resources.
     */
    protected static void setCitys(ListSelectFragment listSelect) {
        setCitys(listSelect, MyBabyApp.getStringResource(R.string.l_town_select_fragment_edittext_hint));
    }

    /**
     * True when nothing is cached yet or the cached bitmap's width differs from the view's. Height
     * is not compared.
     */
    static private boolean isBackgroundBitmapNeedChange(View v) {
        if (backgroundBitmap == null) return true;
        boolean res = backgroundBitmap.getWidth() != v.getWidth();
        return res;
    }

    /**
     * Builds a centred 14sp white label that fills the tab, then hands it to CustomFonts with the
     * "roboto-medium" name.
     */
    public static View getCustomViewForTab(Context context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        tv.setText(text);
        CustomFonts.applyFontIfNeed(tv, "roboto-medium");
        return tv;
    }

    /**
     * Returns the same tab, so calls can be chained when tabs are being added.
     */
    public TabLayout.Tab setCustomViewOnTab(TabLayout.Tab tab, String text) {
        tab.setCustomView(getCustomViewForTab(this, text));
        return tab;
    }

    public boolean showLoginForm(boolean finishCurActivity, String flagName) {
        return showLoginForm(this, finishCurActivity, flagName);
    }

    /**
     * The first button only closes the dialog. The second opens LoginActivity with flagName set to
     * true and picks the request code from finishCurActivity, so the result comes back through
     * execActivityResult.
     */
    public static void showInRegisteredStateDialog(BaseActivity context, boolean finishCurActivity, String flagName) {
        context.show_Dialog(
                context.getString(R.string.m_info), context.getString(R.string.m_not_activated),
                context.getString(R.string.m_ok), null,
                context.getString(R.string.l_other_login), v -> {
                    context.startActivityForResult((new Intent()).setClass(context, LoginActivity.class).putExtra(flagName, true),
                            finishCurActivity ? FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY : FOR_RESULT_LOGIN_WITHOUT_CLOTHE_CUR_ACTIVITY);
                });
    }

    /**
     * A REGISTERED profile gets the info dialog instead, and false is returned because no login
     * screen was started yet. Otherwise LoginActivity opens at once and true is returned. For
     * example, finishCurActivity true uses code 20009, which later makes startActivityAfterLogin
     * finish this activity.
     */
    public static boolean showLoginForm(BaseActivity context, boolean finishCurActivity, String flagName) {
        if (context.getProfile().loginType == BaseProfileData.LoginType.REGISTERED){
            showInRegisteredStateDialog(context, finishCurActivity, flagName);
            return false;
        }
        context.startActivityForResult((new Intent()).setClass(context, LoginActivity.class)
                        .putExtra(flagName, true),
                finishCurActivity ? FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY : FOR_RESULT_LOGIN_WITHOUT_CLOTHE_CUR_ACTIVITY);
        return true;
    }

    /**
     * Stored here before the profile request is sent. Each call of startActivityAfterLogin
     * replaces it.
     */
    ResponseListeners.ResponseSuccessListner succesReciveProfileListener;
    /**
     * When the profile is logged to the server, a wait indicator is shown and MainActivity opens
     * only after the profile request succeeds; otherwise it opens immediately. NEW_TASK together
     * with CLEAR_TASK clears the existing task, so MainActivity becomes its only activity.
     */
    private void startActivityAfterLogin(boolean finishCurActivity) {
        if (BaseMyBabyActivity.this.getProfile().isLoggedToServer()) {
            succesReciveProfileListener = new ResponseListeners.ResponseSuccessListner() {

                @Override
                public void onResponseSuccess(RequestResultData resultData) {
                    if (finishCurActivity){
                        finish();
                    }
                    startActivity(new Intent(BaseMyBabyActivity.this, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            };
            startShowWaitActivity();
            Requests.requestProfile(BaseMyBabyActivity.this, succesReciveProfileListener);
        } else {
            if (finishCurActivity){
                finish();
            }
            startActivity((new Intent(BaseMyBabyActivity.this, MainActivity.class))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Acts only on RESULT_OK. It returns true when the code was one of its own, so that
     * onActivityResult skips the parent handler; cancelled results and unknown codes return false.
     */
    public boolean execActivityResult(int requestCode, int resultCode, Intent data) {
        boolean res = false;
        if (resultCode == RESULT_OK) {
            // Worked out before the switch: only code 20009 gives true, so the 20010 case shares
            // the branch but keeps the current activity.
            boolean finishCurActivity = (requestCode == FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY);
            switch (requestCode) {
                case FOR_RESULT_LOGIN_WITH_CLOTHE_CUR_ACTIVITY:
                case FOR_RESULT_LOGIN_WITHOUT_CLOTHE_CUR_ACTIVITY: {
                    startActivityAfterLogin(finishCurActivity);
                    res = true;
                    break;
                }
                case FOR_RESULT_EXIT_PROFILE: {
                    finish();
                    res = true;
                    break;
                }
                case FOR_RESULT_SELECT_LIST_ITEM_FOR_FRAGMENT: {
                    // Searches the fragment tree for the fragment id carried in the result.
                    execResultSelectListItem(data, this.getSupportFragmentManager());
                    res = true;
                    break;
                }
                case FOR_RESULT_SELECT_DATE_TIME: {
                    Date result = null;
                    int tag = -1;
                    if (data != null) {
                        Bundle resBundle = data.getExtras();
                        if (resBundle != null) {
                            // -1 is the "no value" sentinel that selectDateTime also uses for a
                            // null date. The tag defaults to -1 when it is absent.
                            long lRes = resBundle.getLong("datetime-result-value", -1);
                            result = lRes == -1 ? null : new Date(lRes);
                            tag = resBundle.getInt("datetime-result-tag", -1);
                            // The hook runs only when a real date came back. A result without one
                            // is still reported as handled.
                            if (result != null) {
                                onDateTimeSelected(result, tag);
                            }
                        }
                    }
                    res = true;
                    break;
                }
                case FOR_RESULT_SELECT_LIST_ITEM: {
                    // Sends the value to this activity's pending viewForResult instead of to a
                    // fragment.
                    execResultSelectListItem(data, this);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    //Override it in child classes
    public void onDateTimeSelected(Date date, int tag) {

    }

    /**
     * Starts the date-time picker with the current value in milliseconds, or -1 for none, plus a
     * caller tag. The picker's answer is read back under the "datetime-result-…" keys in
     * execActivityResult, which passes the tag to onDateTimeSelected so that one screen can tell
     * several pickers apart.
     */
    protected void selectDateTime(Date date, int tag) {
        Intent intent = new Intent(this, DateTimeActivity.class);
        intent.putExtra("datetime-value", date == null ? -1 : date.getTime());
        intent.putExtra("datetime-tag", tag);
        startActivityForResult(intent, FOR_RESULT_SELECT_DATE_TIME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!execActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A logged-in profile opens ProfileActivity with the exit-profile code; when that returns OK,
     * the receiving activity finishes. Without a server login, showLoginForm runs with
     * finishOnLogin and the "LOGIN_FOR_RESULT" flag. finishCurActivity is used only in the
     * logged-in branch.
     */
    public static void showProfileActivity(BaseActivity activity, boolean finishCurActivity, boolean finishOnLogin) {
        if (activity.getProfile().isLoggedToServer()){
            if (finishCurActivity){
                activity.finish();
            }
            activity.startActivityForResult( (new Intent()).setClass(activity, ProfileActivity.class), FOR_RESULT_EXIT_PROFILE);
        } else {
            showLoginForm(activity, finishOnLogin, "LOGIN_FOR_RESULT");
        }
    }

    /**
     * The transparent window background lets the layout's own drawable show through. The toolbar
     * gets the n_bg_dlg background and the close button dismisses the dialog. A null dialog is
     * returned unchanged.
     */
    public static Dialog customizeDialog(Dialog dialog){
        if (dialog != null) {
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            View btnClose = dialog.findViewById(R.id.dialog_custom_close);
            View toolBar = dialog.findViewById(R.id.dialog_custom_toolbar);
            setViewBackgroundSt(toolBar, R.drawable.n_bg_dlg);
            btnClose.setOnClickListener(view -> {
                dialog.dismiss();
            });
        }
        return dialog;
    }

    /**
     * Every dialog built by the parent's show_Dialog passes through customizeDialog here. The
     * shortcut overloads used by showError are not shown here, so whether they reach this override
     * depends on the parent.
     */
    @Override
    public Dialog show_Dialog(String title, String mes, String caption1, View.OnClickListener value_click1, String caption2, View.OnClickListener value_click2) {
        Dialog dialog = super.show_Dialog(title, mes, caption1, value_click1, caption2, value_click2);
        customizeDialog(dialog);
        return dialog;
    }

    /**
     * Compares millisecond values. An edit at 1000 ms against a start of 1000 ms passes, while 999
     * ms fails and puts the wrong-end-date error on the view. A null start always passes, and a
     * missing view returns false.
     */
    public boolean checkIsDateAfterOrEqual(DateView dateEdit,
                                        Date dateStart) {
        boolean res = false;
        if (dateEdit != null) {
            if (dateStart == null) {
                res = true;
            } else {
                if (dateEdit.getDate().getTime() >= dateStart.getTime()) {
                    res = true;
                } else {
                    dateEdit.setError(getString(R.string.m_wrong_end_period_date));
                }
            }
        }
        return res;
    }

    public boolean checkIsDateAfterOrEqual(int id, Date dateStart) {
        DateView dateEdit = findViewById(id);
        return checkIsDateAfterOrEqual(dateEdit, dateStart);
    }

    /**
     * Unlike the date and minute readers it takes no flag: an empty time field is always marked
     * with the error, and null is returned.
     */
    protected Date getTimeValueWithError(TimeView timeEdit) {
        Date date = null;
        if (timeEdit != null) {
            date = timeEdit.getTime();
            if (date == null) {
                timeEdit.setError(getString(R.string.m_need_value_enter));
            }
        }
        return date;
    }

    /**
     * Returns null both when the view is missing and when it holds no date. The error is set only
     * in the second case, and only when mustHaveVal is set.
     */
    protected Date getDateValueWithError(DateView dateEdit, boolean mustHaveVal) {
        Date date = null;
        if (dateEdit != null) {
            date = dateEdit.getDate();
            if (date == null && mustHaveVal) {
                dateEdit.setError(getString(R.string.m_need_value_enter));
            }
        }
        return date;
    }

    protected Date getDateValueWithError(int viewId, boolean mustHaveVal) {
        DateView edit = findViewById(viewId);
        return getDateValueWithError(edit, mustHaveVal);
    }

    /**
     * Looks the view up inside the given pane, so that fields in inflated sub-layouts with
     * repeated ids can be read.
     */
    protected Date getDateValueWithError(View pane, int viewId, boolean mustHaveVal) {
        DateView edit = pane.findViewById(viewId);
        return getDateValueWithError(edit, mustHaveVal);
    }

    /**
     * A missing view is ignored, so callers can pass ids that a layout variant lacks.
     */
    protected void setDateToDateView(DateView dateEdit, Date date) {
        if (dateEdit != null) {
            dateEdit.setDate(date);
        }
    }

    protected void setDateToDateView(int viewId, Date date) {
        DateView edit = findViewById(viewId);
        setDateToDateView(edit, date);
    }

    /**
     * -1 means there is no view. Any negative count from the view counts as empty and, when
     * required, sets the error.
     */
    protected int getTimeNumMinutesWithError(TimeView timeEdit, boolean mustHaveVal) {
        int minutes = -1;
        if (timeEdit != null) {
            minutes = timeEdit.getNumMinutes();
            if (minutes < 0 && mustHaveVal) {
                timeEdit.setError(getString(R.string.m_need_value_enter));
            }
        }
        return minutes;
    }

    protected int getTimeNumMinutesWithError(int viewId, boolean mustHaveVal) {
        TimeView edit = findViewById(viewId);
        return getTimeNumMinutesWithError(edit, mustHaveVal);
    }

    protected int getTimeNumMinutesWithError(View pane, int viewId, boolean mustHaveVal) {
        TimeView edit = pane.findViewById(viewId);
        return getTimeNumMinutesWithError(edit, mustHaveVal);
    }

    /**
     * Narrows the profile type to ProfileData and reads it from the application object, not from
     * the activity.
     */
    @Override
    public ProfileData getProfile() {
        return MyBabyApp.getApplication().getProfile();
    }

    /**
     * The text comes ready-made; the overload below takes a string resource id and adds an OK
     * button caption.
     */
    public void showError(String mes) {
        show_Dialog(R.string.m_info, mes);
    }

    public void showError(int mesId) {
        show_Dialog(R.string.m_info, mesId, R.string.m_ok);
    }

    /**
     * Grows or shrinks listViewes, and the views in the container, to exactly needViewCount. New
     * views go in at childCount minus removedViewsOffset, so the last offset children stay at the
     * end. For example, with 5 children and offset 1, the new view lands at index 4, ahead of the
     * final child. Views are removed from the end of the list, so the list must hold only views
     * this method added. A count of 0 removes them all.
     */
    public void setNeedChildViewInParent(int needViewCount, ArrayList<ViewGroup> listViewes, ViewGroup parentContainer, int layoutId, int removedViewsOffset) {
        ViewGroup lastLayout = null;

        while (listViewes.size() < needViewCount) {
            lastLayout = (ViewGroup) getLayoutInflater().inflate(layoutId, parentContainer, false);
            listViewes.add(lastLayout);
            parentContainer.addView(lastLayout, parentContainer.getChildCount()-removedViewsOffset);
        }

        while (listViewes.size() > needViewCount) {
            parentContainer.removeView(listViewes.remove(listViewes.size() - 1));
        }
    }

    /**
     * Depth-first search through nested child fragment managers. It returns the first fragment
     * with the id, or null.
     */
    private static Fragment getFragmentById(int id, Fragment fragment) {
        final FragmentManager fragmentManager = fragment.getChildFragmentManager();
        final Fragment fragmentById = fragmentManager.findFragmentById(id);
        if (fragmentById == null) {
            for (Fragment f : fragmentManager.getFragments()) {
                final Fragment result = getFragmentById(id, f);
                if (result != null) return result;
            }
        } else {
            return fragmentById;
        }
        return null;
    }

    /**
     * The fragment id is checked only for presence here; the target is the view saved in
     * viewForResult. An empty or missing value leaves it untouched. A non-ListSelectView target is
     * also ignored. After the text and optional list id are set, onSettedValue runs and
     * viewForResult is cleared so that a later result cannot reach the same view.
     */
    public static void execResultSelectListItem(Intent data, BaseActivity context) {
        if (data != null) {
            final Bundle dataBundle = data.getExtras();
            if (dataBundle != null) {
                int fragmentId = dataBundle.getInt("result-select-fragment-id", -1);
                String selectedValue = dataBundle.getString("result-list-item-selected-value", null);
                if (fragmentId == -1 || selectedValue == null || selectedValue.length() <= 0) return;

                if (context.viewForResult instanceof ListSelectView) {
                    setTextToTextView(context.viewForResult, selectedValue);

                    ListSelectOneItemData selectedItem = dataBundle.getParcelable("result-list-item-selected-item");

                    ListSelectView selectView = (ListSelectView) context.viewForResult;
                    if (selectedItem != null) {
                        selectView.setListId(selectedItem.id);
                    }
                    selectView.onSettedValue();
                    context.viewForResult = null;
                }
            }
        }
    }

    /**
     * Tries the top-level manager first, then each fragment's nested children. The id must belong
     * to a ListSelectFragment, because the cast is not checked. A fragment whose view is not yet
     * created is skipped. The selected item may be null and is passed on as it is.
     */
    public static void execResultSelectListItem(Intent data, FragmentManager fragmentManager) {
        if (data != null) {
            final Bundle dataBundle = data.getExtras();
            if (dataBundle != null) {
                int fragmentId = dataBundle.getInt("result-select-fragment-id", -1);
                String selectedValue = dataBundle.getString("result-list-item-selected-value", null);
                if (fragmentId == -1 || selectedValue == null || selectedValue.length() <= 0) return;

                Fragment fragment = fragmentManager.findFragmentById(fragmentId);
                if (fragment == null) {
                    for (Fragment f : fragmentManager.getFragments()) {
                        fragment = getFragmentById(fragmentId, f);
                        if (fragment != null) break;
                    }
                }
                if (fragment != null && fragment.getView() != null) {
                    ListSelectOneItemData selectedItem = dataBundle.getParcelable("result-list-item-selected-item");
                    ((ListSelectFragment) fragment).onSelectedValue(selectedItem, selectedValue);
                }
            }
        }
    }

    public Bitmap getBitmapFromUri(Uri uri) {
        return getBitmapFromUri(uri, this);
    }

    /**
     * Opens the uri read-only and decodes it. The descriptor is closed in finally even if decoding
     * throws. Returns null for a null context or an IOException; BitmapFactory also returns null
     * when the data is not a decodable image.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        if (context == null) return null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image;
            try {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            } finally {
                parcelFileDescriptor.close();
            }
            return image;
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built for chaining validations: a false checked value is passed straight through without
     * checking, and no error is set. With checked true, a date that Utils.isDateInFuture flags
     * returns false, and the message is shown on the view only when textOutToView is true.
     */
    public boolean isCheckDateNotInFuture(DateView dateView, boolean checked, int errorId, boolean textOutToView) {
        boolean res = checked;
        if (res && dateView != null && Utils.isDateInFuture(dateView.getDate())) {
            if (textOutToView) {
                dateView.setStrError(MyBabyApp.getApplication().getString(errorId));
            }
            res = false;
        }
        return res;
    }

    /**
     * Looks the DateView up by id in this activity; a missing view leaves checked unchanged.
     */
    public boolean isCheckDateNotInFuture(int viewId, boolean checked, int errorId, boolean textOutToView) {
        DateView edit = findViewById(viewId);
        return isCheckDateNotInFuture(edit, checked, errorId, textOutToView);
    }

    /**
     * Nothing happens when no banner exists for the type or the layout is null, so the banner area
     * keeps its earlier visibility. A null caption or text hides that line.
     */
    public static void showBanner(int bannerType, View layout) {
        BannerData banner = MyBabyApp.getApplication().getBannerData(bannerType);
        if (banner != null && layout != null) {
            layout.findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            TextView captionView = layout.findViewById(R.id.banner_caption);
            if (banner.caption == null) {
                captionView.setVisibility(View.GONE);
            } else {
                captionView.setVisibility(View.VISIBLE);
                setTextToTextView(captionView, banner.caption);
                captionView.setTextColor(banner.captionColor);
            }
            TextView textView = layout.findViewById(R.id.banner_text);
            if (banner.text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                setTextToTextView(textView, banner.text);
                textView.setTextColor(banner.textColor);
            }
            // Besides opening the link, each tap logs a "select_content" analytics event with the
            // banner type as item_id and the link as item_name.
            layout.findViewById(R.id.banner_layout).setOnClickListener(v -> {
                showWebPageStatic(layout.getContext(), banner.linkUrl, R.string.l_banner_link_caption);
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "banner");
                bundle.putString("item_id", String.valueOf(bannerType));
                bundle.putString("item_name", banner.linkUrl);
                MyBabyApp.getApplication().logAnalyticsEvent("select_content", bundle);
            });
            // Volley's ImageLoader can call onResponse immediately with a null bitmap while the
            // image is still loading, and again once it arrives. The null check skips that first
            // call. Load errors are ignored, so the image view keeps its current content.
            MyBabyApp.getApplication().getImageLoader().get(banner.imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        // scale the loaded image to the screen density
                        DisplayMetrics metrics = MyBabyApp.getApplication().getResources().getDisplayMetrics();
                        Matrix matrix = new Matrix();
                        // density ignores the user's font scale. At 3.0, a 100x50 image
                        // becomes 300x150.
                        matrix.postScale(metrics.density, metrics.density);
                        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ((ImageView) layout.findViewById(R.id.banner_image)).setImageBitmap(scaled);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }


    /**
     * Fragment counterpart of the activity's date-time and child-view helpers.
     */
    public static class BaseMyBabyFragment extends BaseActivity.BaseFragment{

        /**
         * 20008 lies just below the activity's chained block. Its own date-time code is 20013, so
         * the two cannot be confused.
         */
        protected static final int FOR_RESULT_SELECT_DATE_TIME = 20008;

        public void onDateTimeSelected(Date date, int tag) {

        }

        /**
         * Same extras as the activity version, but the result comes back to this fragment's
         * onActivityResult.
         */
        protected void selectDateTime(Date date, int tag) {
            Intent intent = new Intent(getContext(), DateTimeActivity.class);
            intent.putExtra("datetime-value", date == null ? -1 : date.getTime());
            intent.putExtra("datetime-tag", tag);
            startActivityForResult(intent, FOR_RESULT_SELECT_DATE_TIME);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case FOR_RESULT_SELECT_DATE_TIME: {
                    Date result = null;
                    int tag = -1;
                    if (data != null) {
                        Bundle resBundle = data.getExtras();
                        if (resBundle != null) {
                            long lRes = resBundle.getLong("datetime-result-value", -1);
                            result = lRes == -1 ? null : new Date(lRes);
                            tag = resBundle.getInt("datetime-result-tag", -1);
                            if (result != null) {
                                onDateTimeSelected(result, tag);
                            }
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Same growth and removal rules as the activity version, but views are inflated with the
         * fragment's inflater.
         */
        public void setNeedChildViewInParent(int needViewCount, ArrayList<ViewGroup> listViewes, ViewGroup parentContainer, int layoutId, int removedViewsOffset) {
            ViewGroup lastLayout = null;

            while (listViewes.size() < needViewCount) {
                lastLayout = (ViewGroup) getLayoutInflater().inflate(layoutId, parentContainer, false);
                listViewes.add(lastLayout);
                parentContainer.addView(lastLayout, parentContainer.getChildCount()-removedViewsOffset);
            }

            while (listViewes.size() > needViewCount) {
                parentContainer.removeView(listViewes.remove(listViewes.size() - 1));
            }
        }

    }

    /**
     * Spinner adapter that can apply a fixed text color and restyle the row matching the spinner's
     * current selection in the drop-down.
     */
    public static class MyBabyArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final Spinner spinner;
        private final int spinner_item_resource_id;
        /**
         * Starts at 0. It is applied only when isSetTextColor is true, so a color value of 0 is
         * kept apart from "no color given".
         */
        int textColor;
        private boolean isSetTextColor= false;
        /**
         * No spinner and no color: rows keep the layout's own styling.
         */
        public MyBabyArrayAdapter(@NonNull Context context, @LayoutRes int spinner_item_resource_id, @NonNull String[] values) {
            super(context, spinner_item_resource_id, values);
            this.context = context;
            this.spinner = null;
            this.spinner_item_resource_id = spinner_item_resource_id;
            textColor = 0;
        }

        /**
         * With a spinner, the drop-down can restyle the row that matches the current selection.
         */
        public MyBabyArrayAdapter(@NonNull Context context, @LayoutRes int spinner_item_resource_id, @NonNull String[] values, Spinner spinner) {
            super(context, spinner_item_resource_id, values);
            this.context = context;
            this.spinner = spinner;
            this.spinner_item_resource_id = spinner_item_resource_id;
            textColor = 0;
        }

        public MyBabyArrayAdapter(@NonNull Context context, @LayoutRes int spinner_item_resource_id, @NonNull String[] values, int textColor) {
            super(context, spinner_item_resource_id, values);
            this.isSetTextColor = true;
            this.textColor = textColor;
            this.context = context;
            this.spinner = null;
            this.spinner_item_resource_id = spinner_item_resource_id;
        }

        public MyBabyArrayAdapter(@NonNull Context context, @LayoutRes int spinner_item_resource_id, @NonNull String[] values, Spinner spinner, int textColor) {
            super(context, spinner_item_resource_id, values);
            this.isSetTextColor = true;
            this.textColor = textColor;
            this.context = context;
            this.spinner = spinner;
            this.spinner_item_resource_id = spinner_item_resource_id;
        }

        /**
         * The drop-down always uses spinner_item_dropdown, whose root must be a TextView for the
         * cast. Color and the "roboto-medium" tag are applied only when a new row is inflated for
         * the selected position; a recycled convertView is reused as it is. The text is set on
         * every call.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View res = convertView;

            if (res == null) {
                res = LayoutInflater.from(context).inflate(R.layout.spinner_item_dropdown, parent, false);
                if (this.spinner != null && spinner.getSelectedItemPosition() == position) {
                    TextView txtView = (TextView) res;
                    if (isSetTextColor)
                        txtView.setTextColor(textColor);
                    txtView.setTag("roboto-medium");
                }
            }

            setTextToTextView((TextView) res.findViewById(android.R.id.text1), getItem(position));
            return res;
        }

        /**
         * Uses the resource given to the constructor. When a color was set, the inflated root is
         * cast to TextView. The text goes to the android.R.id.text1 child.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View res = convertView;

            if (res == null) {
                res = LayoutInflater.from(context).inflate(spinner_item_resource_id, parent, false);
                if (isSetTextColor)
                    ((TextView)res).setTextColor(textColor);
            }
            TextView txtView = (TextView) res.findViewById(android.R.id.text1);
            setTextToTextView(txtView, getItem(position));
            return txtView;
        }

    }
}
