/*
 * Tests for the ringing screen. @Before saves a caller, registers the default ringtone's media
 * with Robolectric's player as 1000 ms long with no preparation delay, and keeps each created
 * MediaPlayer in player so that the tests can inspect it. The tests cover looped ringing and the
 * caller text, the banner online and offline, answering by touch, declining by click, and the rule
 * for a double back press. assertRingingEnded holds the checks shared by answering and declining:
 * the player is stopped, an ACTION_CLOSE broadcast was sent and the screen is finishing.
 */
package bravezo.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FakeCallActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MediaPlayer player;

	@Before
	public void savedCallAndKnownRingtone() {
		context.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("phoneNo", "555 0100")
				.putString("country", "Mum").putString("imagePath", "").commit();
		// The host's part: the default ringtone's media made known to Robolectric's player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new MediaInfo(1000, 0));
		// If the activity creates more than one player, the field keeps the last one.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
	}

	private FakeCallActivity open() {
		return Robolectric.buildActivity(FakeCallActivity.class, new Intent(context, FakeCallActivity.class))
				.setup().get();
	}

	/** Answer and decline both end the ringing the same way. */
	private void assertRingingEnded(FakeCallActivity call) {
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		// Passes if any broadcast sent through the application carries the action "ACTION_CLOSE".
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "ACTION_CLOSE".equals(sent.getAction())));
		assertTrue(call.isFinishing());
	}

	@Test
	public void ringsLoopingAndShowsSavedCallerAndBanner() {
		FakeCallActivity call = open();

		assertEquals("Mum", ((TextView) call.findViewById(R.id.region)).getText().toString());
		assertEquals("555 0100", ((TextView) call.findViewById(R.id.phoneNo)).getText().toString());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		RelativeLayout banner = call.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void noBannerOffline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		RelativeLayout banner = open().findViewById(R.id.adView);

		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void touchOnGreenAnswersOnce() {
		FakeCallActivity call = open();

		// A full gesture of down, move and up at (10,10) on the green button.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			call.findViewById(R.id.greenCall).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}

		Intent answered = shadowOf(call).getNextStartedActivity();
		assertEquals(AnswerCallActivity.class.getName(), answered.getComponent().getClassName());
		// A second poll returning null proves there was exactly one start, not one for each touch
		// event.
		assertNull(shadowOf(call).getNextStartedActivity());
		assertRingingEnded(call);
	}

	@Test
	public void clickOnRedDeclines() {
		FakeCallActivity call = open();

		call.findViewById(R.id.redCall).performClick();

		assertNull(shadowOf(call).getNextStartedActivity());
		assertRingingEnded(call);
	}

	@Test
	public void backClosesOnlyWhenPressedTwiceWithinTwoSeconds() {
		FakeCallActivity call = open();

		// The first back press at 10000 ms only shows the toast.
		back(call, 10000);
		assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(call.isFinishing());

		// Clears the toast so that the next assertion sees a new one.
		ShadowToast.reset();
		// 12500 is 2500 ms after the last press, more than two seconds, so it counts as a first
		// press again.
		back(call, 12500);
		assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(call.isFinishing());

		// 14000 is 1500 ms after 12500, within two seconds, so the screen closes and the ringing
		// stops.
		back(call, 14000);
		assertTrue(call.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	private static void back(FakeCallActivity call, long time) {
		// The given time fills both the down time and the event time of the key event; idle then
		// runs anything the handling posted, such as the toast.
		call.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
