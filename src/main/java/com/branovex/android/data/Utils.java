/*
 * Static helpers that turn dates, durations and counts into display text, plus date arithmetic,
 * date comparison, a chat-list user id collector and a drawable recolouring helper. Month names
 * come from three string arrays loaded once from app resources. Public month-name methods take
 * 1-based months and read index month - 1, while the methods that set Calendar.MONTH directly take
 * Calendar's 0-based month. Several count-word methods choose a string resource pattern from the
 * number's last digits and format the number into it, and the duration methods split a count into
 * days, hours, minutes and seconds and join those words. Calendar.getInstance() is used
 * throughout, so fields follow the device's default time zone.
 */
package com.branovex.android.data;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.ChildData;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {

    /**
     * Each array is indexed 0 to 11 by month - 1. The Scl array feeds both the date formatters and
     * the reverse parse in replaceFullMonthNameSclByNum, so both directions read the same names.
     */
    private static String[] shortMonthNameArray, fullMonthNameArray, fullMonthNameSclArray;

    static {
        // Runs once, when the class is first used, so MyBabyApp.getApplication() must already
        // return the application by then.
        shortMonthNameArray = MyBabyApp.getApplication().getResources().getStringArray(R.array.shortMonthNames);
        fullMonthNameArray = MyBabyApp.getApplication().getResources().getStringArray(R.array.fullMonthNames);
        fullMonthNameSclArray = MyBabyApp.getApplication().getResources().getStringArray(R.array.fullMonthNamesScl);
    }

    /**
     * Builds the sex text, the separator resource and the birthday string into one spannable. Only
     * the sex part gets coloured, and only when the sex is known: MALE takes boyColor, and every
     * other known value takes girlColor.
     */
    static public SpannableStringBuilder getChildDataFIOBirthday(ChildData childData) {
        String sexStr = childData.getSexFullString();
        SpannableStringBuilder infoStrSpan = new SpannableStringBuilder(sexStr);
        String sep = LuckyChildCommonApp.getStringResource(R.string.l_child_data_separator);
        String birthdayStr = childData.getBirthday();
        infoStrSpan.append(sep).append(birthdayStr);
        ChildData.Sexs sex = childData.getSex();
        if (sex != ChildData.Sexs.UNKNOWN) {
            int color = LuckyChildCommonApp.getColorResource(sex == ChildData.Sexs.MALE ? R.color.boyColor : R.color.girlColor);
            // The span covers characters 0 to sexStr.length(), which is exactly the first appended
            // piece. With INCLUSIVE_INCLUSIVE, text later inserted at either edge of that range
            // also takes the colour.
            infoStrSpan.setSpan(new ForegroundColorSpan(color), 0, sexStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return infoStrSpan;
    }

    /**
     * Months outside 1 to 12, including 0, return an empty string rather than throwing. For
     * example, month 3 reads shortMonthNameArray[2] and adds a trailing dot.
     */
    static public String getShortMonthName(int month) {
        if (month > 0 && month <= 12) {
            return shortMonthNameArray[month - 1] + ".";
        }
        return "";
    }

    static public String getFullMonthName(int month) {
        if (month > 0 && month <= 12)
            return fullMonthNameArray[month - 1];
        return "";
    }

    static public String getFullMonthNameScl(int month) {
        if (month > 0 && month <= 12)
            return fullMonthNameSclArray[month - 1];
        return "";
    }

    /**
     * Replaces each name from the Scl array with ".N." (N being its 1-based month), then strips
     * every space. For example, "05 <name at index 4> 2023" becomes "05 .5. 2023" and then
     * "05.5.2023". Names are tried in array order.
     */
    static private String replaceFullMonthNameSclByNum(String dateStrDDMonthYYYY) {
        for (int i = 0; i < fullMonthNameSclArray.length; i++) {
            dateStrDDMonthYYYY = dateStrDDMonthYYYY.replace(fullMonthNameSclArray[i], "." + (i + 1) + ".");
        }
        return dateStrDDMonthYYYY.replace(" ", "");
    }

    /**
     * Pads the day to two digits and appends the year only when it differs from the current year.
     * For example, (2020, 3, 7) gives "07 " plus the March Scl name plus " 2020", and in the
     * current year it omits " 2020".
     */
    static public String getDateMonthNameNotCurYearString(int year, int month, int day) {
        int[] ymd = BaseUtils.getYMDFromDate(BaseUtils.getCurrentDate());
        StringBuilder sb = new StringBuilder()
                .append(day < 10 ? "0" : "").append(day).append(" ")
                .append(Utils.getFullMonthNameScl(month));
        if (ymd[0] != year) {
            sb.append(" ").append(year);
        }
        return sb.toString();
    }

    /**
     * Numeric form of the method above. (2020, 3, 7) gives "07.03.2020". In the current year it
     * gives "07.03". Months from 10 to 12 get no leading zero.
     */
    static public String getDateMonthNotCurYearString(int year, int month, int day) {
        int[] ymd = BaseUtils.getYMDFromDate(BaseUtils.getCurrentDate());
        StringBuilder sb = new StringBuilder()
                .append(day < 10 ? "0" : "").append(day)
                .append(".").append(month >= 10 ? "" : "0").append(month);
        if (ymd[0] != year) {
            sb.append(".").append(year);
        }
        return sb.toString();
    }

    static public String getDateMonthNameYearString(int year, int month, int day) {
        StringBuilder sb = new StringBuilder()
                .append(day < 10 ? "0" : "").append(day).append(" ")
                .append(Utils.getFullMonthNameScl(month))
                .append(" ").append(year);
        return sb.toString();
    }

    /**
     * Turns the month name back into digits so that the BaseUtils day.month.year parser can read
     * the text made by getDateMonthNameYearString.
     */
    static public Date getDateFromStrDDMonthYYYY(String strDDMonthYYYY) {
        return BaseUtils.getDateFromStrDDMMYYYY(replaceFullMonthNameSclByNum(strDDMonthYYYY));
    }

    static public String getDateMonthNameNotCurYearString(Date date) {
        if (date == null)
            return "";
        int[] ymd = BaseUtils.getYMDFromDate(date);
        return Utils.getDateMonthNameNotCurYearString(ymd[0], ymd[1], ymd[2]);
    }

    static public String getDateMonthNotCurYearString(Date date) {
        if (date == null)
            return "";
        int[] ymd = BaseUtils.getYMDFromDate(date);
        return Utils.getDateMonthNotCurYearString(ymd[0], ymd[1], ymd[2]);
    }

    static String getDateMonthNameYearString(Date date) {
        if (date == null)
            return "";
        int[] ymd = BaseUtils.getYMDFromDate(date);
        return Utils.getDateMonthNameYearString(ymd[0], ymd[1], ymd[2]);
    }

    /**
     * The seconds get their own zero padding, so 5 seconds gives ":05" after the hour-minute text
     * from BaseUtils.getStringFromHM.
     */
    static public String getDateMonthNameNotCurYearAndHMSString(Date date) {
        if (date == null)
            return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int s = c.get(Calendar.SECOND);
        return getDateMonthNameNotCurYearString(date) + ", "
                + BaseUtils.getStringFromHM(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + ":"
                + ((s < 10) ? "0" : "") + String.valueOf(s);
    }

    static public String getDateMonthNameNotCurYearAndHMString(Date date) {
        if (date == null)
            return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return getDateMonthNameNotCurYearString(date) + ", "
                + BaseUtils.getStringFromHM(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    static public String getHMString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return BaseUtils.getStringFromHM(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Only January carries the year, formatted through m_chart_year_podp as the short name plus
     * the last two digits of the year (2024 gives 24). Every other valid month returns the short
     * name alone, and an invalid month returns "".
     */
    static public String getShortMonthNameWithYear(int month, int year) {
        String affix = Utils.getShortMonthName(month);
        if (month > 0 && month <= 12) {
            return (month == 1) ? String.format(MyBabyApp.getStringResource(R.string.m_chart_year_podp), affix, year % 100) : affix;
        }
        return "";
    }

    /**
     * The millisecond difference is divided by 86,400,000 and truncated toward zero. For example,
     * 36 hours gives 1, and the result is negative when d2 precedes d1.
     */
    static int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Adding 30,000 ms rounds non-negative differences to the nearest minute: 89 s gives 119,000 /
     * 60,000 = 1, and 90 s gives 2.
     */
    static int minutesBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime() + 1000 * 30) / (1000 * 60));
    }

    /**
     * Adding 500 ms rounds non-negative differences to the nearest second: 1,499 ms gives 1 and
     * 1,500 ms gives 2.
     */
    static public int secondsBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime() + 500) / 1000);
    }

    /**
     * With conrectToday set, 0 and 1 short-circuit to the today and yesterday words. Otherwise the
     * teen check runs before the ends-in-1 check, so 111 takes form 3, 21 takes form 1, 24 takes
     * form 2 through the num > 20 branch, and 0 falls through to form 3.
     */
    static public String getDayWord(int num, boolean conrectToday) {
        if (conrectToday) {
            if (num == 0)
                return MyBabyApp.getStringResource(R.string.m_today);
            if (num == 1)
                return MyBabyApp.getStringResource(R.string.m_yesterday);
        }
        String pattern;
        // Form 1 is used for 1 and for numbers above 20 ending in 1. Numbers ending in 11 to 19
        // and all negatives take form 3.
        if (num % 100 > 10 && num % 100 < 20) // 111 112 113 114
            pattern = MyBabyApp.getStringResource(R.string.period_day_3);
        else if (num == 1 || num > 20 && (num % 10 == 1)) // 1 21 31 41
            pattern = MyBabyApp.getStringResource(R.string.period_day_1);
        else if (num > 1 && num < 5) // 2
            pattern = MyBabyApp.getStringResource(R.string.period_day_2);
        else if (num > 20) { // 23 34
            int mod = num % 10;
            if (mod > 1 && mod < 5) // 24
                pattern = MyBabyApp.getStringResource(R.string.period_day_2);
            else
                pattern = MyBabyApp.getStringResource(R.string.period_day_3);
        } else // 5 6 7 8 9 10
            pattern = MyBabyApp.getStringResource(R.string.period_day_3);

        return String.format(pattern, num);
    }

    static private String getHourWord(int num) {
        return BaseUtils.getCountAnyWord(num, R.string.period_hour_1, R.string.period_hour_2, R.string.period_hour_3);
    }

    /**
     * Uses two patterns only. For example, 1, 12 and 21 take period_count_1, while 3, 22 and 112
     * take period_count_2, because values above 20 are decided by the last digit alone.
     */
    static public String getCountWord(int num) {
        String pattern;
        if (num > 1 && num < 5) // 2
            pattern = MyBabyApp.getStringResource(R.string.period_count_2);
        else if (num > 20) { // 23 34
            int mod = num % 10;
            if (mod > 1 && mod < 5) // 24
                pattern = MyBabyApp.getStringResource(R.string.period_count_2);
            else
                pattern = MyBabyApp.getStringResource(R.string.period_count_1);
        } else // 5 6 7 8 9 10
            pattern = MyBabyApp.getStringResource(R.string.period_count_1);

        return String.format(pattern, num);
    }

    static private String getMinuteWord(int num) {
        return BaseUtils.getCountAnyWord(num, R.string.period_minute_1, R.string.period_minute_2, R.string.period_minute_3);
    }

    static public String getSecondWord(int num) {
        return BaseUtils.getCountAnyWord(num, R.string.period_second_1, R.string.period_second_2, R.string.period_second_3);
    }

    /**
     * Counts whole years, then whole months, then whole days from fromDate to toDate. Full
     * timestamps are compared, so the time of day decides whether the last step still fits.
     */
    static public String getPeriodString(Date fromDate, Date toDate) {
        Date startDate = fromDate;
        Date endDate = toDate;
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);

        int yearCount = 0;
        // Each loop steps one unit past the counted position and stops at the first step beyond
        // endDate. The step back afterwards returns the calendar to the last position that fit.
        // For example, from 10 Jan 2020 to 15 Mar 2022 this gives 2 years and leaves the calendar
        // on 10 Jan 2022.
        startCalendar.add(Calendar.YEAR, 1);
        while (startCalendar.getTime().compareTo(endDate) <= 0) {
            startCalendar.add(Calendar.YEAR, 1);
            ++yearCount;
        }
        startCalendar.add(Calendar.YEAR, -1);

        int monthCount = 0;
        // Calendar.add clamps to the month's length, so from 31 Jan a step lands on the 28th or
        // 29th of February, and later steps continue from that day. In the example above, this
        // loop counts 2 months and leaves the calendar on 10 Mar 2022.
        startCalendar.add(Calendar.MONTH, 1);
        while (startCalendar.getTime().compareTo(endDate) <= 0) {
            startCalendar.add(Calendar.MONTH, 1);
            ++monthCount;
        }
        startCalendar.add(Calendar.MONTH, -1);

        int dayCount = 0;
        // No step back follows, because the day count is the last unit. In the example, 11 Mar to
        // 15 Mar fit, so dayCount is 5.
        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        while (startCalendar.getTime().compareTo(endDate) <= 0) {
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
            ++dayCount;
        }
        String r = "";
        if (yearCount > 0)
            r += Utils.getYearWord(yearCount);

        if (monthCount > 0) {
            if (r.length() > 0)
                r += " ";
            r += String.format(MyBabyApp.getApplication().getString(R.string.period_month_short), monthCount);
        }
        // The day part is always added when nothing else was, so a span shorter than one day gives
        // the day word for 0 instead of an empty string.
        if (dayCount > 0 || r.length() <= 0) {
            if (r.length() > 0)
                r += " ";
            r += Utils.getDayWord(dayCount, false);
        }
        return r;
    }

    static public String getWeekWord(int num) {
        return BaseUtils.getCountAnyWord(num, R.string.period_week_1, R.string.period_week_2, R.string.period_week_3);
    }

    static public String getYearWord(int num) {
        return BaseUtils.getCountAnyWord(num, R.string.period_year_1, R.string.period_year_2, R.string.period_year_3);
    }

    static public String getYearWordRodPad(int num) {
        return BaseUtils.getCountAnyWordRodPad(num, R.string.period_year_2, R.string.period_year_3);
    }

    /**
     * Returns the chosen pattern unformatted, so the caller must insert the number. There is no
     * teen check: 11 takes teeth_3, but 111 takes teeth_1 because it is above 20 and ends in 1.
     */
    static public String getTeethWord(int num) {
        String pattern;
        if (num == 1 || (num > 20 && (num % 10 == 1))) // 1 21 31 41
            pattern = MyBabyApp.getStringResource(R.string.period_teeth_1);
        else if (num > 1 && num < 5) // 2
            pattern = MyBabyApp.getStringResource(R.string.period_teeth_2);
        else if (num > 20) { // 23 34
            int mod = num % 10;
            if (mod > 1 && mod < 5) // 24
                pattern = MyBabyApp.getStringResource(R.string.period_teeth_2);
            else
                pattern = MyBabyApp.getStringResource(R.string.period_teeth_3);
        } else // 5 6 7 8 9 10
            pattern = MyBabyApp.getStringResource(R.string.period_teeth_3);

        return pattern;
    }

    /**
     * For 0 and 1 the today and yesterday words stand alone. Other values get the day word
     * followed by m_ago.
     */
    static String getDayAgoWord(int day) {
        if (day == 0 || day == 1)
            return getDayWord(day, true);
        return getDayWord(day, true) + " " + MyBabyApp.getStringResource(R.string.m_ago);
    }

    /**
     * When fullFormat is set, zero or negative input gives "". With fullFormat false, 0 still
     * produces a minutes part.
     */
    static public String getStringFromNumMinutesFull(int numMinutes, boolean shortFormat, boolean fullFormat) {
        if (numMinutes <= 0 && fullFormat) return "";
        // For example, 1505 minutes gives days = 1, hours = (1505 - 1440) / 60 = 1 and minutes =
        // 1505 % 60 = 5.
        int days = numMinutes / (60 * 24);
        int hours = (numMinutes - days * 24 * 60) / 60;
        int minutes = numMinutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0)
            sb.append(getDayWord(days, false));
        if (hours > 0) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(getHourWord(hours));
        }
        // Holds for any non-negative input, so a zero minutes part is still appended: 120 gives
        // the hour word for 2 followed by the minutes text for 0.
        if (minutes >= 0) {
            if (sb.length() > 0)
                sb.append(" ");
            if (shortFormat) {
                sb.append(String.format(MyBabyApp.getStringResource(R.string.period_min_short), minutes));
            } else
                sb.append(getMinuteWord(minutes));
        }
        return sb.toString();
    }

    static public String getStringFromNumMinutesFull(int numMinutes, boolean shortFormat) {
        return getStringFromNumMinutesFull(numMinutes, shortFormat, true);
    }

    /**
     * Under a minute, only the short seconds text is returned. Otherwise minutes are at least 1,
     * so the empty return in the minutes formatter cannot occur. For example, 3725 s gives 1 hour,
     * 2 minutes in short form and then 5 seconds. Seconds are dropped when they are zero.
     */
    static public String getStringFromNumSecondFull(int numSeconds) {
        int seconds = numSeconds % 60;
        int minutes = numSeconds / 60;
        if (minutes < 1) {
            if (seconds == 0)
                return String.format(MyBabyApp.getStringResource(R.string.period_sec_short), 0);
            return String.format(MyBabyApp.getStringResource(R.string.period_sec_short), seconds);
        }
        String st = getStringFromNumMinutesFull(minutes, true);
        if (seconds == 0)
            return st;
        st += " " + String.format(MyBabyApp.getStringResource(R.string.period_sec_short), seconds);
        return st;
    }

    static public String getStringDurationBetweenDateFull(Date dateFrom, Date dateTo) {
        if (dateFrom == null || dateTo == null)
            return "";
        // Uses the rounded secondsBetween, so a 59.6 s gap is shown as one minute.
        return getStringFromNumSecondFull(Utils.secondsBetween(dateFrom, dateTo));
    }

    /**
     * Changes the drawable in place. Types other than the three listed are left untouched.
     */
    static public void setDrawableBgColor(Drawable drawable, int bgColor) {
        if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(bgColor);
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(bgColor);
        } else if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            colorDrawable.setColor(bgColor);
        }
    }

    /**
     * A negative count skips the digit rules and shows "?" in the form-3 pattern.
     */
    static public String getMembersWord(int num) {
        if (num < 0)
            return String.format(MyBabyApp.getStringResource(R.string.period_member_count_3), "?");
        final String pattern;
        if (num % 100 > 10 && num % 100 < 20) // 111 112 113 114
            pattern = MyBabyApp.getStringResource(R.string.period_member_count_3);
        else if (num == 1 || num > 20 && (num % 10 == 1)) // 1 21 31 41
            pattern = MyBabyApp.getStringResource(R.string.period_member_count_1);
        else if (num > 1 && num < 5) // 2
            pattern = MyBabyApp.getStringResource(R.string.period_member_count_2);
        else if (num > 20) { // 23 34
            int mod = num % 10;
            if (mod > 1 && mod < 5) // 24
                pattern = MyBabyApp.getStringResource(R.string.period_member_count_2);
            else
                pattern = MyBabyApp.getStringResource(R.string.period_member_count_3);
        } else // 5 6 7 8 9 10
            pattern = MyBabyApp.getStringResource(R.string.period_member_count_3);

        // Both format calls pass a String argument, so the pattern's placeholder has to accept
        // text.
        return String.format(pattern, String.valueOf(num));
    }

    /**
     * Collects the last-message author and, for private chats, the other participant, keeping only
     * ids whose data the application has not yet received. A null list gives null, and an empty
     * list or no missing ids gives "".
     */
    static public String getUsersIdWithoutPublicData(List<ChatData> cts) {
        if (cts == null) return null;
        final Set<String> users = new HashSet<>();

        for (ChatData ct : cts) {
            if (ct.last_message_user_id != null && ct.last_message_user_id.length() > 0) {
                if (!MyBabyApp.getApplication().isRecivedUserData(ct.last_message_user_id))
                    users.add(ct.last_message_user_id);
            }
            String userId = ct.getPrivateChatUserID();
            if (!ct.isPrivateChat() || userId == null || userId.length() <= 0)
                continue;
            if (!MyBabyApp.getApplication().isRecivedUserData(userId))
                users.add(userId);
        }
        // The HashSet removes duplicate ids. The order of the comma-joined output follows set
        // iteration order, not list order.
        return TextUtils.join(",", users.toArray());
    }

    /**
     * Same as above, but only the partners of private chats are considered.
     */
    static public String getUsersIdForPrivateChatWithoutPublicData(List<ChatData> cts) {
        if (cts == null) return null;
        final Set<String> users = new HashSet<>();

        for (ChatData ct : cts) {
            String userId = ct.getPrivateChatUserID();
            if (!ct.isPrivateChat() || userId == null || userId.length() <= 0)
                continue;
            if (!MyBabyApp.getApplication().isRecivedUserData(userId))
                users.add(userId);
        }
        return TextUtils.join(",", users.toArray());

    }

    /**
     * A null argument yields the other one, and two nulls yield null. When both are equal, d2 is
     * returned.
     */
    static public Date getMinDate(Date d1, Date d2) {
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        if (d2.after(d1))
            return d1;
        return d2;
    }

    /**
     * Mirrors getMinDate, except that when both dates are equal, d1 is returned.
     */
    static Date getMaxDate(Date d1, Date d2) {
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        if (d2.after(d1))
            return d2;
        return d1;
    }

    static public Date addSecondToDate(Date date, int num) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.SECOND, num);
        return c.getTime();
    }

    /**
     * Calendar.add carries into larger fields: 31 Jan plus 1 day gives 1 Feb, and a negative num
     * moves backwards.
     */
    static public Date addDayToDate(Date date, int num) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, num);
        return c.getTime();
    }

    static public Date addMinuteToDate(Date date, int num) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, num);
        return c.getTime();
    }

    /**
     * The month goes straight into Calendar.MONTH, so it is 0-based. Calendar is lenient, so
     * overflow rolls forward: (2024, 1, 30) gives 1 March 2024. The calendar starts at the current
     * instant, which is why the time is removed afterwards.
     */
    static public Date getDateFromYMD(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return BaseUtils.removeTime(c.getTime());
    }

    /**
     * Keeps the year and month of date, replaces the day, hour and minute, and zeroes seconds and
     * milliseconds.
     */
    static public Date getDateWithDHM(Date date, int day, int hh, int mm) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static public Date getDateWithHM(Date date, int hh, int mm) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Keeps the time of day from date. MM is a 0-based Calendar month.
     */
    static public Date getDateWithYMD(Date date, int yy, int MM, int dd) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.YEAR, yy);
        c.set(Calendar.MONTH, MM);
        c.set(Calendar.DAY_OF_MONTH, dd);
        return c.getTime();
    }

    /**
     * Removes at most one trailing ch: "1.." becomes "1.". A null or empty string is returned as
     * is.
     */
    static String removeTrailingPoint(String s, char ch) {
        if (s != null && s.length() > 0 && s.charAt(s.length() - 1) == ch)
            s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Maps each calendar day to a distinct int, because day values of 1 to 31 never reach the next
     * multiple of 31. For example, 15 March 2024 gives (3 + 24288) * 31 + 15 = 753036.
     */
    static public int getUniqueDayDate(Date dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        int dd = c.get(Calendar.DAY_OF_MONTH);
        int mm = c.get(Calendar.MONTH) + 1;
        int yy = c.get(Calendar.YEAR);
        return (dd + (mm + 12 * yy) * 31);
    }

    /**
     * Equals getUniqueDayDate without the day term, so March 2024 gives 753021 and every day of
     * that month maps into 753022 to 753052.
     */
    static public int getUniqueYMDate(Date dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);
        int mm = c.get(Calendar.MONTH) + 1;
        int yy = c.get(Calendar.YEAR);
        return (31 * (mm + 12 * yy));
    }

    /**
     * Compares calendar fields in the default time zone, so different times on the same local day
     * count as equal. Either argument being null gives false.
     */
    static public boolean isDateDayEqual(Date dateTime1, Date dateTime2) {
        if (dateTime1 == null || dateTime2 == null) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(dateTime1);
        int dd1 = c.get(Calendar.DAY_OF_MONTH);
        int mm1 = c.get(Calendar.MONTH);
        int yy1 = c.get(Calendar.YEAR);
        c.setTime(dateTime2);
        int dd2 = c.get(Calendar.DAY_OF_MONTH);
        int mm2 = c.get(Calendar.MONTH);
        int yy2 = c.get(Calendar.YEAR);
        return (dd1 == dd2 && mm1 == mm2 && yy1 == yy2);
    }

    /**
     * Compares dates only, so any time today gives false and any time tomorrow gives true.
     */
    static public boolean isDateInFuture(Date dt) {
        return (BaseUtils.getCurrentDateWithoutTime().compareTo(BaseUtils.removeTime(dt)) < 0);
    }

    static public boolean isDateTimeInFuture(Date dt) {
        return (BaseUtils.getCurrentDate().compareTo(dt) < 0);
    }

    /**
     * True only when dt is more than one second after the current time.
     */
    static public boolean isDateTimeInFutureMoreSecond(Date dt) {
        return (Utils.addSecondToDate(BaseUtils.getCurrentDate(), 1).compareTo(dt) < 0);
    }

    /**
     * Keeps the time of day from date.
     */
    static Date getFirstDayMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * getActualMaximum follows the month's real length, for example 28 for February 2023 and 29
     * for February 2024.
     */
    static Date getLastDayMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

}
