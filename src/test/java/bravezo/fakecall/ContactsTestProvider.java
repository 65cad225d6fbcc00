/*
 * Provides contacts data for tests. Every query, whatever its URI, projection or selection,
 * returns one row with id 7 and the name "Ann". Every openFile copies the red_call drawable
 * resource into a new temporary file and returns it opened read-only, which the app then reads as
 * the contact's photo. getType, insert, delete and update change nothing and return null or 0.
 */
package bravezo.fakecall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The contacts provider of the device, for tests: one contact, id 7, "Ann", whose display photo
 * is a small PNG.
 */
public class ContactsTestProvider extends ContentProvider {

	/**
	 * The contact URI that MainActivityTest returns as a pick result.
	 */
	static final Uri CONTACT = Uri.parse("content://com.android.contacts/contacts/7");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Only the _ID and DISPLAY_NAME columns are offered; the requested projection is ignored.
		MatrixCursor cursor = new MatrixCursor(
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
		cursor.addRow(new Object[] { "7", "Ann" });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		try (InputStream png = getContext().getResources().openRawResource(R.drawable.red_call)) {
			// Each call creates a fresh temporary file, and nothing here deletes it.
			File photo = File.createTempFile("photo", ".png");
			Files.copy(png, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			// openFile declares no checked exception here, so an IOException is rethrown unchecked
			// and fails the test.
			throw new IllegalStateException(e);
		}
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
