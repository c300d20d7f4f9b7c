/*
 * Opens the full-screen chart, presses share and unwraps the ACTION_SEND intent from the chooser.
 * The picture is then read back through the activity's content resolver from the stream Uri and
 * decoded. Its size must equal the chart view's, so the chart is shared at full size.
 */
package com.sollaro.android.charting.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sollaro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The share button offers the chart's picture, written as a PNG into the pictures, to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartSharingTest {

	@Test
	public void theChartsPictureIsShared() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		host.click(R.id.tt_imageButtonShare);
		// Robolectric records the started intent instead of launching it.
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap shared = BitmapFactory.decodeStream(host.activity.getContentResolver().openInputStream(picture));
		assertEquals(host.chart.getWidth(), shared.getWidth());
		assertEquals(host.chart.getHeight(), shared.getHeight());
	}
}
