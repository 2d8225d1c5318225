/*
 * Stops every ancestor view from intercepting its touches by calling
 * requestDisallowInterceptTouchEvent(true) on each event before the normal WebView handling, so an
 * enclosing scrolling container does not take gestures made over the page.
 */
package com.zenralix.mbroadcast.thinappfour.tabmodule;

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
    public boolean onTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }
}
