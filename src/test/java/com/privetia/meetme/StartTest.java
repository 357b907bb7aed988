package com.privetia.meetme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash opens the main screen, whose events list comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensMainScreenWithTheServersEvents() throws Exception {
		MainActivity main = AppRun.start();
		assertTrue(AppRun.waitForText(main, "Open Mobile Summit"));
	}
}
