/*
 * Robolectric tests of BrowserActivity's WebView. The URL extra is loaded inside the Google Docs
 * viewer. The back key steps through the page history. A window that the page opens replaces the
 * page on screen. SelneroWebView keeps its parent from taking touch events.
 */
package com.selnero.doctor.sixhundredfourtytwo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.tabmodule.SelneroWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsTheDocumentViewerAndBackStepsOnePagePerPress() {
        // The query characters are percent-encoded into VIEWER_URL's url parameter: ":" becomes
        // %3A, "/" %2F, "?" %3F, "=" %3D and "&" %26.
        Intent intent = new Intent().putExtra("URL", "https://example.org/doc?id=5&v=2");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(VIEWER_URL, shadow.getLastLoadedUrl());

        // WebView's own key dispatch goes to its renderer; the listener the screen set is called directly.
        View.OnKeyListener onKey = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history the listener returns false, which leaves the back key to the activity.
        assertFalse(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // Three entries give the page somewhere to go back to, so the key-down event is consumed.
        shadow.pushEntryToHistory(VIEWER_URL);
        shadow.pushEntryToHistory("https://example.org/b");
        shadow.pushEntryToHistory("https://example.org/c");
        assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // The key-up event completes the press, and one press produces exactly one goBack.
        onKey.onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void aWindowThePageOpensIsShownInPlaceOfThePage() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("URL", "https://example.org/a")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The message carries the transport and targets the main looper, as WebView's
        // onCreateWindow contract expects, so the client can hand the new WebView back through it.
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, created));
        // The new WebView becomes the layout's second child, and the original page is hidden with
        // GONE.
        assertEquals(transport.getWebView(), ((ViewGroup) activity.findViewById(R.id.linear_layout_addcollaborator)).getChildAt(1));
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void touchAsksTheParentNotToIntercept() {
        // A one-element array lets the anonymous subclass write the flag from inside its override.
        boolean[] disallowed = new boolean[1];
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        SelneroWebView webView = new SelneroWebView(RuntimeEnvironment.getApplication());
        parent.addView(webView);
        long now = SystemClock.uptimeMillis();
        // A down event alone must make the view ask its parent not to intercept.
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(disallowed[0]);
    }

    private static final String VIEWER_URL = "https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.org%2Fdoc%3Fid%3D5%26v%3D2";
}
