/*
 * Holds one chart's points as parallel arrays indexed by bar: date parts, event counts and either
 * int values in iValue or double values in dValue, chosen by ChartDescription.isChartInt on
 * chartType. setChartValue fills one point and returns the next free index, and shrinkDataToSize
 * cuts the arrays to a given length. addEmptyDataToChartData rebuilds the arrays so month or week
 * charts get zero bars for missing periods, staging its results in the *_out fields through the
 * AddEmptyData helpers. getSubChart copies an inclusive index range into a new chart.
 */
package com.branovex.android.data;

import com.branovex.android.R;
import com.branovex.common.BaseUtils;

import java.util.Calendar;
import java.util.Date;


public class ChartData {
	
	public ChartDescription.ChartType chartType = ChartDescription.ChartType.BAR_CHART_INT_DAY;
	public String[] podp_X = null;
	public String[] barStrDescription = null;
	public String chartCaption;
	public String chartSelectorCaption;
	public String chartOneBarDescription;
	public int numPointAfterComma = -1;
	public int[] barIconID;
	
	/**
	 * getDivider turns a stored 0 into 1, so the divider it returns is never zero.
	 */
	private int chartDivider = 1;
	public double[] dValue;
	public int[] iValue;
	public byte[] day;
	public byte[] month;
	public short[] year;
	public short[] week;
	public short[] event_count;
	public CounterData[] counter_data = null;

    public int getDivider() {
        return chartDivider == 0 ? 1: chartDivider;
    }

    public void setDivider(int newDivider) {
        chartDivider = newDivider;
    }

	/**
	 * The base class reports no counters and an empty value for any counter.
	 */
	public int getCountersCount() {return  0;}
	public String getCounterValue(int barIndex, int counterIndex) {return  "";}
	
	
	/**
	 * One Calendar is shared by all setChartValue overloads to split dates into parts, so those
	 * calls reuse its state.
	 */
	private Calendar calendar = Calendar.getInstance();

	
	public ChartData() {
		counter_data = null;
	}

	/**
	 * Allocates the date, count, iValue and bar description arrays with pointCount slots; dValue,
	 * podp_X and barIconID stay null.
	 */
	ChartData(int pointCount, ChartDescription.ChartType pChartType) {
		chartType = pChartType;
		
		counter_data = null;
		
		day = new byte[pointCount];
		month = new byte[pointCount];
		year = new short[pointCount];
		week = new short[pointCount];
		event_count = new short[pointCount];
		
		iValue = new int[pointCount];
		barStrDescription = new String[pointCount];
	}

	/**
	 * getSubChart builds its copy through this method, so a subclass that overrides it gets
	 * sub-charts of its own class.
	 */
	ChartData getNewChartData() {
		return new ChartData();
	}
	public boolean isShowedBarDescription() {
		return barStrDescription != null;
	}
	
	public boolean isShowedBarIcons() {
		return barIconID != null;
	}

	public boolean isShowOneDay() { return ChartDescription.isShowOneDay(chartType); }

	/**
	 * Returns an empty string instead of throwing when there are no descriptions or the index is
	 * out of range.
	 */
	public String getChartOneBarDescription(int index) {
		if (barStrDescription != null && index >= 0 && index < barStrDescription.length)
			return barStrDescription[index];
		else
			return "";
	}

	/**
	 * Falls back to the app icon when there are no icons or the index is out of range.
	 */
	public int getChartIcon(int index) {
		if (barIconID != null && index >= 0 && index < barIconID.length)
			return barIconID[index];
		else
			return R.drawable.icon;
	}
	
	/**
	 * The point count comes only from year, so the other parallel arrays must keep the same
	 * length.
	 */
	public int getPointCount() {
		return year == null ? 0 : year.length;
	}

