/*
 * Full-screen viewer for the document named by the "URL" intent extra, shown inside a WebView.
 * MyBrowser keeps every link in that WebView and covers each page load with a progress dialog.
 * PopupWebChromeClient answers script requests for new windows by hiding the main WebView and
 * adding a fresh one to a layout container until the page closes it. Back first walks page
 * history, then leaves the activity.
 */
package com.selnero.doctor.sixhundredfiftyeight.activities;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnero.doctor.sixhundredfiftyeight.R;

public class BrowserActivity   extends AppCompatActivity  {


    WebView myWebView;
    private String url;
    private ProgressDialog  progDailog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browser_activity);
         // The key "URL" must match the extra the launching intent set.
         url = getIntent().getStringExtra("URL");
        loadurl(url);
    }

    /**
     * Sets up the WebView: JavaScript is on and may open windows, which routes those openings to
     * PopupWebChromeClient.onCreateWindow. It then loads the address through the viewer and
     * attaches both clients.
     */
    public void loadurl(String url)
    {
        myWebView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        myWebView.getSettings().setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Popup WebViews are added to this layout.
        LinearLayout  titleUrlLayout = (LinearLayout) findViewById(R.id.linear_layout_addcollaborator);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // the document is shown through the Google Docs viewer
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.setWebChromeClient(new PopupWebChromeClient(this, myWebView, titleUrlLayout));


          // Back first steps through the WebView's history, once per press (on its key-down).
          // Returning false hands the key on when there is no history.
          myWebView.setOnKeyListener(new View.OnKeyListener() {
              @Override
              public boolean onKey(View v, int keyCode, KeyEvent event) {
                  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                      // Check if the key event was the Back button and if there's history
                      if (myWebView.canGoBack()) {
                          myWebView.goBack();
                          return true;
                      }
                  }
                  return false;
              }
          });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Keeps navigation in this WebView and covers each page load with one progress dialog.
     */
    public class MyBrowser extends WebViewClient {

        ProgressDialog pd = null;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in this view and returning true keeps links from opening in an outside
            // browser.
            view.loadUrl(url);


            return true;
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Repeated starts before a finish reuse the one dialog instead of stacking new ones.
            if (pd == null) {
                pd = new ProgressDialog(BrowserActivity.this);
                pd.setMessage("Loading...");
                pd.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // If onPageFinished arrives without a prior onPageStarted, pd is null, and the
                // NullPointerException is caught and printed.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Cleared, also after the user cancelled it, so that the next page load shows a
                // fresh dialog.
                pd = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Handles windows opened by page scripts: each one gets a new WebView shown in container in
     * place of the main page, and closing it brings the main page back.
     */
    public class PopupWebChromeClient extends WebChromeClient {
        protected WebView popupView;
        protected Activity activity;
        protected LinearLayout container;
        protected WebView parentWebView;

        PopupWebChromeClient(Activity activity, WebView parentWebView, LinearLayout container) {
            this.activity = activity;
            this.parentWebView = parentWebView;
            this.container = container;
        }

        @Override
        public boolean onCreateWindow(WebView webview, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The main page is hidden while the popup shows; onCloseWindow reverses this.
            parentWebView.setVisibility(View.GONE);

            popupView = new WebView(activity);
            WebSettings webSettings = popupView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Sharing this client lets the popup open its own windows or close itself. A nested
            // popup replaces popupView, so onCloseWindow hides only the latest one.
            popupView.setWebChromeClient(this);
            popupView.setWebViewClient(new ApkfWebViewClient(activity, true));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popupView.setLayoutParams(params);

            container.addView(popupView);

            // The new WebView goes back through the message's transport, and sending the message
            // lets the engine load the requested page into it; returning true reports that a
            // window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The popup is only hidden, not removed, so each popup leaves its view in container.
            popupView.setVisibility(View.GONE);
            parentWebView.setVisibility(View.VISIBLE);
        }

        /**
         * Defines no overrides and ignores both arguments, so the popup gets WebViewClient's
         * default behaviour.
         */
        private class ApkfWebViewClient extends WebViewClient {
            public ApkfWebViewClient(Activity activity, boolean isPopup) {
            }
        }
    }

}
