/*
 * Runs each group of the server's endpoints through the app's own request methods, then checks
 * what the app stored: the profile, app caches and event lists. Every request goes through call or
 * send. They wait until the success listener fires or a new dialog with dialog_text appears, whose
 * text becomes the error. Most checks follow a reload request, such as reloadProfile or the type's
 * event loader, so assertions read what the server returned rather than what was sent. Tests build
 * on earlier steps: sign in, add a child or chat, then edit, read back and delete.
 */
package com.branovex.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branovex.android.AppTest;
import com.branovex.android.MainActivity;
import com.branovex.android.MyBabyApp;
import com.branovex.android.ProfileActivity;
import com.branovex.android.PromoCodesActivity;
import com.branovex.android.R;
import com.branovex.android.data.AllergyData;
import com.branovex.android.data.AnalysisData;
import com.branovex.android.data.ArticleData;
import com.branovex.android.data.ArticleSectionData;
import com.branovex.android.data.ChatData;
import com.branovex.android.data.DishData;
import com.branovex.android.data.DiseaseData;
import com.branovex.android.data.EatMilkBreastData;
import com.branovex.android.data.EatMilkMillilitersData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType.TypeEvent;
import com.branovex.android.data.FeedDataOne;
import com.branovex.android.data.FeedsData;
import com.branovex.android.data.HealingData;
import com.branovex.android.data.ProfileData;
import com.branovex.android.data.PromocodeData;
import com.branovex.android.data.SleepData;
import com.branovex.android.data.TeethData;
import com.branovex.android.data.ToothData;
import com.branovex.android.data.VaccinationData;
import com.branovex.android.data.VisitToDoctorData;
import com.branovex.android.data.WalkData;
import com.branovex.android.data.WeightHeightData;
import com.branovex.common.BaseActivity;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.MaternityHomeData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners.ResponseSuccessListner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

/** Each group of the server's endpoints through the app's own Requests and NetParse, read back from what the app stores. */
public class ServerTest extends AppTest {
	/**
	 * The listener is kept in a field so it stays strongly reachable until its answer arrives.
	 * Without it, the lambda could be collected and its answer lost.
	 */
	private ResponseSuccessListner held; // the app holds its listeners weakly
	/**
	 * Text of the error dialog seen during the last call, or null if none appeared.
	 */
	private String error;

