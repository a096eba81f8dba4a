package com.valnezo.troika;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as the host does, so each test runs against the app as onCreate joins
 * it, and reads what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final Path CALLS = Paths.get(System.getenv("TROIKA_CALLS"));

	ActivityController<MainActivity> host;
	MainActivity activity;

	@Before
	public void launch() throws IOException {
		Files.deleteIfExists(CALLS);
		host = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		activity = host.get();
	}

	static List<String> calls() throws IOException {
		return Files.exists(CALLS) ? Files.readAllLines(CALLS) : new ArrayList<String>();
	}

	static void clearCalls() throws IOException {
		Files.deleteIfExists(CALLS);
	}
}
