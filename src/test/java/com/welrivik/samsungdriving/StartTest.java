package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash, launched from the launcher, routes after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestApp.fresh();
	}

	@Test
	public void firstRunGoesToOnboarding() {
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		assertEquals(GettingStartedActivity.class, TestApp.next().getClass());
	}
}
