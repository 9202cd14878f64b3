package com.renvato.liga1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.requests.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.DataServer;

/** What the host does for the app in the tests and the start: backend, billing, launch. */
public class TestHost {

	public static DataServer server;

	/** Starts the backend stand-in (once) and forgets the app's in-memory state, as a new process. */
	public static void restart() throws Exception {
		if (server == null) {
			server = DataServer.start(8318);
		}
		if (getStatic(RequestManager.class, "instance") != null) {
			RequestManager.getInstance().getRequestQueue().stop();
		}
		for (Class<?> type : new Class<?>[] { DataManager.class, RequestManager.class }) {
			setStatic(type, "instance", null);
		}
	}

	public static void stopServer() {
		server.stop();
		server = null;
	}

	/** Registers a billing service as the store's. */
	public static void registerBilling(IBinder service) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), service);
	}

	/** Launches the launcher activity as a returning user (no first-launch screens, check done). */
	public static Activity launch() throws Exception {
		SubscriptionManager.getInstance().setFirstLaunch(false);
		SubscriptionManager.getInstance().setLastCheckTime(System.currentTimeMillis());
		return launchFresh();
	}

	public static Activity launchFresh() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
