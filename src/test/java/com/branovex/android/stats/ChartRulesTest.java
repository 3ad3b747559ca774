package com.branovex.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.ChartView;
import com.branovex.android.MainActivity;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.ChartData;
import com.branovex.android.data.ChartsData;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.WeightHeightData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The chart rules the statistics rest on: sums and bars per day, week and month; the date jump; the second series. */
public class ChartRulesTest extends StatsBase {
	@Test
	public void sumsAndBarsPerDayWeekAndMonth() {
		WeightHeightData measured = new WeightHeightData();
		measured.setDate(date(2024, 2, 1, 10, 0));
		measured.setWeight(4200);
		measured.setHeight(540);
		mainWithEvents(walk(date(2024, 3, 4, 10, 0), 30), walk(date(2024, 3, 4, 15, 0), 60), walk(date(2024, 3, 6, 9, 0), 45),
				walk(date(2024, 12, 30, 11, 0), 40), walk(date(2025, 1, 2, 11, 0), 60), measured);
		// A day: one bar per walk in minutes, each with its day's count and average.
		assertEquals(Arrays.asList("4.3.2024=30 2 00:45", "4.3.2024=60 2 00:45", "6.3.2024=45 1 00:45", "30.12.2024=40 1 00:40", "2.1.2025=60 1 01:00"),
				bars(ChartsData.formChartData(0, TypeEvent.WALK), false));
		// A week: the mean of its walks on its first day, with the count, the average and the total; the weeks between are empty bars;
		// the week across the New Year is one.
		ChartData weeks = ChartsData.formChartData(1, TypeEvent.WALK);
		assertEquals(44, weeks.getPointCount());
		assertEquals(Arrays.asList("3.3.2024=45 3 00:45 Всего: 2 часа 15 минут", "29.12.2024=50 2 00:50 Всего: 1 час 40 минут"), bars(weeks, true));
		ChartData months = ChartsData.formChartData(2, TypeEvent.WALK);
		assertEquals(11, months.getPointCount());
		assertEquals(Arrays.asList("1.3.2024=45 3 00:45 Всего: 2 часа 15 минут", "1.12.2024=40 1 00:40 Всего: 40 минут", "1.1.2025=60 1 01:00 Всего: 1 час 0 минут"),
				bars(months, true));
		// Weight and height: each tab charts what its name says, the child's birth measurements first.
		assertEquals(Arrays.asList("Рост", "Вес"), Arrays.asList(ChartsData.getTabName(0, TypeEvent.WEIGHT_GROWTH), ChartsData.getTabName(1, TypeEvent.WEIGHT_GROWTH)));
		assertEquals(Arrays.asList("1.1.2024=500", "1.2.2024=540"), bars(ChartsData.formChartData(0, TypeEvent.WEIGHT_GROWTH)));
		assertEquals(Arrays.asList("1.1.2024=3500", "1.2.2024=4200"), bars(ChartsData.formChartData(1, TypeEvent.WEIGHT_GROWTH)));
	}

	@Test
	public void dateJumpToADayWithoutData() {
		MainActivity main = mainWithEvents(walk(date(2024, 3, 4, 10, 0), 30), walk(date(2024, 3, 6, 9, 0), 45));
		StatisticDetailActivity walks = statistics(main, TypeEvent.WALK);
		jump(walks, 2024, 3, 5);
		assertEquals(Arrays.asList("Информация", "За 05.03.2024 данных нет"), dialog());
		assertEquals("06 марта 2024 г.", page(walks, 0).get(0));
		page(walks, 1);
		jump(walks, 2024, 3, 10);
		assertEquals(Arrays.asList("Информация", "За 10.03.2024 данных нет"), dialog());
		// A type with nothing yet: its day chart shows no day, and a date finds nothing.
		StatisticDetailActivity sleeps = statistics(main, TypeEvent.SLEEP);
		jump(sleeps, 2024, 3, 5);
		assertEquals(Arrays.asList("Информация", "За 05.03.2024 данных нет"), dialog());
	}

	@Test
	public void switcherShowsTheSecondSeries() {
		EatMilkBreastData breast = new EatMilkBreastData(false);
		breast.addPeriod(date(2024, 3, 4, 8, 0), date(2024, 3, 4, 8, 15), true);
		MainActivity main = mainWithEvents(breast, milk(date(2024, 3, 5, 12, 0), 80), milk(date(2024, 3, 5, 14, 0), 60));
		StatisticDetailActivity screen = statistics(main, TypeEvent.BREAST_MILK);
		assertEquals(Arrays.asList("Мин", "Мл", "04 марта 2024 г.", "08:00 – 08:15, 15 минут", "1", "Количество", "15 мин", "В среднем"), page(screen, 0));
		View day = pageView(screen, 0);
		day.findViewById(R.id.chart_switcher_2_inact).performClick();
		assertEquals(Arrays.asList("Мин", "Мл", "05 марта 2024 г.", "14:00, 60 мл", "2", "Количество", "70 мл", "В среднем"), page(screen, 0));
		ViewGroup charts = day.findViewById(R.id.statistic_detail_chart);
		ChartView shown = (ChartView) charts.getChildAt(charts.getChildCount() - 1);
		assertEquals(2, shown.getPointCount());
		assertTrue(shown.getHeight() > 0);
	}

	private static EatMilkMillilitersData milk(Date date, int ml) {
		EatMilkMillilitersData m = new EatMilkMillilitersData();
		m.setDate(date);
		m.setQuantity(ml);
		return m;
	}

	private static List<String> dialog() {
		return texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caption).getRootView()).subList(0, 2);
	}

	/** Each bar as "day.month.year=value". */
	private static List<String> bars(ChartData chart) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < chart.getPointCount(); i++) out.add(chart.day[i] + "." + chart.month[i] + "." + chart.year[i] + "=" + chart.iValue[i]);
		return out;
	}

	/** Each bar with walks as "day.month.year=value count average", and the bar's description when asked for the periods. */
	private static List<String> bars(ChartData chart, boolean periods) {
		List<String> out = new ArrayList<>(), all = bars(chart);
		for (int i = 0; i < chart.getPointCount(); i++)
			if (chart.event_count[i] > 0)
				out.add(all.get(i) + " " + chart.getCounterValue(0, i) + " " + chart.getCounterValue(1, i) + (periods ? " " + chart.getChartOneBarDescription(i) : ""));
		return out;
	}
}