	/** Sends one request through the app; returns what its success listener got, or null with error set to the app's error dialog. */
	private RequestResultData call(Consumer<ResponseSuccessListner> request) {
		settled(); // what screens loaded by themselves is in before this request goes
		// Only a dialog other than the one already showing counts as this request's error, so an
		// old error dialog is not blamed on the new request.
		Dialog before = ShadowDialog.getLatestDialog();
		// One-element arrays let the lambdas write results, since captured locals must be
		// effectively final.
		RequestResultData[] got = {null};
		boolean[] done = {false};
		error = null;
		held = r -> { got[0] = r; done[0] = true; };
		request.accept(held);
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Dialogs without a dialog_text view are ignored, so only the app's message dialog
			// counts as an error.
			if (d != before && d != null && d.findViewById(R.id.dialog_text) != null)
				error = ((TextView) d.findViewById(R.id.dialog_text)).getText().toString();
			return done[0] || error != null;
		});
		// Null if an error dialog came first, or if the listener itself got null.
		return got[0];
	}

	/** As call, failing on the app's error dialog. */
	private RequestResultData send(Consumer<ResponseSuccessListner> request) {
		RequestResultData r = call(request);
		// The error text doubles as the assertion message, so a failure shows what the server
		// said.
		assertNull(error, error);
		return r;
	}

	private static MyBabyApp app() {
		return MyBabyApp.getApplication();
	}

	private static ProfileData profile() {
		return app().getProfile();
	}

	/** The screen's own fragment, host of the requests that take one. */
	private static BaseActivity.BaseFragment fragment(Class<? extends FragmentActivity> screen, int container) {
		// Builds and sets up the whole screen, then takes the fragment in the given container. The
		// cast fails if that fragment is not a BaseFragment.
		return (BaseActivity.BaseFragment) Robolectric.buildActivity(screen).setup().get().getSupportFragmentManager().findFragmentById(container);
	}

	private void reloadProfile(BaseActivity host) {
		// Reads the profile from the server, so later assertions see stored values.
		send(l -> com.branovex.common.net.Requests.requestProfile(host, l));
	}

	/** Logs in through the app's login request and takes the session as the sign-in form does. */
	private void logIn(String email, String password, BaseActivity.BaseFragment host) {
		// The login answer's id is the new session. User data is cleared before the session is
		// set, so nothing of the previous account stays, and the profile is then reloaded.
		RequestResultData r = send(l -> com.branovex.common.net.Requests.requestLogin(email, password, host, l, null));
		app().clearUserData();
		profile().loginType = BaseProfileData.LoginType.NATIVE;
		profile().setPhpsessid(r.getId());
		reloadProfile((BaseActivity) host.getActivity());
	}

	/** Adds a child through the app's child request and makes it the current one. */
	private ChildData addChild(MainActivity main) {
		// After saving, the profile is reloaded and its first stored child is made current. This
		// relies on the new child being at index 0.
		ChildData child = new ChildData("Маша", "01.02.2024", ChildData.Sexs.FEMALE, 52, 3500, 8, 9);
		send(l -> Requests.requestChangeChild(child, main, l));
		reloadProfile(main);
		app().setCurrentChild(profile().childsData.get(0));
		return child;
	}

	/**
	 * Returns the text after the last space, or the whole string if there is none, since
	 * lastIndexOf gives -1. For example, "пароль: abc123" gives "abc123".
	 */
	private static String lastWord(String s) {
		return s.substring(s.lastIndexOf(' ') + 1);
	}

	private static Bitmap picture() {
		// An 8×8 image filled with one opaque colour, small but valid for uploads.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		return b;
	}

	@Test
	public void accountRegistersRestoresLogsInAndUploadsAnAvatar() {
		signIn();
		BaseActivity.BaseFragment host = fragment(ProfileActivity.class, R.id.profile_container);
		// nanoTime makes the address unique per run, so registration never meets an existing
		// account.
		String email = "reg" + System.nanoTime() + "@test.ru";
		send(l -> Requests.requestRegistration(host, "Анна", email, 2, null, ChildData.Sexs.FEMALE, l));
		// The restore answer's message ends with the new password, which lastWord cuts out so the
		// test can log in with it.
		logIn(email, lastWord(send(l -> com.branovex.common.net.Requests.requestRestorePassword(host, email, l)).errorMessage), host);
		assertEquals(email, profile().email);
		assertEquals("Анна", profile().fio);
		assertEquals(2, profile().city_id);
		assertEquals(ChildData.Sexs.FEMALE, profile().sex);

		assertTrue(send(l -> com.branovex.common.net.Requests.postSavePhoto(picture(), "avatar", profile().getPhpsessid(), l, null)).isRequestSuccess());
		reloadProfile((BaseActivity) host.getActivity());
		Bitmap[] avatar = {null};
		// Loads the stored avatar through the app's Volley ImageLoader; an error fails the test.
		// Volley can call onResponse at once with a null bitmap, so only a non-null bitmap ends
		// the wait.
		app().getImageLoader().get(profile().avatar_url, new ImageLoader.ImageListener() {
			@Override public void onResponse(ImageLoader.ImageContainer c, boolean immediate) { avatar[0] = c.getBitmap(); }
			@Override public void onErrorResponse(VolleyError e) { throw new AssertionError(e); }
		});
		waitFor(() -> { // the loader hands out its answers after a short delay
			// Each poll advances the main looper's clock by 100 ms, so the delayed delivery can
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return avatar[0] != null;
		});
	}

	@Test
	public void childIsAddedEditedSharedAndUnshared() {
		MainActivity main = signIn();
		ChildData child = addChild(main);
		// The same ChildData object keeps its id, so the second requestChangeChild edits this
		// child instead of adding one.
		child.setData("Мария", "02.02.2024", "", ChildData.Sexs.FEMALE, 53, 3600, 7, 9);
		send(l -> Requests.requestChangeChild(child, main, l));
		// Shares the child with a freshly created account, which makes exactly one access entry.
		send(l -> Requests.requestChildShareAccess(newAccount()[0], 3, child.getId(), main, l));
		send(l -> Requests.requestAddPregnancyDuration(20, fragment(ProfileActivity.class, R.id.profile_container), l));
		reloadProfile(main);
		ChildData stored = profile().childsData.get(0);
		assertEquals("Мария", stored.getFIO());
		assertEquals(3600, stored.getWeight());
		assertEquals(20, profile().pregnancy_duration);
		assertEquals(1, stored.getProfileAccess().size());

		// Removes the share by the id of that access entry; the reloaded child then has none.
		send(l -> Requests.requestChildRemoveAccess(stored.getProfileAccess().get(0).id, child.getId(), main, l));
		reloadProfile(main);
		assertTrue(profile().childsData.get(0).getProfileAccess().isEmpty());
	}

	@Test
	public void referenceDataAndMaternityHomesLoad() {
		MainActivity main = signIn();
		BaseActivity.BaseFragment host = fragment(ProfileActivity.class, R.id.profile_container);
		// Clearing the cache first means the assertion reads what this request loaded, not earlier
		// data. The same holds for grows.
		app().citys = null;
		send(l -> com.branovex.common.net.Requests.requestCitys(host, l));
		assertEquals("Москва", app().getCityByID(1).name);
		LuckyChildCommonApp.grows = null;
		send(l -> com.branovex.common.net.Requests.requestChildGrowth(host, l));
		assertEquals("Доношенный", LuckyChildCommonApp.grows.get(0).growth_name);
		send(l -> Requests.requestListValues("kinship", main, l));
		assertTrue(app().getListValuesOfListValues("kinship").contains("Мама"));
		send(l -> Requests.requestMeasure(host, l));
		assertEquals("грамм", app().getMeasureById(1).name);
		// DishData resolves its measure name through the measures just loaded, so measure 1 gives
		// "грамм".
		assertEquals("грамм", new DishData(1, "Каша", 1).getMeasureNameString());
		send(l -> Requests.requestBanner(3, host, l));
		assertEquals("Общение с мамами", app().getBannerData(3).caption);

		// Creates a home in city 1 and takes its id from the answer. The same id is used to attach
		// the home and later remove it.
		int home = send(l -> Requests.requestCreateMaterityHome(1, "Роддом № 7", host, l)).getIdAsInt();
		assertTrue(((ArrayList<?>) send(l -> Requests.requestMaternityHomeList(1, null, host, l)).data).size() >= 3);
		send(l -> Requests.requestAddMaterityHome(home, host, l));
		reloadProfile(main);
		// The profile's first maternity home is the one just added, with its city name filled in
		// by the server.
		MaternityHomeData stored = profile().getMaternityHomeist().get(0);
		assertEquals("Роддом № 7", stored.name);
		assertEquals("Москва", stored.name_city);
		send(l -> Requests.requestDeleteMaterityHome(home, host, l));
		reloadProfile(main);
		assertTrue(profile().getMaternityHomeist().isEmpty());
	}

	@Test
	public void promoCodeIsGeneratedForPointsListedAndDeleted() {
		MainActivity main = signIn();
		BaseActivity.BaseFragment host = fragment(PromoCodesActivity.class, R.id.promocodes_container);
		// The points before generating. Code 1 costs 100 points and credits 100 to the balance, as
		// the checks below show; 0.01 is the float tolerance.
		float points = profile().user_ball;
		send(l -> Requests.requestCreatePromocode(1, host, l));
		send(l -> Requests.requestPromocodeList(true, host, l));
		// The first listed code is taken as the new one.
		PromocodeData code = app().getPromocodes().get(0);
		assertEquals(100, code.summ);
		assertEquals(PromocodeData.PromocodeStatusType.ACTIVE, code.getStatus());
		reloadProfile(main);
		assertEquals(points - 100, profile().user_ball, 0.01);
		assertEquals(100, profile().user_balance, 0.01);

		send(l -> Requests.requestDeletePromocode(code.code, host, l));
		send(l -> Requests.requestPromocodeList(true, host, l));
		assertTrue(app().getPromocodes().isEmpty());
		send(l -> Requests.requestURLuckyChild(host, l));
		assertNotNull(app().getLuckyChildURL());
	}

	@Test
	public void subscriptionStaysUnpaid() {
		send(l -> Requests.requestSubscriptionState(null, l)); // without an account, as a skipped sign-in asks
		// After the anonymous check, the state is known and full mode is off.
		assertFalse(app().isSubscriptionStateUnknown() || app().isFullModeWork());
		MainActivity main = signIn();
		send(l -> Requests.requestSubscriptionState(main, l));
		assertFalse(app().isSubscriptionPurchased());
		assertEquals("Подписка не оформлена", app().getSubscriptionMessage());
		// call instead of send, because adding a subscription is expected to end in an error
		// dialog. The result is null, error is set, and the state stays unpaid.
		assertNull(call(l -> Requests.requestAddSubscription(main, l)));
		assertNotNull(error);
		send(l -> Requests.requestSubscriptionState(main, l));
		assertFalse(app().isSubscriptionPurchased());
	}

	private static VisitToDoctorData visit(Date at) {
		VisitToDoctorData v = new VisitToDoctorData();
		v.fio = "Смирнова";
		v.speciality = "аллерголог";
		// The visit is set ten minutes (600000 ms) after the event's date.
		v.setDateTime(new Date(at.getTime() + 600000));
		return v;
	}

	private static HealingData healing() {
		HealingData h = new HealingData();
		h.drugName = "Зиртек";
		h.typeUse = "капли";
		return h;
	}

	/** An event of the type at the date, filled as its entry screen fills it. */
	private static EventData sample(TypeEvent type, Date at) {
		// The end is one hour later, matching the 3600-second durations below.
		Date end = new Date(at.getTime() + 3600000);
		switch (type) {
			case SLEEP: {
				SleepData e = new SleepData();
				e.setDate(at);
				e.setEndDate(end);
				e.setDuration(3600);
				e.setWriteType(2);
				e.setComment("спокойно");
				return e;
			}
			case WALK: {
				WalkData e = new WalkData();
				e.setDate(at);
				e.setEndDate(end);
				e.setDuration(3600);
				e.setWriteType(2);
				e.setComment("в парке");
				return e;
			}
			case FEEDING_BREAST: {
				EatMilkBreastData e = new EatMilkBreastData(false);
				e.addPeriod(at, end, true);
				return e;
			}
			case FEEDING_MILK: {
				EatMilkMillilitersData e = new EatMilkMillilitersData();
				e.setDate(at);
				e.setQuantity(90);
				return e;
			}
			case FEEDING_EAT: {
				FeedsData e = new FeedsData();
				e.setDate(at);
				FeedDataOne dish = new FeedDataOne();
				dish.idEat = 1;
				dish.value = 50;
				dish.idMeasure = 1;
				e.add(dish);
				return e;
			}
			case TEETH: {
				ToothData tooth = new ToothData(true, true, 1);
				tooth.setDate(at);
				TeethData e = new TeethData();
				e.setTeeth(new ArrayList<>(Arrays.asList(tooth)));
				return e;
			}
			case WEIGHT_GROWTH: {
				WeightHeightData e = new WeightHeightData();
				e.setDate(at);
				e.setWeight(5200);
				e.setHeight(58);
				return e;
			}
			case VACCINATION: {
				VaccinationData e = new VaccinationData();
				e.setDate(at);
				e.idVaccination = 2;
				e.nameVaccine = "БЦЖ-М";
				e.doctorFIO = "Иванова";
				e.doctorRecommendation = "";
				return e;
			}
			case ANALYSES: {
				AnalysisData e = new AnalysisData();
				e.setDate(at);
				e.name = "Общий анализ крови";
				e.doctorFIO = "Петров";
				e.resutType = AnalysisData.ResutType.GOOD_RESULT;
				e.addVisitToDoctor(visit(at));
				return e;
			}
			case DISEASE: {
				DiseaseData e = new DiseaseData();
				e.setDate(at);
				e.name = "ОРВИ";
				e.symptomsDescription = "кашель";
				e.addVisitToDoctor(visit(at));
				e.addHealing(healing());
				return e;
			}
			// The default branch builds an allergy, so ALLERGY and any type not listed above land
			// here.
			default: {
				AllergyData e = new AllergyData();
				e.setDate(at);
				e.symptomsDescription = "сыпь";
				e.addonComment = "после каши";
				e.setReasonNameByID(1);
				e.eatName = "Клубника";
				e.eatQuantity = 3;
				e.idMeasure = 4;
				e.addVisitToDoctor(visit(at));
				e.addHealing(healing());
				return e;
			}
		}
	}

	/** The type's own loader, as the main screen calls it. */
	private static void load(TypeEvent type, String child, MainActivity host, ResponseSuccessListner l) {
		// Events are cleared before each load, so getEvents(type) holds only this answer and a
		// deleted event cannot linger from an earlier load.
		app().clearAllEvents();
		switch (type) {
			case SLEEP: Requests.requestSleepEvents(child, host, l); break;
			case WALK: Requests.requestWalkEvents(child, host, l); break;
			case FEEDING_BREAST: Requests.requestBreastFeedingEvents(child, host, l); break;
			case FEEDING_MILK: Requests.requestFeedingMilkEvents(child, host, l); break;
			case FEEDING_EAT: Requests.requestFeedEvents(child, host, l); break;
			case TEETH: Requests.requestTeethEvents(child, host, l); break;
			case WEIGHT_GROWTH: Requests.requestWeightHeightEvents(child, host, l); break;
			case VACCINATION: Requests.requestVaccinationEvents(child, host, l); break;
			case ANALYSES: Requests.requestAnalysesEvents(child, host, l); break;
			case DISEASE: Requests.requestDiseaseEvents(child, host, l); break;
			default: Requests.requestAllergyEvents(child, host, l);
		}
	}

	/** The stored event with the id, read back from the server through the type's loader. */
	private EventData reload(TypeEvent type, int id, String child, MainActivity host) {
		send(l -> load(type, child, host, l));
		// Returns null when the id is absent, which is how deletion is proven.
		for (EventData e : app().getEvents(type)) if (e.getId() == id) return e;
		return null;
	}

	/** What the app sends to save the event again: all its fields. */
	private static Object saved(EventData e) {
		if (e instanceof ToothData) { // a tooth is saved wrapped in a group, as the teeth view does it
			TeethData group = new TeethData();
			group.setTeeth(new ArrayList<>(Arrays.asList((ToothData) e)));
			group.setId(e.getId());
			e = group;
		}
		// Both forms are built with false, the same form the edit sends, so comparing the edited
		// event with the reloaded one compares every saved field.
		return e.isSavedByPost() ? e.getPostParamsForSave(false) : e.getStringForSave(false);
	}

	private static Date daysAgo(int days) {
		// Local midnight a given number of days back. For example, daysAgo(3) at any hour gives
		// 00:00:00.000 three days earlier, so dates compare exactly after the server round trip.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Every event type goes the way the event screens send it (GET or POST by isSavedByPost): add, read, edit, read, delete, read. */
	@Test
	public void everyEventTypeIsAddedEditedAndDeleted() {
		MainActivity main = signIn();
		String child = addChild(main).getId();
		for (TypeEvent type : new TypeEvent[]{TypeEvent.SLEEP, TypeEvent.WALK, TypeEvent.FEEDING_BREAST, TypeEvent.FEEDING_MILK,
				TypeEvent.FEEDING_EAT, TypeEvent.TEETH, TypeEvent.WEIGHT_GROWTH, TypeEvent.VACCINATION, TypeEvent.ANALYSES,
				TypeEvent.DISEASE, TypeEvent.ALLERGY}) {
			// Each type is added three days back, checked by date, edited to two days back under
			// the same id, compared field by field, then deleted and checked absent.
			// type.toString() names the failing type.
			EventData added = sample(type, daysAgo(3));
			int id = send(l -> {
				if (added.isSavedByPost()) Requests.requestAddEventPost(added.getTypeEvent(), added.getPostParamsForSave(), main, l);
				else Requests.requestAddEvent(added.getTypeEvent(), added.getStringForSave(), main, l);
			}).getIdAsInt();
			assertEquals(type.toString(), daysAgo(3), reload(type, id, child, main).getDate());

			EventData edited = sample(type, daysAgo(2));
			edited.setId(id);
			send(l -> {
				if (edited.isSavedByPost()) Requests.requestEditEventPost(edited.getPostParamsForSave(false), main, l);
				else Requests.requestEditEvent(edited.getStringForSave(false), main, l);
			});
			assertEquals(type.toString(), saved(edited), saved(reload(type, id, child, main)));

			// Delete uses the event's own id field name and action, as the event screens send
			// them.
			send(l -> Requests.requestDeleteEvent(edited.getIdFieldDelete(), edited.getActionDelete(), id, main, l));
			assertNull(type.toString(), reload(type, id, child, main));
		}
	}

	@Test
	public void feedContentLoadsHidesAndPaysForReading() {
		MainActivity main = signIn();
		String child = addChild(main).getId();
		app().clearAllEvents();
		send(l -> Requests.requestInvolveEvents(child, main, l));
		int involve = app().getEventsInvolve().get(0).getId();
		// Hides the first involvement item; after a fresh load it must no longer be listed.
		send(l -> Requests.requestDeleteInvolveEvent(child, involve, main, l));
		app().clearAllEvents();
		send(l -> Requests.requestInvolveEvents(child, main, l));
		for (EventData e : app().getEventsInvolve()) assertFalse(e.getId() == involve);
		send(l -> Requests.requestVideoEvents(child, main, l));
		assertFalse(app().getEventsVideo().isEmpty());

		send(l -> Requests.requestArticleEvents(child, main, l));
		ArticleData article = (ArticleData) app().getEventsArticle().get(0);
		// The points before reading; reading the article must raise them.
		float points = profile().user_ball;
		send(l -> Requests.requestReadArticle(article.getArticleID(), main, l));
		reloadProfile(main);
		assertTrue(profile().user_ball > points);

		EventData weight = sample(TypeEvent.WEIGHT_GROWTH, daysAgo(1));
		int id = send(l -> Requests.requestAddEvent(weight.getTypeEvent(), weight.getStringForSave(), main, l)).getIdAsInt();
		// Hides the weight event from the feed; the reloaded event must report isShowInTape false.
		send(l -> Requests.requestSetEventShowInTape(false, weight, child, id, main, l));
		assertFalse(reload(TypeEvent.WEIGHT_GROWTH, id, child, main).isShowInTape());
	}

	@Test
	public void articleSectionsAndArticlesHaveTheirChats() {
		MainActivity main = signIn();
		send(l -> Requests.requestArticleSection(main, l));
		ArticleSectionData section = app().getArticleSectionData().get(0);
		assertEquals("Сон", section.name);
		send(l -> Requests.requestChatIdForSection(section.id, main, l));
		send(l -> Requests.requestChatIdForArticle(1, main, l));
		// Section and article chat ids must both exist and differ.
		int sectionChat = app().getChatIdForSection(section.id), articleChat = app().getChatIdForArticle(1);
		assertTrue(sectionChat > 0 && articleChat > 0 && sectionChat != articleChat);

		int id = send(l -> Requests.requestAddMessageToChat(null, articleChat, "Спасибо за статью", main, l)).getIdAsInt();
		send(l -> Requests.requestChatMessage(articleChat, main, l));
		assertEquals("Спасибо за статью", app().getChatMessage(articleChat, id).getMessageText());
	}

	@Test
	public void chatMessagesAreSentReactedPinnedAndDeleted() {
		MainActivity main = signIn();
		send(l -> Requests.requestChatList(false, true, false, main, l));
		int chat = profile().getChatAllList().get(0).getChatID();
		send(l -> Requests.requestIncludeUserChat(true, chat, false, main, l, null));
		// '%', '+' and '&' are special in query strings and forms, so the check proves they
		// survive encoding unchanged.
		String text = "50% + 50% = 100% & ещё?";
		int first = send(l -> Requests.requestAddMessageToChat(null, chat, text, main, l)).getIdAsInt();
		// A reply that points at the first message, read back through getIdMessageForReply.
		int reply = send(l -> Requests.requestAddMessageToChat(null, chat, "Ответ", first, main, l)).getIdAsInt();
		// A photo-only message: no text, a stored .jpg URL.
		int photo = send(l -> Requests.requestAddMessageToChat(picture(), chat, null, main, l)).getIdAsInt();
		send(l -> Requests.requestChatMessageSmileAdd(chat, first, "👍", main, l));
		send(l -> Requests.requestChatAttachMessageAdd(chat, first, main, l));
		// Turns off feed notifications for the chat; the chat list then shows isNotifyInTape
		// false.
		send(l -> Requests.requestTapeNotificationChat(false, chat, false, main, l));
		send(l -> Requests.requestChatMessage(chat, main, l));
		assertEquals(text, app().getChatMessage(chat, first).getMessageText());
		assertEquals("👍", app().getChatMessage(chat, first).getSmilesString());
		assertEquals(first, app().getChatMessage(chat, reply).getIdMessageForReply());
		assertTrue(app().getChatMessage(chat, photo).getPhotoURL().endsWith(".jpg"));
		send(l -> Requests.requestChatList(false, false, false, main, l));
		ChatData mine = profile().getUsersChatByID(chat);
		assertEquals(first, mine.idAttachedMessage);
		assertFalse(mine.isNotifyInTape);
		assertEquals(photo, mine.last_message_id);

		send(l -> Requests.requestChatMessageDelete(chat, reply, main, l));
		send(l -> Requests.requestChatMessageDisable(chat, photo, main, l));
		send(l -> Requests.requestIncludeUserChat(false, chat, false, main, l, null));
		// Drops the cached messages, so the reload shows only what the server still returns.
		app().removeChatMessages(chat);
		send(l -> Requests.requestChatMessage(chat, main, l));
		assertNotNull(app().getChatMessage(chat, first));
		assertNull(app().getChatMessage(chat, reply));
		assertNull(app().getChatMessage(chat, photo));
		send(l -> Requests.requestChatList(false, false, false, main, l));
		// After leaving, the chat is gone from the user's chat list.
		assertNull(profile().getUsersChatByID(chat));
	}

	@Test
	public void privateChatAndBanBetweenTwoUsers() {
		MainActivity main = signIn();
		// The first user's id is kept before the app switches accounts.
		String first = profile().id_user;
		send(l -> Requests.requestChatList(false, true, false, main, l));
		int chat = profile().getChatAllList().get(0).getChatID();
		int question = send(l -> Requests.requestAddMessageToChat(null, chat, "Кто из Москвы?", main, l)).getIdAsInt();

		String[] other = newAccount();
		// logIn switches the app to the other account; every following request runs as that user.
		logIn(other[0], other[1], fragment(ProfileActivity.class, R.id.profile_container));
		send(l -> Requests.requestChatMessage(chat, main, l));
		assertEquals(first, app().getChatMessage(chat, question).getIdUser());
		send(l -> Requests.requestUsersPublicData(first, main, l));
		assertEquals("Москва", app().getPublicUserData(first).city_name);
		int privateChat = send(l -> Requests.requestCreatePrivateChat(first, main, l)).getIdAsInt();
		send(l -> Requests.requestChatList(false, false, false, main, l));
		assertEquals(first, profile().getUsersChatByID(privateChat).getPrivateChatUserID());

		send(l -> Requests.requestChatUserBan(first, true, main, l));
		// The ban status answer's id is "1" while banned and "0" after the ban is lifted.
		assertEquals("1", send(l -> Requests.requestChatUserBanStatus(first, main, l)).getId());
		send(l -> Requests.requestChatUserBan(first, false, main, l));
		assertEquals("0", send(l -> Requests.requestChatUserBanStatus(first, main, l)).getId());
	}
}
