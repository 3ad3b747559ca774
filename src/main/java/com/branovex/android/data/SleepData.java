/*
 * Represents one sleep event: a start time inherited from EventData, an optional end time, a
 * duration, a quality rating, a comment and a write type where 3 marks a sleep still in progress.
 * Instances pass between components through Parcel, and the private constructor reads the fields
 * in exactly the order writeToParcel writes them. getStringForSave builds the form-encoded add or
 * update request for the server, while the timeline and chart methods render captions, durations
 * and bar text. getSleepNightDayDuration splits the start-to-end interval into daytime and
 * night-time minutes across calendar days.
 */
package com.branovex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.net.Requests;

import java.util.Date;

public class SleepData extends EventData {
    public static final Parcelable.Creator<SleepData> CREATOR = new Parcelable.Creator<SleepData>() {
        @Override
        public SleepData createFromParcel(Parcel in) {
            return new SleepData(in);
        }

        @Override
        public SleepData[] newArray(int size) {
            return new SleepData[size];
        }
    };
    /**
     * These are minute-of-day bounds of the daytime window, 540 (09:00) to 1260 (21:00).
     * getSleepNightDayDuration counts minutes inside this window as day sleep and all other
     * minutes as night sleep.
     */
    private final int TIME_DAY_SLEEP_BEGIN = 9 * 60;// Начало времени считается сном сон с 9 утра
    private final int TIME_DAY_SLEEP_END = 21 * 60;//Конец времени считается сном заканчивается в 9 вечера
    // поля
    private Date endDate = null;
    /**
     * Duration is treated as seconds: it is formatted by getStringFromNumSecondFull and divided by
     * 60 in getSleepDurationInMinutes.
     */
    private int duration = 0;
    private int rateQuality = 0;
    private String comment;
    private int writeType;//3-не закончен

    // конструктор
    public SleepData() {
        super(EventType.TypeEvent.SLEEP);
    }

    // Parcelable
    private SleepData(Parcel in) {
        super(in);
        final long tmp = in.readLong();
        endDate = tmp != -1 ? new Date(tmp) : null;
        duration = in.readInt();
        rateQuality = in.readInt();
        comment = in.readString();
        writeType = in.readInt();
    }

    // геттеры
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRateQuality() {
        return rateQuality;
    }

    public void setRateQuality(int rateQuality) {
        this.rateQuality = rateQuality;
    }

