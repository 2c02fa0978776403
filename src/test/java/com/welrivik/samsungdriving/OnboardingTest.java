/*
 * Tests onboarding from the launcher, sign-up and the terms screen under Robolectric, each on a
 * fresh app with its EOTRSettings. Most tests go through onboardingLastPage, which launches from
 * the launcher, idles past the splash and clicks view merchants to reach page 4, where the terms
 * checkbox and start button are. Results are read from three places: the activity that
 * TestApp.next() returns, the service intent consumed by service(), and the flags stored in
 * EOTRSettings. The device id and server state are set through TestApp.deviceId or TestApp.member
 * before the flow starts, because the start path depends on them.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 22: onboarding, sign-up, and the terms screen from onboarding and from the menu. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
	private Application app;
	/**
	 * Fetched for the fresh app in each setUp, so tests can preset flags and check what the
	 * screens stored.
	 */
	private EOTRSettings settings;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		settings = EOTRSettings.getInstance(app);
	}

	/**
	 * The 2100 ms of idle time lets the launch activity move on to onboarding before
	 * TestApp.next() reads it. The view merchants click starts the pager toward page 4; callers
	 * that read its position still idle and call computeScroll first.
	 */
	private Activity onboardingLastPage() {
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		Activity a = TestApp.next();
		click(a, R.id.view_merchants);
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Zero idle runs the click's queued work, such as starting activities or showing toasts,
		// before the caller asserts.
		TestApp.idle(0);
	}

	/**
	 * Consumes the next started service intent, so each call sees a different start; it returns
	 * null when no service was started.
	 */
	private String service() {
		Intent i = shadowOf(app).getNextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Each call starts a new sign-up form, so each refusal is checked on its own form. The outcome
	 * is left to the caller.
	 */
	private Activity signUp(String name, String email) {
		Activity a = TestApp.start(new Intent(app, SignUpActivity.class));
		((EditText) a.findViewById(R.id.sign_up_name)).setText(name);
		((EditText) a.findViewById(R.id.sign_up_email)).setText(email);
		click(a, R.id.sign_up_button);
		return a;
	}

	/** Job 2: from the launcher, agreeing to the terms and starting on a new device opens sign-up. */
	@Test
	public void newDeviceStartsSignUp() {
		TestApp.deviceId("onboarding-new");
		Activity a = onboardingLastPage();
		click(a, R.id.tncCheck);
		click(a, R.id.gettingStarted_button);
		assertEquals(SignUpActivity.class, TestApp.next().getClass());
	}

	/** Job 2: 4 pages, page 4 shows its merchants line and the terms instruction, the hint hidden on page 4 only, the terms flag follows the checkbox, and start needs terms then network. */
	@Test
	public void pagerAndStartChecks() {
		Activity a = onboardingLastPage();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		View hint = a.findViewById(R.id.getting_started_slide_to_proceed);
		// Idling and then calling computeScroll finish the scroll to page 4 before its texts and
		// position are read.
		TestApp.idle(1000);
		pager.computeScroll();
		assertEquals(Arrays.asList("Our partner merchants give the rewards you earn by driving safely.",
				"Agree to the terms and conditions and tap Get started to begin."), TestApp.texts(a).subList(0, 2));
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, hint.getVisibility());
		// Moving back to page 3 shows the swipe hint and returning to page 4 hides it again, so
		// the hint's visibility follows the current page.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, hint.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.GONE, hint.getVisibility());

		// Start with the box unchecked gives the terms toast before any network check happens.
		click(a, R.id.gettingStarted_button);
		assertEquals("Please agree to the terms and codition to start using this application",
				ShadowToast.getTextOfLatestToast());
		// Each click flips the stored terms flag; the third click leaves it agreed, so the network
		// check is reached next.
		click(a, R.id.tncCheck);
		assertTrue(settings.getTNCAgreed());
		click(a, R.id.tncCheck);
		assertFalse(settings.getTNCAgreed());
		click(a, R.id.tncCheck);
		// With no active network, the device-id check fails with its toast and no screen is
		// started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, R.id.gettingStarted_button);
		assertEquals("No network connection found to check your deviceid", ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.next());
	}

	/** Rule: onboarding rebuilt in a new process keeps each page's layout (the merchants button on page 1 only), and "view merchants" still jumps to page 4. */
	@Test
	public void rebuiltAfterProcessDeath() throws Exception {
		// restored rebuilds onboarding as after process death. The loop counts, among the pages
		// the pager has attached, those that hold a view merchants button; a page without one
		// gives null and adds 0.
		Activity a = TestApp.restored(new Intent(app, GettingStartedActivity.class));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		int pagesWithMerchants = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pagesWithMerchants += pager.getChildAt(i).findViewById(R.id.view_merchants) == null ? 0 : 1;
		}
		assertEquals(1, pagesWithMerchants);
		a.findViewById(R.id.view_merchants).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	/** Job 2: a device the server knows with name and email gets its details stored, the service started and home opened. */
	@Test
	public void knownDeviceGoesHome() throws Exception {
		TestApp.member("onboarding-known");
		// Preset to true so the test shows that a known member's start clears it.
		settings.setUseWithoutReward(true);
		Activity a = onboardingLastPage();
		click(a, R.id.tncCheck);
		click(a, R.id.gettingStarted_button);
		assertEquals(ActivateDeactivateActivity.class, TestApp.next().getClass());
		assertEquals(LocationUpdateService.class.getName(), service());
		assertEquals("Ann", settings.getUserName());
		assertEquals("ann@example.com", settings.getUserEmail());
		assertTrue(settings.isMember() && settings.getFirstRun() && settings.getUserLoggedIn());
		assertFalse(settings.getUseWithoutReward());
	}

	/** Job 22: the terms link opens the terms without menu button; back returns to onboarding on page 4. */
	@Test
	public void termsFromOnboarding() {
		Activity a = onboardingLastPage();
		// The terms link finishes onboarding instead of stacking on top of it, which is why back
		// must start onboarding again and land on page 4.
		click(a, R.id.tncTV);
		assertTrue(a.isFinishing());
		Activity terms = TestApp.next();
		assertEquals(TermsAndCondition.class, terms.getClass());
		assertEquals(View.GONE, terms.findViewById(R.id.menu_image_button).getVisibility());
		assertTrue(TestApp.texts(terms).get(0).startsWith("Terms and conditions\n"));
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
		Activity back = TestApp.next();
		assertEquals(3, ((ViewPager) back.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.GONE, back.findViewById(R.id.getting_started_slide_to_proceed).getVisibility());
	}

	/** Job 22: the terms opened from the menu keep the menu button and ignore back. */
	@Test
	public void termsFromMenu() {
		Activity home = TestApp.start(new Intent(app, ActivateDeactivateActivity.class));
		click(home, R.id.menu_image_button);
		click(home, R.id.terms_and_condition);
		Activity terms = TestApp.next();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.menu_image_button).getVisibility());
		assertTrue(TestApp.texts(terms).get(0).startsWith("Terms and conditions\n"));
		terms.onBackPressed();
		assertFalse(terms.isFinishing());
		assertNull(TestApp.next());
	}

	/** Job 3: a name and email sign the device up: details, member type and flags stored, service started, home opened. */
	@Test
	public void signUpOpensHome() {
		TestApp.deviceId("signup-ok");
		settings.setUseWithoutReward(true);
		Activity a = signUp("Bo", "bo@example.com");
		assertTrue(a.isFinishing());
		assertEquals(ActivateDeactivateActivity.class, TestApp.next().getClass());
		assertEquals(LocationUpdateService.class.getName(), service());
		assertEquals("Bo", settings.getUserName());
		assertEquals("bo@example.com", settings.getUserEmail());
		assertTrue(settings.isMember() && settings.getFirstRun() && settings.getUserLoggedIn());
		assertFalse(settings.getUseWithoutReward());
	}

	/** Job 3: a missing name or email, no network, or an error in the request give a toast and the form stays. */
	@Test
	public void signUpRefusals() {
		TestApp.deviceId("signup-refused");
		// An email of only a space is refused like the empty name below, so blank input counts as
		// missing.
		Activity a = signUp("Bo", " ");
		assertEquals("Please enter your name and email", ShadowToast.getTextOfLatestToast());
		signUp("", "bo@example.com");
		assertEquals("Please enter your name and email", ShadowToast.getTextOfLatestToast());
		// Without phone-state permission the device id cannot be read; the test expects the
		// sign-up-failed toast, the form left open and no name stored.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		a = signUp("Bo", "bo@example.com");
		assertEquals("Sign up failed please try again later", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("", settings.getUserName());
		// With no network the refusal comes before any request, so no screen opens and firstRun
		// stays false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		signUp("Bo", "bo@example.com");
		assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.next());
		assertFalse(settings.getFirstRun());
	}

	/** Job 3: "use without reward" sets the flag, starts the service, opens home, and the next launch returns to sign-up. */
	@Test
	public void useWithoutReward() {
		Activity a = TestApp.start(new Intent(app, SignUpActivity.class));
		click(a, R.id.use_without_reward_button);
		assertTrue(settings.getUseWithoutReward() && settings.getFirstRun() && settings.getUserLoggedIn());
		assertEquals(LocationUpdateService.class.getName(), service());
		assertEquals(ActivateDeactivateActivity.class, TestApp.next().getClass());
		// Relaunching and idling past the splash lands on sign-up again, even though the flags
		// checked above are set.
		TestApp.launchFromLauncher();
		TestApp.idle(2100);
		assertEquals(SignUpActivity.class, TestApp.next().getClass());
	}
}
