package com.renvato.liga1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.data.DataManager;
import com.renvato.liga1.data.SubscriptionManager;
import com.renvato.liga1.fragments.BaseListFragment;
import com.renvato.liga1.requests.RequestManager;
import com.zz.football.league.wc.afc.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.DataServer;

/** What the host does for the app in the tests and the start: backend, billing, launch. */
public class TestHost {

	public static DataServer server;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts the backend stand-in (once) and forgets the app's in-memory state, as a new process. */
	public static void restart() throws Exception {
		if (server == null) {
			server = DataServer.start(8318);
		}
		closeAll();
		setStatic(Liga1MainActivity.class, "interstitialRequested", false);
		if (getStatic(RequestManager.class, "instance") != null) {
			RequestManager.getInstance().cancelRequests();
			RequestManager.getInstance().getRequestQueue().stop();
		}
		for (Class<?> type : new Class<?>[] { DataManager.class, RequestManager.class }) {
			setStatic(type, "instance", null);
		}
	}

	/** Destroys the activities started since the last call: to be run within the test that started them. */
	public static void closeAll() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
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
		return start(Class.forName(name).asSubclass(Activity.class), intent);
	}

	/** Creates, starts and resumes an activity that the next restart() destroys. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Recreates a started activity, as a rotation does, and gives the new one. */
	public static Activity recreate(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return controller.recreate().get();
			}
		}
		return null;
	}

	/** Waits until the main screen shows its standings, then stops the live refresh and lets it settle. */
	public static Liga1MainActivity loaded(final Activity activity) throws Exception {
		waitFor(() -> tab(activity, 1) != null && tab(activity, 1).getItems() != null && !tab(activity, 1).getItems().isEmpty());
		((Liga1MainActivity) activity).stopRefreshTimer();
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
		return (Liga1MainActivity) activity;
	}

	public static BaseListFragment tab(Activity activity, int position) {
		return (BaseListFragment) activity.getFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position);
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
