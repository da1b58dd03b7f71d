/*
 * Checks that the crash handler keeps a report of each failure as a file under the app's "traces"
 * directory. It also checks that uncaught exceptions are still passed on to the handler installed
 * before it. A recording handler is installed first, and only then is the crash handler
 * registered, so the recorder becomes the earlier handler that the crash handler hands exceptions
 * to. The original handler is restored after each test.
 */
package com.valterix.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
	private Thread.UncaughtExceptionHandler original;
	private final List<Throwable> handedOn = new ArrayList<>();
	private Context context;

	@Before
	public void installFakePrevious() {
		original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		context = RuntimeEnvironment.getApplication();
		// Registering after the fake is installed makes the fake the handler that receives
		// passed-on exceptions.
		ExceptionHandler.register(context);
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	private String reportsText() throws Exception {
		// listFiles returns null when the directory does not exist, which the assertion reports as
		// no reports being kept.
		File[] files = new File(context.getFilesDir(), "traces").listFiles();
		assertNotNull("reports kept", files);
		StringBuilder sb = new StringBuilder();
		for (File f : files)
			sb.append(new String(Files.readAllBytes(f.toPath())));
		return sb.toString();
	}

	@Test
	public void uncaughtExceptionIsKeptAndHandedOn() throws Exception {
		RuntimeException crash = new RuntimeException("crash for the report");
		// Calls the handler now installed, which is the registered crash handler, directly on the
		// current thread instead of crashing the thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, handedOn.size());
		// The earlier handler must receive the same exception object, exactly once.
		assertSame(crash, handedOn.get(0));
		assertTrue(reportsText().contains("crash for the report"));
	}

	@Test
	public void internalErrorIsKeptWithoutStopping() throws Exception {
		ExceptionHandler.submitInternalErrorReport(new IllegalStateException("internal error for the report"));
		assertTrue(reportsText().contains("internal error for the report"));
		// An internal error is only written to a report and is never passed to the earlier
		// handler.
		assertTrue("nothing handed on", handedOn.isEmpty());
	}
}
