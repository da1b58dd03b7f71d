/*
 * Runs the level-select screen end to end under Robolectric, reaching it from the main menu the
 * way a player would. Each test seeds progress and saved stars in shared preferences before
 * launching, because the screen reads them at start. The tests then check the header texts, which
 * level cells exist, the game intent a tap produces, and the return to the right package page. A
 * last test reads every bundled package from the level database and checks that each level has the
 * data needed to play it.
 */
package com.valterix.android.cutnroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.dbelements.LevelElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectActivityTest {

	/**
	 * Snaps the package strip to the given page without animation, then taps the middle of the
	 * screen to open that page's package. The waits let the menu animations settle, and the final
	 * assertion fails early if the tap did not reach the level list.
	 */
	private static Host openPackage(int page) {
		Host host = MainMenuActivityTest.startMainMenu().click("MainMenuPlayButton").run(800);
		((MainMenuActivity) host.activity()).dragableSpace.snapToScreen(page, 0);
		host.run(500).tap(400, 200).run(500);
		assertTrue(host.activity() instanceof LevelSelectActivity);
		return host;
	}

	/**
	 * Level cells are looked up by view id 1000 plus the level number, so a null result means no
	 * cell was built for that level.
	 */
	private static TextView cell(Host host, int level) {
		return (TextView) host.activity().findViewById(1000 + level);
	}

	@Test
	public void showsSavedProgressAndStartsTheChosenLevel() {
		// The test expects the first argument to leave levels 1 to 4 open and level 5 locked, and
		// the second to appear as the skip count.
		GameActivityTest.progress(4, 2);
		// Stars stored per package and level as 0_1, 0_2 and 0_3 sum to 3 + 1 + 0 = 4, which is
		// checked against 15 levels × 3 stars = 45 as "4/45".
		MainMenuActivityTest.prefs().edit().putInt("save.numberOfStars_0_1", 3).putInt("save.numberOfStars_0_2", 1)
				.putInt("save.numberOfStars_0_3", 0).commit();
		Host host = openPackage(0);
		assertEquals("Intro", ((TextView) host.find("LevelSelectPackageNameText")).getText().toString());
		assertEquals("Skip: 2", ((TextView) host.find("LevelSelectSkipText")).getText().toString());
		assertEquals("4/45", ((TextView) host.find("LevelSelectStarsText")).getText().toString());
		assertEquals("2", cell(host, 2).getText().toString());
		assertNotNull("level 4 is open", cell(host, 4));
		assertNull("level 5 is locked", cell(host, 5));
		// This tap lands on the second cell, as the level index 2 in the resulting intent
		// confirms.
		host.tap(188 + 106, 123);
		assertTrue(host.activity() instanceof GameActivity);
		Intent game = host.activity().getIntent();
		assertEquals(0, game.getIntExtra("andr.example.cutit.packageIndex", -1));
		assertEquals(2, game.getIntExtra("andr.example.cutit.levelIndex", -1));
		// The maximum level index is the package size, 15, the same count the database test below
		// requires.
		assertEquals(15, game.getIntExtra("andr.example.cutit.maxLevelIndex", -1));
		host.activity().finish();
		host.run(100);
	}

	@Test
	public void backReturnsToThePackagePage() {
		// Marking feedback as given and opening package 1 lets the tap reach the Desert level list
		// instead of a feedback or purchase step.
		GameActivityTest.progress(1, 2);
		MainMenuActivityTest.prefs().edit().putBoolean("save.isFeedBackSetted", true)
				.putBoolean("save.isPackageOpen_1", true).putInt("save.availableLevelIndex_1", 1).commit();
		Host host = openPackage(1);
		assertEquals("Desert", ((TextView) host.find("LevelSelectPackageNameText")).getText().toString());
		host.back().run(1500);
		assertTrue(host.activity() instanceof MainMenuActivity);
		assertEquals(1, ((MainMenuActivity) host.activity()).dragableSpace.getCurrentScreen());
		// The on-screen back button must return to the same package page as the hardware back key
		// did above.
		host.tap(400, 200).run(500).click("LevelSelectBackButton").run(1500);
		assertEquals(1, ((MainMenuActivity) host.activity()).dragableSpace.getCurrentScreen());
		assertFalse(host.find("PackageBackButton") == null);
	}

	@Test
	public void everyShippedLevelHasHeroHoleAndThreeStars() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Package indexes run from 0 to 4, so a maximum index of 4 means five packages.
		assertEquals("five packages", 4, DBReader.getMaxPackageIndex(app));
		for (int p = 0; p <= 4; p++) {
			// Clearing the cache before each reader makes every package be read fresh rather than
			// reusing the previous package's data.
			DBReader.destroyDBCache();
			DBReader db = new DBReader(app, null, p, 1, null);
			assertEquals("package " + p, 15, db.getLevelList().size());
			for (int l = 1; l <= 15; l++) {
				LevelElement level = db.getLevelParams(l);
				String at = "package " + p + " level " + l;
				assertNotNull(at, level.heroPosition);
				assertNotNull(at, level.holePosition);
				// Six values are read here as three stars.
				assertEquals(at, 6, level.starsPositions.length);
				assertTrue(at, level.cutLimit > 0);
			}
		}
		DBReader.destroyDBCache();
	}
}
