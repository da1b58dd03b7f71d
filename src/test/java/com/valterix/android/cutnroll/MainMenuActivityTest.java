/*
 * Runs the main menu through Robolectric and covers its loading screen, the settings panel, the
 * exit dialog, the package pages, and the way each package opens. A package can open the level
 * list, a store page for feedback, or billing, depending on saved feedback and purchases. The
 * static helpers start the menu and open shared preferences, and the other test classes reuse them
 * as the common entry point. The state of each package is set up through preferences and the
 * purchase database before the menu starts, because the menu reads them during startup.
 */
package com.valterix.android.cutnroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.heyzap.sdk.HeyzapLib;
import com.valterix.android.cutnroll.components.PackageDragableSpace;
import com.valterix.billing.AESObfuscator;
import com.valterix.billing.BillingActivity;
import com.valterix.billing.PurchaseDatabase;
import com.valterix.util.version.VersionSpecificFunctionFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Waits up to 10000 ms for the tools button, which appears only after loading finishes, and
	 * fails with a message if it never does.
	 */
	static Host startMainMenu() {
		Host host = Host.launch();
		assertTrue("main menu shown", host.runUntil(() -> host.find("MainMenuToolsButton") != null, 10000));
		return host;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MainMenuActivity menu(Host host) {
		return (MainMenuActivity) host.activity();
	}

	/**
	 * The purchased-levels list is static, so it is cleared before each test so that every test
	 * starts with no purchases.
	 */
	@Before
	public void noPurchasesYet() {
		MainMenuActivity.levelsAvalible.clear();
	}

	@Test
	public void startShowsMainMenu() {
		Host host = startMainMenu();
		assertNotNull(host.find("MainMenuPlayButton"));
		assertNull("loading layout removed", host.find("LoadingTextView"));
		assertTrue("first run seeds the saved defaults", prefs().contains("save.version"));
	}

	@Test
	public void settingsTogglesAreSavedWithToasts() {
		Host host = startMainMenu().click("MainMenuToolsButton").run(800);
		// Each row holds the button id, the preference key, the toast expected after the first
		// click, and the toast expected after the second.
		String[][] toggles = { { "SettingsSoundButton", "isSound", "Sound off", "Sound on" },
				{ "SettingsMusicButton", "isMusic", "Music off", "Music on" },
				{ "SettingsVibrateButton", "isVibration", "Vibration off", "Vibration on" } };
		for (String[] t : toggles) {
			host.click(t[0]);
			// The defaults given to getBoolean are the opposite of the expected value, so a
			// missing key fails the check just as a wrong value does.
			assertFalse(t[1], prefs().getBoolean(t[1], true));
			assertEquals(t[2], host.lastToast());
			// The animator shows child 1 while the setting is off and child 0 while it is on.
			assertEquals("shows off", 1, ((ViewAnimator) host.find(t[0])).getDisplayedChild());
			host.click(t[0]);
			assertTrue(t[1], prefs().getBoolean(t[1], false));
			assertEquals(t[3], host.lastToast());
			assertEquals("shows on", 0, ((ViewAnimator) host.find(t[0])).getDisplayedChild());
		}
	}

	@Test
	public void toggleDraggedOffBeforeReleaseStaysAsItWas() {
		Host host = startMainMenu().click("MainMenuToolsButton").run(800);
		android.view.View sound = host.find("SettingsSoundButton");
		int[] at = new int[2];
		sound.getLocationInWindow(at);
		// The press starts at the centre of the button and moves 100 px right before release, and
		// the toggle must keep its state.
		float x = at[0] + sound.getWidth() / 2f, y = at[1] + sound.getHeight() / 2f;
		host.swipe(x, y, x + 100, y);
		assertEquals("still shows on", 0, ((ViewAnimator) sound).getDisplayedChild());
		assertTrue("sound still on", prefs().getBoolean("isSound", true));
	}

	@Test
	public void infoShowsAndBackClosesItThenTheSettings() {
		Host host = startMainMenu().click("MainMenuToolsButton").run(800).click("SettingsInfoButton").run(500);
		assertNotNull(host.find("InfoLayout"));
		// The first back closes only the info layer, and the settings stay visible until a second
		// back.
		host.back();
		assertNull(host.find("InfoLayout"));
		assertNotNull(host.find("SettingsTextView"));
		host.back().run(800);
		assertNull(host.find("SettingsTextView"));
	}

	@Test
	public void cancelAreaClosesSettingsAndHeyzapChecksIn() {
		Host host = startMainMenu().click("MainMenuToolsButton").run(800);
		int checkins = HeyzapLib.getCheckinCount();
		host.click("SettingsHeyzApButton");
		assertEquals(checkins + 1, HeyzapLib.getCheckinCount());
		assertNull("pay button only with save.fullForAds", host.find("SettingsPayButton"));
		// A tap at this point, away from the settings controls, closes the panel.
		host.tap(100, 240).run(800);
		assertNull(host.find("SettingsTextView"));
	}

	@Test
	public void payButtonOpensBillingWhenFullForAds() {
		prefs().edit().putBoolean("save.fullForAds", true).commit();
		Host host = startMainMenu().click("MainMenuToolsButton").run(800).click("SettingsPayButton").run(300);
		assertTrue(host.activity() instanceof BillingActivity);
		assertEquals("fullForAds", host.activity().getIntent().getStringExtra("com.valterix.cutnroll.groupname"));
	}

	@Test
	public void backOpensExitDialogNoStaysYesLeaves() {
		Host host = startMainMenu().back();
		assertNotNull(host.find("ExitTextView"));
		host.click("ExitNoButton");
		assertNull(host.dialog());
		assertFalse(host.activity().isFinishing());
		host.back().click("ExitYesButton").run(300);
		assertTrue(host.finished());
	}

	@Test
	public void packagePagesSwipeWithDotsAndBackReturns() {
		Host host = startMainMenu().click("MainMenuPlayButton").run(800);
		MainMenuActivity menu = menu(host);
		// Six pages means five packages plus a final coming-soon page, and the page counter has
		// one dot per page.
		assertEquals("five packages and coming soon", 6, menu.dragableSpace.getChildCount());
		assertEquals(6, menu.pageCounterLayout.getChildCount());
		ImageView dot0 = (ImageView) menu.pageCounterLayout.getChildAt(0);
		ImageView dot1 = (ImageView) menu.pageCounterLayout.getChildAt(1);
		android.graphics.drawable.Drawable current = dot0.getDrawable();
		// Swiping from right to left moves to page 1, and the current-page dot image must move
		// from dot 0 to dot 1.
		host.swipe(700, 240, 100, 240).run(1000);
		assertEquals(1, menu.dragableSpace.getCurrentScreen());
		assertEquals(((android.graphics.drawable.BitmapDrawable) current).getBitmap(),
				((android.graphics.drawable.BitmapDrawable) dot1.getDrawable()).getBitmap());
		host.click("PackageBackButton").run(500);
		assertNotNull(host.find("MainMenuToolsButton"));
		// The hardware back key closes the package pages just as the on-screen back button does.
		host.click("MainMenuPlayButton").run(800).back().run(500);
		assertNotNull("Back returns to the menu", host.find("MainMenuToolsButton"));
	}

	@Test
	public void openPackageStartsLevelSelect() {
		Host host = startMainMenu().click("MainMenuPlayButton").run(800);
		host.tap(400, 200).run(500);
		assertTrue(host.activity() instanceof LevelSelectActivity);
		assertEquals(0, host.activity().getIntent().getIntExtra("andr.example.cutit.packageIndex", -1));
	}

	@Test
	public void feedbackPackageOpensStorePageAndRecordsFeedback() {
		Host host = startMainMenu().click("MainMenuPlayButton").run(800);
		MainMenuActivity menu = menu(host);
		// With no feedback saved, package 1 opens an external view intent to the app's store page
		// instead of its levels and records feedback in preferences.
		menu.dragableSpace.snapToScreen(1, 0);
		host.run(500).tap(400, 200);
		Intent store = host.openedElsewhere.get(0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.valterix.android.cutnroll", store.getDataString());
		assertTrue(prefs().getBoolean("save.isFeedBackSetted", false));
	}

	@Test
	public void notPurchasedPackageOpensBilling() {
		Host host = startMainMenu().click("MainMenuPlayButton").run(800);
		// Page 2 is not purchased here, so it opens billing with the winter group, and back
		// returns to the menu.
		menu(host).dragableSpace.snapToScreen(2, 0);
		host.run(500).tap(400, 200).run(300);
		assertTrue(host.activity() instanceof BillingActivity);
		assertEquals("winter", host.activity().getIntent().getStringExtra("com.valterix.cutnroll.groupname"));
		host.back();
		assertTrue(host.activity() instanceof MainMenuActivity);
	}

	@Test
	public void packageStatesFollowFeedbackAndPurchases() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The purchase record is keyed by the package name and this device's id, so the menu can
		// read it on the same device.
		String deviceId = VersionSpecificFunctionFacade.getAndroidID(app);
		new PurchaseDatabase(app).insertPurchasedItem(
				new AESObfuscator(app.getPackageName(), deviceId).obfuscate("android.valterix.cutnroll.sea"));
		Host host = startMainMenu().run(500);
		PackageDragableSpace pages = menu(host).dragableSpace;
		// 1 open, 2 closed and purchased, 3 not purchased, 5 waiting for feedback, 6 coming soon
		assertEquals(1, pages.getPackageState(0));
		assertEquals("a purchase also counts as feedback", 2, pages.getPackageState(1));
		assertEquals(3, pages.getPackageState(2));
		// The sea purchase makes package 3 closed and purchased, while package 4 remains
		// unpurchased.
		assertEquals(2, pages.getPackageState(3));
		assertEquals(3, pages.getPackageState(4));
		assertEquals(6, pages.getPackageState(5));
	}

	@Test
	public void withoutFeedbackPackageOneWaitsForIt() {
		// With no purchase and no feedback, package 1 waits for feedback and package 3 is
		// unpurchased, unlike the previous test.
		Host host = startMainMenu().run(500);
		PackageDragableSpace pages = menu(host).dragableSpace;
		assertEquals(5, pages.getPackageState(1));
		assertEquals(3, pages.getPackageState(3));
	}
}
