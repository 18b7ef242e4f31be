/*
 * ListView that also passes each touch event to an optional ScaleGestureDetector, so a caller can
 * add pinch handling to the list.
 */
package ush.libclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

class MyZoomListView extends ListView {

    public MyZoomListView(Context context) {
        super(context);
    }

    public MyZoomListView(Context context,
                 AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZoomListView(Context context,
                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private ScaleGestureDetector scaleDetector;

    public void setScaleDetector(ScaleGestureDetector scaleDetector) {
        this.scaleDetector = scaleDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The list handles the event first. When a detector is set, its return value replaces the
        // list's result.
        boolean rc = super.dispatchTouchEvent(ev);
        if (scaleDetector != null) {
            rc = scaleDetector.onTouchEvent(ev);
        }
        return rc;
    }

}