	/**
	 * An out-of-range index gives NaN. Double values pass through a float cast first, so 0.1 comes
	 * back as about 0.10000000149.
	 */
	public double getChartValue(int index) {
		if (ChartDescription.isChartInt(chartType)) {
			return index >= 0 && index < iValue.length ? iValue[index] : Double.NaN;
		} else {
			return index >= 0 && index < dValue.length ? (float)dValue[index] : Double.NaN;
		}
	}

	
	/**
	 * A point counts as present when its value is set and is either nonzero or backed by events.
	 * For int charts Integer.MIN_VALUE means unset: value 0 with event_count 2 is present, value 0
	 * with count 0 is not. For double charts NaN is unset, and magnitudes up to 1e-11 count as
	 * zero. There is no bounds check, so the index must be valid.
	 */
	public boolean isChartDataPresent(int index) {
		boolean ret = true;
		if (ChartDescription.isChartInt(chartType)) {
			int value = iValue[index];
			ret = value != Integer.MIN_VALUE;
			if (ret)
				ret = value != 0 || event_count[index] > 0;
		} else 
			ret = !Float.isNaN((float)dValue[index]) && (Math.abs(dValue[index]) > 1e-11 || event_count[index] > 0);
		return ret;
	}
	
	public int getBarEventCount(int index) {
		if (index >= 0 && index < event_count.length) {
			return event_count[index];
		} else {
			return 0;
		}
	}

	/**
	 * Checks the index against whichever value array the chart type uses.
	 */
	public boolean isIndexBarExist(int index) {
		boolean ret = 0 <= index;
		if (ret) {
			if (ChartDescription.isChartInt(chartType)) {
				ret = index < iValue.length ? true : false;
			} else {
				ret = index < dValue.length ? true : false;
			}
		}
		return ret;
	}

	/**
	 * Double values are rounded to the nearest int, so 2.5 gives 3.
	 */
	public int getChartIntValue(int index) {
		if (ChartDescription.isChartInt(chartType))
			return iValue[index];
		else 
			return (int)Math.round(dValue[index]);
	}
	
	/**
	 * A null date or an Integer.MIN_VALUE value leaves index unchanged, so the caller's next valid
	 * point reuses the same slot. Otherwise it stores the value and date parts, shifts Calendar's
	 * 0-based month to 1-12, adds one event and returns index+1. For example, index 4 with a valid
	 * point returns 5.
	 */
	int setChartValue(int index, Date date, int value) {
		if (date != null && value != Integer.MIN_VALUE) {
			calendar.setTime(date);
			iValue[index] = value;
			day[index] = (byte)calendar.get(Calendar.DATE);
			month[index] = (byte)(calendar.get(Calendar.MONTH) + 1);
			week[index] = (short)calendar.get(Calendar.WEEK_OF_YEAR);
			year[index] = (short)calendar.get(Calendar.YEAR);
			event_count[index] += 1;
			index++;
		}
		return index;
	}

	/**
	 * Same as the three-argument overload, and also stores the column label when podp_X is
	 * allocated.
	 */
	int setChartValue(int index, Date date, int value, String columnName) {
		if (date != null && value != Integer.MIN_VALUE) {
			calendar.setTime(date);
			iValue[index] = value;
			day[index] = (byte)calendar.get(Calendar.DATE);
			month[index] = (byte)(calendar.get(Calendar.MONTH) + 1);
			week[index] = (short)calendar.get(Calendar.WEEK_OF_YEAR);
			year[index] = (short)calendar.get(Calendar.YEAR);
			event_count[index] += 1;
			if (podp_X != null) 
				podp_X[index] = columnName;
			index++;
		}
		return index;
	}

	/**
	 * Same as the four-argument overload, and also stores the bar description when that array
	 * exists.
	 */
	int setChartValue(int index, Date date, int value, String columnName, String barDescription) {
		if (date != null && value != Integer.MIN_VALUE) {
			calendar.setTime(date);
			iValue[index] = value;
			day[index] = (byte)calendar.get(Calendar.DATE);
			month[index] = (byte)(calendar.get(Calendar.MONTH) + 1);
			week[index] = (short)calendar.get(Calendar.WEEK_OF_YEAR);
			year[index] = (short)calendar.get(Calendar.YEAR);
			event_count[index] += 1;
			if (podp_X != null) 
				podp_X[index] = columnName;
			if (barStrDescription != null)
				this.barStrDescription[index] = barDescription;
			index++;
		}
		return index;
	}

