/*
 * End-to-end ad tests. Three tests open level 3 through the game's menus, with and without a
 * network, or open level 1 with seeded full-screen-ad counters. Three tests build a bare AdView in
 * Brasavo-only mode against a local HTTP server and count its requests. The game tests poll
 * through Host, which runs the main looper in real time. The Brasavo tests poll through idleUntil,
 * which only drains the main looper, so work posted to it runs only when the test lets it.
 */
package com.valterix.android.cutnroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brasavo.onlineHapi.BrasavoAdView;
import com.sun.net.httpserver.HttpServer;
import com.valterix.ads.AdView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** Package 0 level 3 carries cutIt:adsPosition="centerh|top": the engine asks for the banner. */
	private static final int AD_LEVEL = 3;

	/**
	 * Only the tests that open a level set this; the Brasavo tests leave it null.
	 */
	private Host host;

	@After
	public void leave() {
		// Finishing a game screen left on top stops its timers and threads before the next test
		// starts; the null check covers the tests without a Host.
		if (host != null)
			host.leaveGame();
	}

	private static String lastUrl(WebView w) {
		// Robolectric's shadow records the last URL passed to loadUrl; it stays null until the web
		// view is told to load one.
		return shadowOf(w).getLastLoadedUrl();
	}

	@Test
	public void withConnectionTheBannerIsAddedAndFallsBackToItsWebView() {
		// Level 3 unlocked with two skips, so its cell can be tapped on the level grid.
		GameActivityTest.progress(AD_LEVEL, 2);
		host = GameActivityTest.openLevel(AD_LEVEL);
		GameActivity game = (GameActivity) host.activity();
		ViewGroup main = (ViewGroup) game.findViewById(R.id.MainLayout);
		assertEquals("the ad layout is on the game screen", main, game.adLayout.getParent());
		// the networks answer "no ad"; the view then loads the house ad page into its web view
		AdView banner = game.adView;
		// Only the first web view child that has a URL is checked: if that URL points elsewhere
		// the lambda returns false and polling goes on until the 5 s run out.
		assertTrue(host.runUntil(() -> {
			for (int i = 0; i < banner.getChildCount(); i++)
				if (banner.getChildAt(i) instanceof WebView && lastUrl((WebView) banner.getChildAt(i)) != null)
					return lastUrl((WebView) banner.getChildAt(i)).startsWith("http://www.adserver.example/");
			return false;
		}, 5000));
		// While the ad view is on screen the engine does not draw its own banner image, the
		// opposite of what the offline test expects.
		assertFalse(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(game, "gameEngine"), "showAds"));
		// the networks were asked on the way, with no internal error kept
		String[] reports = new java.io.File(game.getFilesDir(), "traces").list();
		// File.list returns null for a missing directory, and ExceptionHandler makes the traces
		// directory just before writing its first report, so null means no report was kept; an
		// existing empty directory would give an empty array and fail here.
		assertNull("internal errors kept: " + java.util.Arrays.toString(reports), reports);
	}

	@Test
	public void withoutConnectionTheEngineShowsItsBannerImage() {
		// This has to run before the level opens, so the game screen starts with no active
		// network, no Wi-Fi and no mobile data.
		Host.offline();
		GameActivityTest.progress(AD_LEVEL, 2);
		host = GameActivityTest.openLevel(AD_LEVEL);
		GameActivity game = (GameActivity) host.activity();
		assertTrue("banner image shown",
				ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(game, "gameEngine"), "showAds"));
		// The ad layout was never attached to any parent.
		assertEquals("no ad view added", null, game.adLayout.getParent());
	}

	@Test
	public void everySeventhLevelLoadPresentsTheFullScreenAd() {
		GameActivityTest.progress(1, 2);
		// A counter of 6 means six level loads are already counted. The load below is the seventh,
		// which presents the full-screen ad and sets the counter back to 0.
		GameActivityTest.prefs().edit().putBoolean("save.fullForAds", true).putInt("save.fullAdsLevelCounter", 6).commit();
		host = GameActivityTest.openLevel(1);
		assertEquals(0, GameActivityTest.prefs().getInt("save.fullAdsLevelCounter", -1));
		// Robolectric's locale is en-US: FullScreen asks Pontiflex, whose stand-in has no ad and says so
		assertEquals(1, ShadowLog.getLogsForTag("Pontiflex").size());
	}

	@Test
	public void brasavoOnlyViewLoadsFromItsServerAndRefreshes() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// The Brasavo view requests loopback port 8080. Each test stops its server in finally,
		// because a server left running would make the next create on the same port fail to bind.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			// The handler runs on the server's own thread, so the count is kept in an atomic
			// counter that the test thread reads.
			requests.incrementAndGet();
			byte[] body = "<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdView view = new AdView(activity, Robolectric.buildAttributeSet()
					.addAttribute(R.attr.brasavo_brasavoOnly, "true").build());
			BrasavoAdView brasavo = (BrasavoAdView) view.getChildAt(0);
			// A short interval, so that a second request arrives within the 5 s wait below.
			brasavo.setRefreshInterval(1);
			// idleUntil drains the main looper, which is where RefreshTask posts its getNewAd
			// call; if the looper is never drained, no refresh reaches the view.
			assertTrue("first request", idleUntil(() -> requests.get() >= 1, 3000));
			assertTrue("refreshed", idleUntil(() -> requests.get() >= 2, 5000));
			assertTrue("the served page is shown", idleUntil(() -> shadowOf(brasavo).getLastLoadDataWithBaseURL() != null
					&& shadowOf(brasavo).getLastLoadDataWithBaseURL().data.contains("<body>ad</body>"), 3000));
			// The interval is set back to 0 before the server stops.
			brasavo.setRefreshInterval(0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void brasavoViewShowsTheServedPageFromTheMainThread() throws Exception {
		// The server thread writes this map while the test thread reads it, hence the concurrent
		// map.
		Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
		HttpServer server = adServer(requests);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AdView view = new AdView(activity, Robolectric.buildAttributeSet()
					.addAttribute(R.attr.brasavo_brasavoOnly, "true").build());
			BrasavoAdView brasavo = (BrasavoAdView) view.getChildAt(0);
			// the main thread does not run while the page is fetched and the fade-out waited for
			long end = System.currentTimeMillis() + 3000;
			// A plain sleep loop with no idle: nothing the view posts to the main looper can run
			// while it waits.
			while (requests.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertFalse("request made", requests.isEmpty());
			// Enough time for the fetch and the fade-out wait to finish off the main thread. A
			// null load here shows that the page is handed to the main looper rather than loaded
			// from the fetching thread.
			Thread.sleep(2500);
			assertNull("the web view is left alone off the main thread", shadowOf(brasavo).getLastLoadDataWithBaseURL());
			// Draining the main looper now runs the posted load.
			assertTrue("the served page is shown", idleUntil(() -> shadowOf(brasavo).getLastLoadDataWithBaseURL() != null
					&& shadowOf(brasavo).getLastLoadDataWithBaseURL().data.contains("<body>ad</body>"), 3000));
			brasavo.setRefreshInterval(0);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void twoBrasavoViewsBothKeepRefreshing() throws Exception {
		Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
		HttpServer server = adServer(requests);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// The ids 1 and 2 reach the server as the category parameter, which adServer uses to
			// count each view's requests apart.
			BrasavoAdView first = (BrasavoAdView) new AdView(activity, Robolectric.buildAttributeSet()
					.addAttribute(R.attr.brasavo_brasavoOnly, "true").addAttribute(R.attr.brasavo_brasavoId, "1").build()).getChildAt(0);
			BrasavoAdView second = (BrasavoAdView) new AdView(activity, Robolectric.buildAttributeSet()
					.addAttribute(R.attr.brasavo_brasavoOnly, "true").addAttribute(R.attr.brasavo_brasavoId, "2").build()).getChildAt(0);
			first.setRefreshInterval(1);
			second.setRefreshInterval(1);
			// Three requests per id means each view refreshed at least twice, so one view's
			// refresh does not stop the other's.
			boolean refreshed = idleUntil(() -> requests.containsKey("1") && requests.get("1").get() >= 3
					&& requests.containsKey("2") && requests.get("2").get() >= 3, 15000);
			assertTrue("both ad spaces refreshed: " + requests, refreshed);
			first.setRefreshInterval(0);
			second.setRefreshInterval(0);
		} finally {
			server.stop(0);
		}
	}

	/** The Brasavo ad server of brasavo_config.xml: serves a page, counting the requests per ad space. */
	private static HttpServer adServer(Map<String, AtomicInteger> requests) throws java.io.IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			// A query of "a=1&category=2&b=3" gives the key "2"; a query with no category
			// parameter does not match, so the whole query becomes the key.
			String space = exchange.getRequestURI().getQuery().replaceAll(".*category=([^&]*).*", "$1");
			// computeIfAbsent on the concurrent map creates each counter atomically, so two first
			// requests for one space arriving together share one counter.
			requests.computeIfAbsent(space, k -> new AtomicInteger()).incrementAndGet();
			byte[] body = "<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Unlike Host.runUntil this has no activity stack to follow; it only drains the main looper
	 * between checks.
	 */
	private static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked first, so one that already holds returns true without any
		// idling, and the deadline is checked only after a failed check.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the server thread and the view's timer threads time to progress
			// between drains.
			Thread.sleep(20);
		}
		return true;
	}
}
