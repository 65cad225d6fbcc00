/*
 * Tests for the setup screen. open builds MainActivity with CLEAR_TOP through the full setup;
 * press clicks the first view that shows a given text; awaitStarted polls for screens started from
 * other threads. The tests cover default and saved values, the error on an empty number, the
 * banner online and offline, the options menu, saving the values and opening the ringing screen,
 * finishing when that screen returns, the delay set by each radio choice, and the contact pick
 * with its saved photo path. AutoSplashActivityTest reuses awaitStarted.
 */
package bravezo.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same preferences name as the app, so tests can seed values before open and read
	 * them after Start.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, 0);

	private MainActivity open() {
		Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static void press(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		// Matches views whose text contains the word, ignoring case; get(0) throws if none is
		// found.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Screens are started from other threads (the splash thread, MainActivity's Timer), so they are
	 * awaited, and the starting thread is given time to record the request code after the intent.
	 */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		// 150 polls about 20 ms apart give roughly three seconds; null means nothing was started
		// in that time.
		for (int i = 0; i < 150; i++) {
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				Thread.sleep(100);
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDefaultsAndBannerWhenOnline() {
		MainActivity main = open();

		assertEquals("9**** *****", text(main, R.id.phoneNoText));
		assertEquals("Tom", text(main, R.id.countryText));
		// With the default number present, the number field shows no error.
		assertNull(((EditText) main.findViewById(R.id.phoneNoText)).getError());
		RelativeLayout banner = main.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void showsSavedValuesErrorForEmptyNumberAndNoBannerOffline() {
		// A saved empty number should bring up the error on the number field when the screen
		// opens.
		prefs.edit().putString("phoneNo", "").putString("country", "Ann").commit();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = open();

		assertEquals("", text(main, R.id.phoneNoText));
		assertEquals("Ann", text(main, R.id.countryText));
		assertEquals("First name is required!",
				((EditText) main.findViewById(R.id.phoneNoText)).getError().toString());
		RelativeLayout banner = main.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void optionsMenuIsInflated() {
		// RoboMenu is a working Menu that needs no window.
		Menu menu = new RoboMenu(context);

		// True means the menu is shown; its first item comes from the inflated menu resource.
		assertTrue(open().onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void startSavesValuesOpensCallScreenAndClosesOnItsReturn() throws Exception {
		MainActivity main = open();
		((EditText) main.findViewById(R.id.phoneNoText)).setText("555 0100");
		((EditText) main.findViewById(R.id.countryText)).setText("Mum");

		press(main, "Start");
		// Start hands the launch to a Timer, so the intent is awaited rather than read at once.
		Intent call = awaitStarted(main);

		assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("555 0100", prefs.getString("phoneNo", null));
		assertEquals("Mum", prefs.getString("country", null));
		// With no contact picked, the image path is saved as the empty string.
		assertEquals("", prefs.getString("imagePath", null));
		assertFalse(main.isFinishing());
		// A result from the ringing screen, here cancelled with no data, is enough to finish
		// MainActivity.
		shadowOf(main).receiveResult(call, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void eachRadioChoiceSetsItsDelay() throws Exception {
		MainActivity main = open();
		RadioGroup group = main.findViewById(R.id.radioTimeToStart);
		// Reads the private delay field by name, in milliseconds.
		Field delay = MainActivity.class.getDeclaredField("delay");
		delay.setAccessible(true);
		// Each row pairs a radio id with its expected delay: 5 s is 5000, 1 min is 60000, 15 min
		// is 900000, and immediate is 0.
		int[][] choices = { { R.id.radio5s, 5000 }, { R.id.radio30s, 30000 }, { R.id.radio1min, 60000 },
				{ R.id.radio5min, 300000 }, { R.id.radio15min, 900000 }, { R.id.radioImmediate, 0 } };

		for (int[] choice : choices) {
			group.check(choice[0]);
			assertEquals(choice[1], delay.getInt(main));
		}
	}

	@Test
	public void pickedContactFillsNumberAndItsPhotoIsSavedUntilTyping() throws Exception {
		// Makes the picked contact URI resolve to "Ann" and her photo.
		Robolectric.buildContentProvider(ContactsTestProvider.class).create(ContactsContract.AUTHORITY);
		MainActivity main = open();

		press(main, "Pick contact");
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Returns contact 7 as the pick result, as the contacts app would.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsTestProvider.CONTACT));

		assertFalse(main.isFinishing());
		// The contact's display name lands in the number field.
		assertEquals("Ann", text(main, R.id.phoneNoText));
		press(main, "Start");
		awaitStarted(main);
		// The saved path is the picked contact URI with "/display_photo" appended.
		assertEquals("content://com.android.contacts/contacts/7/display_photo", prefs.getString("imagePath", null));

		((EditText) main.findViewById(R.id.countryText)).append("e");
		// After the label field is edited, the next Start saves an empty image path, so typing
		// drops the picked photo.
		press(main, "Start");
		awaitStarted(main);
		assertEquals("", prefs.getString("imagePath", null));
	}

	@Test
	public void cancelledPickChangesNothing() {
		MainActivity main = open();

		press(main, "Pick contact");
		Intent pick = shadowOf(main).getNextStartedActivity();
		// A cancelled pick carries no data, so the screen stays open and keeps its default number.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);

		assertFalse(main.isFinishing());
		assertEquals("9**** *****", text(main, R.id.phoneNoText));
	}
}
