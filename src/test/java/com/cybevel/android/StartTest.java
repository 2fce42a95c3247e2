/*
 * Checks, against the replacement store server, that the splash screen's timer opens the tab
 * screen and finishes itself, and that the tab screen shows its five labelled tabs with the
 * gallery activity in front. The server is shared by the class's tests, while each test drives the
 * activities itself through Robolectric and Wait.
 */
package com.cybevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cybevel.stubs.StoreServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Started once before any test and stopped after all of them, so every test talks to the same
	 * running server.
	 */
	private static StoreServer server;

	@BeforeClass
	public static void startServer() {
		server = StoreServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void splashOpensTheTabScreenWithItsFiveTabs() throws Exception {
		final ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		final Intent[] next = new Intent[1];
		// The timer starts the tab screen, then finishes the splash so Back does not return to it.
		Wait.until("the splash timer", () -> {
			if (next[0] == null) {
				// The shadow hands out each started intent only once, so it is kept after the
				// first capture while the loop waits for isFinishing.
				next[0] = shadowOf(splash.get()).getNextStartedActivity();
			}
			return next[0] != null && splash.get().isFinishing();
		});
		assertEquals(BGTabActivity.class.getName(), next[0].getComponent().getClassName());

		BGTabActivity tabs = Robolectric.buildActivity(BGTabActivity.class, next[0]).setup().get();
		TabHost host = tabs.getTabHost();
		TabWidget widget = host.getTabWidget();
		String[] expected = { "Gallery", "Diamonds", "News", "Specials", "More" };
		assertEquals(expected.length, widget.getTabCount());
		for (int i = 0; i < expected.length; i++) {
			TextView label = (TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_label);
			assertEquals(expected[i], label.getText().toString());
		}
		// Tab 0 is "Gallery" in the expected labels, which is why the current activity must be
		// BGGalleryActivity.
		assertEquals(0, host.getCurrentTab());
		assertNotNull(tabs.getCurrentActivity());
		assertEquals(BGGalleryActivity.class, tabs.getCurrentActivity().getClass());
	}
}
