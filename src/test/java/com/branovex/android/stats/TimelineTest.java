/*
 * Three walks are stored at two hours, three days and twenty days before now, plus a chat message,
 * and the timeline's captions are checked as the period spinner and the type check boxes narrow
 * what it shows. Cards are then tapped through open, and the intent the main screen starts tells
 * which screen the card leads to. The check helper ticks boxes in the spinner's drop-down view
 * directly, so each type change takes effect without opening the drop-down.
 */
package com.branovex.android.stats;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.branovex.android.ArticleWebViewActivity;
import com.branovex.android.ChatActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.R;
import com.branovex.android.StatisticDetailActivity;
import com.branovex.android.data.EventType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/** Job 37: the timeline on the main screen by period and type, with events, articles and chats; a card opens its item. */
public class TimelineTest extends StatsBase {
	@Test
	public void timelineByPeriodAndType() {
		// Times are in milliseconds. Each walk lies in a different age band, so each wider period
		// lets in one more walk card.
		long now = System.currentTimeMillis(), hour = 3600000L;
		MainActivity main = mainWithEvents(walk(new Date(now - 2 * hour), 30), walk(new Date(now - 72 * hour), 40), walk(new Date(now - 20 * 24 * hour), 50));
		chatWithMessage(main, 2, "Привет всем");
		assertEquals(Arrays.asList("Первый год жизни", "Прогулка", "Прогулка", "Прогулка", "Первый прикорм", "Режим сна новорождённого",
				"Как купать малыша", "Время сна", "Пора на прогулку"), captions(main));
		Spinner period = main.findViewById(R.id.timeline_period_spinner);
		// Period 0 shows only the walk from two hours ago, period 1 adds the one from three days
		// back, and period 2 adds the one from twenty days back.
		period.setSelection(0);
		assertEquals(Arrays.asList("Первый год жизни", "Прогулка"), captions(main));
		period.setSelection(1);
		assertEquals(Arrays.asList("Первый год жизни", "Прогулка", "Прогулка"), captions(main));
		period.setSelection(2);
		assertEquals(Arrays.asList("Первый год жизни", "Прогулка", "Прогулка", "Прогулка"), captions(main));
		// With position 2 cleared, only the three walk cards are left, and their descriptions are
		// their durations in minutes.
		check(main, 2, false);
		assertEquals(Arrays.asList("30 мин", "40 мин", "50 мин"), descriptions(main));

		Intent opened = open(main, "30 мин");
		assertEquals(StatisticDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(EventType.TypeEvent.WALK.getIndex(), opened.getIntExtra(StatisticDetailActivity.EVENT_TYPE_PARAM, -1));
		// Position 2 is ticked again before the chat card is looked for; open throws an
		// AssertionError if no card shows the text.
		check(main, 2, true);
		opened = open(main, "Привет всем");
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		// The id is the one chatWithMessage joined and wrote in.
		assertEquals(2, opened.getIntExtra("chat_id_param", -1));

		period.setSelection(3);
		check(main, 2, false);
		check(main, 3, false);
		// Period 3 with positions 2 and 3 cleared leaves only the five article cards.
		assertEquals(Arrays.asList("Первый прикорм", "Режим сна новорождённого", "Как купать малыша", "Время сна", "Пора на прогулку"), captions(main));
		// card matches any text on a card, so an article can be found by a line other than its
		// caption.
		opened = open(main, "С чего начать прикорм");
		assertEquals(ArticleWebViewActivity.class.getName(), opened.getComponent().getClassName());
		check(main, 1, false);
		assertEquals(Arrays.asList("Как купать малыша", "Время сна", "Пора на прогулку"), captions(main));
	}

	/** Ticks or clears a type in the timeline's type list, as the user does in its drop-down. */
	private static void check(MainActivity main, int position, boolean on) {
		// getDropDownView is asked for a new view, with no view to reuse, at the given position.
		Spinner types = main.findViewById(R.id.timeline_event_type_spinner);
		((CheckBox) types.getAdapter().getDropDownView(position, null, types).findViewById(R.id.spinner_with_checkbox_checkbox)).setChecked(on);
	}
}
