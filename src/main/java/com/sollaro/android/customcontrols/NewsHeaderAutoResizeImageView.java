/*
 * Image view that, after each draw, resets its height to width divided by 16/9 when its
 * width-to-height ratio is more than 0.2 away from 16:9.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NewsHeaderAutoResizeImageView extends ImageView
{

	public NewsHeaderAutoResizeImageView(Context context)
	{
		super(context);
	}

	public NewsHeaderAutoResizeImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float ratio = (float) getWidth() / (float) getHeight();
		float targetRatio = 16f / 9f;
		// Example: 1080x800 gives ratio 1.35, about 0.43 from 1.78, so height becomes (int)(1080 /
		// 1.78) = 607.
		if (Math.abs(ratio - targetRatio) > 0.2)
		{
			int newHeight = (int) ((float) getWidth() / targetRatio);
			getLayoutParams().height = newHeight;
			setMinimumHeight(newHeight);
			setMaxHeight(newHeight);
		}
	}
}
