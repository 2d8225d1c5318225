/*
 * A WebView that, on every touch it receives, asks its parents not to intercept the gesture, so
 * enclosing scroll containers leave scrolling to the page. The three constructors pass their
 * arguments straight to WebView.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SelneroWebView extends WebView {

    public SelneroWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelneroWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelneroWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

}
