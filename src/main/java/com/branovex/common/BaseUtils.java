/*
 * Static helpers for Android screens: view ids, string case and number formatting, array resizing,
 * parsing and formatting dates in the default time zone with fixed dd.MM.yyyy and HH:mm patterns,
 * plural word choice from string resources, and symmetric cipher helpers. The date helpers layer
 * on one another: string parsers feed the Calendar-based field readers, and those readers feed the
 * formatters that build day-first strings. Most encryption helpers zero-pad text to the cipher
 * block size, encrypt with ECB and no padding, and return uppercase hex, while decrypt3DES undoes
 * encrypt3DESOld by hex-decoding and trimming the padding. The only mutable shared state is the
 * atomic counter behind generateViewId.
 */
package com.branovex.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static except encrypt, which needs an instance.
 */
public class BaseUtils {
	
	/**
	 * Used only by the pre-API-17 branch of generateViewId; starting at 1 makes the first id 1,
	 * and the atomic type lets threads share it.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Indexed by a 4-bit value 0–15 to get its uppercase hex digit in bytesToHex.
	 */
	protected final static char[] hexArray="0123456789ABCDEF".toCharArray();
	/**
	 * Mixed character by character with a password in getSecretKey.
	 */
	public final static String CONST_SECRET_KEY = "http://kid-app.example/android";
	/**
	 * Charset for turning messages and key strings into bytes in the cipher helpers, and bytes
	 * back into text in decrypt3DES.
	 */
	public final static String CODE_CHAR_SET = "UTF-8";
	/**
	 * Used by encryptDES; with NoPadding the cipher rejects input whose length is not a multiple
	 * of 8 bytes, which is why messages go through getPaddedBytes first.
	 */
	public final static String TRANSFORMATION = "DES/ECB/NoPadding";
	
	/**
	 * Null becomes the shared immutable empty list, so callers can iterate without a null check,
	 * but adding to that result throws UnsupportedOperationException.
	 */
	public static List safe( List other ) {
	    return other == null ? Collections.EMPTY_LIST : other;
	  }
	
	/**
	 * On API 17 and above this delegates to the platform; below it, the counter mimics it and
	 * wraps from 0x00FFFFFF back to 1.
	 */
	public static int generateViewId() {
		int result = 0;
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    // compareAndSet fails if another thread moved the counter between get and set, so the
		    // loop re-reads and retries; the value returned is the one read before the increment.
		    for (;;) {
		      result = sNextGeneratedId.get();
		      // keep generated IDs within 0x00FFFFFF
		      int newValue = result + 1;
		      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
		      if (sNextGeneratedId.compareAndSet(result, newValue)) {
		        break;
		      }
		    }
		  } else {
		    result = View.generateViewId();
		  }
		  