	void setBarDescription(int index, String barDescription) {
		if (barStrDescription != null && index >= 0 && index < barStrDescription.length)
			barStrDescription[index] = barDescription;
	}

	/**
	 * Resizes the date, count, iValue and optional arrays to newArrayLength, for example the count
	 * of slots filled; nothing changes when day is null or already that long.
	 */
	void shrinkDataToSize(int newArrayLength) {
		if (day == null)
			return;
		
		if (newArrayLength != day.length) {
			day = BaseUtils.copyOf(day, newArrayLength);
			month = BaseUtils.copyOf(month, newArrayLength);
			week = BaseUtils.copyOf(week, newArrayLength);
			year = BaseUtils.copyOf(year, newArrayLength);
			event_count = BaseUtils.copyOf(event_count, newArrayLength);
			iValue = BaseUtils.copyOf(iValue, newArrayLength);
			
			if (podp_X != null) 
				podp_X = BaseUtils.copyOf(podp_X, newArrayLength);
			
			if (barStrDescription != null)
				barStrDescription = BaseUtils.copyOf(barStrDescription, newArrayLength);
			if (barIconID != null)
				barIconID = BaseUtils.copyOf(barIconID, newArrayLength);
		}
	}

	/**
	 * Copies points startIndex through stopIndex inclusive, so start 2 and stop 5 give 4 points.
	 * The counter_data array reference is shared with this chart, not duplicated.
	 */
	public ChartData getSubChart(int startIndex, int stopIndex) {
		ChartData chartSubData = getNewChartData();
		chartSubData.chartType = chartType;
		chartSubData.chartCaption = chartCaption;
		chartSubData.chartSelectorCaption = chartSelectorCaption;
		chartSubData.chartOneBarDescription = chartOneBarDescription;
		
		chartSubData.counter_data = counter_data;
		chartSubData.setDivider(getDivider());
		chartSubData.numPointAfterComma = numPointAfterComma;
		
		int lng = stopIndex - startIndex + 1;
		
		boolean isSourceChartInt = ChartDescription.isChartInt(chartSubData.chartType);
		
		chartSubData.day = new byte[lng];
		chartSubData.month = new byte[lng];
		chartSubData.year = new short[lng];
		chartSubData.week = new short[lng];
		chartSubData.event_count = new short[lng];
		if (podp_X != null)
			chartSubData.podp_X = new String[lng];
		if (barStrDescription != null)
			chartSubData.barStrDescription = new String[lng];
		if (barIconID != null)
			chartSubData.barIconID = new int[lng];
		
		if (isSourceChartInt) {
			chartSubData.iValue = new int[lng];
		} else {
			chartSubData.dValue = new double[lng];
		}

		for (int i = startIndex; i <= stopIndex; i ++) {
			chartSubData.day[i - startIndex] = day[i];
			chartSubData.month[i - startIndex] = month[i];
			chartSubData.year[i - startIndex] = year[i];
			chartSubData.week[i - startIndex] = week[i];
			chartSubData.event_count[i - startIndex] = event_count[i];
			if (isSourceChartInt) {
				chartSubData.iValue[i - startIndex] = iValue[i];
			} else {
				chartSubData.dValue[i - startIndex] = dValue[i];
			}
			if (podp_X != null)
				chartSubData.podp_X[i - startIndex] = podp_X[i];
			if (barStrDescription != null)
				chartSubData.barStrDescription[i - startIndex] = barStrDescription[i];
			if (barIconID != null)
				chartSubData.barIconID[i - startIndex] = barIconID[i];
		}
		return chartSubData;
	}

	/**
	 * Staging arrays for addEmptyDataToChartData: initArraysForAddEmptyData allocates them, and
	 * setFinishArraysForAddEmptyData swaps them in and then clears them.
	 */
	String barStrDescription_out[];
	String podp_X_out[];
	short event_count_out[];
	
	public void initArraysForAddEmptyData(int newEmptyArraysLength) {
		barStrDescription_out = new String[newEmptyArraysLength];
		podp_X_out = new String[newEmptyArraysLength];
		event_count_out = new short[newEmptyArraysLength];
	}

