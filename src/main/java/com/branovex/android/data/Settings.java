/*
 * Stores app-specific preferences on top of CommonSettings through one shared instance. It records
 * whether the tutorial was shown, a default parameter for each role and login, the current child
 * id, and when the in-app update prompt was last dismissed. Reads go through the inherited typed
 * getters with fallback defaults, and writes go through SharedPreferences editors.
 */
package com.branovex.android.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.data.CommonSettings;

public class Settings extends CommonSettings {

    ///////////////////////////////////////////////////////////////////////////
    //  IMPLEMENT SingleTone
    //
    private static Settings settings;

    /**
     * The instance is created lazily on the first call; the method is synchronized so that
     * concurrent first calls share one instance.
     */
    public static synchronized Settings getSettings() {
        if (settings == null)
            settings = new Settings();

        return settings;
    }

    public void saveShowedTutorial() {
        SharedPreferences.Editor editor = this.preferences.edit();

        editor.putBoolean(resources.getString(R.string.key_is_showed_tutorial), true);

        editor.apply();    }

    public boolean isShowedTutorial() {
        return getCorrectBooleanParam(R.string.key_is_showed_tutorial, false);
    }

    /**
     * Keys are built per role and login: role 2 with login "user1" writes under the
     * key_default_param string followed by "_2_user1". A null or empty login stores nothing, and
     * the getter then returns null.
     */
    public void saveDefaultParamValue(String value, int roleID, String login) {
        if ((login != null) && (login.length() > 0)) {
            SharedPreferences.Editor editor = this.preferences.edit();

            editor.putString(resources.getString(R.string.key_default_param) + "_" + roleID + "_" + login,
                    value);

            // commit writes synchronously, unlike the apply used elsewhere in this class.
            editor.commit();
        }

    }

    public String getDefaultParamValue(int roleID, String login) {
        if ((login != null) && (login.length() > 0)) {
            return getCorrectStringParam(resources.getString(R.string.key_default_param) + "_" + roleID + "_" + login,
                    null);
        }

        return null;
    }

    public void saveCurrentChildID() {
        Log.e("cur_child","saveCurrentChildID: "+MyBabyApp.getApplication().getCurrentChildID());
        SharedPreferences.Editor editor = this.preferences.edit();

        // Copies the application's current child id into preferences; getCurrentChildID reads it
        // back, or returns null if it was never saved.
        editor.putString(resources.getString(R.string.key_current_child),
                MyBabyApp.getApplication().getCurrentChildID());

        editor.apply();
    }

    public String getCurrentChildID() {

        Log.e("cur_child","getCurrentChildID: "+getCorrectStringParam(resources.getString(R.string.key_current_child), null));
        return getCorrectStringParam(resources.getString(R.string.key_current_child), null);
    }

    public void saveLastCancelInAppUpdateQuestion() {
        SharedPreferences.Editor editor = this.preferences.edit();

        // Saves the dismissal time in milliseconds together with a flag, and
        // isNeedCheckInAppUpdate reads the flag first.
        editor.putLong(resources.getString(R.string.key_datetime_last_inappupdate_question),
                BaseUtils.getCurrentDate().getTime());

        editor.putBoolean(resources.getString(R.string.key_iswas_last_inappupdate_question),
                true);

        editor.apply();
    }

    public boolean isNeedCheckInAppUpdate() {
        boolean isMakeInAppUpdateQuestion = getCorrectBooleanParam(R.string.key_iswas_last_inappupdate_question, false);
        // With no recorded dismissal, the check is always due.
        if (!isMakeInAppUpdateQuestion)
            return true;

        long lastInAppUpdateDate = getCorrectLongParam(resources.getString(R.string.key_datetime_last_inappupdate_question), 0);
        long currentDate = BaseUtils.getCurrentDate().getTime();
        // A week is 7*24*60*60*1000 = 604,800,000 ms. A dismissal 8 days ago gives a larger
        // difference and returns true, while one 3 days ago returns false. A missing timestamp
        // reads as 0, so the difference is huge and the check is due.
        long diff = currentDate - lastInAppUpdateDate;

        // раз в неделю проверяем
        if (diff > 7 * 24 * 60 * 60 * 1000)
            return true;

        return false;
    }
}
