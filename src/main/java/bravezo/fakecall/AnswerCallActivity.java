/*
 * Runs the answered-call screen. onCreate reads the saved number, region label and photo URI from
 * the shared preferences file, scales the button strip and photo to the screen width, and starts a
 * timer. Every second TimeTask turns the seconds counter into mm:ss and hands it to ShowTime on
 * the UI thread. Releasing a touch on the end-call area cancels the timer and closes the screen,
 * and onDestroy cancels it for other exits.
 */
package bravezo.fakecall;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AnswerCallActivity extends Activity implements View.OnTouchListener {
	private ImageView buttonsImg;
	private TextView timerCount;
	/**
	 * Elapsed seconds; read and incremented only by TimeTask on the timer's thread.
	 */
	private int counter = 0;
	private DisplayMetrics displaymetrics;

	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_answer_call);

		this.displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(this.displaymetrics);

		this.buttonsImg = (ImageView) findViewById(R.id.buttonsView);
		// Scales the button drawable so its width equals the screen width, keeping its aspect
		// ratio, so the touch areas in onTouch stay proportional to the image.
		this.buttonsImg.setImageBitmap(ImageUtil.resizeImage(this.getResources(), R.drawable.buttons,
				this.displaymetrics.widthPixels));
		this.buttonsImg.setOnTouchListener(this);
		this.timerCount = (TextView) findViewById(R.id.timerCount);

		final TextView regionTxt = (TextView) findViewById(R.id.region);
		final TextView phoneNoTxt = (TextView) findViewById(R.id.phoneNo);
		final ImageView phoneRingingImg = (ImageView) findViewById(R.id.phoneRingingImg);

		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		String phoneNo = settings.getString("phoneNo", "9**** *****");
		String country = settings.getString("country", "Tom");
		String imagePath = settings.getString("imagePath", "");
		regionTxt.setText(country);
		phoneNoTxt.setText(phoneNo);
		// When opening fails with an IOException, openDisplayPhoto returns null and the photo view
		// keeps its current image.
		InputStream in = ImageUtil.openDisplayPhoto(getContentResolver(), Uri.parse(imagePath));
		if (in != null) {
			Bitmap photo = BitmapFactory.decodeStream(in);
			phoneRingingImg.setImageBitmap(ImageUtil.resizeBitmap(photo, this.displaymetrics.widthPixels));
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Zero initial delay shows 00:00 at once; the fixed 1000 ms rate makes counter track
		// seconds.
		this.timer.scheduleAtFixedRate(new TimeTask(), 0, 1000);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		// Example: a 1080 x 400 strip ends the call for a release with x between 720 and 1080 and
		// y under 200.
		case MotionEvent.ACTION_UP:
			// End call button: right third of the upper half
			if (x > this.buttonsImg.getWidth() * 2 / 3 && x < this.buttonsImg.getWidth()
					&& y < this.buttonsImg.getHeight() / 2) {
				// Cancel before finishing so the task stops posting text to a closed screen. A second
				// release before the screen is gone finds the timer already cancelled.
				if (this.timer != null) {
					this.timer.cancel();
				}
				this.timer = null;
				AnswerCallActivity.this.finish();
			}
			break;
		}

		// Returning true for every action, including ACTION_DOWN, keeps the view delivering the
		// rest of the gesture, so ACTION_UP arrives here.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving with Back skips the end-call area, so the timer is also cancelled here.
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	class TimeTask extends TimerTask {

		@Override
		public void run() {
			// Example: counter 75 gives min 1 and 15 seconds, shown as 01:15; past 99 minutes the
			// minutes take three digits.
			int min = counter / 60;
			updateTime(addLeadingZero(min) + ":" + addLeadingZero(counter - min * 60));
			counter++;
		}

		private void updateTime(String newTime) {
			// Views may only be changed on the UI thread, so the text is posted there instead of
			// set from the timer thread.
			runOnUiThread(new ShowTime(newTime));

		}

		private String addLeadingZero(int i) {
			return i < 10 ? ("0" + i) : (i + "");
		}

		class ShowTime implements Runnable {
			private String newTime;

			ShowTime(String newTime) {
				this.newTime = newTime;
			}

			@Override
			public void run() {
				timerCount.setText(this.newTime);
			}
		}

	}
}
