package com.syvatra.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app from SplashActivity under the Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
	}

	@After
	public void closeHost() throws Exception {
		host.close();
	}

	HomeActivity startHome() {
		assertTrue(host.start() instanceof SplashActivity);
		host.waitFor("HomeActivity", () -> host.current() instanceof HomeActivity);
		host.run(100);
		return host.current();
	}

	/** Clicks the view with the id on the current screen and lets the app react. */
	void click(int id) {
		assertTrue(host.current().findViewById(id).performClick());
		host.step();
	}
}
