package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.fragments.BaseListFragment;
import com.zz.football.league.wc.afc.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		TestHost.restart();
	}

	static BaseListFragment tab(Activity activity, int position) {
		return (BaseListFragment) activity.getFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position);
	}

	static String stageTitle(Activity activity) {
		return ((Button) activity.findViewById(R.id.stage_button)).getText().toString();
	}

	@Test
	public void firstLaunchOpensHelpThenSubscribeAboveMainScreen() throws Exception {
		Activity main = TestHost.launchFresh();
		assertEquals(Liga1MainActivity.class, main.getClass());
		// the last started comes first: the subscribe screen was started above the help
		assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HelpOverlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dataFromTheBackendFillsTheMainScreen() throws Exception {
		final Activity main = TestHost.launch();
		TestHost.waitFor(() -> tab(main, 1).getItems() != null && !tab(main, 1).getItems().isEmpty());
		assertEquals("Matchday 3", stageTitle(main));
		assertEquals(3, tab(main, 0).getItems().size());
		assertEquals(6, tab(main, 1).getItems().size());
	}
}
