package com.branovex.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branovex.android.AppTest;
import com.branovex.android.ListSelectActivity;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.PhotosView;
import com.branovex.android.R;
import com.branovex.android.data.AnalysisData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.PhotoURI;
import com.branovex.android.eventsgui.SuccessEventAddInfoActivity;
import com.branovex.android.net.Requests;
import com.branovex.common.net.ResponseListeners;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Jobs 27-34: the other event types, added from the main screen, stored on the server, listed, edited and deleted. */
public class EventScreensTest extends AppTest {
	/** Job 27: a dish picked from the child's dish list (its usual unit follows) with a quantity; listed; its quantity edited. */
	@Test
	public void dishesWithQuantities() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.FEEDING_ALL);
		View row = ((ViewGroup) entry.findViewById(R.id.eat_feeding_dishes_layout)).getChildAt(0);
		waitFor(() -> MyBabyApp.getApplication().getMeasuresData() != null);
		pick(entry, row.findViewById(R.id.eat_feeding_dish_name), "Кабачок");
		assertEquals("г", text(row, R.id.eat_feeding_dish_measure));
		((TextView) row.findViewById(R.id.eat_feeding_dish_quantity)).setText("50");
		assertShows(save(entry, main), "Кабачок", "50 г");
		assertEquals("{\"food\":\"1\",\"quantity\":\"50\",\"mesure\":\"1\"}", dish(stored("getweaning", "weanings")));

		Activity stats = statistics(restart(), TypeEvent.FEEDING_ALL);
		Activity edit = edit(open(stats, "Кабачок 50 г"), stats);
		row = ((ViewGroup) edit.findViewById(R.id.eat_feeding_dishes_layout)).getChildAt(0);
		assertEquals("Кабачок|50|г", text(row, R.id.eat_feeding_dish_name) + "|" + text(row, R.id.eat_feeding_dish_quantity) + "|" + text(row, R.id.eat_feeding_dish_measure));
		((TextView) row.findViewById(R.id.eat_feeding_dish_quantity)).setText("80");
		saved(edit, stats);
		assertEquals("{\"food\":\"1\",\"quantity\":\"80\",\"mesure\":\"1\"}", dish(stored("getweaning", "weanings")));
		assertShows(list(stats), "Кабачок 80 г");
	}

	/** Job 27: milk from a bottle, set on the scale of the feeding screen's second tab; listed; deleted from the list. */
	@Test
	public void bottleMilk() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.FEEDING_ALL);
		((TabLayout) entry.findViewById(R.id.eat_feeding_tabs)).getTabAt(1).select();
		idle();
		layout(entry);
		ViewGroup scale = entry.findViewById(R.id.eat_milk_quantity_quantity_scale_layout);
		View ruler = scale.getChildAt(scale.getChildCount() - 1);
		tap(ruler, 50, ruler.getHeight() * 0.6f);
		String ml = text(entry.getWindow().getDecorView(), R.id.eat_milk_quantity_text_value);
		assertTrue(ml, Integer.parseInt(ml) > 0);
		assertShows(save(entry, main), ml + " мл");
		JSONObject milk = stored("getbreastfeedingmilk", "breastfeedingmilk").getJSONObject(0);
		assertEquals("0|" + ml, milk.getString("milktype") + "|" + milk.getString("value"));

		Activity stats = statistics(restart(), TypeEvent.FEEDING_ALL);
		delete(open(stats, "Молоко из бутылочки"), stats);
		assertEquals(0, stored("getbreastfeedingmilk", "breastfeedingmilk").length());
		assertNull(findText(list(stats), "Молоко из бутылочки"));
	}

	/** Job 28: the top jaw picked (two taps), a tooth, a comment; the teeth view shows it; changed to another tooth there, then deleted. */
	@Test
	public void toothPickedOnJaw() throws Exception {
		MainActivity main = mainWithChild();
		Activity jaws = add(main, TypeEvent.TEETH);
		jaws.findViewById(R.id.teeth_jaw_select_top_jaw_image).performClick();
		jaws.findViewById(R.id.teeth_jaw_select_top_jaw_image).performClick();
		Activity teeth = next(jaws);
		click(findText(teeth.getWindow().getDecorView(), "2. Левый боковой резец"));
		shadowOf(teeth).clickMenuItem(R.id.action_save_event);
		Activity finish = next(teeth);
		((TextView) finish.findViewById(R.id.teeth_finish_comment)).setText("первый");
		shadowOf(finish).clickMenuItem(R.id.action_save_event);
		waitFor(finish::isFinishing);
		back(finish, teeth);
		back(teeth, jaws);
		added(jaws, main);
		assertEquals("1|1|2|первый", tooth());

		Activity stats = statistics(restart(), TypeEvent.TEETH);
		View cards = stats.findViewById(R.id.teeth_statistic_cards_layout);
		assertShows(cards, "Левый боковой резец", "Верхняя челюсть", "первый");
		Activity edit = edit(open(cards, "первый", stats), stats);
		click(findText(edit.getWindow().getDecorView(), "3. Правый клык"));
		saved(edit, stats);
		assertEquals("1|2|3|первый", tooth());
		assertShows(cards, "Правый клык");
		delete(open(cards, "первый", stats), stats);
		assertEquals(0, stored("gettoothdata", "tooths").length());
		assertEquals("0", text(stats.getWindow().getDecorView(), R.id.teeth_statistic_count));
	}

	/** Jobs 29 and 34: a vaccination with a photo picked and cropped; stored with it; listed; edited, the photo kept. */
	@Test
	public void vaccinationWithPhoto() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.VACCINATION);
		((TextView) entry.findViewById(R.id.vaccination_name)).setText("БЦЖ");
		((TextView) entry.findViewById(R.id.vaccination_doctor_fio)).setText("Иванова");
		layout(entry);
		PhotosView photos = entry.findViewById(R.id.vaccination_photos);
		tap(photos, 5, photos.getHeight() - 5); // the "add a photo" cell
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick(); // from the gallery
		idle();
		Intent gallery = shadowOf(entry).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
		shadowOf(entry).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(entry))));
		idle();
		Activity crop = next(entry);
		crop.findViewById(android.R.id.button1).performClick();
		back(crop, entry);
		assertEquals(1, photos.getNumPhotos());
		save(entry, main);
		JSONObject stored = stored("getgraftevent", "graftevents").getJSONObject(0);
		assertEquals("БЦЖ|Иванова|1", stored.getString("grafttitle") + "|" + stored.getString("doctorfio") + "|" + stored.getJSONArray("photos").length());

		Activity stats = statistics(restart(), TypeEvent.VACCINATION);
		Activity edit = edit(open(stats, "БЦЖ"), stats);
		assertEquals("Иванова", text(edit.getWindow().getDecorView(), R.id.vaccination_doctor_fio));
		PhotosView shown = edit.findViewById(R.id.vaccination_photos);
		waitLoaded(() -> shown.getNumPhotos() == 1 && shown.getPhotosUri()[0].loadedBitmap != null);
		((TextView) edit.findViewById(R.id.vaccination_comment)).setText("без реакции");
		saved(edit, stats);
		stored = stored("getgraftevent", "graftevents").getJSONObject(0);
		assertEquals("БЦЖ|без реакции|1", stored.getString("grafttitle") + "|" + stored.getString("comment") + "|" + stored.getJSONArray("photos").length());
	}

	/** Job 30: a disease with a visit to a doctor and a treatment; stored with both; they show when it is opened from the list; deleted there. */
	@Test
	public void diseaseWithVisitAndTreatment() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.DISEASE);
		((TextView) entry.findViewById(R.id.disease_name)).setText("ОРВИ");
		entry.findViewById(R.id.disease_add_visit).performClick();
		entry.findViewById(R.id.disease_add_healing).performClick();
		View visit = ((ViewGroup) entry.findViewById(R.id.disease_visits_layout)).getChildAt(0);
		((TextView) visit.findViewById(R.id.visit_to_doctor_enter_fio)).setText("Петров");
		((TextView) visit.findViewById(R.id.visit_to_doctor_enter_speciality)).setText("педиатр");
		View healing = ((ViewGroup) entry.findViewById(R.id.disease_healings_layout)).getChildAt(0);
		((TextView) healing.findViewById(R.id.healing_enter_drug_name)).setText("Нурофен");
		((TextView) healing.findViewById(R.id.healing_enter_type_use)).setText("сироп");
		save(entry, main);
		JSONObject stored = stored("getillnes", "illnesevents").getJSONObject(0);
		JSONObject v = stored.getJSONArray("doctorvisits").getJSONObject(0), t = stored.getJSONArray("treatment").getJSONObject(0);
		assertEquals("ОРВИ|Петров|педиатр|Нурофен|сироп", stored.getString("illtitle") + "|" + v.getString("doctorfio") + "|"
				+ v.getString("doctortypetitle") + "|" + t.getString("title") + "|" + t.getString("type"));

		Activity stats = statistics(restart(), TypeEvent.DISEASE);
		Activity view = open(stats, "ОРВИ");
		assertShows(view, "Петров", "педиатр", "Нурофен", "сироп");
		delete(view, stats);
		assertEquals(0, stored("getillnes", "illnesevents").length());
		assertNull(findText(list(stats), "ОРВИ"));
	}

	/** Job 31: a food allergy, the food and its unit from the lists on the server, with symptoms; stored; shown from the list. */
	@Test
	public void allergy() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.ALLERGY);
		waitFor(() -> MyBabyApp.getApplication().getMeasuresData() != null);
		pick(entry, entry.findViewById(R.id.allergy_food_name), "Яблочное пюре");
		((TextView) entry.findViewById(R.id.allergy_food_quantity)).setText("2");
		((TextView) entry.findViewById(R.id.allergy_symptoms)).setText("сыпь");
		save(entry, main);
		JSONObject s = stored("getallergy", "allergy").getJSONObject(0);
		assertEquals("1|3|2|3|сыпь", s.getString("reason") + "|" + s.getString("food_id") + "|" + s.getString("quantity") + "|"
				+ s.getString("mesure_id") + "|" + s.getString("discription"));

		Activity stats = statistics(restart(), TypeEvent.ALLERGY);
		assertShows(list(stats), "Продукты питания", "сыпь");
		assertShows(open(stats, "сыпь"), "Яблочное пюре", "2 ч. л.");
	}

	/** Job 32: analyses with a bad result; stored; the result shows when opened from the list. */
	@Test
	public void analysesWithResult() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.ANALYSES);
		((TextView) entry.findViewById(R.id.analyzes_name)).setText("Общий анализ крови");
		((RadioGroup) entry.findViewById(R.id.analyzes_result)).check(R.id.analyzes_result_bad);
		save(entry, main);
		JSONObject s = stored("getanalysis", "analysis").getJSONObject(0);
		assertEquals("Общий анализ крови|1|2", s.getString("analysistitle") + "|" + s.getString("ready") + "|" + s.getString("quality"));

		assertShows(open(statistics(restart(), TypeEvent.ANALYSES), "Общий анализ крови"), "Плохой результат");
	}

	/** Job 33: weight in kg and g, the height typed on the ruler's value; stored; listed; the weight edited from the list. */
	@Test
	public void weightAndHeight() throws Exception {
		MainActivity main = mainWithChild();
		Activity entry = add(main, TypeEvent.WEIGHT_GROWTH);
		((TextView) entry.findViewById(R.id.weight_height_weight_kg)).setText("7");
		((TextView) entry.findViewById(R.id.weight_height_weight_gramm)).setText("250");
		layout(entry);
		View ruler = ((ViewGroup) entry.findViewById(R.id.weight_height_height_layout)).getChildAt(0);
		ruler.draw(new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)));
		float dp4 = MyBabyApp.convertDpToPixel(4); // the value is drawn at the ruler's middle line, after its arrow
		tap(ruler, MyBabyApp.convertDpToPixel(42) + dp4 * 3 + 1, ruler.getHeight() / 2f - dp4 * 2);
		TextView manual = entry.findViewById(R.id.weight_height_height_manual);
		assertEquals("50", manual.getText().toString());
		manual.setText("64.5");
		manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertShows(save(entry, main), "7 кг 250 г", "64.5 см");
		JSONObject s = stored("getweightlength", "weightlengths").getJSONObject(0);
		assertEquals("7250|645", s.getString("weight") + "|" + s.getString("length"));

		Activity stats = statistics(restart(), TypeEvent.WEIGHT_GROWTH);
		Activity edit = edit(open(stats, "64.5 см"), stats);
		assertEquals("7|250", text(edit.getWindow().getDecorView(), R.id.weight_height_weight_kg) + "|" + text(edit.getWindow().getDecorView(), R.id.weight_height_weight_gramm));
		((TextView) edit.findViewById(R.id.weight_height_weight_kg)).setText("8");
		saved(edit, stats);
		JSONArray all = stored("getweightlength", "weightlengths");
		assertEquals("1|8250|645", all.length() + "|" + all.getJSONObject(0).getString("weight") + "|" + all.getJSONObject(0).getString("length"));
		assertShows(list(stats), "8 кг 250 г");
	}

	/** Job 34: a photo stored with an event (analyses, sent as the app sends it) is viewed full screen from the event, loaded from the server. */
	@Test
	public void photoViewedFullScreen() throws Exception {
		MainActivity main = mainWithChild();
		AnalysisData analysis = new AnalysisData();
		analysis.name = "Посев";
		analysis.setDate(new Date());
		PhotoURI photo = new PhotoURI();
		photo.localURI = Uri.fromFile(picture(main));
		analysis.photosURI = new PhotoURI[]{photo};
		List<Object> done = new ArrayList<>();
		ResponseListeners.ResponseSuccessListner added = held(done::add);
		Requests.requestAddEventPost(analysis.getTypeEvent(), analysis.getPostParamsForSave(), main, added);
		waitFor(() -> done.size() == 1);

		Activity view = open(statistics(restart(), TypeEvent.ANALYSES), "Посев");
		layout(view);
		PhotosView photos = view.findViewById(R.id.analyzes_finish_photos);
		tap(photos, 5, photos.getHeight() - 5);
		Activity full = next(view);
		ImageView image = full.findViewById(R.id.image_view_image);
		waitLoaded(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
	}

	// ------------------------------------------------------------------ as the user goes through the screens

	/** The main screen of a signed-in user with a child (added by the app's own request, as the child screen sends it). */
	static MainActivity mainWithChild() {
		signInWithChild();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The main screen at the next start: the events are loaded anew from the server. */
	static MainActivity restart() {
		MyBabyApp app = MyBabyApp.getApplication();
		app.clearAllEvents();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> app.getEventsFeedingEat() != null && app.getEventsMilkFeeding() != null && app.getEventsTeeth() != null && app.getEventsVaccination() != null
				&& app.getEventsDisease() != null && app.getEventsAllergy() != null && app.getEventsAnalyses() != null && app.getEventsWeightHeight() != null);
		settled(); // its own answers, not earlier screens', are the last word
		return main;
	}

	/** The entry screen of a type, opened from the main screen's add-event sheet. */
	static Activity add(MainActivity main, TypeEvent type) {
		main.findViewById(R.id.main_add_event_btn).performClick();
		idle();
		click(findText(((Fragment) main.getSupportFragmentManager().findFragmentByTag("main_menu")).getView(), EventType.getTypeEventsName(type)));
		Activity entry = next(main);
		settled(); // the lists its fields pick from have come
		return entry;
	}

	/** Saves a new event: the entry screen's save, then the finish screen's; the main screen then shows the success screen. */
	static Activity save(Activity entry, MainActivity main) {
		Activity finish = saveBoth(entry);
		added(entry, main);
		return finish;
	}

	static void added(Activity entry, MainActivity main) {
		back(entry, main);
		assertEquals(SuccessEventAddInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Saves an edited event back to the statistics, which tell the user it was changed. */
	static void saved(Activity edit, Activity stats) {
		saveBoth(edit);
		back(edit, stats);
		assertShows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Событие изменено");
	}

	static Activity saveBoth(Activity entry) {
		shadowOf(entry).clickMenuItem(R.id.action_save_event);
		Activity finish = next(entry);
		shadowOf(finish).clickMenuItem(R.id.action_save_event);
		waitFor(finish::isFinishing);
		back(finish, entry);
		return finish;
	}

	/** A type's statistics, opened from its line on the main screen. */
	static Activity statistics(MainActivity main, TypeEvent type) {
		click(findText(main.findViewById(R.id.main_event_types_layout), EventType.getTypeEventsName(type)));
		Activity stats = next(main);
		layout(stats);
		return stats;
	}

	/** The list of the statistics: its own screen, or the last tab. */
	static View list(Activity stats) {
		TabLayout tabs = stats.findViewById(R.id.statistic_detail_tab_layout);
		if (tabs.getVisibility() == View.VISIBLE) tabs.getTabAt(tabs.getTabCount() - 1).select();
		idle();
		layout(stats);
		for (Fragment f : ((androidx.fragment.app.FragmentActivity) stats).getSupportFragmentManager().getFragments())
			if (f.getClass().getSimpleName().endsWith("ListStatisticFragment")) return f.getView();
		throw new AssertionError("no list");
	}

	/** Opens the event with this text in the statistics' list: its view screen, with edit and delete. */
	static Activity open(Activity stats, String text) {
		return open(list(stats), text, stats);
	}

	static Activity open(View list, String text, Activity stats) {
		click(findText(list, text));
		Activity view = next(stats);
		layout(view);
		return view;
	}

	/** "Edit" on the view screen: the statistics open the entry screen with the event. */
	static Activity edit(Activity view, Activity stats) {
		shadowOf(view).clickMenuItem(R.id.action_edit_event);
		back(view, stats);
		return next(stats);
	}

	/** "Delete" on the view screen, confirmed. */
	static void delete(Activity view, Activity stats) {
		shadowOf(view).clickMenuItem(R.id.action_del_event);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		waitFor(view::isFinishing);
		back(view, stats);
		layout(stats);
	}

	/** Picks a text in the list screen that a list field opens, and hands the choice back. */
	static void pick(Activity host, View field, String item) {
		field.performClick();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(ListSelectActivity.class, intent).setup().get();
		waitFor(() -> findText(list.findViewById(R.id.list_select_list), item) != null);
		click(findText(list.findViewById(R.id.list_select_list), item));
		back(list, host);
	}

	/** The screen started last, built from the intent the app sent. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result of a finished screen to the screen that started it. */
	static void back(Activity done, Activity caller) {
		assertTrue(done + " finished", done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Taps a text as the user does: the view around it that takes the tap. */
	static void click(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		idle();
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As waitFor, with the looper's clock running: Volley's image loader hands its answers over after a short delay. */
	static void waitLoaded(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 3000);
	}

	/** A picture in the gallery: 40 x 30, blue. */
	static File picture(Activity a) throws Exception {
		File file = new File(a.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// ------------------------------------------------------------------ what the user sees, what the server keeps

	static View findText(View v, String s) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), s);
			if (found != null) return found;
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void assertShows(Activity a, String... texts) {
		layout(a);
		assertShows(a.getWindow().getDecorView(), texts);
	}

	static void assertShows(View v, String... texts) {
		for (String s : texts) assertTrue(s, findText(v, s) != null);
	}

	/** The current child's stored events of one kind, as the server answers the app's get action. */
	static JSONArray stored(String action, String key) {
		try {
			MyBabyApp app = MyBabyApp.getApplication();
			String url = SERVER.baseUrl() + "/api/android/user.php?action=" + action + "&phpsessid=" + app.getProfile().getPhpsessid() + "&id=" + app.getCurrentChildID();
			try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				return new JSONObject(sc.next()).getJSONArray(key);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The one dish of the one stored feeding, as the app sent it (the name the server adds left out). */
	static String dish(JSONArray feedings) throws Exception {
		assertEquals(1, feedings.length());
		JSONObject d = feedings.getJSONObject(0).getJSONArray("weaning").getJSONObject(0);
		return new JSONObject().put("food", d.getString("food")).put("quantity", d.getString("quantity")).put("mesure", d.getString("mesure")).toString();
	}

	/** The one stored tooth: jaw|side|number|comment. */
	static String tooth() throws Exception {
		JSONArray jaws = stored("gettoothdata", "tooths");
		assertEquals(1, jaws.length());
		JSONObject t = jaws.getJSONObject(0).getJSONArray("toothdata").getJSONObject(0);
		return jaws.getJSONObject(0).getInt("jaw") + "|" + t.getString("jawside") + "|" + t.getString("toothnum") + "|" + t.getString("toothcomment");
	}
}
