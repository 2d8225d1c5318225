package com.selnero.doctor.sixhundredfiftyfour.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.selnero.doctor.sixhundredfiftyfour.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void loadsTheDocumentViewerAndGoesBackInHistory() {
        Intent intent = new Intent().putExtra("URL", "https://example.org/a.pdf");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://example.org/a.pdf", shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory("http://docs.google.com/gview?embedded=true&url=https://example.org/a.pdf");
        shadow.pushEntryToHistory("https://example.org/b");
        assertTrue(webView.canGoBack());
        // WebView's own key dispatch goes to its renderer; the listener the screen set is called directly.
        View.OnKeyListener onKey = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        assertTrue(onKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
