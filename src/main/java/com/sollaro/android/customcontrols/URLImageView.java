/*
 * Text view that downloads an image from a URL on a background task and paints it over its text,
 * stretched to fill the view. Setting a new URL starts a task that decodes the response into the
 * bitmap field and then requests a redraw. That draw paints the bitmap and hands it to
 * NewsImagesHashSingleton keyed by the URL. HTTPS with a cached request is used unless the non-SSL
 * setter was called.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpDataServer;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.news.NewsImagesHashSingleton;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;

public class URLImageView extends TextView
{

	private Context		context;
	/**
	 * Compared with each new URL so that a repeated URL does not start another download.
	 */
	private String		imageUrl		= "";
	private Bitmap		imageBitmap		= null;
	private boolean		doneOnce		= false;

	
	/**
	 * Cleared by setNonSSLImageUrl and never set back to true here, so later setImageUrl calls
	 * also fetch over plain HTTP.
	 */
	private boolean		ssl				= true;

	public URLImageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public URLImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setImageUrl(String imageUrl)
	{
		if (!imageUrl.equals(this.imageUrl))
		{
			this.imageUrl = imageUrl;
			new GetImageFromURL().executeParallel();
		}
	}
	
	public void setNonSSLImageUrl(String imageUrl)
	{
		ssl=false;
		if (!imageUrl.equals(this.imageUrl))
		{
			this.imageUrl = imageUrl;
			new GetImageFromURL().executeParallel();
		}
	}

	/**
	 * Only replaces the bitmap, so it appears at the next draw.
	 */
	public void setBitmap(Bitmap b)
	{
		imageBitmap = b;
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// With no bitmap yet, only the text is drawn and nothing is cached.
		if (imageBitmap == null)
		{
			return;
		}
		else
		{
			NewsImagesHashSingleton.getInstance().putBitmapToHashtable(imageUrl, imageBitmap);
		}

		// The source covers the whole bitmap and the destination the whole view, so the aspect
		// ratio is not kept.
		Rect tempSrc = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
		Rect tempDst = new Rect(0, 0, this.getWidth(), this.getHeight());
		Paint tempPaint = new Paint();
		canvas.drawBitmap(imageBitmap, tempSrc, tempDst, tempPaint);
		doneOnce = true;
	}

	class GetImageFromURL extends TTAsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			InputStream is = null;
			try
			{
				// The HTTPS path asks for the cached request type and reads the response content,
				// while the HTTP path reads the stream directly.
				if (ssl) {
					is = new HttpsDataServer(context).connectAndGetInputStream(imageUrl, HttpsDataServer.REQUEST_TYPE__CACHE, "Image").getContent();
				} else {
					is = new HttpDataServer(context).connectAndGetInputStream(imageUrl);
				}
				// decodeStream returns null for data it cannot decode, which makes onDraw skip the
				// image.
				imageBitmap = BitmapFactory.decodeStream(is);
			}
			catch (Exception e)
			{
				// Failures are reported and swallowed, so the bitmap keeps its previous value.
				TTHandledException.action(getClass().getName() + " doInBackground   ", e); 
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception e)
					{
						TTHandledException.action(getClass().getName() + " doInBackground   ", e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Requests a redraw so onDraw picks up the bitmap set in the background.
			invalidate();
		}

	}
}
