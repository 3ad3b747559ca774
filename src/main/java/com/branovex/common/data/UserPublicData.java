/*
 * Public profile of a user: id, name, kinship, avatar, city, pregnancy duration, ban status,
 * maternity homes and child data. It implements Parcelable, and writeToParcel and the Parcel
 * constructor must read and write the fields in the same order. Child data lives in parallel
 * lists: addKidsAge appends a formatted birthday string and a sex flag together, while birthday
 * dates are held in a separate array that is replaced as a whole.
 */
package com.branovex.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;

import java.util.ArrayList;
import java.util.Date;

public class UserPublicData implements Parcelable {
    public String id;
    public String name = "";
    public String kinship = "";
    public String avatar_url = "";
    /**
     * When filled through addKidsAge, entry i here belongs to the same child as entry i in
     * kidsSex.
     */
    private ArrayList<String> kidsAgeStr = new ArrayList<>();
    /**
     * Stays null until addKidsBirthday is called; null entries are allowed and are parceled as -1.
     */
    private Date[] kidsBirthDay = null;
    public ArrayList<Boolean> kidsSex = new ArrayList<>();
    private BanStatusType banStatus = BanStatusType.UNKNOWN;
    public String city_name = "";
    public int city_id = -1;
    public int pregnancy_duration = -1;

    public void addKidsAge (Date child_birthday, boolean is_child_male) {
        kidsAgeStr.add(BaseUtils.getDateStringShort(child_birthday));
        kidsSex.add(is_child_male);
    }

    public void addKidsBirthday (Date[] d) {
        this.kidsBirthDay = d;
    }

    public String getId() {return id;}

    public String getName() {
        return name == null ? "" : name;
    }

    public String getAvatarURL() {
        return avatar_url == null ? "" : avatar_url;
    }

    /**
     * Uppercases the first character with the default locale; returns "" when the name is empty or
     * null, since getName maps null to "".
     */
    public String getUserAvatarLetter() {
        String userName = getName();
        if (userName.length() < 1) return "";
        return userName.substring(0,1).toUpperCase();
    }

    public BanStatusType getBanStatus() {
        return banStatus;
    }

    public void setBanStatus(BanStatusType banStatus) {
        this.banStatus = banStatus;
    }

    public boolean isSetAvatarURL() {
        return  (avatar_url != null) && (avatar_url.length() > 0);
    }

    public UserPublicData() {

    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; any change on one side
     * must be mirrored on the other, or every later field is misread.
     */
    public UserPublicData(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar_url = in.readString();
        kinship = in.readString();

        // The ban status travels as an int: 1 is BANED, 2 is UNBANED, and any other value becomes
        // UNKNOWN.
        switch (in.readInt()) {
            case 1:
                banStatus = BanStatusType.BANED;
                break;
            case 2:
                banStatus = BanStatusType.UNBANED;
                break;
            default:
                banStatus = BanStatusType.UNKNOWN;
                break;
        }

        city_id = in.readInt();
        city_name = in.readString();
        pregnancy_duration = in.readInt();

        // each list is preceded by a flag: 1 means the list was null
        boolean flag = (in.readInt() == 1);
        // Field initializers have already run, so a list that is not read here stays an empty
        // ArrayList rather than null.
        if (!flag) {
            maternityHomes = new ArrayList<>();
            in.readList(maternityHomes, MaternityHomeData.class.getClassLoader());
        }

        flag = (in.readInt() == 1);
        if (!flag) {
            kidsSex = new ArrayList<>();
            in.readList(kidsSex, MaternityHomeData.class.getClassLoader());
        }

        flag = (in.readInt() == 1);
        if (!flag) {
            kidsAgeStr = new ArrayList<>();
            in.readList(kidsAgeStr, MaternityHomeData.class.getClassLoader());
        }

        // A length of 0 leaves kidsBirthDay null, so an empty array that was written comes back as
        // null; each stored -1 becomes a null entry.
        int len = in.readInt();
        if (len > 0) {
            kidsBirthDay = new Date[len];
            for (int i = 0; i < len; i++) {
                final long l = in.readLong();
                kidsBirthDay[i] = (l == -1) ? null : new Date(l);
            }
        }
    }

    public UserPublicData(String id, String name, String avatar_url) {
        this.id = id;
        this.name = name;
        this.avatar_url = avatar_url;
    }

    public UserPublicData(String id, String name, String avatar_url,  String kinship) {
        this.id = id;
        this.name = name;
        this.avatar_url = avatar_url;
        this.kinship = kinship;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(avatar_url);
        parcel.writeString(kinship);

        // 0 stands for UNKNOWN; the constructor also maps any unrecognised value back to UNKNOWN.
        int intBanStatus = 0;
        if (banStatus == BanStatusType.BANED) intBanStatus = 1;
        else if (banStatus == BanStatusType.UNBANED) intBanStatus = 2;

        parcel.writeInt(intBanStatus);
        parcel.writeInt(city_id);
        parcel.writeString(city_name);
        parcel.writeInt(pregnancy_duration);

        parcel.writeInt( (maternityHomes == null) ? 1 : 0);
        parcel.writeList(maternityHomes);

        parcel.writeInt( (kidsSex == null) ? 1 : 0);
        parcel.writeList(kidsSex);

        parcel.writeInt( (kidsAgeStr == null) ? 1 : 0);
        parcel.writeList(kidsAgeStr);

        // A null array is written as length 0 with no entries after it.
        int len = (kidsBirthDay == null) ? 0 : kidsBirthDay.length;

        parcel.writeInt(len);
        if (kidsBirthDay != null) {
            // A null date is written as -1, so a Date whose time is exactly -1 ms also reads back
            // as null.
            for (Date d : kidsBirthDay) parcel.writeLong((d == null) ? -1 : d.getTime());
        }
    }

    /**
     * Required by Parcelable; it rebuilds each object through the Parcel constructor.
     */
    public static final Creator<UserPublicData> CREATOR = new Creator<UserPublicData>() {
        @Override
        public UserPublicData createFromParcel(Parcel in) {
            return new UserPublicData(in);
        }

        @Override
        public UserPublicData[] newArray(int size) {
            return new UserPublicData[size];
        }
    };

    public ArrayList<MaternityHomeData> maternityHomes = new ArrayList<>();
    public void addMaternityHomeData(MaternityHomeData d) {
        // Re-creates the list if the public field was set to null, so adding never throws for that
        // reason.
        if (maternityHomes == null) maternityHomes = new ArrayList<>();
        maternityHomes.add(d);
    }
    public void clearAllMaternityHome() {
        // Assigns a new list rather than clearing the old one, so a list obtained earlier keeps
        // its items.
        maternityHomes = new ArrayList<>();
    }

    public String getCityName() {
        // Uses the application's city lookup by city_id, not the city_name field; returns "" when
        // the lookup gives null.
        CityData c =  LuckyChildCommonApp.getApplication().getCityByID(city_id);
        if (c == null) return "";
        return c.toString();
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public ArrayList<String> getKidsAgeStr() {
        return kidsAgeStr;
    }

    public Date[] getKidsBirthDay() {
        return kidsBirthDay;
    }

    public enum BanStatusType {
        UNKNOWN,
        BANED,
        UNBANED
    }

}
