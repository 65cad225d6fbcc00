/*
 * Bitmap helpers: scale a resource or bitmap to a target width keeping its aspect ratio, and read
 * a contact photo from a content URI, either decoded or as a raw stream. getContactPhoto returns
 * null on any failure, openDisplayPhoto on an IOException.
 */
package bravezo.fakecall;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	public static Bitmap resizeImage(Resources res, final int resId, float widthPixels) {

		return resizeBitmap(BitmapFactory.decodeResource(res, resId), widthPixels);
	}

	public static Bitmap resizeBitmap(final Bitmap bitmap, float widthPixels) {

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		// One factor for both axes keeps the aspect ratio. Example: a 540 x 300 bitmap with
		// widthPixels 1080 gives 2.0 and a 1080 x 600 result.
		final float scaling = widthPixels / width;

		final Matrix matrix = new Matrix();
		matrix.postScale(scaling, scaling);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	public static Bitmap getContactPhoto(ContentResolver cr, String contactUri) {
		InputStream input = null;
		try {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, Uri.parse(contactUri));
			if (input != null) {
				return BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {

		} catch (Throwable e) {

		} finally {
			if (input != null) {
				try {
					// The stream is closed in finally whether decoding succeeded or not.
					input.close();
				} catch (IOException e) {

				}
			}
		}
		return null;
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream openDisplayPhoto(ContentResolver cr,Uri contactUri) {
                AssetFileDescriptor afd;
				try {
					afd = cr.openAssetFileDescriptor(contactUri, "r");
				
            return afd.createInputStream();
				} catch (IOException e) {
					
				}
				
				 return null;
	}
}
