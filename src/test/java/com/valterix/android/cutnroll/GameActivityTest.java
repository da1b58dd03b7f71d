/*
 * End-to-end gameplay tests that act as a player through Host. Each test seeds saved progress in
 * the shared preferences, opens a level by tapping the main menu, the package and the level's
 * cell, and then swipes cuts, taps dialog buttons or presses Back. The results are read from shown
 * views, saved preferences, engine fields reached by reflection, and pixels of the game surface's
 * last frame. The edited-level tests rewrite a copy of the desert package through the level test
 * screen, and clear the static test file path afterwards so that later tests load the bundled
 * packages.
 */
package com.valterix.android.cutnroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.util.MediaController;

import host.HostSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** Package 0 level 1: a plank over two ledges; a cut in the middle drops the hero through the stars. */
	static final float[] WIN = { 400, 150, 400, 300 };
	/** A cut near a ledge tips the plank and throws the hero out of the world. */
	static final float[] LOSE = { 295, 150, 295, 300 };

	/**
	 * Each test that opens a level keeps its Host here, so leave can finish the game screen
	 * afterwards.
	 */
	private Host host;

	/** Saved progress as a player who reached this level of package 0 has it, sound and music off. */
	static void progress(int availableLevel, int skips) {
		// The first-run flag off and a saved version let the main menu go straight to play. The
		// available level index unlocks levels up to the given one, and the skip count feeds the
		// Failed dialog's Skip button.
		MainMenuActivityTest.prefs().edit().putBoolean("save.isFirstRun", false).putString("save.version", "1.0")
				.putInt("save.availableLevelIndex_0", availableLevel).putInt("save.skipsInPaqe_0_1", skips)
				.putBoolean("isSound", false).putBoolean("isMusic", false).commit();
	}

	/** Start, play, package 0, the level's cell; returns when the level is on screen. */
	static Host openLevel(int level) {
		// The tap at 400,200 opens package 0 from the package screen that Play leads to.
		Host host = MainMenuActivityTest.startMainMenu().click("MainMenuPlayButton").run(800).tap(400, 200).run(500);
		// Cells sit on a grid five columns wide, 106 px apart, starting at 188,123. For example,
		// level 7 gives column 1 and row 1, so the tap lands at 294,229, the same point
		// gunSpringAndIcePlay taps.
		int col = (level - 1) % 5, row = (level - 1) / 5;
		host.tap(188 + col * 106, 123 + row * 106);
		assertTrue("game started", host.activity() instanceof GameActivity);
		return loaded(host);
	}

	/** Waits until the game screen has its level loaded, and returns the host. */
	static Host loaded(Host host) {
		// The level counts as loaded when the game activity is on top, its engine field is set and
		// the loading text is gone; checked in this order so the reflective read only sees a
		// GameActivity.
		assertTrue("level loaded", host.runUntil(() -> host.activity() instanceof GameActivity
				&& ReflectionHelpers.getField(host.activity(), "gameEngine") != null
				&& host.find("LoadingTextView") == null, 15000));
		// A further half second lets the first frames be drawn before callers read pixels.
		return host.run(500);
	}

	static Bitmap frame(Host host) {
		android.view.ViewGroup main = (android.view.ViewGroup) host.activity().findViewById(R.id.MainLayout);
		// Returns the first SurfaceView child's last drawn frame, or null when there is no main
		// layout or no surface; tests then read pixels from it in screen coordinates.
		for (int i = 0; main != null && i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof SurfaceView)
				return ((HostSurfaceView) Shadow.extract(main.getChildAt(i))).getLastFrame();
		return null;
	}

	static SharedPreferences prefs() {
		return MainMenuActivityTest.prefs();
	}

	private void swipe(float[] s) {
		host.swipe(s[0], s[1], s[2], s[3]);
	}

	/**
	 * This reads the pause layout through its field rather than find, which only sees shown views,
	 * so the level name can be read while the pause panel is hidden.
	 */
	private String pauseText() {
		android.view.View pause = ReflectionHelpers.getField(host.activity(), "pauseLayout");
		return ((TextView) pause.findViewById(R.id.PauseTextView)).getText().toString();
	}

	@After
	public void leave() {
		// Finishes a game screen left on top, so its threads do not run on into the next test.
		if (host != null)
			host.leaveGame();
	}

	@Test
	public void levelLoadsAndIsDrawn() {
		progress(1, 2);
		host = openLevel(1);
		Bitmap f = frame(host);
		// The frame width of 800 is the screen coordinate range that every swipe and tap in these
		// tests assumes.
		assertEquals(800, f.getWidth());
		// the hero stands on the plank in the middle, the background at the top corner
		assertNotEquals(f.getPixel(400, 190), f.getPixel(400, 20));
		assertEquals("Level 1-1", pauseText());
	}

	@Test
	public void winningCutCompletesWithThreeStarsAndSavesProgress() {
		progress(1, 2);
		host = openLevel(1);
		swipe(WIN);
		assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 10000));
		assertEquals(host.activity().getString(R.string.complete_text_3),
				((TextView) host.find("CompleteTextView")).getText().toString());
		// Winning level 1 moves the available level index from 1 to 2 and saves three stars for
		// it.
		assertEquals(2, prefs().getInt("save.availableLevelIndex_0", 0));
		assertEquals(3, prefs().getInt("save.numberOfStars_0_1", 0));
		host.click("CompleteNextLevelButton");
		// The next level counts as open once the dialog is gone and the pause text names level
		// 1-2.
		assertTrue(host.runUntil(() -> host.dialog() == null && "Level 1-2".equals(pauseText()), 10000));
	}

	@Test
	public void completeDialogRestartsAndReturnsToLevelSelect() {
		progress(1, 2);
		host = openLevel(1);
		swipe(WIN);
		assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 10000));
		// The second of wait lets the restarted level settle before the same winning cut is tried
		// again.
		host.click("CompleteRestartButton").run(1000);
		assertNull(host.dialog());
		swipe(WIN);
		assertTrue("the restarted level plays again", host.runUntil(() -> host.find("CompleteTextView") != null, 10000));
		host.click("CompleteMainMenuButton").run(500);
		assertTrue(host.activity() instanceof LevelSelectActivity);
	}

	@Test
	public void wrongCutFailsAndSkipUsesOne() {
		progress(1, 2);
		host = openLevel(1);
		swipe(LOSE);
		assertTrue(host.runUntil(() -> host.find("FailedTextView") != null, 10000));
		host.click("FailedSkipButton");
		// Skipping spends one of the two seeded skips and unlocks level 2 as if level 1 had been
		// won.
		assertEquals(1, prefs().getInt("save.skipsInPaqe_0_1", -1));
		assertEquals(2, prefs().getInt("save.availableLevelIndex_0", 0));
		assertTrue(host.runUntil(() -> "Level 1-2".equals(pauseText()), 10000));
	}

	@Test
	public void withoutSkipsFailedSkipSaysWhy() {
		// With no skips left, Skip only shows a toast, and the available level index stays at 1.
		progress(1, 0);
		host = openLevel(1);
		swipe(LOSE);
		assertTrue(host.runUntil(() -> host.find("FailedTextView") != null, 10000));
		host.click("FailedSkipButton");
		assertNotNull(host.lastToast());
		assertEquals(1, prefs().getInt("save.availableLevelIndex_0", 0));
		host.click("FailedRestartButton").run(1000);
		assertNull(host.dialog());
		swipe(WIN);
		assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 10000));
	}

	@Test
	public void pausePanelResumesTogglesSoundAndLeaves() {
		progress(1, 2);
		host = openLevel(1);
		// 40,440 is the pause button's point in the lower left corner.
		host.tap(40, 440);
		assertNotNull(host.find("PauseTextView"));
		host.back();
		assertNull("Back resumes", host.find("PauseTextView"));
		host.back();
		assertNotNull("Back pauses", host.find("PauseTextView"));
		// progress saved sound as off, so this tap turns it on, shows the sound-on toast and moves
		// the button's animator to child 0.
		host.click("PauseSoundButton");
		assertTrue(prefs().getBoolean("isSound", false));
		assertEquals(host.activity().getString(R.string.toast_sett_sound_on), host.lastToast());
		assertEquals(0, ((ViewAnimator) host.find("PauseSoundButton")).getDisplayedChild());
		host.click("PausePlayButton").run(300);
		assertNull(host.find("PauseTextView"));
		// Sound is on by now, so the cut below should play its sound through the static sound
		// pool.
		swipe(WIN);
		SoundPool pool = ReflectionHelpers.getStaticField(MediaController.class, "soundPool");
		assertTrue("the cut sounds", shadowOf(pool).wasResourcePlayed(R.raw.sound_cut));
		host.tap(40, 440).click("PauseMainMenuButton").run(500);
		assertTrue(host.activity() instanceof LevelSelectActivity);
	}

	@Test
	public void leavingAndComingBackKeepsThePause() {
		progress(1, 2);
		host = openLevel(1);
		host.tap(40, 440);
		// Going to the background pauses and stops the activity; the pause panel must still be
		// shown after it is restarted and resumed.
		host.background().run(300).foreground().run(1000);
		assertNotNull(host.find("PauseTextView"));
		assertFalse(host.activity().isFinishing());
	}

	@Test
	public void musicAndVibrationFollowTheSettings() {
		progress(1, 2);
		// Music and vibration are switched on only for this test, on top of the off settings that
		// progress saves.
		prefs().edit().putBoolean("isMusic", true).putBoolean("isVibration", true).commit();
		host = openLevel(1);
		Object music = ReflectionHelpers.getField(ReflectionHelpers.getField(host.activity(), "gameEngine"), "backgroundMusic");
		assertTrue("music plays", ReflectionHelpers.<Boolean>getField(music, "isPlayed"));
		host.tap(40, 440).click("PauseMusicButton");
		assertFalse("music stops", ReflectionHelpers.<Boolean>getField(music, "isPlayed"));
		host.click("PausePlayButton").run(300);
		swipe(WIN);
		assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 10000));
		android.os.Vibrator vibrator = (android.os.Vibrator) host.activity().getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// Finishing the level vibrates for 64 ms, as read from the vibrator's shadow.
		assertEquals("the finished level vibrates", 64, shadowOf(vibrator).getMilliseconds());
	}

	/** Plays the level to three stars with its winning swipes; a swipe of one point is a gun held down. */
	private void win(float[]... swipes) {
		for (float[] s : swipes) {
			// A swipe whose start and end are the same point becomes a press held for 1.5 s, as a
			// gun needs; every step is followed by 0.7 s of play so bodies can move before the
			// next one.
			if (s[0] == s[2] && s[1] == s[3])
				host.press(s[0], s[1], 1500);
			else
				swipe(s);
			host.run(700);
		}
		// The pause text is the failure message, so a failing step names its level.
		assertTrue(pauseText(), host.runUntil(() -> host.find("CompleteTextView") != null, 15000));
		assertEquals(pauseText(), host.activity().getString(R.string.complete_text_3),
				((TextView) host.find("CompleteTextView")).getText().toString());
	}

	private void next(String level) {
		host.click("CompleteNextLevelButton");
		// The next level counts as ready when the dialog is gone, the pause text names it and the
		// loading text is gone; half a second more lets it draw.
		assertTrue(level, host.runUntil(() -> host.dialog() == null && level.equals(pauseText())
				&& host.find("LoadingTextView") == null, 15000));
		host.run(500);
	}

	@Test
	public void introPlaysThroughEveryKindOfBodyAndOpensTheNextPackage() {
		// Starting at level 4 with levels up to 4 unlocked, the chain below wins levels 4 to 15 of
		// package 0 in turn.
		progress(4, 2);
		host = openLevel(4);
		win(new float[] { 290, 160, 510, 160 }); // joints
		next("Level 1-5");
		win(new float[] { 250, 80, 250, 220 }); // triangle ramp
		next("Level 1-6");
		win(new float[] { 190, 160, 410, 160 }); // chains
		next("Level 1-7");
		win(new float[] { 550, 80, 550, 220 });
		next("Level 1-8");
		win(new float[] { 400, 110, 400, 240 }, new float[] { 400, 270, 400, 340 }); // two cuts
		next("Level 1-9");
		win(new float[] { 400, 150, 400, 300 }); // hot floor
		next("Level 1-10");
		win(new float[] { 390, 160, 610, 160 }); // chain elements
		next("Level 1-11");
		win(new float[] { 440, 150, 440, 300 });
		next("Level 1-12");
		win(new float[] { 485, 150, 485, 300 }); // bolt
		next("Level 1-13");
		win(new float[] { 400, 150, 400, 300 }); // fragile glass
		next("Level 1-14");
		win(new float[] { 300, 150, 300, 300 }); // rotating nail
		next("Level 1-15");
		win(new float[] { 290, 160, 510, 160 }); // added objects
		// Winning the package's last level opens package 1 at its first level.
		assertTrue("the next package opens", prefs().getBoolean("save.isPackageOpen_1", false));
		assertEquals(1, prefs().getInt("save.availableLevelIndex_1", 0));
		// Next after a package's last level leads back to the main menu, scrolled to the following
		// package's screen.
		host.click("CompleteNextLevelButton").run(1500);
		assertTrue(host.activity() instanceof MainMenuActivity);
		assertEquals(1, ((MainMenuActivity) host.activity()).dragableSpace.getCurrentScreen());
	}

	@Test
	public void chainsReachTheTrayTheyHold() {
		progress(6, 2);
		host = openLevel(6);
		Bitmap f = frame(host);
		// just above the tray (top at 240), under each nail: the chain's last link, not the background
		assertNotEquals(f.getPixel(600, 238), f.getPixel(230, 238));
		assertNotEquals(f.getPixel(600, 238), f.getPixel(370, 238));
	}

	/** Edits package_desert.xml on the level test screen (text pairs: from, to) and plays that level of the edited copy. */
	private void playEditedDesert(int level, String... edits) throws Exception {
		// The edited copy is read only after the test screen has been opened, since the test
		// expects the file to be there by then.
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		java.io.File desert = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"Android/data/com.valterix.android.cutnroll/package_desert.xml");
		String xml = new String(java.nio.file.Files.readAllBytes(desert.toPath()), java.nio.charset.StandardCharsets.UTF_8);
		String edited = xml;
		// The edits come in pairs: each from-text is replaced wherever it occurs; the check below
		// fails the test if no pair changed anything.
		for (int k = 0; k < edits.length; k += 2)
			edited = edited.replace(edits[k], edits[k + 1]);
		assertNotEquals("level edited", xml, edited);
		java.nio.file.Files.write(desert.toPath(), edited.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		host.click("TestChooseFileButton").clickText("package_desert.xml").clickText("Ok");
		// The test screen starts at level 1, so level 10, for example, takes nine clicks on the
		// increase button.
		for (int k = 1; k < level; k++)
			host.click("TestIncreaseLevelButton");
		loaded(host.click("TestStartLevelButton"));
		// The game must have loaded the edited file and not the bundled package.
		assertEquals(desert.getPath(), GameActivity.getTestFilePath());
	}

	@Test
	public void aCutTrayHungOnTwoChainsFallsAndTheGameCloses() throws Exception {
		try {
			playEditedDesert(10, "\"p1l10_tray\" cutIt:bodyType", "\"p1l10_tray\" cutIt:canBeCut=\"true\" cutIt:bodyType");
			swipe(new float[] { 310, 200, 310, 300 }); // the tray, between its two chains
			assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 15000));
			host.click("CompleteMainMenuButton").run(500);
			assertTrue(host.activity() instanceof LevelSelectActivity);
		} finally {
			// The test file path is static, so it is cleared here or later tests would keep
			// loading the edited copy.
			GameActivity.setTestFilePath(null);
		}
	}

	@Test
	public void aHotFloorWrittenSpecificPartFirstBurnsTheHero() throws Exception {
		try {
			// The same hot floor with its body type flags written in the other order must still
			// burn the hero.
			playEditedDesert(2, "\"p1l2_hot\" cutIt:bodyType=\"STATIC|HOT\"", "\"p1l2_hot\" cutIt:bodyType=\"HOT|STATIC\"");
			swipe(LOSE); // the plank tips and the hero falls into the walled pit
			assertTrue("the hot floor burns the hero", host.runUntil(() -> host.find("FailedTextView") != null, 15000));
		} finally {
			GameActivity.setTestFilePath(null);
		}
	}

	@Test
	public void aStrongGlassUnderABrokenOneHolds() throws Exception {
		try {
			// A second, much stronger glass with two stone supports is inserted right before the
			// floor element, under the glass that breaks.
			playEditedDesert(14, "  <ObjectElement cutIt:id=\"p1l14_floor\"",
					"  <ObjectElement cutIt:id=\"p1l14_strong\" cutIt:bodyType=\"DYNAMIC|FRAGILE\" cutIt:shapeType=\"RECT\" cutIt:centerX=\"550\" cutIt:centerY=\"395\" cutIt:vertices=\"200,14\" cutIt:src=\"glass.png\" cutIt:textureType=\"RESIZE\" cutIt:spec=\"1000000000\"/>\n"
					+ "  <ObjectElement cutIt:id=\"p1l14_supL2\" cutIt:bodyType=\"STATIC\" cutIt:shapeType=\"RECT\" cutIt:centerX=\"460\" cutIt:centerY=\"410\" cutIt:vertices=\"40,16\" cutIt:src=\"stone.png\" cutIt:textureType=\"RESIZE\"/>\n"
					+ "  <ObjectElement cutIt:id=\"p1l14_supR2\" cutIt:bodyType=\"STATIC\" cutIt:shapeType=\"RECT\" cutIt:centerX=\"640\" cutIt:centerY=\"410\" cutIt:vertices=\"40,16\" cutIt:src=\"stone.png\" cutIt:textureType=\"RESIZE\"/>\n"
					+ "  <ObjectElement cutIt:id=\"p1l14_floor\"");
			GameEngine engine = ReflectionHelpers.getField(host.activity(), "gameEngine");
			swipe(new float[] { 550, 150, 550, 300 }); // the plank and the hero fall onto the first glass
			host.run(6000);
			// A broken body is no longer found by its id.
			assertNull("the first glass breaks", engine.getGameBody("p1l14_glass"));
			assertNotNull("the strong glass holds the hero", engine.getGameBody("p1l14_strong"));
		} finally {
			GameActivity.setTestFilePath(null);
		}
	}

	@Test
	public void aRopeOverTheSpringLeavesTheGameRunning() throws Exception {
		try {
			// The cut limit is raised from 1 to 2 because this test makes two cuts: the rope and
			// the plank.
			playEditedDesert(15, "cutIt:cutLimit=\"1\" cutIt:heroPosition=\"300,190\"", "cutIt:cutLimit=\"2\" cutIt:heroPosition=\"300,190\"",
					"  <ObjectElement cutIt:id=\"p1l15_floor\"",
					"  <ObjectElement cutIt:id=\"p1l15_hook\" cutIt:bodyType=\"STATIC\" cutIt:shapeType=\"RECT\" cutIt:centerX=\"372\" cutIt:centerY=\"389\" cutIt:vertices=\"10,10\" cutIt:src=\"stone.png\" cutIt:textureType=\"RESIZE\"/>\n"
					+ "  <ChainElement cutIt:id=\"p1l15_rope\" cutIt:chainStartX=\"250\" cutIt:chainStartY=\"333\" cutIt:chainEndX=\"372\" cutIt:chainEndY=\"389\" cutIt:chainNRad=\"8\" cutIt:chainNSrc=\"nail.png\" cutIt:chainEndBodyId=\"p1l15_hook\" cutIt:chainSrc=\"link.png\" cutIt:chainCollision=\"true\"/>\n"
					+ "  <ObjectElement cutIt:id=\"p1l15_floor\"");
			swipe(new float[] { 311, 340, 311, 375 }); // the rope over the spring: its links fall onto it
			host.run(2000);
			swipe(new float[] { 300, 150, 300, 300 }); // the plank: the hero drops onto the spring
			assertTrue("the level plays on to its end", host.runUntil(() -> host.find("CompleteTextView") != null
					|| host.find("FailedTextView") != null, 15000));
		} finally {
			GameActivity.setTestFilePath(null);
		}
	}

	@Test
	public void aBallWithoutImageLeavesTheGameRunning() throws Exception {
		try {
			// A dynamic circle is added with no image source, so the level has to run with a body
			// that has nothing to draw.
			playEditedDesert(15, "  <ObjectElement cutIt:id=\"p1l15_floor\"",
					"  <ObjectElement cutIt:id=\"p1l15_ball\" cutIt:bodyType=\"DYNAMIC\" cutIt:shapeType=\"CIRCLE\" cutIt:centerX=\"650\" cutIt:centerY=\"100\" cutIt:vertices=\"15\" cutIt:textureType=\"RESIZE\"/>\n"
					+ "  <ObjectElement cutIt:id=\"p1l15_floor\"");
			swipe(new float[] { 300, 150, 300, 300 }); // the plank: the hero drops onto the spring
			assertTrue("the level plays on to its end", host.runUntil(() -> host.find("CompleteTextView") != null
					|| host.find("FailedTextView") != null, 15000));
		} finally {
			GameActivity.setTestFilePath(null);
		}
	}

	@Test
	public void gunSpringAndIcePlay() {
		progress(1, 2);
		// Package 1 is opened with all 15 of its levels available, and the feedback flag is set as
		// already handled.
		prefs().edit().putBoolean("save.isFeedBackSetted", true).putBoolean("save.isPackageOpen_1", true)
				.putInt("save.availableLevelIndex_1", 15).commit();
		android.content.Context app = RuntimeEnvironment.getApplication();
		new com.valterix.billing.PurchaseDatabase(app).insertPurchasedItem(new com.valterix.billing.AESObfuscator(app.getPackageName(),
				com.valterix.util.version.VersionSpecificFunctionFacade.getAndroidID(app)).obfuscate("android.valterix.cutnroll.winter"));
		host = MainMenuActivityTest.startMainMenu().click("MainMenuPlayButton").run(800);
		((MainMenuActivity) host.activity()).dragableSpace.snapToScreen(1, 0);
		// The main menu is moved to package 1's screen before its package is opened; the cell
		// tapped there is level 7.
		loaded(host.run(500).tap(400, 200).run(500).tap(188 + 106, 123 + 106)); // level 7
		host.swipe(340, 90, 340, 240).run(1200); // the cut drops the hero in front of the gun
		win(new float[] { 190, 320, 190, 320 }); // the gun fires the hero off its shelf
		// Level 15 is column 4, row 2 of the grid: 612,335.
		loaded(host.click("CompleteMainMenuButton").run(500).tap(188 + 4 * 106, 123 + 2 * 106)); // level 15
		win(new float[] { 300, 150, 300, 300 }); // spring
		// Next after package 1's last level returns to the main menu, where the tap opens the
		// winter package and its first cell.
		loaded(host.click("CompleteNextLevelButton").run(1500).tap(400, 200).run(500).tap(188, 123)); // winter, level 1
		win(new float[] { 400, 150, 400, 300 }); // the hero melts through an ice plug
	}

	@Test
	public void helpHintsAreDrawn() {
		progress(1, 2);
		host = openLevel(1);
		Bitmap f = frame(host);
		// the arrow image left of the hero, on the plain background
		assertNotEquals(f.getPixel(320, 190), f.getPixel(320, 20));
	}

	@Test
	public void aHotFloorBurnsTheHero() {
		progress(9, 2);
		host = openLevel(9);
		swipe(LOSE);
		assertTrue(host.runUntil(() -> host.find("FailedTextView") != null, 15000));
	}

	@Test
	public void cutsStopAtTheLimitAndNailsCannotBeCut() {
		progress(12, 2);
		host = openLevel(12);
		// A swipe across the nail is refused with a toast and costs no cut.
		host.swipe(265, 200, 265, 260);
		assertEquals("a swipe across the nail", host.activity().getString(R.string.toast_nail_intersection), host.lastToast());
		GameEngine engine = ReflectionHelpers.getField(host.activity(), "gameEngine");
		// Level 12 allows a single cut.
		assertEquals(1, engine.getAvailableCuts());
		host.swipe(600, 150, 600, 300);
		assertEquals("a swipe that cuts nothing is free", 1, engine.getAvailableCuts());
		host.swipe(330, 150, 330, 300);
		assertEquals(0, engine.getAvailableCuts());
		host.swipe(450, 150, 450, 300);
		// With no cuts left, a further swipe only shows the no-cuts toast.
		assertEquals(host.activity().getString(R.string.toast_no_cuts), host.lastToast());
	}
}
