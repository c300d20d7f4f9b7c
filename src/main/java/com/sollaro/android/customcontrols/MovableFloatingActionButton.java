/*
 * A floating action button that listens to its own touches, so the user can drag it within its
 * parent and can still click it when the finger barely moves. Touch-down records the starting
 * screen point and the offset from that point to the button's position. Each move places the
 * button at the finger plus that offset, clamped to the parent's bounds. Release compares the
 * total travel with a tolerance to decide between a click and a drag.
 */
package com.sollaro.android.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFloatingActionButton extends FloatingActionButton
            implements View.OnTouchListener {

        private static final float CLICK_DRAG_TOLERANCE = 10f;

        private float downRawX, downRawY;
        private float dX, dY;

        public MovableFloatingActionButton(Context context) {
            super(context);
            init();
        }

        public MovableFloatingActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Raw coordinates are on the screen while getX is relative to the parent, so
                // keeping the offset cancels the difference. For example, a touch-down at raw x
                // 100 with the button at x 50 gives dX of -50, and a move to raw x 300 puts the
                // button at x 250.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                return true;
            }
            else if (action == MotionEvent.ACTION_MOVE) {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX);
                newX = Math.min(parentWidth - viewWidth, newX);

                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY);
                newY = Math.min(parentHeight - viewHeight, newY);

                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;
            }
            else if (action == MotionEvent.ACTION_UP) {
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Travel under 10 pixels on both axes counts as a tap; anything larger was a drag,
                // and the click is swallowed.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE)
                    return performClick();
                else
                    return true;
            }
            else
                return super.onTouchEvent(event);
        }
    }
