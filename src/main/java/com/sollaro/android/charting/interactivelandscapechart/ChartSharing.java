/*
 * Exports the current chart picture through the platform share sheet. shareChart takes the bitmap
 * from the view, has writeToScopedStorage store it as a PNG through MediaStore under
 * Pictures/Charts, and sends the resulting content URI in an ACTION_SEND chooser. Each step that
 * yields nothing ends the share quietly, and exceptions are only logged.
 */
package com.sollaro.android.charting.interactivelandscapechart;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.sollaro.android.charting.InteractiveFinanceChartingView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares the picture of the interactive chart (as SymbolDetailsFullScreenChartFragment.shareChart
 * does): the bitmap is written as PNG into Pictures and offered to other apps.
 */
public class ChartSharing {

	private static final String ALBUM_NAME = "Charts";

	public static Bitmap getChartBitmap(InteractiveFinanceChartingView chartingView) {
		// With no chart engine there is nothing drawn to capture, so null is returned and
		// shareChart stops.
		if (chartingView == null || chartingView.getChartEngine() == null) {
			return null;
		}
		return chartingView.getChartBitmap();
	}

	public static void shareChart(Activity activity, InteractiveFinanceChartingView chartingView) {
		try {
			Bitmap bitmap = getChartBitmap(chartingView);
			if (bitmap == null) {
				return;
			}
			Uri uri = writeToScopedStorage(bitmap, activity);
			if (uri == null) {
				return;
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// A content URI from MediaStore lets the receiving app read the image without file
			// paths.
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Samplefin Chart");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Samplefin Chart");
			activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
		} catch (Exception e) {
			Log.e("ttd", "ChartSharing,shareChart " + e.toString());
		}
	}

	/**
	 * The MediaStore row is inserted first and the PNG is then written into the stream it
	 * provides. On any failure the row is deleted and null is returned, so no empty picture stays
	 * in the gallery.
	 */
	private static Uri writeToScopedStorage(Bitmap bitmap, Activity activity) {
		Uri imageUri = null;
		try {
			ContentResolver resolver = activity.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Image_" + ".png");
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
			// RELATIVE_PATH puts the file in a Charts folder inside the shared Pictures directory.
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ALBUM_NAME);
			imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			try (OutputStream stream = resolver.openOutputStream(imageUri)) {
				// PNG is lossless, so the quality value of 100 is ignored.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
					throw new IOException("compress failed");
				}
			}
		} catch (Exception e) {
			Log.e("ttd", "ChartSharing,writeToScopedStorage " + e.toString());
			if (imageUri != null) {
				// imageUri is cleared before the delete, so the method returns null whatever
				// delete does; an exception thrown by delete goes on to shareChart's handler.
				Uri failedUri = imageUri;
				imageUri = null;
				activity.getContentResolver().delete(failedUri, null, null);
			}
		}
		return imageUri;
	}
}
