/*
 * Routes every touch on this view through one GestureDetector, whose listener forwards confirmed
 * single taps and double taps to the VideoController given in attach. Taps before attach would
 * reach a null controller, so attach comes first.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Fills the controller: a tap shows/hides the bar, a double tap pauses/resumes. */
public class GestureComponent extends View implements ControlComponent {
    private final GestureDetector mDetector;
    private VideoController mController;

    public GestureComponent(Context context) {
        super(context);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down claims the gesture; otherwise the detector never gets the
                // later events it needs to detect taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double
                // tap does not also toggle the bar.
                mController.toggleBar();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mController.togglePlay();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result decides consumption, and because onDown returns true, every touch
        // on this view is consumed.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void attach(VideoController controller) {
        mController = controller;
    }
}
