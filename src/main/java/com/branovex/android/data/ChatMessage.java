package com.branovex.android.data;

import android.text.TextUtils;

import com.branovex.android.MyBabyApp;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.UserPublicData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One chat message, filled by NetParse.parseChatMessages. Everything about its author comes from
 * the public user data the app has loaded for getIdUser().
 */
public class ChatMessage {
    private int id = -1;
    private String messageText = "";
    private String idUser = "";
    private Date messageDate = null;
    private int idMessageForReply = -1;
    private String photoURL = null;
    private String urlLink = null;
    private final ArrayList<String> smiles = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getMessageText() { return messageText; }
    public void setMessageText(String messageText) { this.messageText = messageText; }

    public String getIdUser() { return idUser; }
    public void setIdUser(String idUser) { this.idUser = idUser; }

    public Date getMessageDate() { return messageDate; }
    public void setMessageDate(Date messageDate) { this.messageDate = messageDate; }

    public String getMessageDateStr() { return Utils.getDateMonthNameNotCurYearAndHMString(messageDate); }

    public int getIdMessageForReply() { return idMessageForReply; }
    public void setIdMessageForReply(int idMessageForReply) { this.idMessageForReply = idMessageForReply; }

    public String getPhotoURL() { return photoURL; }
    public void setPhotoURL(String photoURL) { this.photoURL = photoURL; }

    /**
     * null when the message carries no link, so the adapters attach no link click.
     */
    public String getUrlLink() { return urlLink != null && urlLink.length() > 0 ? urlLink : null; }
    public void setUrlLink(String urlLink) { this.urlLink = urlLink; }

    public void addSmile(String smile) {
        if (smile != null && smile.length() > 0) smiles.add(smile);
    }

    public boolean isSmilesAdd() { return smiles.size() > 0; }

    public String getSmilesString() { return TextUtils.join(" ", smiles); }

    public boolean isOwnMessage() { return MyBabyApp.getApplication().isCurrentUser(idUser); }

    private UserPublicData getPublicUserData() { return MyBabyApp.getApplication().getPublicUserData(idUser); }

    public String getNameUser() {
        String name = MyBabyApp.getApplication().getPublicUserName(idUser);
        return name == null ? "" : name;
    }

    public String getUserAvatarLetter() {
        UserPublicData data = getPublicUserData();
        return data == null ? "" : data.getUserAvatarLetter();
    }

    public String getUserAvatarURL() { return MyBabyApp.getApplication().getPublicUserAvatarURL(idUser); }

    public String getPublicUserPregnancyDurationStr() { return MyBabyApp.getApplication().getPublicUserPregnancyDurationStr(idUser); }

    public ArrayList<String> getPublicUserArrayKidsAge() { return MyBabyApp.getApplication().getPublicUserArrayKidsAge(idUser); }

    public ArrayList<Boolean> getPublicUserArrayKidsSex() { return MyBabyApp.getApplication().getPublicUserArrayKidsSex(idUser); }

    /**
     * The maternity-home part of the chat filter: with a home id the author must have that home;
     * otherwise, with a name and a city, a home in that city whose name contains the name (any
     * case). Without either the filter is off and every author passes.
     */
    public boolean isMaternityHome(int idMaternityHome, String nameMaternityHome, int idCity) {
        boolean byName = nameMaternityHome != null && nameMaternityHome.length() > 0 && idCity >= 0;
        if (idMaternityHome < 0 && !byName) return true;
        UserPublicData data = getPublicUserData();
        if (data == null || data.maternityHomes == null) return false;
        String name = byName ? nameMaternityHome.toLowerCase() : null;
        for (MaternityHomeData home : data.maternityHomes) {
            if (idMaternityHome >= 0 ? home.id == idMaternityHome
                    : home.id_city == idCity && home.name != null && home.name.toLowerCase().contains(name))
                return true;
        }
        return false;
    }

    /**
     * The child-age part of the chat filter, in full years; -1 leaves that bound open. Passes when
     * one of the author's children is within the bounds, or when both bounds are open.
     */
    public boolean isChildInRange(int ageFrom, int ageTo) {
        if (ageFrom < 0 && ageTo < 0) return true;
        UserPublicData data = getPublicUserData();
        if (data == null || data.getKidsBirthDay() == null) return false;
        Calendar now = Calendar.getInstance();
        for (Date birthday : data.getKidsBirthDay()) {
            if (birthday == null) continue;
            Calendar b = Calendar.getInstance();
            b.setTime(birthday);
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)))
                age--;
            if ((ageFrom < 0 || age >= ageFrom) && (ageTo < 0 || age <= ageTo)) return true;
        }
        return false;
    }
}
