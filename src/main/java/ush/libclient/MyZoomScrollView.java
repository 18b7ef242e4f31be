/*
 * A ScrollView that also passes each touch event to an optional ScaleGestureDetector, so that one
 * view can both scroll and pinch-zoom.
 */
package ush.libclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

class MyZoomScrollView extends ScrollView {

    public MyZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ScaleGestureDetector scaleDetector;

    public void setScaleDetector(ScaleGestureDetector scaleDetector) {
        this.scaleDetector = scaleDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Scrolling handles the event first. When a detector is set, its result replaces the
        // return value.
        boolean rc = super.dispatchTouchEvent(ev);
        if (scaleDetector != null) {
            rc = scaleDetector.onTouchEvent(ev);
        }
        return rc;
    }
}
