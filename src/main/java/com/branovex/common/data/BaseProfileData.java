/*
 * Holds the signed-in parent's profile in mostly public mutable fields, where -1, empty strings,
 * null and NOT_LOGGED or UNKNOWN mean "not loaded". Login state is spread over three values: the
 * session id, loginType and soc_net_loginType. isLoggedToServer needs a non-empty session and a
 * type other than REGISTERED. isProfilePresent also needs the received flag, and isChildPresent
 * builds on that. clearProfile puts the profile fields back to those sentinels, empties the
 * children list in place and drops ResponseListeners' single listeners. City data is looked up by
 * city_id through the application's city registry.
 */
package com.branovex.common.data;

import android.util.Log;

import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.net.ResponseListeners;

import java.util.ArrayList;
import java.util.Locale;

public class BaseProfileData {

    public enum LoginType{
        NOT_LOGGED,
        VKONTAKTE,
        FACEBOOK,
        ODNOKLASSNIKI,
        NATIVE,
        REGISTERED,
        UNKNOWN;
        /**
         * Returns the constant's own upper-case name, unlike getStringLoginType, which uses
         * lower-case words. A null argument makes the switch throw NullPointerException.
         */
        public static String getLoginMethodName(LoginType type)
        {
            switch (type)
            {
                case NOT_LOGGED: return "NOT_LOGGED";
                case VKONTAKTE: return "VKONTAKTE";
                case FACEBOOK: return "FACEBOOK";
                case ODNOKLASSNIKI: return "ODNOKLASSNIKI";
                case NATIVE: return "NATIVE";
                case REGISTERED: return "REGISTERED";
                default: return "UNKNOWN";
            }
        }
    }

    /**
     * Two separate login states. loginType drives getStringLoginType, setUserLogin and
     * isLoggedToServer. soc_net_loginType alone drives the social-network checks, names and
     * numeric IDs.
     */
    public LoginType loginType = LoginType.NOT_LOGGED;
    public LoginType soc_net_loginType = LoginType.UNKNOWN;

    //     parent profile
    public String id_user = null;
    public String avatar_url =  "";
    public String fio =  "";
    public String email = "" ;
    public String phone = "";
    public ChildData.Sexs sex = ChildData.Sexs.UNKNOWN;
    public String birthday = "";
    public String city_name = "";
    public int city_id = -1;
    /**
     * -1 means "not received yet". The Str and Recived methods compare against -0.000001 rather
     * than 0 so that a real zero still counts as loaded.
     */
    public float user_ball = -1;
    public float user_balance = -1;
    public int kinship_id = -1;
    public String kinship_name = "";
    public int pregnancy_duration = -1;
    /**
     * Replaced by a new list rather than cleared, so a list obtained earlier from
     * getMaternityHomeist does not see clearAllMaternityHome or clearProfile.
     */
    private ArrayList <MaternityHomeData> maternityHomes = new ArrayList<MaternityHomeData>();

    private String phpsessid = "";
    public String password = "";

    /**
     * The capacity of 3 is only a sizing hint. clearProfile empties this same list object instead
     * of replacing it, so references held elsewhere see it become empty.
     */
    public ArrayList<ChildData> childsData = new ArrayList<ChildData>(3);

    private boolean profileDataRecived = false; // загружены ли данные профиля с сервера
    public String user_login = "";

    private String curCurrency = "";


    public String getPhpsessid(){
        return  phpsessid;
    }

    public void setPhpsessid(String _phpsessid){
        phpsessid = _phpsessid;
    }

    /**
     * Returns lower-case words, and the final return covers UNKNOWN. A null loginType throws
     * NullPointerException from the switch.
     */
    public String getStringLoginType(){
        switch (loginType){
            case NOT_LOGGED: return "not logged";
            case VKONTAKTE: return "vkontakte";
            case FACEBOOK: return "facebook";
            case ODNOKLASSNIKI: return "odnoklassniki";
            case NATIVE: return "native";
            case REGISTERED: return "registered";
        }
        return "unknown";
    }

    public boolean isProfileDataRecived() {
        return profileDataRecived;
    }

    public void setProfileDataRecived(boolean _profileDataRecived) {
        profileDataRecived = _profileDataRecived;
    }

    private static String getDefaultCurrencyName(){
        return "руб.";
    }


    /**
     * Falls back to the default currency name when curCurrency is null or empty.
     */
    public String getCurrencyName(){
        if (curCurrency == null || curCurrency.length() <= 0)
            return getDefaultCurrencyName();
        else
            return curCurrency;
    }


    /**
     * Must run after loginType and id_user are set. For example, VKONTAKTE with id_user "123"
     * gives "vk_123". Because string concatenation is used, a null id_user gives "vk_null". Every
     * other login type gives "".
     */
    public void setUserLogin(){
        switch (loginType){
            case VKONTAKTE:
                user_login = "vk_"+id_user;
                break;
            case FACEBOOK:
                user_login = "fb_"+id_user;
                break;
            case ODNOKLASSNIKI:
                user_login = "ok_"+id_user;
                break;
            default: user_login = "";
        }
        Log.e("action_coupon", "setUserLogin: "+user_login);
    }