		  return result;
		  
	}
	
	/**
	 * Upper-cases the first character and lower-cases the rest: "hELLO World" becomes "Hello
	 * world"; an empty string throws StringIndexOutOfBoundsException from substring(0,1).
	 */
	public static String initFirstCap(String str) {
		return str.substring(0,1).toUpperCase() + str.substring(1).toLowerCase();
	}
	
	/**
	 * Capitalises the first letter of each space-separated word and leaves the other letters as
	 * they are.
	 */
	public static String initAllCap(String str) {
		String[] words = str.split(" ");
        StringBuffer sb = new StringBuffer();
        for(int i=0; i < words.length; i++){
            // Splitting on a single space gives empty tokens for runs of spaces; appending a space
            // for each keeps the gap, so "a  b" becomes "A  B".
            if (words[i].length() == 0) {
                sb.append(" ");
                continue;
            }
            sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1)).append(" ");             
        }          
        // trim drops the separator added after the last word, along with any leading spaces.
        return sb.toString().trim();
	}
	
	/**
	 * Rounds half-up by scaling: 1.236 with 2 points gives 123.6, then 124, then 1.24; the result
	 * is the nearest double rather than an exact decimal.
	 */
	public static double roundUp(double value, int points) {
		final double f = Math.pow( 10, points);
		long i = Math.round(value*f);
		return (double)i/f;
	}
	
	/**
	 * Rounds toward positive infinity at the given digits: 1.231 gives 123.1, then 124, then 1.24,
	 * while -1.239 gives -123.9, then -123, then -1.23.
	 */
	public static double ceilToDigits(double value, int digits) {
		final double f = Math.pow( 10, digits);
		double i = Math.ceil(value*f);
		return 	i/f;
	}
	
	/**
	 * Truncates or zero-extends to newLength; the String overload fills with null instead. The
	 * same holds for each overload below, and a negative newLength throws
	 * NegativeArraySizeException.
	 */
	public static double[] copyOf(double [] a, int newLength) 
	{
		  double [] ret_arr = new double[ newLength ];
		  System.arraycopy(a, 0, ret_arr, 0, Math.min(a.length,newLength));
		  return ret_arr;
	}
	
	public static String[] copyOf(String [] a, int newLength) 
	{
		  String [] ret_arr = new String[ newLength ];
		  System.arraycopy(a, 0, ret_arr, 0, Math.min(a.length,newLength));
		  return ret_arr;
	}
	
	public static byte[] copyOf(byte [] a, int newLength) 
	{
		  byte [] ret_arr = new byte[ newLength ];
		  System.arraycopy(a, 0, ret_arr, 0, Math.min(a.length,newLength));
		  return ret_arr;
	}
	
	public static short[] copyOf(short [] a, int newLength) 
	{
		  short [] ret_arr = new short[ newLength ];
		  System.arraycopy(a, 0, ret_arr, 0, Math.min(a.length,newLength));
		  return ret_arr;
	}
	
	public static int[] copyOf(int [] a, int newLength) 
	{
		  int [] ret_arr = new int[ newLength ];
		  System.arraycopy(a, 0, ret_arr, 0, Math.min(a.length,newLength));
		  return ret_arr;
	}
	
	/**
	 * Any parse failure, including a null string or a bad radix, returns olddef; ("ff", 16, 0)
	 * returns 255.
	 */
	public static int getCorrectInt(String str, int radix, int olddef) {
		int def = olddef;
		try {
			def = Integer.parseInt(str, radix);
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * The comparison is case-sensitive, so "NULL" and " null" count as not null.
	 */
	public static boolean isNull(String str) {
		if (str == null)
			return true;
		int compred = str.compareTo("null");
		return compred == 0;
	}

	/**
	 * Integer.parseInt also throws NumberFormatException for null, so null gives false.
	 */
	public static boolean isCorrectInt(String str) {
		boolean res = true;
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			res = false;
		}
		return res;
	}

	/**
	 * Accepts whatever Float.parseFloat takes, such as "1e3", "NaN" or a trailing f.
	 */
	public static boolean isCorrectFloat(String str) {
		boolean res = true;
		try {
			Float.parseFloat(str);
		} catch (NumberFormatException e) {
			res = false;
		}
		return res;
	}

	public static boolean isCorrectDouble(String str) {
		boolean res = true;
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			res = false;
		}
		return res;
	}


	/**
	 * Returns null instead of throwing, whether the text does not match or the pattern itself is
	 * invalid.
	 */
	public static Date getDateFromStrFormat(String s, String format) {
		Date dateRet = null;
		try {
			// Locale.ENGLISH fixes month and weekday names for text patterns, whatever the device
			// language.
			DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			formatter.setLenient(false);
			dateRet = formatter.parse(s);
		} catch (Exception e) {
		}
		return dateRet;
	}
	
	public static Date getDateFromStrFormatWithException(String s, String format) throws ParseException {
		DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
		formatter.setLenient(false);
		return formatter.parse(s);
	}
	


	public static Date getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}
	
	//без времени
	public static Date getCurrentDateWithoutTime() {
		return removeTime(getCurrentDate());
	}
	//без секунд
	public static Date getCurrentDateWithoutSecond() {
		return removeSecond(getCurrentDate());
	}
	
	/**
	 * Rounds the current time to the nearest whole second through roundToSecond.
	 */
	public static Date getCurrentDateRoundMillisecond() {
		return roundToSecond(getCurrentDate());
	}
	
	/**
	 * Minutes since local midnight, in the range 0–1439.
	 */
	public static int getCurrentNumMinutes() {
		return getTimeFromDate(getCurrentDate());
	}

	public static Date getDateFromStrDDMMYYYY(String strDate) {
		return getDateFromStrFormat(strDate, "dd.MM.yyyy");
	}
	
	/**
	 * HH:mm parsing places the time on the epoch day in the default zone, and reading it back in
	 * the same zone gives the clock time: "09:30" yields 9*60+30 = 570.
	 */
	public static int getTimeFromStrHHMMWithException(String strTime) throws ParseException {
		Date date = getDateFromStrFormatWithException(strTime, "HH:mm");
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour_minute = (c.get(Calendar.HOUR_OF_DAY) * 60)
				+ (c.get(Calendar.MINUTE));
		return hour_minute;
	}
	
	/**
	 * Returns null when the text is not a valid HH:mm time.
	 */
	public static Date getTimeFromStrHHMM(String strTime) {
		Date date = null;
		try {
		date = getDateFromStrFormatWithException(strTime, "HH:mm");
		} catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * Returns -1 on failure, so callers can tell unparsable text from midnight, which is 0.
	 */
	public static int getTimeIntFromStrHHMM(String strTime) {
		int hour_minute = -1;
		try {
			Date date = getDateFromStrFormatWithException(strTime, "HH:mm");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			hour_minute = (c.get(Calendar.HOUR_OF_DAY) * 60)
					+ (c.get(Calendar.MINUTE));
		} catch (Exception e) {
		}
		return hour_minute;
	}
	
	/**
	 * Uses the same minutes-since-midnight scale as getTimeIntFromStrHHMM, including -1 for null,
	 * so the two results compare directly.
	 */
	public static int getTimeFromDate(Date date) {
		if (date == null)
			return -1;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return (hour * 60) + minute ;
	}

	public static Date getDateFromStrDDMMYYYYWithException(String strDate) throws ParseException {
		return getDateFromStrFormatWithException(strDate, "dd.MM.yyyy");
	}
	
	public static Date getDateFromStrMMDDYYYY(String strDate) {
		return getDateFromStrFormat(strDate, "MM.dd.yyyy");
	}

	public static Date getDateFromStrYYYYMMDD(String strDate) {
		return getDateFromStrFormat(strDate, "yyyy.MM.dd");
	}

	public static int getDayFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Rounds elapsed time to the nearest 24-hour day in float arithmetic: 36 hours gives 1.5,
	 * which rounds to 2.
	 */
	public static int getDayDiffWithRound(Date date_from, Date date_to) {
		float ms_diff = date_to.getTime() - date_from.getTime();
		final long day_ms = 24 * 60 * 60 * 1000;
		float day_ms_f = day_ms;
		return Math.round(ms_diff / day_ms_f);
	}
	
	/**
	 * Whole 24-hour days after correcting for a change in zone offset: midnight to midnight across
	 * a spring DST switch is 23 hours, and the +1 hour offset difference makes it 24, which is 1
	 * day. Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
	 */
	public static int getDayDiff(Date date_from, Date date_to) {
		long ms_diff = date_to.getTime() - date_from.getTime();
		TimeZone tz = TimeZone.getDefault();
		ms_diff += tz.getOffset(date_to.getTime()) - tz.getOffset(date_from.getTime());
		final long day_ms = 24 * 60 * 60 * 1000;
		return (int) (ms_diff / day_ms);
	}
	
	/**
	 * Returns local midnight of the same day as a new Date; null in gives null out.
	 */
	public static Date removeTime(Date date) {
		if (date == null)
			return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	
	public static Date removeSecond(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	
	public static Date removeMillisecond(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	
	/**
	 * Adding 500 ms before clearing the milliseconds rounds half-up: .499 stays in its second and
	 * .500 moves to the next, with Calendar.add carrying into minutes and beyond.
	 */
	public static Date roundToSecond(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MILLISECOND, 500);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	

	/**
	 * Calendar.MONTH is zero-based, so adding 1 gives 1–12; the array helpers below do the same.
	 */
	public static int getMonthFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	

	public static int getYearFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Returns [year, month 1–12, day of month].
	 */
	public static int[] getYMDFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int[] result = new int[3];
		result[0] = calendar.get(Calendar.YEAR);
		result[1] = calendar.get(Calendar.MONTH) + 1;
		result[2] = calendar.get(Calendar.DAY_OF_MONTH);
		return result;
	}
	
	/**
	 * Returns [year, month 1–12, day, hour 0–23, minute].
	 */
	public static int[] getYMDHMFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int[] result = new int[5];
		result[0] = calendar.get(Calendar.YEAR);
		result[1] = calendar.get(Calendar.MONTH) + 1;
		result[2] = calendar.get(Calendar.DAY_OF_MONTH);
		result[3] = calendar.get(Calendar.HOUR_OF_DAY);
		result[4] = calendar.get(Calendar.MINUTE);
		return result;
	}
	
	/**
	 * Returns [hour 0–23, minute], or null for a null date.
	 */
	public static int[] getHMFromDate(Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int[] result = new int[2];
		result[0] = calendar.get(Calendar.HOUR_OF_DAY);
		result[1] = calendar.get(Calendar.MINUTE);
		return result;
	}
	
	public static int[] getCurrentHM() {
		return getHMFromDate(getCurrentDate());
	}

	/**
	 * Week numbers follow the default locale's first day of week and minimal days in the first
	 * week, so one date can get different numbers in different locales.
	 */
	public static int getWeekFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Builds a day-first dd.MM string with zero-padded day and month; the year is appended
	 * unpadded.
	 */
	public static String getStringFromYMD(int year, int month, int day) {
		return getStrDayOrMonth(day) + "." + getStrDayOrMonth(month) + "."
				+ year;
	}
	
	/**
	 * Pads values below 10 with a leading zero: 7 becomes "07".
	 */
	public static String getStrDayOrMonth(int dayOrMonth) {
		return (dayOrMonth < 10 ? "0" : "") + dayOrMonth;
	}
	
	/**
	 * Builds MM.yyyy with the month zero-padded.
	 */
	public static String getStrFromMY(int month, int year) {
		return  (month < 10 ? "0" : "") + month + "." + year;
	}

	/**
	 * Returns "" for null; fields are read in the default time zone.
	 */
	public static String getStringFromDateDDMMYYYY(Date date) {
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return getStringFromYMD(year, month, day);
	}
	
	public static String getStringFromDateHHMM(Date date) {
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return getStringFromHM(hour, minute);
	}

	public static String getStringFromDateDDMMYYYYHM(Date date) {
		if (date == null)
			return "";
		return getStringFromDateDDMMYYYY(date) + " "
				+ getStringFromDateHHMM(date);
	}
	
	public static String getStringFromDateDDMMYYYYHMS(Date date) {
		if (date == null)
			return "";
		return getStringFromDateDDMMYYYY(date) + " "
				+ getStringFromDateHHMMSS(date);
	}
	
	public static String getStringFromDateHHMMSS(Date date) {
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return getStringFromHMS(hour, minute, second);
	}

	/**
	 * Compares day of year and year in the default zone, so two instants a minute apart on either
	 * side of local midnight give false.
	 */
	public static boolean isTwoDateInSameDay(Date date1, Date date2) {
		boolean result = false;
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		if (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
		    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
			result = true;
		return result;
	}
	
	/**
	 * Zero-pads both fields: (9, 5) becomes "09:05".
	 */
	public static String getStringFromHM(int hour, int minute) {
		return (hour < 10 ? "0" : "") + hour + ":"
				+ (minute < 10 ? "0" : "") + minute;
	}
	
	/**
	 * Splits minutes into days, hours and minutes, and shows days only when positive, unpadded:
	 * 1530 gives 1 day with 90 minutes left, so "1:01:30". With isMinutes true, negative input
	 * returns "".
	 */
	public static String getStringFromNumMinutes(int num, boolean isMinutes) {
		if (isMinutes && num < 0)
			return "";
		int days = num / (60 * 24);
		int hours = (num - (60 * 24 * days)) / 60;

		// Because a day is a whole number of hours, num % 60 equals the minutes left after
		// removing the days and hours.
		int minutes = num % 60;

		StringBuilder result = new StringBuilder();

		if (days > 0) {
			result.append(days);
			result.append(":");
		}
		result.append((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "")
				+ minutes);

		return result.toString();
	}

	public static String getStringFromNumMinutes(int num) {
		return getStringFromNumMinutes(num, true);
	}
	
	/**
	 * Accepts only 0–1439, one day's worth of minutes; anything else gives "". 75 becomes "01:15".
	 */
	public static String getStringHHMMFromNumMinutes(int num) {
		if (num < 0 || num >= 24 * 60)
			return "";

		int hours = num / (60);
		int minutes = num % 60;

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "")
				+ minutes;
	}
	
	/**
	 * 3725 seconds gives 1 hour, then 125 seconds leaves 2 minutes and 5 seconds, so "1:02:05";
	 * under an hour the hours are omitted, so 125 gives "02:05".
	 */
	public static String getStringFromNumSecond(int num) {

		int hours = num / (3600);

		int minutes =  (num - hours * 60 * 60) / 60;

		int seconds =  num % 60;

		StringBuilder result = new StringBuilder();

		if (hours > 0) {
			result.append(hours);
			result.append(":");
		}
		result.append((minutes < 10 ? "0" : "") + minutes + ":" 
		              + (seconds < 10 ? "0" : "") + seconds);

		return result.toString();
	}
	
	public static String getStringFromHMS(int hour, int minute, int second) {
		return getStringFromHM(hour, minute) + ":"
		               + (second < 10 ? "0" : "") + second;
	}

	/**
	 * Turns '/', '\\' and '-' separators into '.', so the dot-based parse patterns accept them;
	 * null gives "".
	 */
	public static String getUnifyDateStr(String old_date) {
		if (old_date == null)
			return "";
		String unify_date = old_date.replace('/', '.');
		unify_date = unify_date.replace('\\', '.');
		unify_date = unify_date.replace('-', '.');
		return unify_date;
	}

	/**
	 * Normalises separators, parses strictly, then re-formats with zero padding, so 5/3/yyyy comes
	 * back as 05.03.yyyy; unparsable input gives "".
	 */
	public static String getUnifyDateDDMMYYYY(String old_date) {
		Date date = getDateFromStrDDMMYYYY(getUnifyDateStr(old_date));
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return getStringFromYMD(year, month, day);
	}

	/**
	 * Reads month first but outputs day first: "03.05.yyyy" is read as month 3, day 5 and returned
	 * as "05.03.yyyy".
	 */
	public static String getUnifyDateMMDDYYYY(String old_date) {
		Date date = getDateFromStrMMDDYYYY(getUnifyDateStr(old_date));
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return getStringFromYMD(year, month, day);
	}

	/**
	 * Reads year first and outputs the same day-first form as the other unify methods.
	 */
	public static String getUnifyDateYYYYMMDD(String old_date) {
		Date date = getDateFromStrYYYYMMDD(getUnifyDateStr(old_date));
		if (date == null)
			return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		return getStringFromYMD(year, month, day);
	}

	/**
	 * Null or empty input returns olddef without parsing, and any parse failure also returns
	 * olddef.
	 */
	public static double getCorrectDouble(String str, double olddef) {
		double def = olddef;
		try {
			if (str != null && str.length() >= 1)
				def = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return def;
	}

	
	/**
	 * Replaces in place and reports whether anything matched.
	 */
	public static boolean replaceAll(StringBuffer str, String str_old,
			String str_new) {
		boolean is_replace = false;
		int index = str.indexOf(str_old);
		while (index != -1) {
			is_replace = true;
			str.replace(index, index + str_old.length(), str_new);
			// Resuming the search after the inserted text keeps a replacement that contains
			// str_old from being matched again: replacing "a" with "aa" in "a" gives "aa" and
			// stops.
			index += str_new.length(); // Move to the end of the replacement
			index = str.indexOf(str_old, index);
		}
		return is_replace;
	}
	
	/**
	 * Compresses to JPEG at quality 100, then Base64 with DEFAULT flags, which adds a line break
	 * every 76 characters and a trailing newline; a null bitmap gives null, and each size is
	 * logged at error level.
	 */
	public static String getStringImage(Bitmap bmp) {
		if (bmp == null)
			return null;
		
		Log.e("pickImage", "bmp.getByteCount: " + bmp.getByteCount());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.e("pickImage", "baos.size(): " + baos.size());
		byte[] imageBytes = baos.toByteArray();
		Log.e("pickImage", "imageBytes.length: " + imageBytes.length);
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		Log.e("pickImage", "encodedImage.length for Base64.encodeToString: " + encodedImage.length());
		
		return encodedImage;
	}
	
/**
 * Writes two uppercase hex digits per byte, high nibble first: {0x0A, (byte)0xFF} becomes "0AFF".
 */
public static String bytesToHex(byte[] bytes){
        
	    char[] hexChars=new char[ bytes.length * 2];
	    for ( int j=0;j<bytes.length;j++){
	       // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and maps to "FF"
	       // instead of a negative index.
	       int v=bytes[j] & 0xFF;
	       hexChars[j * 2]=hexArray[v >>> 4];
	       hexChars[j * 2+ 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

/**
 * Reads pairs of hex digits in either case, high nibble first: "0aFF" gives {10, -1}. An odd
 * length makes charAt(i+1) throw on the last pair.
 */
public static byte[] hexStringToByteArray(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                             + Character.digit(s.charAt(i+1), 16));
    }
    return data;
}

// interleaves the characters of CONST_SECRET_KEY and the password
public static String getSecretKey(String password) {
	// Builds CONST_SECRET_KEY[0], password[0], CONST_SECRET_KEY[1], password[1] and so on;
	// password "xy" gives constant char 0, 'x', constant char 1, 'y', then the rest of the
	// constant.
	String result = "";

	int str_const_len = CONST_SECRET_KEY.length();
	int password_len = password.length();
	int def_len = str_const_len + password_len;

	StringBuffer sb = new StringBuffer(def_len);
	int str_index = 0;
	int password_index = 0;
	boolean is_str = true;

	// The loop ends once every character of both strings has been appended; after one source runs
	// out its turns append nothing, so the other's remaining characters follow in order, and an
	// empty password returns the constant unchanged.
	while (str_index + password_index < def_len) {
		if (is_str) {
			if (str_index < str_const_len) {
				sb.append(CONST_SECRET_KEY.charAt(str_index));
				str_index++;
			}
		} else { // password
			if (password_index < password_len) {
				sb.append(password.charAt(password_index));
				password_index++;
			}
		}
		is_str = !is_str;
	}

	result = sb.toString();

	return result;
}

/**
 * Zero-fills up to the next multiple of 8, the DES and DESede block size: 13 bytes become 16,
 * while 16 bytes and an empty message stay as they are.
 */
public static byte[] getPaddedBytes(String message, String charSet) throws UnsupportedEncodingException {
		
		byte[] byte_message = message.getBytes(charSet);
		
		int byte_message_len = byte_message.length;
		int mod = byte_message_len % 8;
		int new_len = byte_message_len;
		
		if (mod != 0) {
			new_len += (8 - mod); 
		} 
		
		byte[] newByteMessage = new byte[new_len];
		
		System.arraycopy(byte_message, 0, newByteMessage, 0, Math.min(byte_message.length, new_len));
					
		return newByteMessage;
	}

/**
 * Always adds 1 to 16 zero bytes to reach a multiple of the 16-byte AES block: 5 bytes become 16,
 * and 16 bytes become 32.
 */
public static byte[] getPaddedBytes16(String message, String charSet) throws UnsupportedEncodingException {
	
	byte[] byte_message = message.getBytes(charSet);
	
	int byte_message_len = byte_message.length;
	int mod = byte_message_len % 16;
	int new_len = byte_message_len + (16 - mod);
	
	byte[] newByteMessage = new byte[new_len];
	
	System.arraycopy(byte_message, 0, newByteMessage, 0, Math.min(byte_message.length, new_len));				
				
	return newByteMessage;
}

public static String getStringFromPaddedByte(byte[] byte_message, String charSet) throws UnsupportedEncodingException {
	
	String message = new String(byte_message, charSet);
	
	// trim removes leading and trailing characters up to U+0020, which covers the NUL padding
	// bytes but also strips real leading or trailing whitespace from the message.
	return message.trim();
}

/**
 * Encrypts the zero-padded UTF-8 message with single DES under TRANSFORMATION, using a key from
 * generateSecretKeyDES, and returns the ciphertext as uppercase hex.
 */
public static String encryptDES(String message, String keyFactory)
		throws UnsupportedEncodingException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

	SecretKey encryptKey = generateSecretKeyDES(keyFactory, CODE_CHAR_SET);
	String coded_str = bytesToHex(encryptKey.getEncoded());
	
	byte[] source_byte = getPaddedBytes(message, CODE_CHAR_SET);
	String coded_str_source_byte = bytesToHex(source_byte);
			
	Cipher ecipher = Cipher.getInstance(TRANSFORMATION);
	
	// Initialize the cipher for encryption
	ecipher.init(Cipher.ENCRYPT_MODE, encryptKey);
	 
	byte[] encrypted_byte = ecipher.doFinal(source_byte);
	String enc_str = bytesToHex(encrypted_byte);
		
	String str_base64 = Base64.encodeToString(encrypted_byte, Base64.DEFAULT);
	String str_result = bytesToHex(encrypted_byte);
	
	return str_result;
}

/**
 * DESKeySpec uses the first 8 bytes of the encoded string; fewer than 8 throws
 * InvalidKeyException, and bytes past the eighth are ignored.
 */
public static SecretKey generateSecretKeyDES(String secretKey, String charSet) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
	byte[] edit_secret_key = secretKey.getBytes(charSet);
	DESKeySpec desKeySpec = new DESKeySpec(edit_secret_key);
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	SecretKey key = keyFactory.generateSecret(desKeySpec);
	return key;
}

/**
 * Encrypts with DES under a key built from a fixed literal, using the provider's default mode and
 * padding for "DES", and returns Base64 with DEFAULT flags, or "" on any failure.
 */
public String encrypt(String data) {
	String str_return = "";
    try
    {
        DESKeySpec desKeySpec = new DESKeySpec("YOUR_DES_KEY".getBytes());

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        SecretKey skey = keyFactory.generateSecret(desKeySpec);

        byte[] text = data.getBytes();




        Cipher cipher = Cipher.getInstance("DES");

        cipher.init(Cipher.ENCRYPT_MODE, skey);

        byte[] encodedText = cipher.doFinal(text);

        str_return =  Base64.encodeToString(encodedText, Base64.DEFAULT);
        
    }catch(Exception e)
    {
    	// err encode
    }
	
	return str_return;
}



/**
 * DESedeKeySpec needs at least 24 bytes and uses the first 24; shorter strings throw
 * InvalidKeyException.
 */
public static SecretKey generateSecretKey(String secretKey, String charSet) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
	byte[] arrKey = secretKey.getBytes(charSet);
	DESedeKeySpec desKeySpec = new DESedeKeySpec(arrKey);
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
	return keyFactory.generateSecret(desKeySpec);
}

/**
 * Pads to a multiple of 8, encrypts with DESede in ECB without padding, and returns uppercase hex;
 * decrypt3DES with the same key string reverses it.
 */
public static String encrypt3DESOld(String message, String keyFactory) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
	
	SecretKey encryptKey = generateSecretKey(keyFactory, CODE_CHAR_SET);
	byte[] source_byte = getPaddedBytes(message, CODE_CHAR_SET);
	
			
	Cipher ecipher = Cipher.getInstance("DESede/ECB/NoPadding");
	
	// Initialize the cipher for encryption
	ecipher.init(Cipher.ENCRYPT_MODE, encryptKey);
	 
	byte[] encrypted_byte = ecipher.doFinal(source_byte);
	
	String str_result = bytesToHex(encrypted_byte);
	
	return str_result;
}

