/*
 * Full-screen viewer that shows the document whose address arrives in the "URL" extra, through the
 * Google Docs embedded viewer. MyBrowser keeps every navigation inside the WebView and shows a
 * progress dialog while pages load. PopupWebChromeClient answers window-open requests by hiding
 * the main WebView and adding a new one to the layout container, and shows the main view again
 * when the popup closes. Back first walks the WebView history, then closes the screen.
 */
package com.selnero.doctor.sixhundredfourtytwo.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnero.doctor.sixhundredfourtytwo.R;

public class BrowserActivity extends AppCompatActivity{
    WebView myWebView;
    private ProgressDialog progDailog;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView( R.layout.browser_activity);
        // The address is read once at creation and only ever passed to the viewer, never loaded
        // directly.
        url = getIntent().getStringExtra("URL");
        loadurl(url);
    }
    public void loadurl(String url) {
        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings websettings = myWebView.getSettings();
        myWebView.getSettings().setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support must be on for window-open requests to reach
        // PopupWebChromeClient.onCreateWindow.
        websettings.setSupportMultipleWindows(true);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {

            // older android version, render in software
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        LinearLayout web_linear = (LinearLayout) findViewById(R.id.linear_layout_addcollaborator);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Encoding keeps the document's own query from mixing into the viewer's parameters, so
        // "a.pdf?x=1&y=2" is sent as "a.pdf%3Fx%3D1%26y%3D2".
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.setWebChromeClient(new PopupWebChromeClient(this, myWebView, web_linear));
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the WebView history first, once per press (on its key-down),
                // and leaves the screen only when there is nothing to go back to.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Reached when the WebView key listener did not consume Back, that is, when there is no
     * history left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public class MyBrowser extends WebViewClient {
        ProgressDialog pd;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // At most one progress dialog exists at a time. It is nulled on finish, also after the
            // user cancelled it, so the next page start creates a fresh one.
            if (pd == null) {
                pd = new ProgressDialog(BrowserActivity.this);
                pd.setMessage("Loading...");
                pd.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The try also covers a finish with no earlier start, when pd is null.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                pd = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }
    public class PopupWebChromeClient extends WebChromeClient {

        protected WebView parentWebView;
        protected WebView popupView;
        protected Activity activity;
        protected LinearLayout container;

        /**
         * Holds the main WebView and the container so popups can replace and restore it.
         */
        PopupWebChromeClient(final Activity activity,WebView parentWebView,
                             final LinearLayout container) {
            this.activity = activity;
            this.parentWebView = parentWebView;
            this.container = container;
        }

        @Override
        public boolean onCreateWindow(final WebView view,
                                      final boolean isDialog, final boolean isUserGesture,
                                      final Message resultMsg) {
            // The main view is hidden before the popup is added, so only the popup takes the
            // screen.
            parentWebView.setVisibility(View.GONE);
            popupView = new WebView(activity);
            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.setWebChromeClient(this);
            popupView.setWebViewClient(new ApkfWebViewClient(activity,
                    true));
            popupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            container.addView(popupView);
            // The popup is handed back through the transport message. Sending it completes the
            // window-open, and returning true tells the WebView a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(final WebView view) {
            popupView.setVisibility(View.GONE);
            parentWebView.setVisibility(View.VISIBLE);
        }

        /**
         * Adds no overrides, so popups get the default WebViewClient behaviour; the constructor
         * arguments are not kept.
         */
        private class ApkfWebViewClient extends WebViewClient {

            public ApkfWebViewClient(final Activity activity,
                              final boolean isPopup) {
            }
        }
    }
}
