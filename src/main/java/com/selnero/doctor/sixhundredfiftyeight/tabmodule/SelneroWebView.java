/*
 * WebView that, on every touch it receives, asks its ancestor views not to intercept the gesture,
 * so an enclosing scrolling parent cannot take over drags inside the page. The three constructors
 * only pass their arguments through.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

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
        // Keep parent views from intercepting touches meant for the web view
        requestDisallowInterceptTouchEvent(true);
        // The normal WebView touch handling still runs, and its result is returned.
        return super.onTouchEvent(event);
    }
}
