/*
 * Parcelable record of one child: id, name, birthday, a free-text growth string, sex, height,
 * weight, two Apgar scores, the list of users with access, and an avatar given either as a URL or
 * as a bitmap to save. Values are set through overloaded constructors or setData, and any field
 * not passed keeps its default. Height and weight default to 0 and the Apgar scores to -1, and the
 * Str getters turn these into "". writeToParcel and the Parcel constructor must keep the same
 * field order. The bitmap is not parceled, so it comes back null after a parcel round trip.
 */
package com.branovex.common.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChildData implements Parcelable {
    private String id;
    private String fio;
    private String birthday;
    private String growth;
    private Sexs sex;

    private int height = 0;
    private int weight = 0;
    /**
     * -1 means not entered. isApgar1Correct and isApgar2Correct reject it, and the Str getters
     * hide it.
     */
    private int apgar1 = -1;
    private int apgar2 = -1;

    private String avatarUrl = null;
    /**
     * Held in memory only. It is neither written to nor read from the Parcel.
     */
    private Bitmap avatarBitmapForSave;

    /**
     * setProfileAccess stores the caller's list object itself, so later changes made through
     * either reference are shared.
     */
    private ArrayList<UserPublicData> profileAccess = new ArrayList<>();

    public enum Sexs{
        UNKNOWN,
        MALE,
        FEMALE;
    }


    /**
     * Updates only the four basic fields. Height, weight, Apgar scores and avatar keep their
     * current values.
     */
    public void setData(String _fio, String _birthday, String _growth, Sexs _sex) {
        fio = _fio;
        birthday = _birthday;
        growth = _growth;
        sex = _sex;
    }

    public void setData(String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2) {
        fio = _fio;
        birthday = _birthday;
        growth = _growth;
        sex = _sex;
        height = _height;
        weight = _weight;
        apgar1 = _apgar1;
        apgar2 = _apgar2;
    }

    /**
     * Stores the URL as given, including an empty string, and leaves avatarBitmapForSave
     * unchanged.
     */
    public void setData(String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2, String _avatarUrl) {
        fio = _fio;
        birthday = _birthday;
        growth = _growth;
        sex = _sex;
        height = _height;
        weight = _weight;
        apgar1 = _apgar1;
        apgar2 = _apgar2;
        avatarUrl = _avatarUrl;
    }

    /**
     * Stores the bitmap and leaves avatarUrl unchanged.
     */
    public void setData(String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2, Bitmap _avatarBitmap) {
        fio = _fio;
        birthday = _birthday;
        growth = _growth;
        sex = _sex;
        height = _height;
        weight = _weight;
        apgar1 = _apgar1;
        apgar2 = _apgar2;
        avatarBitmapForSave = _avatarBitmap;
    }

    public void setProfileAccess(ArrayList<UserPublicData> profData) {
        profileAccess = profData;
    }

    public static Sexs getSexFromString(String _sex) {
        // Lower-casing with Locale.US makes "M" and "m" both give MALE and "F" or "f" give FEMALE.
        // Anything else, including "", gives UNKNOWN. A null argument throws NullPointerException.
        _sex = _sex.toLowerCase(Locale.US);

        return (_sex.compareTo("m") == 0 ? Sexs.MALE : (_sex.compareTo("f") == 0 ? Sexs.FEMALE : Sexs.UNKNOWN));
    }


    public String getCurrentSexString() {
        return getSexString(sex);
    }

    public static String getSexString(Sexs _sex) {
        // The inverse of getSexFromString, returning upper-case letters and "" for UNKNOWN. A null
        // value throws NullPointerException from the switch.
        switch (_sex) {
            case MALE:
                return "M";
            case FEMALE:
                return "F";
            case UNKNOWN:
                return "";
        }
        return "";
    }


    public ChildData(String _id, String _fio, String _birthday, String _growth, Sexs _sex) {
        this.id = _id;
        this.fio = _fio;
        this.birthday = _birthday;
        this.growth = _growth;
        this.sex = _sex;
    }

    /**
     * Takes no id, so isSetID stays false until setId is called. growth and avatarUrl remain null.
     */
    public ChildData(String _fio, String _birthday, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2) {
        this.fio = _fio;
        this.birthday = _birthday;
        this.sex = _sex;
        this.height = _height;
        this.weight = _weight;
        this.apgar1 = _apgar1;
        this.apgar2 = _apgar2;
    }

    public ChildData(String _id, String _fio, String _birthday, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2) {
        this.id = _id;
        this.fio = _fio;
        this.birthday = _birthday;
        this.sex = _sex;
        this.height = _height;
        this.weight = _weight;
        this.apgar1 = _apgar1;
        this.apgar2 = _apgar2;
    }

    public ChildData(String _id, String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2) {
        this.id = _id;
        this.fio = _fio;
        this.birthday = _birthday;
        this.growth = _growth;
        this.sex = _sex;
        this.height = _height;
        this.weight = _weight;
        this.apgar1 = _apgar1;
        this.apgar2 = _apgar2;
    }

    public ChildData(String _id, String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2, Bitmap _avatarBitmap) {
        this.id = _id;
        this.fio = _fio;
        this.birthday = _birthday;
        this.growth = _growth;
        this.sex = _sex;
        this.height = _height;
        this.weight = _weight;
        this.apgar1 = _apgar1;
        this.apgar2 = _apgar2;
        avatarBitmapForSave = _avatarBitmap;
    }

    public ChildData(String _id, String _fio, String _birthday, String _growth, Sexs _sex, int _height, int _weight, int _apgar1, int _apgar2, String _avatarUrl) {
        this.id = _id;
        this.fio = _fio;
        this.birthday = _birthday;
        this.growth = _growth;
        this.sex = _sex;
        this.height = _height;
        this.weight = _weight;
        this.apgar1 = _apgar1;
        this.apgar2 = _apgar2;
        // An empty URL is normalised to null, so getAvatarUrl returns null exactly when
        // isSetAvatarURL is false.
        if (_avatarUrl != null && _avatarUrl.length() <= 0)
            _avatarUrl = null;
        avatarUrl = _avatarUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one must be
     * mirrored in the other, or values will shift into the wrong fields.
     */
    public ChildData(Parcel _parcelObject) {
        this.id = _parcelObject.readString();
        this.fio = _parcelObject.readString();
        this.birthday = _parcelObject.readString();
        this.growth = _parcelObject.readString();
        this.sex = (Sexs) _parcelObject.readSerializable();
        this.height = _parcelObject.readInt();
        this.weight = _parcelObject.readInt();
        this.apgar1 = _parcelObject.readInt();
        this.apgar2 = _parcelObject.readInt();
        this.avatarUrl = _parcelObject.readString();
        profileAccess = new ArrayList<>();
        // The class loader is needed so readList can rebuild the UserPublicData entries.
        _parcelObject.readList(profileAccess, UserPublicData.class.getClassLoader());
    }

    public String getFIO() {
        return fio;
    }

    public String getBirthday() {
        return birthday;
    }

    public Date getBirthdayDate() {
        // Parses birthday with the day.month.year pattern, for example "05.03.2020".
        return BaseUtils.getDateFromStrFormat(birthday, "dd.MM.yyyy");
    }

    public String getChildGrowth() {
        return growth;
    }

    public int getHeight() {
        return height;
    }

    public String getHeightStr() {
        // A value of 0 or below is treated as unset and shown as "".
        if (this.getHeight() > 0)
            return String.valueOf(this.getHeight());
        return "";
    }

    public int getWeight() {
        return weight;
    }

    public String getWeightStr() {
        if (this.getWeight() > 0)
            return String.valueOf(this.getWeight());
        return "";
    }

    public int getApgar1() {
        return apgar1;
    }

    /**
     * Accepts only 0 to 10 inclusive, so the unset value -1 fails.
     */
    public boolean isApgar1Correct() {
        return (this.apgar1 >= 0 && this.apgar1 <= 10);
    }

    public String getApgar1Str() {
        // Uses >= 0, so a score of 0 is shown as "0" while -1 gives "".
        if (this.getApgar1() >= 0)
            return String.valueOf(this.getApgar1());
        return "";
    }

    public int getApgar2() {
        return apgar2;
    }

    public boolean isApgar2Correct() {
        return (this.apgar2 >= 0 && this.apgar2 <= 10);
    }

    public String getApgar2Str() {
        if (this.getApgar2() >= 0)
            return String.valueOf(this.getApgar2());
        return "";
    }

    public String getApgarStr() {
        // Both scores must be above 0. For example, 8 and 9 give "8/9", but 0 and 7 give "" even
        // though getApgar1Str would show "0".
        if (this.getApgar1() > 0 && this.getApgar2() > 0)
            return this.getApgar1Str() + "/" + this.getApgar2Str();
        return "";
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isSetAvatarURL() {
        return (avatarUrl != null && avatarUrl.length() > 0);
    }

    public void setAvatarUrl(String _url) {
        avatarUrl = _url;
    }

    public Bitmap getAvatarBitmapForSave() {
        return avatarBitmapForSave;
    }


    public String getChildData() {
        // A null growth returns the birthday alone. Otherwise they are joined with a comma, for
        // example "01.02.2020, x".
        String grwth = getChildGrowth();
        if (grwth == null)
            return birthday;
        else
            return birthday + ", " + grwth;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the newly stored id back to the caller.
     */
    public String setId(String id) {
        this.id = id;
        return this.id;
    }

    public boolean isSetID() {
        return (id != null && id.length() > 0);
    }


    public Sexs getSex() {
        return sex;
    }

    public String getSexFullString()
    {
        // Maps the sex to a localised boy or girl string resource and UNKNOWN to "". A null sex
        // throws NullPointerException.
        switch (sex){
            case MALE:
                return LuckyChildCommonApp.getStringResource(R.string.l_boy);
            case FEMALE:
                return LuckyChildCommonApp.getStringResource(R.string.l_girl);
            case UNKNOWN:
                return "";
        }
        return "";
    }


    /**
     * The static CREATOR field is what Android uses to rebuild ChildData objects and arrays from a
     * Parcel.
     */
    public static final Creator<ChildData> CREATOR = new Creator<ChildData>() {
        @Override
        public ChildData createFromParcel(Parcel source) {
            return new ChildData(source);
        }

        @Override
        public ChildData[] newArray(int size) {
            return new ChildData[size];
        }
    };

    public ArrayList<UserPublicData> getProfileAccess() {
        return profileAccess;
    }

    public void addProfileAccess(UserPublicData data) {
        profileAccess.add(data);
    }

    public void removeProfileAccess(UserPublicData data) {
        // ArrayList.remove(Object) uses UserPublicData's equals and removes only the first match.
        profileAccess.remove(data);
    }

    public void clearProfileAccess() {
        profileAccess.clear();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.fio);
        dest.writeString(this.birthday);
        dest.writeString(this.growth);
        dest.writeSerializable(this.sex);
        dest.writeInt(this.height);
        dest.writeInt(this.weight);
        dest.writeInt(this.apgar1);
        dest.writeInt(this.apgar2);
        dest.writeString(this.avatarUrl);
        dest.writeList(this.profileAccess);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
}
