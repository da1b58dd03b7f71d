package com.valterix.android.cutnroll;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	static Host startMainMenu() {
		Host host = Host.launch();
		assertTrue("main menu shown", host.runUntil(() -> host.find("MainMenuToolsButton") != null, 10000));
		return host;
	}

	@Test
	public void startShowsMainMenu() {
		Host host = startMainMenu();
		assertNotNull(host.find("MainMenuPlayButton"));
		assertNull("loading layout removed", host.find("LoadingTextView"));
	}
}
