package com.valterix.android.cutnroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric (see README): launches the launcher activity, then plays
 * the steps given in -Dsteps, separated by ';': click:IdName, text:Label, tap:x,y,
 * swipe:x0,y0,x1,y1, back, wait:millis, open:ActivityClass (as `am start` does), offline (the
 * device loses its connection). After the start and each step it writes
 * target/screen-N.png and prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Only a leading offline step takes effect before launch, so startup already sees no
		// connection.
		if (System.getProperty("steps", "").startsWith("offline"))
			Host.offline();
		Host host = Host.launch().run(3000);
		int n = 0;
		show(host, n++, "start");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			// An empty or missing property splits to one empty step, which is skipped. Stray ';'
			// are skipped the same way.
			if (step.isEmpty())
				continue;
			// The argument is everything after the first ':'. Steps without ':' get "". Only tap
			// and swipe read the comma-split values.
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			String[] xy = arg.split(",");
			if (step.startsWith("click:"))
				host.click(arg);
			else if (step.startsWith("text:"))
				host.clickText(arg);
			else if (step.startsWith("tap:"))
				host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			else if (step.startsWith("swipe:"))
				host.swipe(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
			else if (step.equals("back"))
				host.back();
			else if (step.equals("offline"))
				Host.offline();
			else if (step.startsWith("open:"))
				host.open(arg);
			else if (step.startsWith("wait:"))
				host.run(Long.parseLong(arg));
			else
				throw new IllegalArgumentException("unknown step " + step);
			// Each step gets 1500 ms to settle before the screenshot.
			host.run(1500);
			// Once the app has finished there is no screen left to capture, so the run stops
			// there.
			if (host.finished()) {
				System.out.println("[host] the app has finished");
				return;
			}
			show(host, n++, step);
		}
	}

	private static void show(Host host, int n, String step) throws Exception {
		System.out.println("== after " + step + " -> " + host.screenshot("screen-" + n));
		System.out.print(host.describe());
	}
}
