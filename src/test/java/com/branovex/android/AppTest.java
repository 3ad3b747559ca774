package com.branovex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branovex.stub.server.StubServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the replacement server runs for the whole test run and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StubServer SERVER = StubServer.start();

	static {
		System.setProperty("branovex.server", SERVER.baseUrl());
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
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
