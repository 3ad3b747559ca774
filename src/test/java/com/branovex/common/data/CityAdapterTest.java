/*
 * Checks CityAdapter's city search in two ways: the direct prefix lookup, and the asynchronous
 * Filter that rebuilds the adapter's rows, including the extra row at position 0.
 */
package com.branovex.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.Filter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CityAdapterTest {

	/**
	 * Builds a city with only the id, name and region set, which are the fields the matching and
	 * display read.
	 */
	private static CityData city(int id, String name, String region) {
		CityData c = new CityData();
		c.id = id;
		c.name = name;
		c.name_region = region;
		return c;
	}

	@Test
	public void filterMatchesNameThenRegionAndKeepsTheHintRow() throws Exception {
		ArrayList<CityData> cities = new ArrayList<>();
		cities.add(city(1, "Самара", "Самарская область"));
		cities.add(city(2, "Саратов", "Саратовская область"));
		cities.add(city(3, "Тольятти", "Самарская область"));
		CityAdapter adapter = new CityAdapter(cities, null, true);

		// Matching ignores case and works on the name prefix: "СА" catches Самара and Саратов but
		// not Тольятти.
		assertEquals(2, adapter.getCityStartWithPrefix("СА").size());
		// Text after ". " is matched against the region, so this narrows to the one city whose
		// name and region both fit.
		assertEquals(1, adapter.getCityStartWithPrefix("самара. сам").size());
		// A region typed alone matches no name, so the result is empty.
		assertEquals(0, adapter.getCityStartWithPrefix("самарская").size());
		// Empty input returns the very list the adapter was given, not a copy.
		assertSame(cities, adapter.getCityStartWithPrefix(""));

		Filter filter = adapter.getFilter();
		final boolean[] done = {false};
		filter.filter("тол", count -> done[0] = true);
		// Filter works off the main thread and publishes on the main looper, so the loop pumps
		// that looper in 10 ms steps for up to about two seconds until the listener fires.
		for (int i = 0; i < 200 && !done[0]; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// Two rows: a null hint row with id -1 at position 0, then the single match.
		assertEquals(2, adapter.getCount());
		assertNull(adapter.getItem(0));
		assertEquals(-1, adapter.getItemId(0));
		assertEquals(3, adapter.getItemId(1));
		// The text placed in the field is the name and region joined by ". ".
		assertEquals("Тольятти. Самарская область", filter.convertResultToString(adapter.getItem(1)));
	}
}