/**
 * Pads with getPaddedBytes16, encrypts with AES in ECB without padding under the key from
 * generateSecretKeyAES, and returns uppercase hex.
 */
public static String encryptAES(String message, String keyFactory) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
	
	SecretKey encryptKey = generateSecretKeyAES(keyFactory, CODE_CHAR_SET);
	byte[] source_byte = getPaddedBytes16(message, CODE_CHAR_SET);
	
			
	Cipher ecipher = Cipher.getInstance("AES/ECB/NoPadding");
	
	// Initialize the cipher for encryption
	ecipher.init(Cipher.ENCRYPT_MODE, encryptKey);
	 
	byte[] encrypted_byte = ecipher.doFinal(source_byte);
	
	String str_result = bytesToHex(encrypted_byte);
	
	return str_result;
}

/**
 * Copies the key string's UTF-8 bytes into a fixed 32-byte array, giving a 256-bit AES key: a
 * 10-byte string fills 10 bytes and leaves 22 zeros, and a string longer than 32 bytes is cut.
 */
public static SecretKey generateSecretKeyAES(String secretKey, String charSet) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
	
	byte[] edit_secret_key_256 = getPaddedBytes(secretKey, CODE_CHAR_SET);
	byte[] edit_secret_key_16 = new byte[32];
	
	for (int i = 0; i < 32 && i < edit_secret_key_256.length; i++) {
		edit_secret_key_16[i] = edit_secret_key_256[i];
	}
	
	SecretKey key = new SecretKeySpec(edit_secret_key_16, "AES");
	
	return key;
}

