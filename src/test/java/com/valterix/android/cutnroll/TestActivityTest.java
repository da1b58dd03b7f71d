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

	@After
	public void bundledPackagesAgain() {
		if (host != null && !host.finished())
			host.activity().finish();
		GameActivity.setTestFilePath(null);
	}

	private static GameEngine loadedEngine(Host host) {
		return ReflectionHelpers.getField(GameActivityTest.loaded(host).activity(), "gameEngine");
	}

	@Test
	public void chosenEditedFileAndLevelArePlayed() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300);
		File desert = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.valterix.android.cutnroll/package_desert.xml");
		String xml = new String(Files.readAllBytes(desert.toPath()), StandardCharsets.UTF_8);
		String edited = xml.replaceFirst("(<Level cutIt:levelIndex=\"3\"[^>]*cutIt:cutLimit=\")\\d+", "$19");
		assertTrue("level 3 edited", !edited.equals(xml));
		Files.write(desert.toPath(), edited.getBytes(StandardCharsets.UTF_8));

		host.click("TestChooseFileButton").clickText("package_desert.xml").clickText("Ok");
		host.click("TestIncreaseLevelButton").click("TestIncreaseLevelButton").click("TestStartLevelButton");
		GameEngine engine = loadedEngine(host);
		assertEquals(desert.getPath(), GameActivity.getTestFilePath());
		assertEquals("the edited copy's cut limit", 9, engine.getAvailableCuts());
	}

	@Test
	public void quickStartPlaysSeaLevelSeven() throws Exception {
		host = MainMenuActivityTest.startMainMenu().open("TestActivity").run(300).click("TestQuickStartLevelButton");
		loadedEngine(host);
		assertTrue(GameActivity.getTestFilePath().endsWith("/package_sea.xml"));
		assertEquals(7, ReflectionHelpers.<Integer>getField(host.activity(), "levelIndex").intValue());
	}
}
