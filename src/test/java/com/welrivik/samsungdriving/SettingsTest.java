/*
 * Drives the settings screen, the auto-reply message picker and the emergency-contact list with
 * Robolectric, and checks what they store through WelrivikUtils and SamsungDatabase. Each test
 * begins from TestApp.fresh() with the Contacts provider below registered for the contacts
 * authority, so a picked contact id always maps to a fixed name and fixed numbers. Screens are
 * opened with TestApp.start, and whatever a click launches is followed with TestApp.next. Results
 * that Android would deliver, from the contact picker or from DialogActivity, are handed back with
 * receiveResult and then TestApp.idle, so background work and posted callbacks have finished
 * before anything is asserted.
 */
package com.welrivik.samsungdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivik.samsung.database.SamsungDatabase;
import com.welrivik.samsung.utils.WelrivikUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14, 15 and 16: settings, the auto-reply message picker and the emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Index n - 1 is contact n's number and index 5 is contact 5's second one. Each uses different
	 * separators so the stored form can be checked: "(+65) 9123.4503" must become "+6591234503",
	 * and "65 9123 4504 " must become "6591234504". The fourth has no +, so it sorts after the
	 * others in numbers(), because '+' comes before '6'.
	 */
	private static final String[] PHONES = { "+65 9123 4501", "+65-9123-4502", "(+65) 9123.4503",
			"65 9123 4504 ", "+65/91234505", "+6591234506" };
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		// A new Contacts instance is registered for each test under the contacts authority, so the
		// app's contact lookups reach it instead of finding no provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Job 14: the auto-reply toggle is stored; the two rows open contacts and the message picker. */
	@Test
	public void settingsToggleAndRows() {
		Activity settings = TestApp.start(new Intent(app, SamsungDrivingSettings.class));
		settings.findViewById(R.id.auto_reply_check_box).performClick();
		assertTrue(WelrivikUtils.getAutoReplyStatus(app));
		// Clicking twice checks both directions: the stored status must follow every click, not
		// only turn on once.
		settings.findViewById(R.id.auto_reply_check_box).performClick();
		assertFalse(WelrivikUtils.getAutoReplyStatus(app));
		settings.findViewById(R.id.emergency_contact_layout).performClick();
		// next() starts the activity the click asked for, so checking its class proves the row
		// opened that screen.
		assertEquals(EmergencyContactListActivity.class, TestApp.next().getClass());
		settings.findViewById(R.id.set_up_auto_reply_layout).performClick();
		assertEquals(SetUpAutoMessageActivity.class, TestApp.next().getClass());
	}

	/** Rule: settings come back and store the toggle when rebuilt in a new process. */
	@Test
	public void settingsRebuiltAfterProcessDeath() throws Exception {
		Activity settings = TestApp.restored(new Intent(app, SamsungDrivingSettings.class));
		// The click lands on the instance rebuilt from saved state after fresh(), so the checkbox
		// must work in that path too, not only on a first start.
		settings.findViewById(R.id.auto_reply_check_box).performClick();
		assertTrue(WelrivikUtils.getAutoReplyStatus(app));
	}

	/** Job 15: Apply stores the chosen row and keeps it when reopened and applied unchanged; a custom message from DialogActivity becomes the last row. */
	@Test
	public void pickAndCreateMessage() {
		Activity picker = TestApp.start(new Intent(app, SetUpAutoMessageActivity.class));
		ListView list = picker.findViewById(R.id.select_message_list);
		// There are seven rows before any custom message; index 6, the last, is where the custom
		// message shows up at the end of this test.
		assertEquals(7, list.getCount());
		String third = list.getAdapter().getItem(2).toString();
		// getChildAt counts the rows currently laid out, so this is position 2 only because the
		// list opens scrolled to the top; start() has already laid it out.
		list.getChildAt(2).findViewById(R.id.list_row_radio_button).performClick();
		picker.findViewById(R.id.apply_button).performClick();
		assertEquals(third, WelrivikUtils.getSelectedMessage(app));
		assertEquals(2, WelrivikUtils.getSelectedMessagePostion(app));
		// Reopens the picker twice: once applying without touching anything, and once tapping the
		// already-checked row again. Neither may change the stored text or position 2.
		for (boolean tapChecked : new boolean[] { false, true }) {
			picker = TestApp.start(new Intent(app, SetUpAutoMessageActivity.class));
			list = picker.findViewById(R.id.select_message_list);
			if (tapChecked) {
				list.getChildAt(2).findViewById(R.id.list_row_radio_button).performClick();
			}
			picker.findViewById(R.id.apply_button).performClick();
			assertEquals(third, WelrivikUtils.getSelectedMessage(app));
			assertEquals(2, WelrivikUtils.getSelectedMessagePostion(app));
		}
		picker = TestApp.start(new Intent(app, SetUpAutoMessageActivity.class));
		picker.findViewById(R.id.create_your_own_text_view).performClick();
		Activity dialog = TestApp.next();
		assertEquals(DialogActivity.class, dialog.getClass());
		((TextView) dialog.findViewById(R.id.custom_text_messages)).setText(" Call you soon ");
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals("Call you soon", WelrivikUtils.getCustomMessage(app));
		assertEquals("Call you soon", shadowOf(dialog).getResultIntent().getStringExtra("message"));
		// Robolectric does not pass a finished activity's result back by itself, so the dialog's
		// result code and intent are delivered to the picker here, using the dialog's own start
		// intent to match the request.
		shadowOf(picker).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		// On that result the picker must finish and start a fresh picker, which next() opens; that
		// picker's last row, index 6, must now hold the custom text.
		assertTrue(picker.isFinishing());
		list = TestApp.next().findViewById(R.id.select_message_list);
		assertEquals("Call you soon", list.getAdapter().getItem(6));
	}

	/** Job 16: a picked contact's number is stored and listed; remove deletes it from the database. */
	@Test
	public void addAndRemoveContact() {
		Activity contacts = TestApp.start(new Intent(app, EmergencyContactListActivity.class));
		// Contact 1's "+65 9123 4501" must be stored without spaces, as "+6591234501".
		pick(contacts, 1);
		assertEquals(Arrays.asList("+6591234501"), numbers());
		ListView list = contacts.findViewById(R.id.emergency_contact_list);
		// The name shown comes from the display_name that the Contacts provider gives for id 1.
		assertEquals("Contact 1", ((TextView) list.getChildAt(0).findViewById(R.id.emergency_name_text_view)).getText());
		list.getChildAt(0).findViewById(R.id.remove_button).performClick();
		// Waits for the removal's posted and AsyncTask work before numbers() reads the database.
		TestApp.idle(0);
		assertEquals(0, numbers().size());
	}

	/** Job 16 rules: only digits and + are kept; a fifth contact's second number is refused with a toast. */
	@Test
	public void digitsAndPlusAndFiveLimit() {
		Activity contacts = TestApp.start(new Intent(app, EmergencyContactListActivity.class));
		// Contacts 1 to 5 give six numbers in all, since contact 5 has two. The first five are
		// stored, but contact 5's second, "+6591234506", is refused, so it is missing from the
		// list and the latest toast is the limit message.
		for (int id = 1; id <= 5; id++) {
			pick(contacts, id);
		}
		// The list is sorted, so the order of adding doesn't matter: the four numbers with + come
		// first and "6591234504" comes last.
		assertEquals(Arrays.asList("+6591234501", "+6591234502", "+6591234503", "+6591234505", "6591234504"),
				numbers());
		assertEquals(5, ((ListView) contacts.findViewById(R.id.emergency_contact_list)).getCount());
		assertEquals("You can not add more than 5 number please delete some to proceed",
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Plays the system contact picker: it taps the add row, checks that the app asked for
	 * ACTION_PICK, and answers RESULT_OK with the content URI of the contact id, for example
	 * .../contacts/3. The app then looks that contact up through the Contacts provider.
	 */
	private void pick(Activity contacts, int id) {
		contacts.findViewById(R.id.add_no_layout).performClick();
		// The request intent is passed back unchanged so receiveResult can find the request code
		// the app used when it started the picker.
		Intent request = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(contacts).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
		// Lets the contact lookup and the database write finish before the caller reads numbers().
		TestApp.idle(0);
	}

	/**
	 * Reads column 0 of every row getContactNo returns, closes the cursor and the database, and
	 * sorts the result, so tests compare numbers regardless of row order.
	 */
	private List<String> numbers() {
		List<String> out = new ArrayList<String>();
		SamsungDatabase db = new SamsungDatabase(app).open();
		Cursor cursor = db.getContactNo();
		while (cursor.moveToNext()) {
			out.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		Collections.sort(out);
		return out;
	}

	/** The device's contacts: contact n has the number PHONES[n - 1]; contact 5 also has PHONES[5]. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Dispatches on the first path segment. A URI under contacts, such as .../contacts/3,
			// gives one row with display name "Contact 3", _id 3 and has_phone_number "1". Any
			// other URI is treated as a phone query for the contact id in the first selection
			// argument.
			if (uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "display_name", "_id", "has_phone_number" });
				cursor.addRow(new Object[] { "Contact " + uri.getLastPathSegment(), uri.getLastPathSegment(), "1" });
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
			// Parses args[0] as the contact id, so a phone query without selection arguments
			// throws here, and ids outside 1 to 6 run past PHONES. Id 5 gives two rows, PHONES[4]
			// then PHONES[5].
			int id = Integer.parseInt(args[0]);
			cursor.addRow(new Object[] { PHONES[id - 1] });
			if (id == 5) {
				cursor.addRow(new Object[] { PHONES[5] });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
