package com.sollaro.android.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One-line text that runs from right to left through the view without end (the news ticker).
 * Unlike the marquee of TextView it needs neither focus nor selection and it does not pause.
 */
public class ScrollTextView extends TextView {

    /**
     * Speed of the text in dp per second.
     */
    private static final int SPEED = 60;

    private Scroller scroller;
    private boolean scrolling = false;

    public ScrollTextView(Context context) {
        super(context);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    /**
     * Starts a pass of the current text, entering at the right edge. Before the view has a width
     * the pass starts as soon as it gets one.
     */
    public void startScroll() {
        scrolling = true;
        if (getWidth() > 0) {
            scrollOnce();
        }
    }

    private void scrollOnce() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int textWidth = (int) getPaint().measureText(getText().toString());
        int distance = viewWidth + textWidth;
        int duration = (int) (distance * 1000f / (SPEED * getResources().getDisplayMetrics().density));
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);
        // Scroll x -viewWidth shows the text's start at the right edge; viewWidth+textWidth later
        // its end has left at the left edge.
        scroller.startScroll(-viewWidth, 0, distance, 0, Math.max(duration, 1));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scrolling && w > 0) {
            scrollOnce();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // One pass ended: the next one starts at once, so the ticker never stops.
        if (scrolling && scroller != null && scroller.isFinished()) {
            scrollOnce();
        }
    }
}