    public String getUserBallsStr()
    {
        // Locale.ROOT always gives a dot as the decimal separator. For example, 12.5 becomes
        // "12.50", while the -1 sentinel becomes "?".
        if (user_ball < -0.000001f)
            return "?";
        return String.format(Locale.ROOT,"%1$.2f", user_ball);
    }

    public String getUserBalanceStr()
    {
        if (user_balance < -0.000001f)
            return "?";
        return String.format(Locale.ROOT,"%1$.2f", user_balance);
    }

    public boolean isUserBalanceRecived(){
        // The strict comparison with -0.000001 makes the -1 sentinel report false and 0 report
        // true.
        return user_balance > -0.000001f;
    }

    public boolean isUserBallsRecived(){
        return user_ball > -0.000001f;
    }

    /**
     * Resets login, credentials, personal data, balances and maternity homes. The received flag is
     * cleared last, so isProfilePresent and isChildPresent return false afterwards.
     */
    public void clearProfile() {
        Log.d("kiltest", "clearProfile");
        loginType = LoginType.NOT_LOGGED;
        soc_net_loginType = LoginType.UNKNOWN;

        setPhpsessid("");
        user_login = "";
        password = "";
        id_user = null;
        avatar_url = "";
        fio = "";
        email = "";
        phone = "";
        sex = ChildData.Sexs.UNKNOWN;

        birthday = "";
        city_name = "";
        city_id = -1;
        kinship_id = -1;
        user_ball = -1;
        user_balance = -1;
        kinship_name = "";
        pregnancy_duration = -1;
        maternityHomes = new ArrayList<MaternityHomeData>();

        // Cleared in place, so shared references to childsData stay valid but become empty.
        childsData.clear();

        // Also throws away single listeners held by ResponseListeners, which ties logout to the
        // network layer's state.
        ResponseListeners.clearAllSingleListener();
        Log.e("action_coupon", "clearProfile : user_login: "+user_login);
        setProfileDataRecived(false);
    }


    /**
     * Null or empty input is never accepted, so an empty stored session cannot be matched.
     * Otherwise the strings must be exactly equal.
     */
    public boolean isSessionCorrect(String _phpsessid){
        return (_phpsessid != null && _phpsessid.length() > 0 && _phpsessid.compareTo(phpsessid) == 0);
    }

    public boolean isLoggedToServer(){
        // A REGISTERED login type is not counted as logged in, even when a session id exists.
        return (phpsessid != null && phpsessid.length() > 0 && loginType!=LoginType.REGISTERED);
    }

    public boolean isLoggedToSocialNetwork(){
        return (soc_net_loginType == LoginType.VKONTAKTE || soc_net_loginType == LoginType.FACEBOOK || soc_net_loginType == LoginType.ODNOKLASSNIKI);
    }

    public String getSocialNetworkStringID(){
        switch (soc_net_loginType){
            case ODNOKLASSNIKI:
                return "Odnoklassniki";
            case VKONTAKTE:
                return "VKontakte";
            case FACEBOOK:
                return "Facebook";
            default:
                return "";
        }

    }

    /**
     * Returns a fixed number for each social network and -1 when none is set.
     */
    public int getLoggedSocialNetworkID(){
        switch (soc_net_loginType){
            case ODNOKLASSNIKI:
                return 6;
            case VKONTAKTE:
                return 5;
            case FACEBOOK:
                return 4;
            default:
                return -1;
        }

    }


    public boolean isProfilePresent(){
        // Requires both a server session and the profile data to have been received.
        return (isLoggedToServer() && isProfileDataRecived());
    }

    public boolean isCurrentUser(String _id_user){
        // Exact string comparison. A null on either side gives false.
        return (id_user != null && _id_user != null && _id_user.compareTo(id_user) == 0);
    }

    public CityData getCity(){
        // Returns whatever the registry returns for city_id, including -1 when no city is set.
        // getCityName treats a null result as an empty name.
        return LuckyChildCommonApp.getApplication().getCityByID(city_id);
    }

    public String getCityName() {
        CityData _city = LuckyChildCommonApp.getApplication().getCityByID(city_id);
        if (_city == null)
            return "";
        return _city.toString();
    }


    public boolean isChildPresent()
    {
        // Returns false unless the profile is present, even if children were added.
        if (!isProfilePresent())
            return false;
        if (childsData != null && childsData.size() > 0 )
            return true;
        return false;
    }

    public int getChildCount()
    {
        return (childsData == null ? 0 : childsData.size());
    }

    public void addMaternityHomeData (MaternityHomeData md){
        // Re-creates the list if it is null before adding. Duplicates are not checked.
        if (maternityHomes == null)
            maternityHomes = new ArrayList<MaternityHomeData>();
        maternityHomes.add(md);
    }

    public void clearAllMaternityHome(){
        maternityHomes = new ArrayList<MaternityHomeData>();
    }

    public ArrayList <MaternityHomeData> getMaternityHomeist(){
        return maternityHomes;
    }

    /**
     * Removes only the first entry with a matching id by index, then stops with break. Later
     * duplicates remain, and an unknown id does nothing.
     */
    public void deleteMaterityHome(int homeId) {
        if (maternityHomes != null){
            for (int i =0; i<maternityHomes.size(); i++){
                if (maternityHomes.get(i).id == homeId) {
                    maternityHomes.remove(i);
                    break;
                }
            }
        }
    }

}
