package com.brasanor.alarmclock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting on the app's threads, and running the services the app starts. */
public final class TestSupport {
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static Object servicesApp;

	private TestSupport() {}

	/** Idles the main looper until the condition holds, or fails after ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs each service the app has asked to start, as Android would: created once, then started. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		if (servicesApp != RuntimeEnvironment.getApplication()) {
			services.clear();
			servicesApp = RuntimeEnvironment.getApplication();
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
	}
}
