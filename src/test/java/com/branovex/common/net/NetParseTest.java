/*
 * Checks how NetParse turns server JSON into result objects, and how profile and child answers
 * also write into the application's shared profile. The first two tests cover the status check,
 * ids, extra data and decoding. The last two cover the full profile and the city list. Because the
 * profile is shared application state, the pregnancy and profile assertions read values that the
 * parse calls have just written.
 */
package com.branovex.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.RequestResultData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetParseTest {

	@Test
	public void loginTakesTheSessionOnlyOnSuccess() throws Exception {
		// The status match accepts "Success" with a capital letter, and on success the session
		// value becomes the result's id.
		RequestResultData ok = NetParse.parseLogin(new JSONObject("{\"status\":\"Success\",\"phpsessid\":\"abc123\"}"));
		assertTrue(ok.isRequestSuccess());
		assertEquals("abc123", ok.getId());

		// The error message arrives percent-encoded, and the assertion shows that it comes back
		// decoded.
		RequestResultData refused = NetParse.parseLogin(new JSONObject("{\"status\":\"error\",\"message\":\"%D0%9D%D0%B5%D1%82\"}"));
		assertFalse(refused.isRequestSuccess());
		// A refused login leaves the id as an empty string rather than null.
		assertEquals("", refused.getId());
		assertEquals("Нет", refused.errorMessage);
	}

	@Test
	public void answerCarriesIdAndExtraData() throws Exception {
		// The caller names the keys for the id and the extra data. A numeric "eid" of 42 is read
		// back as the int 42.
		RequestResultData withId = NetParse.parseServerResponseWithIDAndDopData(
				new JSONObject("{\"status\":\"success\",\"eid\":42,\"url\":\"/p.jpg\"}"), "eid", "url");
		assertTrue(withId.isRequestSuccess());
		assertEquals(42, withId.getIdAsInt());
		assertEquals("/p.jpg", withId.getDopData());

		BaseProfileData profile = LuckyChildCommonApp.getApplication().getProfile();
		// Setting 20 beforehand makes the reset visible: "pregnancy":0 in the answer drives the
		// profile's pregnancy_duration to -1.
		profile.pregnancy_duration = 20;
		RequestResultData child = NetParse.parseChangeChild(
				new JSONObject("{\"status\":\"success\",\"ID\":\"5\",\"url\":\"/upload/k.jpg\",\"pregnancy\":0}"));
		assertTrue(child.isRequestSuccess());
		assertEquals("5", child.getId());
		// A relative picture path is prefixed with the server host to form the full address.
		assertEquals("https://app-server.example/upload/k.jpg", child.getDopData());
		assertEquals(-1, profile.pregnancy_duration);
	}

	@Test
	public void profileFillsChildrenHomesAndPictureHost() throws Exception {
		// Builds a complete profile answer with one maternity home and one child, and that child
		// is shared with one person.
		JSONObject json = new JSONObject()
				.put("status", "success").put("ID", "7").put("EMAIL", "a%40b.ru").put("NAME", "Анна")
				.put("LAST_NAME", "Петрова").put("PERSONAL_GENDER", "F").put("UF_CITY_ID", 3)
				.put("PERSONAL_BIRTHDAY", "01.02.1990").put("PERSONAL_MOBILE", "").put("PERSONAL_PHOTO", "/upload/a.jpg")
				.put("UF_BALL", 12.345)
				.put("MATERNITY_HOMES", new JSONArray().put(new JSONObject().put("ID", 5).put("NAME", "Роддом 1").put("CITY", 3)))
				.put("KIDS", new JSONArray().put(new JSONObject().put("ID", "11").put("NAME", "Маша").put("BIRTH_DATE", "01.01.2024")
						.put("POL", "F").put("WEIGHT", 3500)
						.put("SHARED_FOR", new JSONArray().put(new JSONObject().put("ID", "8").put("NAME", "Иван").put("LAST_NAME", "Петров")))));
		assertTrue(NetParse.parseUserProfile(json).isRequestSuccess());

		BaseProfileData profile = LuckyChildCommonApp.getApplication().getProfile();
		// The email is stored percent-decoded.
		assertEquals("a@b.ru", profile.email);
		// The full name is built as first name, a space, then last name.
		assertEquals("Анна Петрова", profile.fio);
		assertEquals("https://app-server.example/upload/a.jpg", profile.avatar_url);
		// A score of 12.345 is checked as 12.35 within 0.001.
		assertEquals(12.35f, profile.user_ball, 0.001f);
		assertEquals(1, profile.childsData.size());
		ChildData child = profile.childsData.get(0);
		assertEquals("11", child.getId());
		assertEquals(3500, child.getWeight());
		// The single SHARED_FOR entry becomes the child's single profile-access item.
		assertEquals(1, child.getProfileAccess().size());
	}

	@Test
	public void citiesKeepPopularFlagAndZips() throws Exception {
		ArrayList<CityData> cities = NetParse.parseCitysData(new JSONArray(
				"[{\"id\":1,\"name\":\"Москва\",\"region_name\":\"Москва\",\"topcity\":\"y\",\"zip\":[\"101000\",\"101001\"]},"
						+ "{\"id\":2,\"name\":\"Тверь\"}]"));
		assertEquals(2, cities.size());
		// A "topcity" value of "y" marks the city as popular, and its zip array is kept in order.
		assertTrue(cities.get(0).isPopular);
		assertArrayEquals(new String[]{"101000", "101001"}, cities.get(0).zip);
		assertFalse(cities.get(1).isPopular);
		// A city with no region_name is given an empty region string, and isPopular stays false
		// without "topcity".
		assertEquals("", cities.get(1).name_region);
	}
}