	/**
	 * Gives an empty slot an empty label and description, only for arrays this chart has, and a
	 * zero event count.
	 */
	void setDefaultValueArraysForAddEmptyData(int index) {
		if (barStrDescription != null)
			barStrDescription_out[index] = "";
		if (podp_X != null)
			podp_X_out[index] = "";
		event_count_out[index] = 0;
	}

	/**
	 * Carries the event count, description and label of an existing point from its old slot to its
	 * new slot.
	 */
	void swapValueArraysForAddEmptyData(int oldIndex, int newIndex) {
		event_count_out[newIndex] = event_count[oldIndex];
		if (barStrDescription != null)
			barStrDescription_out[newIndex] = barStrDescription[oldIndex];
		if (podp_X != null)
			podp_X_out[newIndex] = podp_X[oldIndex];
	}

	/**
	 * Staging fields are nulled afterwards, so the next fill must call initArraysForAddEmptyData
	 * again.
	 */
	void setFinishArraysForAddEmptyData() {
		if (barStrDescription != null)
			barStrDescription = barStrDescription_out;
		if (podp_X != null)
			podp_X = podp_X_out;
		event_count = event_count_out;
		
		barStrDescription_out = null;
		podp_X_out = null;
		event_count_out = null;
	}

	// Fills the gaps between existing points with empty month or week bars
	void addEmptyDataToChartData() {
		boolean isDoubleChart = !ChartDescription.isChartInt(chartType);

		if (year != null && year.length >= 1) {
			int lastDataIndex = year.length - 1;

			if (ChartDescription.isGroupByMonth(chartType)) {
				int startIndex = 0;
				int				needCurMonthPeriod = 0;
				int				existCurMonthPeriod;

				// Counts months inclusively from the first point to the last, so the points must
				// be sorted by date ascending. For example, 11/2020 to 2/2021 gives 2 + 1 - 11 +
				// 12 = 4 slots.
				int numberOfMonths = month[lastDataIndex] + 1 - month[0] + (year[lastDataIndex] - year[0]) * 12;
				
				byte[] day_out = new byte[numberOfMonths];
				byte[] month_out = new byte[numberOfMonths];
				short[] year_out = new short[numberOfMonths];
				short[] week_out = new short[numberOfMonths];
				double[]		dValue_out = null;
				int[]				iValue_out = null;
				
				if (isDoubleChart) {
					dValue_out = new double[numberOfMonths];
				} else {
					iValue_out = new int[numberOfMonths];
				}

				initArraysForAddEmptyData(numberOfMonths);
				
				int firstYear = year[0];
				int firstMonth = month[0];
				// These locals shadow the year and month fields, so the stored arrays are reached
				// through this. until the end of the method.
				int year = firstYear;
				int month = firstMonth;

				for (int needIndex = 0; needIndex < numberOfMonths; needIndex++) {
					day_out[needIndex] = 1;
					month_out[needIndex] = (byte) month;
					year_out[needIndex] = (short) year;
					week_out[needIndex] = 0;
					if (isDoubleChart)
						dValue_out[needIndex] = 0.0;
					else
						iValue_out[needIndex] = 0;
					
					setDefaultValueArraysForAddEmptyData(needIndex);
					
					// year*12+month gives each month one key that grows with time, so keys can be
					// compared directly.
					needCurMonthPeriod = year * 12 + month;

					// The scan resumes at startIndex because points are ascending. A matching
					// point is copied and startIndex moves past it. A later point stops the scan
					// so it is retried for the next month. A second point in the same month is
					// skipped, because the next month's key is greater than its key.
					for (int i = startIndex; i <= lastDataIndex; i++) {
						
						existCurMonthPeriod = this.year[i] * 12 + this.month[i];
						if (needCurMonthPeriod == existCurMonthPeriod) {
							if (isDoubleChart)
								dValue_out[needIndex] = dValue[i];
							else
								iValue_out[needIndex] = iValue[i];
							
							swapValueArraysForAddEmptyData(i, needIndex);
							startIndex = i + 1;
							break;
						} else {
							if (needCurMonthPeriod < existCurMonthPeriod) {
								startIndex = i;
								break;
							}
						}
					}

					month++;
					if (month > 12) {
						year++;
						month = 1;
					}
				}
				day = day_out;
				this.month = month_out;
				this.year = year_out;
				this.week = week_out;
				if (barStrDescription != null)
					barStrDescription = barStrDescription_out;
				if (isDoubleChart)
					dValue = dValue_out;
				else
					iValue = iValue_out;
				
				setFinishArraysForAddEmptyData();
			} else {
				if (ChartDescription.isGroupByWeek(chartType)) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MILLISECOND, 0);
					// Calendar months are 0-based, hence month - 1.
					cal.set(year[0], month[0] - 1, day[0], 0, 0, 0);
					Date minDate = cal.getTime();
		
					Calendar maxCal = Calendar.getInstance();
					maxCal.set(Calendar.MILLISECOND, 0);
					maxCal.set(year[lastDataIndex], month[lastDataIndex] - 1, day[lastDataIndex], 0, 0, 0);
					Date maxDate = maxCal.getTime();

					int numberOfDays = Utils.daysBetween(minDate, maxDate);
					// One slot for the first point's week plus one for every 7 days up to the last
					// point; for example, a day count of 20 gives 20 / 7 + 1 = 3 weeks.
					int numberOfWeeks = numberOfDays / 7 + 1;
					
					byte[] day_out = new byte[numberOfWeeks];
					byte[] month_out = new byte[numberOfWeeks];
					short[] year_out = new short[numberOfWeeks];
					short[] week_out = new short[numberOfWeeks];
					
					double[]		dValue_out = null;
					int[]				iValue_out = null;
					
					if (isDoubleChart) {
						dValue_out = new double[numberOfWeeks];
					} else {
						iValue_out = new int[numberOfWeeks];
					}

					initArraysForAddEmptyData(numberOfWeeks);
					
					// Week slots start on the first point's date and step by exactly 7 days, so
					// only points on those dates can match.
					int day = this.day[0];
					int month = this.month[0];
					int year = this.year[0];
								
					int startIndex = 0;
					int				needFullDay;
					int				existFullDay;
					 					
					for (int i = 0; i < numberOfWeeks; i++) {
						day_out[i] = (byte) day;
						month_out[i] = (byte) month;
						year_out[i] = (short) year;
						week_out[i] = 0;
						if (isDoubleChart)
							dValue_out[i] = 0.0;
						else
							iValue_out[i] = 0;
						
						setDefaultValueArraysForAddEmptyData(i);
							
						// (year*12+month)*31+day grows with the date because day never exceeds 31;
						// for example, 5 March 2021 gives (24252+3)*31+5 = 751910.
						needFullDay = (year * 12 + month) * 31 + day;
							
						int j = startIndex;
						// Points dated before the slot are passed over and dropped. A point on the
						// slot date is copied and consumed. The first later point stops the scan
						// and becomes the new startIndex.
						while (j <= lastDataIndex) {
							existFullDay = (this.year[j] * 12 + this.month[j]) * 31 + this.day[j];
							if (needFullDay == existFullDay) {
								if (isDoubleChart)
									dValue_out[i] = dValue[j];
								else
									iValue_out[i] = iValue[j];
								
								swapValueArraysForAddEmptyData(j, i);
								j++;
							} else if (needFullDay > existFullDay) {
								j++;
								continue;
							}
							startIndex = j;
							break;
						}

						// Adding one WEEK_OF_YEAR moves the date 7 days ahead and lets Calendar
						// roll over the month and year.
						cal.add(Calendar.WEEK_OF_YEAR, 1);
						day = cal.get(Calendar.DATE);
						month = cal.get(Calendar.MONTH) + 1;
						year = cal.get(Calendar.YEAR);
					}	

					this.day = day_out;
					this.month = month_out;
					this.year = year_out;
					this.week = week_out;
					if (isDoubleChart)
						dValue = dValue_out;
					else
						iValue = iValue_out;

					setFinishArraysForAddEmptyData();
				}
			}
		}
	}

}
