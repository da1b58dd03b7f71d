/*
 * Drives the level-test screen, which plays a level loaded from a package XML file on external
 * storage instead of from the bundled packages. The tests pick a file from the on-screen list,
 * choose a level with the arrows or the number field, and then inspect the game activity that
 * starts. Some tests edit the file first, which proves that the edited copy is the one being
 * played. The chosen file path is static state on GameActivity, so it is reset after each test.
 */
package com.valterix.android.cutnroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valterix.android.cutnroll.engine.GameEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private Host host;

	/**
	 * Finishes any running activity and clears the static test file path, so later tests load the
	 * bundled packages again.
	 */
	@After
	public void bundledPackagesAgain() {
		if (host != null && !host.finished())
			host.activity().finish();
		GameActivity.setTestFilePath(null);
	}

	/**
	 * Reads the private gameEngine field of the activity returned through GameActivityTest.loaded.
	 */
	private static GameEngine loadedEngine(Host host) {
		return ReflectionHelpers.getField(GameActivityTest.loaded(host).activity(), "gameEngine");
	}

	@Test
	public void chosenEditedFileAndLevelArePlayed() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		File desert = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.valterix.android.cutnroll/package_desert.xml");
		String xml = new String(Files.readAllBytes(desert.toPath()), StandardCharsets.UTF_8);
		// The group captures everything from level 3's start tag up to the opening quote of its
		// cutLimit, and the replacement "$19" is that group followed by a literal 9, so whatever
		// digits stood there become 9.
		String edited = xml.replaceFirst("(<Level cutIt:levelIndex=\"3\"[^>]*cutIt:cutLimit=\")\\d+", "$19");
		// This fails if the pattern did not match, which would otherwise leave the test passing on
		// the bundled value.
		assertTrue("level 3 edited", !edited.equals(xml));
		Files.write(desert.toPath(), edited.getBytes(StandardCharsets.UTF_8));

		host.click("TestChooseFileButton").clickText("package_desert.xml").clickText("Ok");
		// Starting from level 1, two increases select level 3, the edited level.
		host.click("TestIncreaseLevelButton").click("TestIncreaseLevelButton").click("TestStartLevelButton");
		GameEngine engine = loadedEngine(host);
		assertEquals(desert.getPath(), GameActivity.getTestFilePath());
		assertEquals("the edited copy's cut limit", 9, engine.getAvailableCuts());
	}

	@Test
	public void replayOfTheLastLevelWithFewerStarsKeepsTheBest() throws Exception {
		// Level 15 is already completed with three stars, so the replay below can only earn the
		// same or fewer.
		GameActivityTest.progress(15, 2);
		MainMenuActivityTest.prefs().edit().putInt("save.numberOfStars_0_15", 3).commit();
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		File intro = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.valterix.android.cutnroll/package_intro.xml");
		String xml = new String(Files.readAllBytes(intro.toPath()), StandardCharsets.UTF_8);
		// level 15 with its last star out of the hero's way
		Files.write(intro.toPath(), xml.replace("400,270,400,310,400,345", "400,270,400,310,700,60")
				.getBytes(StandardCharsets.UTF_8));
		host.click("TestChooseFileButton").clickText("package_intro.xml").run(200).clickText("Ok");
		// One decrease selects level 15, the level whose saved stars are checked below.
		host.click("TestDecreaseLevelButton").click("TestStartLevelButton");
		loadedEngine(host);
		// This swipe is the single cut made by the test, and it must lead to the completion text
		// within 15000 ms.
		host.swipe(290, 160, 400, 160);
		assertTrue(host.runUntil(() -> host.find("CompleteTextView") != null, 15000));
		assertEquals(host.activity().getString(R.string.complete_text_2),
				((android.widget.TextView) host.find("CompleteTextView")).getText().toString());
		// The saved value stays at 3 after a replay with fewer stars, so a lower result never
		// overwrites a better one.
		assertEquals("the three stars of before", 3, MainMenuActivityTest.prefs().getInt("save.numberOfStars_0_15", -1));
	}

	@Test
	public void emptyLevelFieldStartsTheLevelOfTheArrows() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		host.click("TestChooseFileButton").clickText("package_desert.xml").clickText("Ok");
		host.click("TestIncreaseLevelButton");
		((android.widget.EditText) host.find("TestLevelNumberEditText")).setText("");
		host.click("TestStartLevelButton");
		loadedEngine(host);
		assertEquals(2, ReflectionHelpers.<Integer>getField(host.activity(), "levelIndex").intValue());
	}

	@Test
	public void backFromTheFileListKeepsNoOtherFile() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		host.click("TestChooseFileButton").clickText("package_desert.xml").clickText("Ok");
		// Back leaves the file list without confirming, so the earlier choice stays on the button.
		host.click("TestChooseFileButton").clickText("package_sea.xml").run(200).back();
		assertEquals("package_desert.xml", ((android.widget.TextView) host.find("TestChooseFileButton")).getText().toString());
		host.click("TestStartLevelButton").run(500);
		// Starting must not open a level from the sea file that was only highlighted in the list.
		assertTrue("no level of a file not shown", host.activity() instanceof TestActivity);
	}

	@Test
	public void quickStartPlaysSeaLevelSeven() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300).click("TestQuickStartLevelButton");
		loadedEngine(host);
		assertTrue(GameActivity.getTestFilePath().endsWith("/package_sea.xml"));
		assertEquals(7, ReflectionHelpers.<Integer>getField(host.activity(), "levelIndex").intValue());
	}
}
