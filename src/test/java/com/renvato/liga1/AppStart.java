/*
 * Runs the whole app under Robolectric on a 360×640 dp xhdpi screen with native graphics. It
 * resets state, registers a billing binder and launches the launcher activity. After waiting for
 * the main screen's data, it prints the stage button, each tab's rows and the drawer entries, then
 * renders the window into a PNG.
 */
package com.renvato.liga1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.zz.football.league.wc.afc.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: does the host's part (backend and billing stand-ins), launches the launcher
 * activity, prints what the main screen shows and writes target/main-screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		TestHost.restart();
		// Registered before launch, so the billing bind during startup reaches this binder.
		TestHost.registerBilling(new StandInBillingService());
		// Unlike launch(), launchFresh() leaves the first-launch and last-check settings as they
		// are.
		final Activity main = TestHost.launchFresh();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// A tab-1 list with at least one row marks the data as loaded; waitFor() runs the main
		// looper and fails after 10 s.
		TestHost.waitFor(() -> list(main, 1) != null && list(main, 1).getCount() > 0);
		System.out.println("Stage: " + ((Button) main.findViewById(R.id.stage_button)).getText());
		for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
			pager.setCurrentItem(tab);
			// Idling runs the queued main-thread work, so the selected page's fragment and view
			// exist before list() reads them.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Tab " + pager.getAdapter().getPageTitle(tab) + ":");
			ListAdapter rows = list(main, tab).getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				// A null convert view makes the adapter build a fresh row; rows are expected to
				// hold text1 and text2 TextViews.
				View row = rows.getView(i, null, pager);
				System.out.println("  " + text(row, android.R.id.text1) + " | " + text(row, android.R.id.text2));
			}
		}
		ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
		ExpandableListAdapter groups = drawer.getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			System.out.println("Drawer: " + groups.getGroup(g));
			for (int c = 0; c < groups.getChildrenCount(g); c++) {
				System.out.println("  " + text(groups.getChildView(g, c, false, null, drawer), R.id.lblListItem));
			}
		}
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// The decor view must already be laid out, since a zero width or height makes
		// createBitmap() throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}

	private static ListView list(Activity main, int tab) {
		// Pages are found by the tag "page:" + pager id + ":" + index. A page not yet created, or
		// one without a view, gives null, which the wait condition treats as not ready.
		android.app.Fragment page = main.getFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + tab);
		return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list);
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}
}