/**
 * Builds a DESede key the same way as generateSecretKey: at least 24 bytes are needed and the
 * first 24 are used.
 */
public static SecretKey generateSecretKeyAES2(String secretKey, String charSet) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
	byte[] arrKey = secretKey.getBytes(charSet);
	DESedeKeySpec desKeySpec = new DESedeKeySpec(arrKey);
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
	return keyFactory.generateSecret(desKeySpec);
}



/**
 * Hex-decodes, decrypts with DESede in ECB without padding, decodes UTF-8, and trims the zero
 * padding; ciphertext that is not a multiple of 8 bytes makes doFinal throw
 * IllegalBlockSizeException.
 */
public static String decrypt3DES(String message, String keyFactory) throws Exception {
	
	SecretKey decryptKey = generateSecretKey(keyFactory, CODE_CHAR_SET);
	byte[] encrypted_byte = hexStringToByteArray(message);
	
	Cipher dcipher = Cipher.getInstance("DESede/ECB/NoPadding");
	 
	// Initialize the cipher for decryption
	dcipher.init(Cipher.DECRYPT_MODE, decryptKey);
	 
	// Decrypt the ciphertext
	byte[] decrypted_byte = dcipher.doFinal(encrypted_byte);
	
	String decrypted = getStringFromPaddedByte(decrypted_byte, CODE_CHAR_SET);
			
	return decrypted;
}

