package com.branovex.android.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.MainActivity;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.WalkData;
import com.branovex.android.eventsgui.EventListActivity;
import com.branovex.android.eventsgui.SuccessEventAddInfoActivity;
import com.branovex.android.eventsgui.WalkActivity;
import com.branovex.android.eventsgui.WalkFinishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 36: a type's statistics from the main screen: day, week and month charts, the list, the date jump, an event from the list, the add button. */
public class StatisticsTest extends StatsBase {
	@Test
	public void walkStatistics() {
		MainActivity main = mainWithEvents(walk(date(2024, 3, 4, 10, 0), 30), walk(date(2024, 3, 4, 15, 0), 60),
				walk(date(2024, 3, 6, 9, 0), 45), walk(date(2024, 4, 10, 11, 0), 20));
		StatisticDetailActivity screen = statistics(main, TypeEvent.WALK);
		assertEquals(Arrays.asList("Статистика прогулок"), texts(screen.findViewById(R.id.statistic_detail_toolbar_caption)));
		assertEquals(Arrays.asList("День", "Неделя", "Месяц", "Список"), texts(screen.findViewById(R.id.statistic_detail_tab_layout)));

		// Day: the newest day's walks, each a bar, the day's count and average under them; the arrow goes a day back.
		assertEquals(Arrays.asList("10 апреля 2024 г.", "11:00 – 11:20, 20 мин", "1", "Количество", "00:20", "В среднем"), page(screen, 0));
		screen.findViewById(R.id.one_event_info_left_arrow).performClick();
		assertEquals(Arrays.asList("06 марта 2024 г.", "09:00 – 09:45, 45 мин", "1", "Количество", "00:45", "В среднем"), page(screen, 0));
		jump(screen, 2024, 3, 4);
		assertEquals(Arrays.asList("04 марта 2024 г.", "15:00 – 16:00, 1 час 0 мин", "2", "Количество", "00:45", "В среднем"), page(screen, 0));

		// Week and month: the newest period, and the date jump to an earlier one.
		assertEquals(Arrays.asList("07 апреля 2024 г. - 13 апреля 2024 г.", "Всего: 20 минут", "1", "Количество", "00:20", "В среднем"), page(screen, 1));
		jump(screen, 2024, 3, 5);
		assertEquals(Arrays.asList("03 марта 2024 г. - 09 марта 2024 г.", "Всего: 2 часа 15 минут", "3", "Количество", "00:45", "В среднем"), page(screen, 1));
		assertEquals(Arrays.asList("Апрель 2024 г.", "Всего: 20 минут", "1", "Количество", "00:20", "В среднем"), page(screen, 2));
		jump(screen, 2024, 3, 31);
		assertEquals(Arrays.asList("Март 2024 г.", "Всего: 2 часа 15 минут", "3", "Количество", "00:45", "В среднем"), page(screen, 2));

		// The list: one line per day; a day opens its walks, a walk its screen.
		assertEquals(Arrays.asList("10 апреля 2024", "20 мин", "Прогулки", "06 марта 2024", "45 мин", "Прогулки", "04 марта 2024", "1 час 30 мин", "Прогулки"), page(screen, 3));
		drain(main);
		((RecyclerView) pageView(screen, 3)).getChildAt(2).findViewById(R.id.statistic_list_one_item_layout_1).performClick();
		EventListActivity day = Robolectric.buildActivity(EventListActivity.class, started(main, EventListActivity.class)).setup().get();
		layout(day.getWindow().getDecorView());
		RecyclerView walks = day.findViewById(R.id.event_data_list_recyclerview);
		assertEquals(2, walks.getChildCount());
		walks.getChildAt(1).performClick();
		assertEquals(3600, ((WalkData) started(main, WalkFinishActivity.class).getParcelableExtra("EVENT-DATA-COMMUNICATION")).getDuration());

		// The add button opens the walk entry, which hands back what its finish screen saved: the charts show it.
		screen.findViewById(R.id.statistic_detail_fab).performClick();
		ShadowActivity.IntentForResult entry = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WalkActivity.class.getName(), entry.intent.getComponent().getClassName());
		WalkFinishActivity finish = Robolectric.buildActivity(WalkFinishActivity.class,
				new Intent().putExtra("EVENT-DATA-COMMUNICATION", walk(date(2024, 4, 12, 10, 0), 35))).setup().get();
		shadowOf(finish).clickMenuItem(R.id.action_save_event);
		waitFor(finish::isFinishing);
		drain(main);
		shadowOf(screen).receiveResult(entry.intent, Activity.RESULT_OK, shadowOf(finish).getResultIntent());
		assertEquals(TypeEvent.WALK.getIndex(), started(main, SuccessEventAddInfoActivity.class)
				.getIntExtra(SuccessEventAddInfoActivity.EVENT_TYPE_FOR_INFO_SUCCESS_ADD, -1));
		assertEquals(Arrays.asList("12 апреля 2024 г.", "10:00 – 10:35, 35 мин", "1", "Количество", "00:35", "В среднем"), page(screen, 0));
	}
}
