/*
 * Robolectric tests for the screen shown once a call is answered. Each test first saves a caller
 * number, a label and an image path in the shared preferences, then builds AnswerCallActivity and
 * checks the caller text, the photo scaling, the touch zone that ends the call and the
 * minutes-and-seconds timer. build must store the preferences before the activity exists, and
 * answer then runs the whole setup lifecycle. The timer advances in real time, so its tests sleep
 * just over a second and then idle the main looper. The @After hook ends any screen a test left
 * alive.
 */
package bravezo.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnswerCallActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<AnswerCallActivity> controller;

	private ActivityController<AnswerCallActivity> build(String imagePath) {
		// commit returns only after the write, so the values are in place when the activity is
		// created and reads them.
		context.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("phoneNo", "555 0100")
				.putString("country", "Mum").putString("imagePath", imagePath).commit();
		// Only builds the controller; no lifecycle step has run yet.
		controller = Robolectric.buildActivity(AnswerCallActivity.class, new Intent(context, AnswerCallActivity.class));
		return controller;
	}

	/** Each screen goes as Android ends it, so no timer of one test ticks into the next. */
	@After
	public void destroyScreen() {
		// Skips teardown when a test has already destroyed the screen itself, as
		// leavingWithBackStopsTheTimer does.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private AnswerCallActivity answer(String imagePath) {
		// setup runs create, start, postCreate, resume and visible in that order.
		return build(imagePath).setup().get();
	}

	@Test
	public void showsCallerAndPhotoAndCountsSeconds() throws Exception {
		// Registers the test provider under the contacts authority, so the display_photo URI below
		// resolves to its PNG.
		Robolectric.buildContentProvider(ContactsTestProvider.class).create(ContactsContract.AUTHORITY);
		// Only create runs here, so the watcher is attached before start and resume let the timer
		// write its first value.
		build("content://com.android.contacts/contacts/7/display_photo").create();
		AnswerCallActivity call = controller.get();
		// Every text the timer shows is recorded, however slowly the screen comes up.
		List<String> shown = new ArrayList<>();
		((TextView) call.findViewById(R.id.timerCount)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		controller.start().resume().visible();

		assertEquals("Mum", ((TextView) call.findViewById(R.id.region)).getText().toString());
		assertEquals("555 0100", ((TextView) call.findViewById(R.id.phoneNo)).getText().toString());
		// The photo is expected to be scaled to a square as wide as the screen, whatever the size
		// of the source PNG.
		Bitmap photo = ((BitmapDrawable) ((ImageView) call.findViewById(R.id.phoneRingingImg)).getDrawable()).getBitmap();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, photo.getWidth());
		assertEquals(width, photo.getHeight());
		// Waits just over one second of real time, then drains the main looper so that the second
		// tick is applied.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first two values are compared, because a slow run may record further ticks.
		assertEquals(Arrays.asList("00:00", "00:01"), shown.subList(0, 2));
	}

	@Test
	public void layoutImageStaysWithoutPhoto() {
		// An empty image path leaves the layout's own drawable in place.
		ImageView image = answer("").findViewById(R.id.phoneRingingImg);

		// getCreatedFromResId names the resource the drawable was loaded from, here the platform
		// call symbol.
		assertEquals(android.R.drawable.sym_action_call, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void releaseInRightThirdOfUpperHalfEndsTheCall() {
		AnswerCallActivity call = answer("");
		View buttons = call.findViewById(R.id.buttonsView);
		int w = buttons.getWidth();
		int h = buttons.getHeight();
		// answer ran the visible step, so layout has given the view a real size; without this
		// guard every point below could collapse to 0.
		assertTrue(w > 0 && h > 0);

		// For w=600 and h=400 these points are (100,100), (400,100), (500,200) and (500,300): the
		// left third, the two-thirds line, the half line and the lower half. Integer division puts
		// the boundary points at or just below their lines.
		float[][] outside = { { w / 6f, h / 4f }, { w * 2 / 3, h / 4f }, { w * 5 / 6f, h / 2 }, { w * 5 / 6f, h * 3 / 4f } };
		for (float[] at : outside) {
			touch(buttons, MotionEvent.ACTION_UP, at[0], at[1]);
			assertFalse(call.isFinishing());
		}
		// A press inside the zone does nothing; only a release there ends the call.
		touch(buttons, MotionEvent.ACTION_DOWN, w * 5 / 6f, h / 4f);
		assertFalse(call.isFinishing());

		touch(buttons, MotionEvent.ACTION_UP, w * 5 / 6f, h / 4f);
		assertTrue(call.isFinishing());
		// A quick second release there, before the screen is gone, changes nothing.
		touch(buttons, MotionEvent.ACTION_UP, w * 5 / 6f, h / 4f);
	}

	@Test
	public void leavingWithBackStopsTheTimer() throws Exception {
		build("").setup();
		// Back is pressed first, then the whole teardown runs, and idle executes anything that was
		// posted before destroy.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		TextView timer = controller.get().findViewById(R.id.timerCount);
		String shown = timer.getText().toString();

		// If the timer had kept running, the text would change after one more second.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, timer.getText().toString());
	}

	@Test
	public void timerShowsMinutesAndSecondsWithLeadingZeros() throws Exception {
		AnswerCallActivity call = answer("");
		View buttons = call.findViewById(R.id.buttonsView);
		// Ending the call stops the screen's own timer; its task is then run by hand.
		touch(buttons, MotionEvent.ACTION_UP, buttons.getWidth() * 5 / 6f, buttons.getHeight() / 4f);
		// Reads the private counter field by name, so renaming it breaks this test.
		Field counter = AnswerCallActivity.class.getDeclaredField("counter");
		counter.setAccessible(true);

		// Flushes updates posted before the timer stopped, so the text compared below comes only
		// from the hand-run tasks.
		shadowOf(Looper.getMainLooper()).idle();
		TextView timer = call.findViewById(R.id.timerCount);

		// 75 seconds is 1 minute and 15 seconds, shown as "01:15".
		counter.setInt(call, 75);
		// The inner-class task is bound to this activity and runs here on the test thread.
		call.new TimeTask().run();
		assertEquals("01:15", timer.getText().toString());
		// 600 seconds is 10 minutes, which fills both minute digits.
		counter.setInt(call, 600);
		call.new TimeTask().run();
		assertEquals("10:00", timer.getText().toString());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0, and the event goes straight to the view, so only
		// the view's own touch handling sees it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
