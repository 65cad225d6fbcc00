/*
 * Runs the ringing screen. onCreate shows the saved number and region label, requests an
 * interstitial ad that is shown as soon as it loads, adds a banner when a network is active, and
 * plays the default ringtone in a loop. Three exits share playerStop: touching the green image
 * opens the answered-call screen, clicking the red image broadcasts ACTION_CLOSE, and two Back
 * presses within PERIOD close the screen. onDestroy releases the player however the screen closes.
 */
package bravezo.fakecall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FakeCallActivity extends Activity implements View.OnTouchListener {
	private MediaPlayer player;
	private ImageView greenCall, redCall;
	private ImageView phoneRingingImg;
	private boolean greenValidClick, redValidClick;
	/**
	 * Screen density divided by 320 dpi, set at the end of onCreate; onTouch multiplies its fixed
	 * offsets by it, so 34 becomes 51 px at 480 dpi.
	 */
	private float densityScale;
	RelativeLayout layout;
	AdRequest adRequest;
	/**
	 * Event time of the last Back press that showed the hint toast; 0 until the first press.
	 */
	private long lastPressedTime;
	private int timerCounter;
	/**
	 * Window in milliseconds for the second Back press.
	 */
	private static final int PERIOD = 2000;
	private RelativeLayout relativeLayout;
	private InterstitialAd interstitial;
	private Timer timer;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// One touch brings down, move and up events; only the first one answers.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		final float x = event.getX();
		final float y = event.getY();

		if ((x <= 34 * densityScale || x >= 216 * densityScale
				|| y <= (greenCall.getHeight() - 298 * densityScale)
				|| y >= (greenCall.getHeight() - 118 * densityScale))
				&& x > redCall.getWidth() - 182 * densityScale
				&& x < redCall.getWidth() - 34 * densityScale
				&& y > (redCall.getHeight() - 298 * densityScale)
				&& y < (redCall.getHeight() - 118 * densityScale)) {
			redValidClick = true;
		}
		greenValidClick = true;
		if (!greenValidClick && redValidClick) {
			redValidClick = false;
			if (x >= 100 * densityScale) {
				redCall.setImageResource(R.drawable.red_call);
			}
			greenCall.setVisibility(View.INVISIBLE);

			playerStop();
			FakeCallActivity.this.finish();
		}
		greenValidClick = false;
		greenCall.setImageResource(R.drawable.green_call);
		redCall.setVisibility(View.INVISIBLE);
		// Every touch on the green image reaches this point once. The answered-call screen opens
		// with no animation, ringing stops and this screen closes.
		Intent mainIntent = new Intent(FakeCallActivity.this,
				AnswerCallActivity.class);

		FakeCallActivity.this.startActivityForResult(mainIntent, 0);
		overridePendingTransition(0, 0);
		playerStop();
		FakeCallActivity.this.sendBroadcast(new Intent("ACTION_CLOSE"));
		FakeCallActivity.this.finish();
		if (!greenValidClick && redValidClick) {
			redCall.setImageResource(R.drawable.red_call_drag);
		}
		greenCall.setImageResource(R.drawable.green_call_drag);
		return true;
	}

	/**
	 * MediaPlayer.create returns null when the ringtone cannot be loaded, so every use of player
	 * is null-checked.
	 */
	private void playerStop() {
		if (this.player != null) {
			this.player.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fake_call);

		this.phoneRingingImg = (ImageView) findViewById(R.id.phoneRingingImg);
		this.greenCall = (ImageView) findViewById(R.id.greenCall);
		this.redCall = (ImageView) findViewById(R.id.redCall);
		relativeLayout = (RelativeLayout) findViewById(R.id.phoneRingingLayout);
		layout = (RelativeLayout) findViewById(R.id.adView);
		// One request object serves both the interstitial and the banner.
		adRequest = new AdRequest.Builder().build();
		try {
			this.interstitial = new InterstitialAd(FakeCallActivity.this);
			// Insert the Ad Unit ID
			this.interstitial.setAdUnitId(Glob.full);

			// Load ads into Interstitial Ads
			this.interstitial.loadAd(adRequest);

			// Prepare an Interstitial Ad Listener
			this.interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The interstitial is shown the moment it loads, over the ringing screen.
					if (interstitial.isLoaded()) {
						interstitial.show();
					}

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		try {

			// The banner is only built when a network is active; otherwise its container is GONE
			// and takes no layout space.
			if (isOnline()) {
				layout.setVisibility(View.VISIBLE);
				try {
					AdView adView = new AdView(this);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(Glob.banner);
					layout.addView(adView);

					// Start loading the ad in the background.

					adView.loadAd(adRequest);
				} catch (Exception e) {

				}
			} else {
				layout.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		this.greenCall.setOnTouchListener(this);
		this.redCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FakeCallActivity.this.playerStop();
				FakeCallActivity.this
						.sendBroadcast(new Intent("ACTION_CLOSE"));
				FakeCallActivity.this.finish();
			}
		});

		final TextView regionTxt = (TextView) findViewById(R.id.region);
		final TextView phoneNoTxt = (TextView) findViewById(R.id.phoneNo);
		final ImageView contactPhoto = (ImageView) findViewById(R.id.contactPhoto);

		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		String phoneNo = settings.getString("phoneNo", "9**** *****");
		String country = settings.getString("country", "Tom");
		String imagePath = settings.getString("imagePath", "");
		regionTxt.setText(country);
		phoneNoTxt.setText(phoneNo);

		this.player = MediaPlayer.create(getApplicationContext(),
				RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

		if (this.player != null) {
			// Looping keeps the ringtone playing until one of the exits stops it.
			this.player.setLooping(true);
		}
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final ImageView rejectcall = (ImageView) findViewById(R.id.rejectcall);

		contactPhoto.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.INVISIBLE);
		try {
			if (this.player != null) {
				this.player.prepare();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (relativeLayout.getVisibility() == View.VISIBLE) {

			this.timer
					.scheduleAtFixedRate(new TimeTask(), 0, 500);
		}
		if (this.player != null) {
			this.player.start();
		}
		// Computed last, yet before any touch can arrive, since input on the UI thread is only
		// handled after onCreate returns. Example: 160 dpi gives 0.5.
		this.densityScale = displaymetrics.densityDpi / 320.0f;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release runs after playerStop on the normal exits and also covers the screen being
		// destroyed any other way.
		if (this.player != null) {
			this.player.release();
		}
	}

	public boolean isOnline() {
		// A null active network means no connection, so the method returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null)
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		else
			return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean eventConsumed = false;

		// A second Back press within PERIOD (2000 ms) stops the ringing and closes the screen.
		// Example: presses at 1000 ms and 2500 ms are 1500 ms apart, so the screen closes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// getDownTime and getEventTime are equal for an ACTION_DOWN, so the stored time is
				// the earlier press's down time. Both count from boot, so the first press is
				// normally more than PERIOD past the initial 0 and shows the toast.
				if (event.getDownTime() - lastPressedTime < PERIOD) {
					playerStop();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Press again to exit.", Toast.LENGTH_SHORT).show();
					lastPressedTime = event.getEventTime();
				}
				// Every Back down is consumed so one press cannot close the screen; other keys
				// return false and get default handling.
				eventConsumed = true;
				break;
			case KeyEvent.ACTION_UP:
				break;
			default:
				break;
			}
		}
		return eventConsumed;
	}

	class TimeTask extends TimerTask {

		public void reset() {
			timerCounter = 0;
			greenValidClick = false;
			redValidClick = false;
			timer = new Timer();
		}

		@Override
		public void run() {
			// Post-increment compares the old value: old 4 becomes 5 and is reset to 0, so the
			// field cycles 1, 2, 3, 4, 0.
			if (timerCounter++ == 4)
				timerCounter = 0;

		}

		class ShowRingingImage implements Runnable {
			private int resId;

			ShowRingingImage(int resId) {
				this.resId = resId;
			}

			@Override
			public void run() {
				phoneRingingImg.setImageResource(this.resId);
			}
		}

	}

}
