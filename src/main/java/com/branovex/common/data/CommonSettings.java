/*
 * Wraps the app's private preferences file to store and read login credentials, the native-login
 * flag, the session id, the FCM registration token and per-chat last viewed message IDs. One
 * instance is created lazily by getSettings as an empty anonymous subclass. The constructor takes
 * the preferences and resources from the application object, so the application must exist before
 * the first getSettings call. Keys come either from string resources, resolved through resources
 * on each access, or from literal strings. Every read helper catches any exception and returns the
 * caller's default, so a key stored under a different type reads as the default instead of
 * throwing.
 */
package com.branovex.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;

abstract public class CommonSettings {
    public static final String PREFS_NAME = "LuckyChildPrefsFile";

    /**
     * The single shared instance; it is assigned only inside the synchronized getSettings.
     */
    protected static CommonSettings settings = null;
    protected final SharedPreferences preferences;
    protected final Resources resources;

    protected CommonSettings() {
        preferences = LuckyChildCommonApp.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        resources = LuckyChildCommonApp.getApplication().getResources();
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance; the class is
     * abstract, so an empty anonymous subclass is instantiated.
     */
    public static synchronized CommonSettings getSettings() {
        if (settings == null) {
            settings = new CommonSettings() {
            };
            return settings;
        }

        return settings;
    }

    /**
     * Resolves the resource id to its key string, then reads the int; a missing resource or a
     * value stored as another type, such as a String, yields default_value.
     */
    public int getCorrectIntParam(int id, int default_value) {
        int value = default_value;
        try {
            value = preferences.getInt(resources.getString(id), default_value);
        } catch (Exception err) {
        }
        return value;
    }

    public int getCorrectIntParam(String key, int default_value) {
        int value = default_value;
        try {
            value = preferences.getInt(key, default_value);
        } catch (Exception err) {
        }
        return value;
    }

    public long getCorrectLongParam(String key, long default_value) {
        long value = default_value;
        try {
            value = preferences.getLong(key, default_value);
        } catch (Exception err) {
        }
        return value;
    }

    public String getCorrectStringParam(int id, String default_value) {
        String string = default_value;
        try {
            string = preferences.getString(resources.getString(id), default_value);
        } catch (Exception err) {
        }
        return string;
    }

    public String getCorrectStringParam(String key, String default_value) {
        String string = default_value;
        try {
            string = preferences.getString(key, default_value);
        } catch (Exception err) {
        }
        return string;
    }

    public boolean getCorrectBooleanParam(int id, boolean default_value) {
        boolean value = default_value;
        try {
            value = preferences.getBoolean(resources.getString(id), default_value);
        } catch (Exception err) {
        }
        return value;
    }

    /**
     * A null login or password is skipped, so the previously stored value stays. The native-login
     * flag is set to true in every case. commit writes synchronously before returning.
     */
    public void saveSuccesLogin(String login, String pass) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (login != null) editor.putString(resources.getString(R.string.key_login), login);
        if (pass != null) editor.putString(resources.getString(R.string.key_pwd), pass);
        editor.putBoolean(resources.getString(R.string.key_is_native_login), true);
        editor.commit();
    }

    /**
     * Only the flag changes; any stored login and password stay in place.
     */
    public void saveForeignLogin() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(resources.getString(R.string.key_is_native_login), false);
        editor.commit();
    }


    /**
     * The key is built by appending the chat id, for example chat 42 reads
     * "saveChatLastMessageID42"; -1 means nothing was saved for that chat.
     */
    public int getChatLastViewedMessageID(int id_chat) {
        return getCorrectIntParam("saveChatLastMessageID" + id_chat, -1);
    }

    public void savePhpsessionid(String phpsessid) {
        final SharedPreferences.Editor editor = preferences.edit();
        // A null session id is stored as an empty string, so getPhpsessionid returns "" whether it
        // was cleared or never set.
        editor.putString(resources.getString(R.string.key_phpsessid), phpsessid == null ? "" : phpsessid);
        editor.commit();
    }

    public String getPhpsessionid() {
        return getCorrectStringParam(R.string.key_phpsessid, "");
    }

    public String getSuccesLogin() {
        return getCorrectStringParam(R.string.key_login, "");
    }

    public String getSuccesPassword() {
        return getCorrectStringParam(R.string.key_pwd, "");
    }

    public boolean isNativeLogin() {
        return getCorrectBooleanParam(R.string.key_is_native_login, false);
    }

    public void saveRegistrationTokenFCM(String registrationToken) {
        if (registrationToken != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(resources.getString(R.string.key_registration_token_fcm), registrationToken);
            // apply writes in the background, unlike the commit used by the other save methods; a
            // null token leaves the stored one untouched.
            editor.apply();
        }
    }

    public String getRegistrationTokenFCM() {
        // The key is resolved here and passed to the String overload; a stored empty string is
        // turned into null, so callers only need to check for null.
        String str = getCorrectStringParam(resources.getString(R.string.key_registration_token_fcm), null);
        if (str != null && str.length() <= 0) str = null;
        return str;
    }

}
