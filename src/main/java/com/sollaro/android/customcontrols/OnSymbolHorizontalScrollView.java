/*
 * Scrolls horizontally through its superclass while keeping a scrolling flag that touch moves set
 * and a touch up clears. Other code reads the flag through isScrolling, and setScrolling can also
 * change it directly.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that tracks whether the user is currently scrolling
 * and never consumes touch events.
 */
public class OnSymbolHorizontalScrollView extends HorizontalScrollView
{
    // ===========================================================
    // Fields
    // ===========================================================

	private boolean isScrolling=false;

    // ===========================================================
    // Constructors
    // ===========================================================

    public OnSymbolHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    
    public OnSymbolHorizontalScrollView(Context context)
	{
		super(context);
	}

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Only MOVE and UP change the flag. DOWN and CANCEL leave it as it was, so after a
		// cancelled gesture it stays true until the next UP or an explicit setScrolling(false).
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			setScrolling(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			setScrolling(false);
		}
		// The superclass still sees every event, so the view scrolls normally, and the false
		// result only changes what the dispatcher is told.
		super.onTouchEvent(ev);
		return false;
	}

	public boolean isScrolling()
	{
		return isScrolling;
	}
	
	public void setScrolling(boolean isScrolling)
	{
		this.isScrolling = isScrolling;
	}
	
}