/**
 * Leaves characters below 128 as they are and writes every other one as a backslash, the letter u
 * and four uppercase hex digits; a character outside the Basic Multilingual Plane becomes two such
 * escapes, one per surrogate.
 */
public static String convertStringToUnicodeEscape(String value) {
    StringBuilder sb = new StringBuilder();
    for (char c : value.toCharArray()) {
        if (c >= 128) {
            sb.append("\\u")
                .append(String.format("%04X", (int) c));
        } else {
            sb.append(c);
        }
    }
    return sb.toString();
}

/**
 * Chooses among three plural forms by count: 11–19 (mod 100) use the many form, 1, 21, 31 and 101
 * use the one form, 2–4 and 22–24 use the few form, and 0, 5–20, 25 and negatives use the many
 * form. The chosen resource is then formatted with the count.
 */
public static String getCountAnyWord(int count, int period_one_id, int period_few_id, int period_many_id) {
	String resource = "";
	if ((count % 100) > 10 && (count % 100) < 20) {
		resource = LuckyChildCommonApp.getStringResource(period_many_id);
	} else if (count == 1 || (count > 20 && (count % 10) == 1)) {
		resource = LuckyChildCommonApp.getStringResource(period_one_id); 
	} else if (count > 1 && count < 5) {
		resource = LuckyChildCommonApp.getStringResource(period_few_id);
	} else if (count > 20) {
		int c = count % 10;
		if (c > 1 && c < 5) {
			resource = LuckyChildCommonApp.getStringResource(period_few_id);
		} else {
			resource = LuckyChildCommonApp.getStringResource(period_many_id);
		}
	} else {
		resource = LuckyChildCommonApp.getStringResource(period_many_id);
	}
	return String.format(resource, count) ;
}

