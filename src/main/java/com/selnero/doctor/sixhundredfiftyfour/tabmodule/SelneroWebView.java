/*
 * WebView subclass whose three constructors pass straight through to WebView; its only change is a
 * per-event request that ancestors stop intercepting touches, after which WebView handles the
 * event as usual.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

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

    public SelneroWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Keep parent views from intercepting touch events meant for the web view
        requestDisallowInterceptTouchEvent(true);
        // Returns WebView's own result, so taps and scrolling inside the page behave as in a plain
        // WebView.
        return super.onTouchEvent(ev);
    }

}
