/*
 * Runs the setup screen. onCreate loads the saved number, region label and photo URI from the
 * shared preferences file and sets up the same ads as the ringing screen. The radio group sets the
 * delay, readContact fills the name and photo URI from a picked contact, and start schedules
 * TimeTask, which saves the fields and opens FakeCallActivity after the delay. When that screen
 * returns with request code 0, this screen finishes.
 */
package bravezo.fakecall;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Preferences file shared with the ringing and answered-call screens, which read the values
	 * saved here.
	 */
	public static final String PREFS_NAME = "FakeCallPrefsFile";
	private EditText phoneNo;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Milliseconds before the call screen opens; 0 until DelayChangeListener picks another option.
	 */
	private int delay = 0;
	/**
	 * Photo URI string of the picked contact, empty when none; saved by TimeTask and cleared by
	 * manual edits.
	 */
	private String imagePath = ""; 
	
	/**
	 * Request code 1 differs from the 0 used for the call screen, so onActivityResult can tell the
	 * two results apart.
	 */
	public final int PICK_CONTACT = 1;
	/**
	 * True only while onActivityResult writes the picked name, so ManualEditWatcher keeps the new
	 * photo URI.
	 */
	private boolean isLock = false;
	
	RelativeLayout layout;
	AdRequest adRequest;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		layout = (RelativeLayout) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		try {

			this.interstitial = new InterstitialAd(MainActivity.this);
			// Insert the Ad Unit ID
			this.interstitial.setAdUnitId(Glob.full);

			// Load ads into Interstitial Ads
			this.interstitial.loadAd(adRequest);

			// Prepare an Interstitial Ad Listener
			this.interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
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
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		 phoneNo = (EditText) findViewById(R.id.phoneNoText);
		final TextView country = (TextView) findViewById(R.id.countryText);
		
		this.phoneNo.setText(settings.getString("phoneNo", "9**** *****"));
		country.setText(settings.getString("country", "Tom"));
		this.imagePath = settings.getString("imagePath", "");
		 
		// After loading, the field is empty only when an empty string was saved; then the error is
		// shown on it.
		if (this.phoneNo.getText().toString().length() == 0) {
			this.phoneNo.setError("First name is required!");
			}
	
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioTimeToStart);
		radioGroup.setOnCheckedChangeListener(new DelayChangeListener());

		// Watchers are added after the saved text is loaded, so setting that text does not clear
		// imagePath.
		this.phoneNo.addTextChangedListener(new ManualEditWatcher());
		country.addTextChangedListener(new ManualEditWatcher());
	}

	public void readContact(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_PICK,
	                ContactsContract.Contacts.CONTENT_URI);

	        startActivityForResult(i, PICK_CONTACT);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each call creates its own timer and schedules TimeTask once after delay; example: 30000
	 * opens the call after 30 s. Two presses schedule two calls.
	 */
	public void start(final View view) {
		final Timer timer = new Timer();
		timer.schedule(new TimeTask(), this.delay);
	}


	class TimeTask extends TimerTask {

		@Override
		public void run() {
			// This runs on the timer's thread; the fields are read now, so edits made during the
			// delay are what get saved.
			MainActivity.this.screenOnAndUnlock();
			
			
			final Intent intent = new Intent(MainActivity.this, FakeCallActivity.class);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			final TextView phoneNo = (TextView) findViewById(R.id.phoneNoText);
			final TextView country = (TextView) findViewById(R.id.countryText);
			final SharedPreferences settings = MainActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString("phoneNo", phoneNo.getText().toString());
			editor.putString("country", country.getText().toString());
			editor.putString("imagePath", imagePath);
			// commit writes synchronously, so the values are stored before FakeCallActivity reads
			// them in its onCreate.
			editor.commit();

			startActivityForResult(intent, 0);
			overridePendingTransition(0, 0);
		}
		
		
		class StartOnUiThread implements Runnable {

			@Override
			public void run() {
				this.startOnUiThread();
			}

			private void startOnUiThread() {
				runOnUiThread(new TimeTask());
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
		super.onActivityResult(reqCode, resultCode, data);

		// An OK result is treated as a contact pick: its data URI names the contact, and only the
		// first query row is read.
		if (resultCode == Activity.RESULT_OK) {
			Cursor cursor = getContentResolver().query(data.getData(),
	                null, null, null, null);

	        if (cursor.moveToFirst()) {
	            String name = cursor.getString(cursor.getColumnIndexOrThrow(
	                    ContactsContract.Contacts.DISPLAY_NAME));

	            long id = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(
	                    ContactsContract.Contacts._ID)));
	           // Example: id 42 gives …/contacts/42, then …/contacts/42/photo, replaced by
	           // …/contacts/42/display_photo on API 14 and later for the full-size photo.
	           Uri photoUri = ContentUris.withAppendedId(
	                    ContactsContract.Contacts.CONTENT_URI, id);
	            // Create the URI to load the thumbnail
	            Uri thumbUri = Uri.withAppendedPath(photoUri,
	                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	            
	            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            	thumbUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	            }
	            
	            // isLock brackets setText so the watcher does not clear the URI just stored; the
	            // contact's display name goes into the number field.
	            this.isLock = true;
	            this.imagePath =thumbUri.toString();
	            phoneNo.setText(name);
	            this.isLock = false;
	        }
	        cursor.close();
		}
		// Only the return from the call screen (request code 0) closes the setup screen.
		if (reqCode == 0) {
			finish();
		}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	void TimeTask() {

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null)
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		else
			return false;
	}

	/**
	 * Disables the keyguard only on API 8 and older; on newer versions this does nothing. TimeTask
	 * calls it from the timer thread before opening the call.
	 */
	@SuppressWarnings("deprecation")
	public void screenOnAndUnlock() {

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(MainActivity.KEYGUARD_SERVICE);
			final KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("abc");
			keyguardLock.disableKeyguard();
		}
	}

	class DelayChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) {

			// Maps each radio button to milliseconds, e.g. radio5min to 300000 = 5 min; unknown
			// IDs leave delay unchanged.
			switch (checkedId) {
			case R.id.radioImmediate:
				MainActivity.this.delay = 0;
				break;
			case R.id.radio5s:
				MainActivity.this.delay = 5000;
				break;
			case R.id.radio30s:
				MainActivity.this.delay = 30000;
				break;
			case R.id.radio1min:
				MainActivity.this.delay = 60000;
				break;
			case R.id.radio5min:
				MainActivity.this.delay = 300000;
				break;
			case R.id.radio15min:
				MainActivity.this.delay = 900000;
				break;
			default:
				break;
			}

		}
	}

	class ManualEditWatcher implements TextWatcher {

		public ManualEditWatcher() {
		}

		@Override
		public void afterTextChanged(final Editable editable) {

		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

		}

		// A manual edit drops the picked contact photo
		@Override
		public void onTextChanged(final CharSequence chars, final int start, final int before, final int count) {
			// Programmatic setText inside onActivityResult runs with isLock set, so only typing
			// clears the photo.
			if ( !MainActivity.this.isLock ) {
				MainActivity.this.imagePath = "";
			}
			
		}

	}

}