/**
 * The first form is used for 1 and for counts above 20 ending in 1, such as 21; every other count,
 * including 11, uses the second form.
 */
public static String getCountAnyWordRodPad(int count, int period_rod_one_id, int period_rod_pad_id) {
	String res = "";
	if (count == 1 || (count > 20 && (count % 10) == 1)) {
		res =  LuckyChildCommonApp.getStringResource(period_rod_one_id);
	} else {
		res = LuckyChildCommonApp.getStringResource(period_rod_pad_id);
	}
	
	return String.format(res, count);
}

/**
 * Current offset from UTC including any DST in effect now, converted to whole hours with
 * truncation toward zero: +5:30 gives 5, and -3:30 gives -3.
 */
public static long getTimeZone() {
	// default tz LOCALTIME
	GregorianCalendar localCal = new GregorianCalendar();
	TimeZone tz = localCal.getTimeZone();
	long offset = tz.getRawOffset();
	if (tz.inDaylightTime(new Date())){
	    offset = offset + tz.getDSTSavings();
	}
	
	return TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);
}

public static String getYearWordShort(int count) {
	return getCountAnyWord(count, R.string.period_year_short_1, R.string.period_year_short_2, R.string.period_year_short_3);
}

/**
 * Counts anniversaries on or before now: a birth date one year ago gives 1, one day short of a
 * year gives 0, and a future date gives 0.
 */