    public String getComment() {
        return (comment == null)?"":comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getWriteType() {
        return writeType;
    }

    public void setWriteType(int writeType) {
        this.writeType = writeType;
    }

    @Override
    public String getDateTag() {
        return "sleepDate";
    }

    @Override
    public String getActionDelete() {
        return "delete_dream";
    }

    /**
     * Возвращает строку для БД сервера
     *
     * @param isNew -новая или существующая
     */
    @Override
    public String getStringForSave(boolean isNew) {
        // The request always carries action, start date, write type, duration and comments. The id
        // is added only for updates, enddate only when set, and quality only when nonzero, so a
        // rating of 0 is sent as no rating at all.
        int rate = getRateQuality();
        return Requests.encodeParam("action", isNew ? "add_dream" : "update_dream") +
                (isNew ? "" : Requests.encodeParam("id", String.valueOf(getId()))) +
                Requests.encodeParam("startdate", BaseUtils.getStringFromDateDDMMYYYYHMS(getDate())) +
                ((endDate == null) ? "" : Requests.encodeParam("enddate", BaseUtils.getStringFromDateDDMMYYYYHMS(endDate))) +
                Requests.encodeParam("write_type", String.valueOf(getWriteType())) +
                ((rate != 0) ? Requests.encodeParam("quality", String.valueOf(getRateQuality())) : "") +
                Requests.encodeParam("duration", String.valueOf(getDuration())) +
                Requests.encodeParam("comments", getComment());
    }

    public String getPeriodSleepString() {
        // Returns "" unless both the start and the end are known; otherwise it returns two
        // HHMM-formatted times joined by a hyphen.
        return (getEndDate() != null && getDate() != null) ? (BaseUtils.getStringFromDateHHMM(getDate()) + "-" + BaseUtils.getStringFromDateHHMM(getEndDate())) : "";
    }

    private String getPeriodTime() {
        // Checks only the end date, so a sleep without an end gives "".
        return (endDate == null) ? "" : (Utils.getHMString(getDate())
                + "-" + Utils.getHMString(endDate));
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // -1 stands for a missing end date, and the Parcel constructor decodes it back to null.
        out.writeLong(endDate != null ? endDate.getTime() : -1);
        out.writeInt(duration);
        out.writeInt(rateQuality);
        out.writeString(comment);
        out.writeInt(writeType);
    }

    @Override
    public int getEventTypeIconImageResourceId() {
        return R.drawable.ic_action_sleep;
    }

    @Override
    public String getEventCaption1ForTimelineStr() {
        // An unfinished sleep has no end, so the caption shows only the start date and time
        // instead of the date plus the period.
        if (isNotCompletedEvent()) {
            return BaseUtils.getStringFromDateDDMMYYYYHM(getDate());
        }
        return BaseUtils.getStringFromDateDDMMYYYY(getDate()) + " " + getPeriodTime();
    }

    @Override
    public String getEventCaption2ForTimelineStr() {
        return MyBabyApp.getApplication().getString(R.string.l_timeline_sleep_caption2);
    }

    public String getSleepDurationStr() {
        return Utils.getStringFromNumSecondFull(getDuration());
    }

    @Override
    public String getEventDescriptionForTimelineStr() {
        // An unfinished sleep shows a fixed "uncompleted" label because its duration is not final
        // yet.
        if (isNotCompletedEvent()) {
            return MyBabyApp.getStringResource(R.string.l_sleep_uncompleted);
        }
        return getSleepDurationStr();
    }

    @Override
    public int getChatIntValue() {
        return getSleepDurationInMinutes();
    }

    public int getSleepDurationInMinutes() {
        // Rounds seconds to the nearest minute, with halves rounding up: 89 s gives (89+30)/60 =
        // 1, and 90 s gives 2.
        return (getDuration() + 30) / 60;
    }

    @Override
    public String getChatBarDescription() {
        Date start = this.getDate();
        // Fills the bar description format with the start time, the end time and the formatted
        // duration, in that order.
        return String.format(MyBabyApp.getApplication().getString(R.string.l_statistic_chart_bar_description_day_sleep),
                BaseUtils.getStringFromDateHHMM(start),
                BaseUtils.getStringFromDateHHMM(endDate),
                getSleepDurationStr());
    }

    /**
     * Returns {dayMinutes, nightMinutes}, or null when the start or end is missing. It walks every
     * day index from the start day to the end day; the first day begins at the start time, the
     * last day stops at the end time, and any day in between covers 0 to 1440. Each day's span is
     * then clipped against the 540 to 1260 window.
     */
    public int[] getSleepNightDayDuration() {
        Date start = this.getDate();
        Date end = this.endDate;
        if (start == null || end == null) {
            return null;
        }
        final int dayIndexStart = Utils.getUniqueDayDate(start);
        final int timeStart = BaseUtils.getTimeFromDate(start);
        final int dayIndexEnd = Utils.getUniqueDayDate(end);
        final int timeEnd = BaseUtils.getTimeFromDate(end);
        int durationDay = 0;
        int durationNight = 0;
        for (int current_day_index = dayIndexStart; current_day_index <= dayIndexEnd; current_day_index++) {
            int startTimeInDay = (current_day_index == dayIndexStart) ? timeStart : 0;
            int endTimeInDay = (current_day_index == dayIndexEnd) ? timeEnd : (24 * 60);

            //Определяем время перед днем
            int minutes = Math.min(endTimeInDay, TIME_DAY_SLEEP_BEGIN) - startTimeInDay;
            if (minutes > 0) {
                durationNight += minutes;
            }

            //Определяем время после дня
            minutes = endTimeInDay - Math.max(startTimeInDay, TIME_DAY_SLEEP_END);
            if (minutes > 0) {
                durationNight += minutes;
            }

            //Определяем время в дне
            minutes = Math.min(endTimeInDay, TIME_DAY_SLEEP_END) - Math.max(startTimeInDay, TIME_DAY_SLEEP_BEGIN);
            if (minutes > 0) {
                durationDay += minutes;
            }
        }
        return new int[]{durationDay, durationNight};
    }

    @Override
    public boolean isNotCompletedEvent() {
        return writeType == 3;//3 - значит засыпаю
    }
}
