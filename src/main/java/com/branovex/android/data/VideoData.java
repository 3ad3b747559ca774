/*
 * Holds a video event for the timeline: video URL, caption, preview picture URL, caption color and
 * description, set through the setters. The timeline overrides read these values back, show a play
 * button and use the preview URL as the extra image. It builds no save or delete requests, and its
 * fields round-trip through a Parcel after the base event fields.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;

public class VideoData extends EventData {

    private String videoUrl;
    private String caption;
    private String picturePreviewUrl;
    /**
     * Initialised from a color resource whenever an instance is built, so MyBabyApp must be ready
     * first. setCaptionColor or the parcel constructor then overwrite it.
     */
    private int captionColor = MyBabyApp.getColorResource(R.color.defaultEventCaptionColor);
    private String descriptoion;

    public VideoData() {
        super(EventType.TypeEvent.VIDEO);
    }

    /**
     * Null becomes "" here and in getDescriptoion, but getVideoUrl and getPicturePreviewUrl can
     * return null.
     */
    private String getCaption() {
        return caption == null ? "" : caption;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    private String getPicturePreviewUrl() {
        return picturePreviewUrl;
    }

    private String getDescriptoion() {
        return descriptoion == null ? "" : descriptoion;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPicturePreviewUrl(String picturePreviewUrl) {
        this.picturePreviewUrl = picturePreviewUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaptionColor(int captionColor) {
        this.captionColor = captionColor;
    }

    public void setDescriptoion(String descriptoion) {
        this.descriptoion = descriptoion;
    }

    @Override
    public boolean isShowVideoPlayButton() {
        return true;
    }

    @Override
    public String getEventCaption1ForTimelineStr() {
        return BaseUtils.getStringFromDateDDMMYYYY(getDate());
    }

    @Override
    public String getEventCaption2ForTimelineStr() {
        // Timeline line two is the caption itself, not a formatted resource string as in the other
        // event types.
        return getCaption();
    }

    @Override
    public String getEventDescriptionForTimelineStr() {
        return getDescriptoion();
    }

    @Override
    public int getEventTypeIconImageResourceId() {
        return R.drawable.ic_action_video;
    }

    @Override
    public int getEventColorCaption() {
        // Returns the stored color, so each video can tint its caption differently.
        return captionColor;
    }

    @Override
    public String getEventTypeAddonImageURI() {
        // May be null when no preview URL was set.
        return getPicturePreviewUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match writeToParcel: URL, caption, color int, preview URL, description. The color
     * read here replaces the resource default set by the field initializer.
     */
    private VideoData(Parcel in) {
        super(in);
        videoUrl = in.readString();
        caption = in.readString();
        captionColor = in.readInt();
        picturePreviewUrl = in.readString();
        descriptoion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoUrl);
        dest.writeString(caption);
        dest.writeInt(captionColor);
        dest.writeString(picturePreviewUrl);
        dest.writeString(descriptoion);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
