/*
 * Relative layout that caps its measured width and height at bounds read from styled attributes or
 * set through the dialog setters. onMeasure shrinks each incoming measure spec to its bound when
 * that bound is positive and smaller than the offered size. It keeps the spec mode, then lets the
 * superclass measure the children.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sollaro.android.R;

public class TTRelativeLayout extends RelativeLayout {
	
	/**
	 * Zero or below means that axis has no cap; both bounds start at zero when no attributes are
	 * given.
	 */
	private int mBoundedWidth;
	private int mBoundedHeight;

	public TTRelativeLayout(Context context) {
		super(context);
		mBoundedWidth=0;
		mBoundedHeight=0;
	}

	public TTRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_sollaro_android_onboarding_TTRelativeLayout);
		// attribute index 1: dialog width, index 0: dialog height
		mBoundedWidth = typedArray.getDimensionPixelSize(1, 0);  
		mBoundedHeight = typedArray.getDimensionPixelSize(0, 0);  
		typedArray.recycle();
	}

	/**
	 * The new bound is used at the next measure pass.
	 */
	public void setDialogWidth(int width) {
		mBoundedWidth = width;
	}
	
	public int getDialogWidth() {
		return mBoundedWidth;
	}
	
	public void setDialogHeight(int height) {
		mBoundedHeight = height;
	}
	
	public int getDialogHeight() {
		return mBoundedHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// Example: bound 600 with an AT_MOST 1080 spec becomes AT_MOST 600, but with a 400 spec
		// the spec passes unchanged, so a bound never enlarges the view.
		if (mBoundedWidth > 0 && mBoundedWidth < specSize) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, mode);
		}
		
		specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (mBoundedHeight > 0 && mBoundedHeight < specSize) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedHeight, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
