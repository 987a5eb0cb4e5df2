/*
 * Makes a spinner open only on a completed single tap. Every touch goes to a gesture detector
 * instead of the spinner's own handling, and the listener turns a finished tap into performClick,
 * which for a spinner opens its choices. Each constructor builds the detector, so the view works
 * whether it is created in code or inflated.
 */
package com.veltarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    private GestureDetector gestureDetector;

    public CustomSpinner(Context context) {
        super(context);
        setupGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new SimGestureListener(this));
    }

    /**
     * Returning true consumes every touch, so drags and long presses are swallowed without ever
     * reaching performClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    class SimGestureListener extends GestureDetector.SimpleOnGestureListener {

        final CustomSpinner spinner;

        SimGestureListener(CustomSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent) {
            return spinner.performClick();
        }
    }
}
