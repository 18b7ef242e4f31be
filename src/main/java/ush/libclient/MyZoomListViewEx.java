/*
 * Subclass of MyZoomListView with the same three constructors and nothing added; it inherits the
 * forwarding of touches to the scale detector.
 */
package ush.libclient;

import android.content.Context;
import android.util.AttributeSet;

class MyZoomListViewEx extends MyZoomListView {

    public MyZoomListViewEx(Context context) {
        super(context);
    }

    public MyZoomListViewEx(Context context,
                 AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZoomListViewEx(Context context,
                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
