/*
 * Starts the app the way Android does: it resolves the launcher activity from the manifest through
 * the package manager and builds it with that intent. The test checks the splash header's text and
 * typeface, waits in real time for the splash to start MainActivity and to finish itself, then
 * opens MainActivity with the captured intent and checks its default number.
 */
package bravezo.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the launcher intent resolved from the manifest through the
 * package manager, then the screen the splash opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSplashActivityTest {

	@Test
	public void launcherShowsSplashThenOpensSetupScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher from the manifest, so the test follows the manifest rather than a
		// fixed class name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		TextView header = splash.findViewById(R.id.textheader);
		assertEquals("Fake Call", header.getText().toString());
		assertNotNull(header.getTypeface());

		// The splash opens the next screen from its own thread after a delay, so the test sleeps
		// first and awaitStarted then polls for up to about three more seconds.
		Thread.sleep(2000);
		Intent next = MainActivityTest.awaitStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Opening the captured intent proves that it builds a working MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("9**** *****", ((EditText) main.findViewById(R.id.phoneNoText)).getText().toString());
	}
}
