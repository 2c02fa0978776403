/*
 * Robolectric tests for call blocking and automatic SMS replies. A call is simulated by moving the
 * shadow TelephonyManager from ringing to idle, and rejections are counted as log entries under
 * the tag localException. A text is simulated by broadcasting SMS_RECEIVED with a hand-built PDU,
 * and the shadow SmsManager records what the app sends back. The driving state is written directly
 * into the default shared preferences.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.welrivik.samsung.database.SamsungDatabase;
import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.WelrivikUtils;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 and 7: calls and texts while driving. */
@RunWith(RobolectricTestRunner.class)
public class CallsAndTextsTest {
	private Application app;
	/**
	 * Cleared in setUp, so a message sent during an earlier test cannot satisfy an assertion here.
	 */
	private ShadowSmsManager sms;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		// The device's SMS service, asked by divideMessage for the subscription; the host has none.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
	}

	/** Job 6: in block mode a call from a stranger is rejected, one from an emergency contact is not. */
	@Test
	public void blockModeRejectsStrangersOnly() {
		blockMode("+6591234567");
		// The stored contact rings through, while a number differing in one digit is rejected.
		assertEquals(0, rejectionsAfterRing("+6591234567"));
		assertEquals(1, rejectionsAfterRing("+6581234567"));
	}

	/** Job 6 rule: contacts match on the last 8 digits; with no contacts every call is rejected. */
	@Test
	public void contactsMatchOnLastEightDigits() {
		blockMode();
		// No contacts are stored yet, so even this number is rejected.
		assertEquals(1, rejectionsAfterRing("91234567"));
		store("+6591234567");
		assertEquals(0, rejectionsAfterRing("91234567"));
		// 006591234567 and the stored +6591234567 share their last eight digits, 91234567, so they
		// match.
		assertEquals(0, rejectionsAfterRing("006591234567"));
		// The last digit differs, so the eight-digit tails no longer match.
		assertEquals(1, rejectionsAfterRing("+6591234568"));
	}

	/** Job 7: while driving a text is answered with the selected message; not driving, not at all. */
	@Test
	public void textWhileDrivingGetsReply() throws Exception {
		WelrivikUtils.storeAutoReply(app, true);
		WelrivikUtils.storeSelectedMessageAndPosition(app, "Later!", 3);
		text("+6591234567");
		// Auto-reply is on but the user is not driving, so nothing is sent.
		assertNull(sms.getLastSentTextMessageParams());
		driving(true);
		text("+6591234567");
		assertEquals("+6591234567", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Later!", sms.getLastSentTextMessageParams().getText());
	}

	/** Job 7 rule: selected, else custom, else built-in message; auto-reply off sends nothing. */
	@Test
	public void replyMessagePrecedence() throws Exception {
		driving(true);
		WelrivikUtils.storeAutoReply(app, true);
		WelrivikUtils.storeCustomMessage(app, "Mine");
		WelrivikUtils.storeSelectedMessageAndPosition(app, "Picked", 2);
		assertEquals("Picked", reply());
		// A null selected message falls through to the custom one.
		WelrivikUtils.storeSelectedMessageAndPosition(app, null, 6);
		assertEquals("Mine", reply());
		// An empty custom message counts as absent, which leaves the built-in text.
		WelrivikUtils.storeCustomMessage(app, "");
		assertEquals("I am driving, knock me later", reply());
		WelrivikUtils.storeAutoReply(app, false);
		assertNull(reply());
	}

	/** Job 7 rule: a reply longer than one SMS is sent whole, in parts. */
	@Test
	public void longReplyGoesInParts() throws Exception {
		driving(true);
		WelrivikUtils.storeAutoReply(app, true);
		// Twenty copies of the 24-character phrase joined by spaces make 20 × 24 + 19 = 499
		// characters, far more than the 160 that fit in one SMS.
		String custom = String.join(" ", Collections.nCopies(20, "Driving, will call back."));
		WelrivikUtils.storeCustomMessage(app, custom);
		text("+6591234567");
		// Joining the parts with nothing between them must give back the exact message, so no text
		// is lost or added at the splits.
		assertEquals(custom, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
	}

	private void blockMode(String... contacts) {
		// The service must be running before block mode is switched on through its instance.
		TestApp.startService(new Intent(app, LocationUpdateService.class));
		LocationUpdateService.getInstance().putPhoneInBlockMode(app);
		store(contacts);
	}

	private void store(String... numbers) {
		// Every number is stored under the same name, so the numbers alone drive the matching.
		SamsungDatabase db = new SamsungDatabase(app).open();
		for (String number : numbers) {
			db.insertDataIntoContactTable("Contact", number);
		}
		db.close();
	}

	private int rejectionsAfterRing(String number) {
		// Clearing the log first makes the count cover only this ring.
		ShadowLog.clear();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Going back to idle completes the ring-then-idle sequence before the log is read.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.idle(0);
		return ShadowLog.getLogsForTag("localException").size();
	}

	private void driving(boolean on) {
		// commit writes synchronously, so the flag is in place before the next broadcast is
		// handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_USERDRIVING", on).commit();
	}

	private String reply() throws Exception {
		sms.clearLastSentTextMessageParams();
		text("+6591234567");
		// Returns null when nothing was sent, which replyMessagePrecedence reads as no reply.
		return sms.getLastSentTextMessageParams() == null ? null : sms.getLastSentTextMessageParams().getText();
	}

	private void text(String from) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The extras follow the platform's SMS_RECEIVED layout: an array of raw PDUs plus their
		// format.
		intent.putExtra("pdus", new Object[] { pdu(from, "Where are you?") });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		TestApp.idle(0);
	}

	/**
	 * Builds one incoming SMS PDU by hand. The fixed bytes are written as they stand, the sender's
	 * digits are stored two per byte, and the body is packed at seven bits per character.
	 */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		out.write(0x00);
		out.write(0x04);
		// This byte counts digits, not bytes: +6591234567 gives 10.
		out.write(digits.length());
		// The byte written here depends only on whether the number starts with '+'.
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		// Each byte holds two digits with the later digit in the high nibble, and an odd count
		// pads the last high nibble with 0xF. For 6591234567 the first byte is 5 << 4 | 6 = 0x56.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | (digits.charAt(i) - '0'));
		}
		out.write(0x00);
		out.write(0x00);
		out.write(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		// The length counts characters, not packed bytes.
		out.write(body.length());
		int bits = 0;
		int acc = 0;
		// Each character's low seven bits are placed above the bits already held, and whole bytes
		// are written lowest first. The 14-character body gives 98 bits, which the loop writes as
		// 12 bytes with 2 bits left over.
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			for (; bits >= 8; bits -= 8, acc >>>= 8) {
				out.write(acc & 0xFF);
			}
		}
		// Any leftover bits become one final byte, so "Where are you?" takes 13 bytes.
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}
}
