package bravezo.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnswerCallActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private AnswerCallActivity answer(String imagePath) {
		context.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("phoneNo", "555 0100")
				.putString("country", "Mum").putString("imagePath", imagePath).commit();
		return Robolectric.buildActivity(AnswerCallActivity.class, new Intent(context, AnswerCallActivity.class))
				.setup().get();
	}

	private static String timer(AnswerCallActivity call) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) call.findViewById(R.id.timerCount)).getText().toString();
	}

	@Test
	public void showsCallerAndPhotoAndCountsSeconds() throws Exception {
		Robolectric.buildContentProvider(ContactsTestProvider.class).create(ContactsContract.AUTHORITY);

		AnswerCallActivity call = answer("content://com.android.contacts/contacts/7/display_photo");

		assertEquals("Mum", ((TextView) call.findViewById(R.id.region)).getText().toString());
		assertEquals("555 0100", ((TextView) call.findViewById(R.id.phoneNo)).getText().toString());
		Drawable photo = ((ImageView) call.findViewById(R.id.phoneRingingImg)).getDrawable();
		Bitmap bitmap = ((BitmapDrawable) photo).getBitmap();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, bitmap.getWidth());
		assertEquals(width, bitmap.getHeight());
		Thread.sleep(100);
		assertEquals("00:00", timer(call));
		Thread.sleep(1000);
		assertEquals("00:01", timer(call));
	}

	@Test
	public void layoutImageStaysWithoutPhoto() {
		ImageView image = answer("").findViewById(R.id.phoneRingingImg);

		assertEquals(android.R.drawable.sym_action_call, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void releaseInRightThirdOfUpperHalfEndsTheCall() {
		AnswerCallActivity call = answer("");
		View buttons = call.findViewById(R.id.buttonsView);
		int w = buttons.getWidth();
		int h = buttons.getHeight();
		assertTrue(w > 0 && h > 0);

		float[][] outside = { { w / 6f, h / 4f }, { w * 2 / 3, h / 4f }, { w * 5 / 6f, h / 2 }, { w * 5 / 6f, h * 3 / 4f } };
		for (float[] at : outside) {
			release(buttons, MotionEvent.ACTION_UP, at[0], at[1]);
			assertFalse(call.isFinishing());
		}
		release(buttons, MotionEvent.ACTION_DOWN, w * 5 / 6f, h / 4f);
		assertFalse(call.isFinishing());

		release(buttons, MotionEvent.ACTION_UP, w * 5 / 6f, h / 4f);
		assertTrue(call.isFinishing());
	}

	@Test
	public void timerShowsMinutesAndSecondsWithLeadingZeros() throws Exception {
		AnswerCallActivity call = answer("");
		View buttons = call.findViewById(R.id.buttonsView);
		// Ending the call stops the screen's own timer; its task is then run by hand.
		release(buttons, MotionEvent.ACTION_UP, buttons.getWidth() * 5 / 6f, buttons.getHeight() / 4f);
		Field counter = AnswerCallActivity.class.getDeclaredField("counter");
		counter.setAccessible(true);

		counter.setInt(call, 75);
		call.new TimeTask().run();
		assertEquals("01:15", timer(call));
		counter.setInt(call, 600);
		call.new TimeTask().run();
		assertEquals("10:00", timer(call));
	}

	private static void release(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
