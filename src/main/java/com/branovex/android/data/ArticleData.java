/*
 * Holds an article event's photo and page URLs, caption, description, caption color and section,
 * and feeds them to the timeline getters at the end of the class. It travels through an Android
 * Parcel. writeToParcel writes the superclass fields first and then this class's fields, and the
 * private Parcel constructor reads them back in that same order, so both lists must change
 * together. Null caption and description become empty strings only when they are read for the
 * timeline.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

public class ArticleData extends EventData {
    /**
     * -1 marks an article ID that was never set, and sectionID uses the same marker.
     */
    private int articleID = -1;
    private String photoUrl = null;
    private String articleUrl = null;
    private String caption;
    private String description;
    /**
     * Resolved from the app color resource whenever an instance is built, including through the
     * Parcel constructor, which then overwrites it with the stored value.
     */
    private int captionColor = MyBabyApp.getColorResource(R.color.defaultEventCaptionColor);
    private int sectionID = -1;
    private String sectionName = null;

    public ArticleData() { super(EventType.TypeEvent.ARTICLE); }

    public int getArticleID() { return articleID; }
    public void setArticleID(int newArticleID) { articleID = newArticleID; }

    /**
     * Null-safe reads behind the timeline caption and description getters, so those two getters
     * never return null.
     */
    private String getArticleCaption() { return caption == null? "" : caption; }
    private String getArticleDescription() { return description == null? "" : description; }
    public String getPhotoUrl() { return photoUrl; }
    public String getArticleUrl() { return articleUrl; }
    public int getSectionID() { return sectionID; }
    public String getSectionName() { return sectionName; }

    public void setArticleUrl(String newArticleUrl) { this.articleUrl = newArticleUrl; }
    public void setPhotoUrl(String newPhotoUrl) { this.photoUrl = newPhotoUrl; }
    public void setArticleCaption(String newArticleCaption) { this.caption = newArticleCaption; }
    public void setArticleDescription(String newArticleDescription) { this.description = newArticleDescription; }
    public void setCaptionColor(int newCaptionColor) { this.captionColor = newCaptionColor; }
    public void setSectionID(int newSectionID) { this.sectionID = newSectionID; }
    public void setSectionName(String newSectionName) { this.sectionName = newSectionName; }

    public int describeContents() { return 0; }

    /**
     * Parcel values are positional, so these reads must follow writeToParcel exactly; reading one
     * field out of order would shift every field after it.
     */
    private ArticleData(Parcel in) {
        super(in);

        articleID = in.readInt();
        photoUrl = in.readString();
        articleUrl = in.readString();
        caption = in.readString();
        description = in.readString();
        captionColor = in.readInt();
        sectionID = in.readInt();
        sectionName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ArticleData instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArticleData> CREATOR	= new Parcelable.Creator<ArticleData>() {
        public ArticleData createFromParcel(Parcel in) { return new ArticleData(in); }
        public ArticleData[] newArray(int size) { return new ArticleData[size]; }
    };

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(articleID);
        dest.writeString(photoUrl);
        dest.writeString(articleUrl);
        dest.writeString(caption);
        dest.writeString(description);
        dest.writeInt(captionColor);
        dest.writeInt(sectionID);
        dest.writeString(sectionName);
    }

    public int getEventTypeIconImageResourceId() { return R.drawable.ic_action_chat; }
    /**
     * The first timeline caption is the inherited event date in day-month-year form, not text from
     * the article.
     */
    public String getEventCaption1ForTimelineStr() { return BaseUtils.getStringFromDateDDMMYYYY(getDate()); }
    public String getEventCaption2ForTimelineStr() { return getArticleCaption(); }
    public String getEventDescriptionForTimelineStr() { return getArticleDescription(); }
    public int getEventColorCaption() { return captionColor; }
    /**
     * The timeline addon image is the article photo URL, which stays null unless setPhotoUrl was
     * called.
     */
    public String getEventTypeAddonImageURI() { return getPhotoUrl(); }
}
