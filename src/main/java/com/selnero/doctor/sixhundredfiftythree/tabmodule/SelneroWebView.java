/*
 * A WebView that asks its ancestors not to intercept touches while it handles them, so an
 * enclosing scrolling view does not take its gestures.
 */
package com.selnero.doctor.sixhundredfiftythree.tabmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SelneroWebView extends WebView {

    public SelneroWebView(Context context) {
        super(context);
    }

    public SelneroWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelneroWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every event because parent views clear the disallow flag when a new gesture
        // starts.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
