/*
 * Checks where the splash screen leads after being started as the launcher would. With untouched
 * settings it goes to onboarding. Once the first-run flag is set to true, it goes to sign-up or to
 * the home screen depending on the use-without-reward flag stored through EOTRSettings.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash, launched from the launcher, routes after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
	}

	@Test
	public void firstRunGoesToOnboarding() {
		TestApp.launchFromLauncher();
		// 2100 ms is just past the 2 s splash delay, so the delayed routing has run before next()
		// looks.
		TestApp.idle(2100);
		assertEquals(GettingStartedActivity.class, TestApp.next().getClass());
	}

	/** Job 1: first run done goes to sign-up when "use without reward" is set, else starts the service and opens home. */
	@Test
	public void firstRunDoneRoutes() {
		EOTRSettings settings = EOTRSettings.getInstance(app);
		settings.setFirstRun(true);
		settings.setUseWithoutReward(true);
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		assertEquals(SignUpActivity.class, TestApp.next().getClass());
		// The sign-up path must not ask for any service to start.
		assertNull(shadowOf(app).getNextStartedService());

		// The second launch reuses the stored settings and only changes the reward flag to false,
		// which switches the route to home.
		settings.setUseWithoutReward(false);
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		assertEquals(LocationUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ActivateDeactivateActivity.class, TestApp.next().getClass());
		// Taking the home route must also record the user as logged in.
		assertTrue(settings.getUserLoggedIn());
	}
}
