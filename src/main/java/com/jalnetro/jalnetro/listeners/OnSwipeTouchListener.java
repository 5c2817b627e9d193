package com.jalnetro.jalnetro.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a vertical swipe over a view when the finger is lifted: onSwipeTop when it moved up,
 * onSwipeBottom when it moved down. It never consumes the touch, so a list still scrolls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * In view pixels; a move of exactly 100 counts as no swipe.
     */
    private static final int SWIPE_DISTANCE = 100;

    private Float mStartY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // A row may have taken the down event, so the gesture starts at the first event seen.
        if (mStartY == null || action == MotionEvent.ACTION_DOWN) {
            mStartY = event.getY();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Negative means upward: from y 400 to 250 gives -150, a top swipe.
            float distance = event.getY() - mStartY;
            if (distance < -SWIPE_DISTANCE) {
                onSwipeTop();
            } else if (distance > SWIPE_DISTANCE) {
                onSwipeBottom();
            }
            // Cleared so the next event starts a fresh gesture.
            mStartY = null;
        }
        return false;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
