package com.branovex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.data.Settings;
import com.branovex.android.net.Requests;
import com.branovex.common.data.ChildData;
import com.branovex.common.net.ResponseListeners;
import com.branovex.stub.server.StubServer;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the replacement server runs for the whole test run and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StubServer SERVER = StubServer.start();

	static {
		System.setProperty("branovex.server", SERVER.baseUrl());
		if (System.getProperty("applog") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	/** Runs before Robolectric creates the application (whose request queue reads the setting). */
	@BeforeClass
	public static void pointTheAppAtTheServer() {
		System.setProperty("branovex.server", SERVER.baseUrl());
	}

	/**
	 * Each test starts as a fresh install: the app's Settings singleton, LocalBroadcastManager and the
	 * realtime database (with the receivers and listeners of earlier tests' screens) outlive
	 * Robolectric's application, so they are dropped. An installed app is signed (the registration link logs the
	 * signatures); Robolectric's package has none, so it gets one.
	 */
	@Before
	public void freshInstall() throws Exception {
		HELD.clear();
		Field settings = Settings.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		Field database = FirebaseDatabase.class.getDeclaredField("instance");
		database.setAccessible(true);
		database.set(null, null);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0102")};
		ResponseListeners.clearListners(ResponseListeners.REQUEST_CITY); // the static "cities asked for" flag of a request an earlier test's stop cut off
	}

	/** The test's application goes with its request queue: no answer of this test reaches the next one. */
	@After
	public void stopRequests() {
		MyBabyApp.getApplication().getRequestQueue().cancelAll((com.android.volley.RequestQueue.RequestFilter) request -> true); // an answer already on its way is dropped
		MyBabyApp.getApplication().getRequestQueue().stop();
	}

	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	/** Makes an account on the replacement server; returns {e-mail, password}. */
	protected static String[] newAccount() {
		String email = "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@test.ru";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl()
					+ "/api/android/user.php?action=reg&affilate=1&CITY_ID=1&EMAIL=" + URLEncoder.encode(email, "UTF-8")).openConnection();
			try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				String message = java.net.URLDecoder.decode(new JSONObject(sc.next()).getString("message"), "UTF-8");
				return new String[]{email, message.substring(message.lastIndexOf(' ') + 1)};
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs a new account in as a user does: the launcher's form, e-mail and password, the enter button;
	 * returns the main screen that the app then starts.
	 */
	protected static MainActivity signIn() {
		String[] account = newAccount();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_email)).setText(account[0]);
		((EditText) login.findViewById(R.id.login_edit_password)).setText(account[1]);
		login.findViewById(R.id.login_button_enter).performClick();
		waitFor(() -> {
			Intent next = shadowOf(login).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static final List<Object> HELD = new ArrayList<>();

	/**
	 * The app holds its request listeners weakly; a listener that only a test's local variable holds
	 * can be collected before its answer comes. This keeps it until the next test.
	 */
	protected static <T> T held(T listener) {
		HELD.add(listener);
		return listener;
	}

	/** Signs a new account in with one child, added by the request the child screen sends; returns the main screen. */
	protected static MainActivity signInWithChild() {
		MainActivity main = signIn();
		List<Object> done = new ArrayList<>();
		ResponseListeners.ResponseSuccessListner profile = held(done::add);
		ResponseListeners.ResponseSuccessListner added = held(r -> com.branovex.common.net.Requests.requestProfile(main, profile));
		Requests.requestChangeChild(new ChildData("Маша", "01.01.2024", ChildData.Sexs.FEMALE, 50, 3500, 8, 9), main, added);
		waitFor(() -> done.size() == 1);
		MyBabyApp.getApplication().setCurrentChild(MyBabyApp.getApplication().getProfile().childsData.get(0));
		return main;
	}

	/** Runs the main looper until every request the app has sent is answered and its listener has run. */
	protected static void settled() {
		waitFor(() -> {
			try {
				Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
				f.setAccessible(true);
				java.util.Set<?> current = (java.util.Set<?>) f.get(MyBabyApp.getApplication().getRequestQueue());
				synchronized (current) {
					return current.isEmpty();
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there), at most 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
