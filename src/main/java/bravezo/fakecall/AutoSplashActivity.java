/*
 * Shows the app name in a font loaded from assets, then opens the setup screen after two seconds
 * from a background thread.
 */
package bravezo.fakecall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AutoSplashActivity extends Activity {
	TextView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_splash); // auto_splash is the layout of the splash
												// screen
		header = (TextView) findViewById(R.id.textheader);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"LittleLordFontleroyNF.otf");
		header.setTypeface(type);
		header.setText(Glob.app_name);
		Thread splashThread = new Thread() {

			@Override
			public void run() {
				try {
					// Sleeping here rather than on the UI thread keeps the splash drawn during the
					// wait.
					sleep(2000);

					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Finishing before the launch keeps the splash out of the back stack, so Back
					// from the setup screen does not return here.
					finish();
					startActivity(intent);

				} catch (Exception e) {
				}
			}
		};
		splashThread.start(); // Start Thread
	}

}
