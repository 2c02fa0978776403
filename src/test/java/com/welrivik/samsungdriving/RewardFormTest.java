/*
 * Tests the reward details form against the server replacement, setting up server state first with
 * direct POSTs through TestApp.post. winReward creates a member and posts a distance whose reply
 * must say WINNER. redeemDirectly claims a reward with a plate, so a later form meets a taken
 * plate or no rewards left. form sets the device id and opens the form for a 200 km reward. submit
 * types a plate, clicks submit, idles and returns the latest toast.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivik.samsung.utils.EOTRSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the reward details form, its checks and the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class RewardFormTest {
	private EOTRSettings settings;

	@Before
	public void setUp() throws Exception {
		settings = EOTRSettings.getInstance(TestApp.fresh());
	}

	/**
	 * The body is form-encoded, so the @ in the email is sent as %40. A distance that does not win
	 * fails the test here. The device id is returned so that calls can be nested.
	 */
	private static String winReward(String device, int km) throws Exception {
		TestApp.post("createMember.php", "sDeviceId=" + device + "&sName=Ann&sEmail=ann%40example.com");
		assertTrue(TestApp.post("updatedistance.php", "sDeviceId=" + device + "&iDistance=" + km).contains("WINNER"));
		return device;
	}

	/**
	 * sTNC=Y sends the terms as agreed along with the plate; the reply must hold an OK message.
	 */
	private static void redeemDirectly(String device, String plate) throws Exception {
		assertTrue(TestApp.post("updatedetail.php", "sDeviceId=" + device + "&sTNC=Y&sLicensePlate=" + plate)
				.contains("<sMsg>OK</sMsg>"));
	}

	private static Activity form(String device) {
		TestApp.deviceId(device);
		return TestApp.start(new Intent(RuntimeEnvironment.getApplication(), GetUserDetailsActivity.class)
				.putExtra("reward_value", 200));
	}

	/**
	 * Returns the latest toast even when this submit showed none, so after a silent success the
	 * caller sees an older text.
	 */
	private static String submit(Activity form, String plate) {
		((EditText) form.findViewById(R.id.edtvLicensePlate)).setText(plate);
		form.findViewById(R.id.submit_user_details_button).performClick();
		TestApp.idle(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String field(Activity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** Job 11: redeeming opens the prefilled form; OK from the server opens the reward screen. */
	@Test
	public void redeemWithPrefilledDetails() throws Exception {
		// The device wins with 250 km before its details are stored, so the OK path has a reward
		// to redeem.
		TestApp.deviceId(winReward("d-form-ok", 250));
		settings.setUserName("Ann");
		settings.setUserEmail("ann@example.com");
		settings.setCarNo("S200OKA");
		settings.setMailingAddress("1 Road");
		settings.setPostalCode("123456");
		settings.setMobileNo("91234567");
		settings.setTNCAgreed(true);
		Activity reward = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), RewardCongratsActivity.class)
				.putExtra("reward_value", 200).putExtra("type", "REDEEM"));
		reward.findViewById(R.id.com_logo_share_button).performClick();
		Activity form = TestApp.next();
		assertEquals("Ann", field(form, R.id.edtvUsename));
		assertEquals("ann@example.com", field(form, R.id.edtvUseremail));
		assertEquals("S200OKA", field(form, R.id.edtvLicensePlate));
		assertEquals("1 Road", field(form, R.id.mailing_address));
		assertEquals("123456", field(form, R.id.postal_code_text));
		assertEquals("91234567", field(form, R.id.mobile_num_text));
		// The plate submitted differs from the stored one, so the check below shows that the form
		// stores what was typed.
		submit(form, "S200OKB");
		assertTrue(form.isFinishing());
		assertEquals("S200OKB", settings.getCarNo());
		Activity done = TestApp.next();
		assertEquals(RewardCongratsActivity.class, done.getClass());
		assertTrue(TestApp.texts(done).containsAll(Arrays.asList("SUCCESSFUL!",
				"You earned the 200 km reward.", "SHARE")));
	}

	/** Rule: the form comes back prefilled when rebuilt in a new process. */
	@Test
	public void formRebuiltAfterProcessDeath() throws Exception {
		settings.setUserName("Ann");
		Activity form = TestApp.restored(new Intent(RuntimeEnvironment.getApplication(), GetUserDetailsActivity.class)
				.putExtra("reward_value", 200));
		assertEquals("Ann", field(form, R.id.edtvUsename));
	}

	/** Rule: the plate rule is checked first, then the network, then the terms as read at creation. */
	@Test
	public void plateThenNetworkThenTerms() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The network is removed before the form is created; the saved online info is put back
		// later so that the terms check can be reached.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity form = form("d-form-rules");
		// Each of these fails the plate rule while offline, which shows that the plate is checked
		// before the network.
		for (String bad : new String[] { "", "S12A", "S1234567A", "S1234", "T123A", "S12 3A", " S123A" }) {
			assertEquals(bad, "Please enter a valid car number ", submit(form, bad));
		}
		// Lower-case and mixed-case plates pass the rule, and with no network each one stops at
		// the network check.
		for (String good : new String[] { "S123A", "s1a2B3c", "S123456A" }) {
			assertEquals(good, "Network not available", submit(form, good));
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		String terms = "You need to agree with current terms and condition please see settings menu for Terms & Condition";
		assertEquals(terms, submit(form, "S123A"));
		// Agreeing after the form exists changes nothing, because the form read the terms flag
		// when it was created.
		settings.setTNCAgreed(true);
		assertEquals(terms, submit(form, "S123A"));
		assertFalse(form.isFinishing());
		assertNull(TestApp.next());
	}

	/** Job 11: FAIL, NOMORE, DUPPLATE and a failed update (device id unreadable) each lead where the app sends them. */
	@Test
	public void repliesOtherThanOk() throws Exception {
		// Agreed before any form opens, so the submits below reach the server.
		settings.setTNCAgreed(true);
		Activity form = form("d-form-fail");
		submit(form, "S1FAILA");
		assertTrue(form.isFinishing());
		// A FAIL reply finishes the form and starts a screen that carries type 2.
		assertEquals(2, TestApp.next().getIntent().getIntExtra("type", 0));

		// Three devices win with 3100 km, and two of them redeem directly first. The third
		// device's form is therefore expected to get NOMORE and open the no-reward screen with
		// type 1.
		String last = winReward("d-form-nomore-3", 3100);
		redeemDirectly(winReward("d-form-nomore-1", 3100), "S3000AA");
		redeemDirectly(winReward("d-form-nomore-2", 3100), "S3000BA");
		form = form(last);
		submit(form, "S3000CA");
		Activity none = TestApp.next();
		assertEquals(NoRewardActivity.class, none.getClass());
		assertEquals(1, none.getIntent().getIntExtra("type", 0));

		redeemDirectly(winReward("d-form-dup-holder", 2100), "S2000DA");
		form = form(winReward("d-form-dup", 2100));
		// The held plate was sent in upper case, yet the lower-case submit still counts as a
		// duplicate, so case does not set plates apart.
		assertEquals("Duplicate license plate number please try again", submit(form, "s2000da"));
		assertFalse(form.isFinishing());
		assertNull(TestApp.next());

		// Without phone-state permission the device id cannot be read, which gives the
		// update-failed toast and keeps the form open.
		shadowOf((TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals("Update failed please try again later", submit(form, "S2000EA"));
		assertFalse(form.isFinishing());
	}
}