public static int getNumFullYear(Date birthday_date) {
	Date cur_date =  getCurrentDate();
	Calendar c = Calendar.getInstance(); 
	c.setTime(birthday_date); 
	c.add(Calendar.YEAR, 1);
	
	int result = 0;
	while (c.getTime().compareTo(cur_date) <= 0) {
		c.add(Calendar.YEAR, 1);
		result++;
	}
	
	return result;
}

public static String getDateStringShort(Date birthday_date) {
	String result = "";

	Date cur_date =  getCurrentDate();
	Calendar c = Calendar.getInstance(); 
	c.setTime(birthday_date); 
	c.add(Calendar.YEAR, 1);
	
	int years = 0;
	while (c.getTime().compareTo(cur_date) <= 0) {
		c.add(Calendar.YEAR, 1);
		years++;
	}
	// After the year loop, c sits on the first anniversary after now; stepping back puts it on the
	// last one reached, so months are counted from there.
	c.add(Calendar.YEAR, -1);
	
	// Counts whole months the same way, so a birth 2 years, 3 months and 10 days ago gives 2 years
	// and 3 months.
	c.add(Calendar.MONTH, 1);
	int months = 0;
	while (c.getTime().compareTo(cur_date) <= 0) {
		c.add(Calendar.MONTH, 1);
		months++;
	}
	c.add(Calendar.MONTH, -1);
	
	if (years > 0)
		result += getYearWordShort(years);
	
	if (months > 0) {
		if (result.length() > 0)
			result += " ";
		result += String.format(LuckyChildCommonApp.getApplication().getString(R.string.period_month_very_short), months);
	}
	
	// If both counts are zero the result shows 0 months, so it is never empty.
	if (result.length() <= 0)
		result += String.format(LuckyChildCommonApp.getApplication().getString(R.string.period_month_very_short), 0);
	
	return result;
}

/**
 * Returns the package versionCode, or -1 if there is no context or the lookup throws.
 */
public static int getAppVersion() {
	int version = -1;
 
	try {
		Context context =  LuckyChildCommonApp.getApplication().getApplicationContext();
		if (context != null) {
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = packageInfo.versionCode;
		}
	} catch (Exception e) {
		
	}

	return version;
}

public static String encrypt3DES(String message, String keyFactory) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
	return message;
}

/**
 * Turns null into "" and returns any other string unchanged.
 */
public static String getStrVal(String str) {
	String result = "";
	if (str != null) {
		result = str;
	}
	return result;
}

}
