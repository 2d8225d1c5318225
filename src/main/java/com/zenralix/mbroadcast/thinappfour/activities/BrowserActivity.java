/*
 * Full-screen activity that shows the document at the URL in the URL extra through the Google Docs
 * viewer inside a WebView. JavaScript and multiple windows are enabled, so when a page opens a
 * window, PopupWebChromeClient creates a new WebView. It adds that view to the layout's container
 * and hides the main view, then brings the main view back when the window closes. MyBrowser keeps
 * every link inside the WebView and shows one progress dialog per load, and the back key walks the
 * WebView history before leaving the activity.
 */
package com.zenralix.mbroadcast.thinappfour.activities;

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

import com.zenralix.mbroadcast.thinappfour.R;

public class BrowserActivity extends AppCompatActivity {
    WebView myWebView;
    private ProgressDialog progDailog;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browser_activity);

        // The URL is read once here; loadurl encodes it as a query parameter for the viewer.
        url = getIntent().getStringExtra("URL");
        loadurl(url);


    }

    public void loadurl(String url) {

        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = myWebView.getSettings();

        myWebView.getSettings().setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support has to be on for WebView to call onCreateWindow on the chrome
        // client set below.
        settings.setSupportMultipleWindows(true);
        myWebView.setVerticalScrollBarEnabled(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Hardware layer from KitKat on, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LinearLayout linear_layout_addcollaborator = (LinearLayout) findViewById(R.id.linear_layout_addcollaborator);
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // The document is shown through the Google Docs viewer
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));

        // MyBrowser keeps link navigation in this WebView, while the chrome client handles
        // requests for new windows.
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.setWebChromeClient(new PopupWebChromeClient(this, myWebView, linear_layout_addcollaborator));

        // While the WebView has focus, the back key walks its history, one step per press (on its
        // key-down), before reaching the activity.
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
                } else
                    return false;

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();


    }

    public class PopupWebChromeClient extends WebChromeClient {
        /**
         * Only the most recently created popup is kept here, and onCloseWindow hides that one.
         */
        protected WebView popupView;

        protected Activity activity;
        protected WebView parentWebView;
        protected LinearLayout container;

        PopupWebChromeClient(Activity activity, WebView parentWebView, LinearLayout container) {
            this.activity = activity;
            this.parentWebView = parentWebView;
            this.container = container;
        }

        /**
         * Hides the main view and creates a popup WebView that shares this chrome client, so
         * windows opened from the popup come back through here too. WebView loads into the popup
         * only after it is attached to the transport in resultMsg and the message is sent;
         * returning true reports that a window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            parentWebView.setVisibility(View.GONE);
            popupView = new WebView(activity);

            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.setWebChromeClient(this);
            popupView.setWebViewClient(new ApkfWebViewClient(activity, true));

            popupView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            container.addView(popupView);

            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {

            // The popup is hidden, not removed, so it stays in the container.
            popupView.setVisibility(View.GONE);
            parentWebView.setVisibility(View.VISIBLE);
        }

        /**
         * The constructor ignores its arguments, so popups get default WebViewClient behaviour.
         */
        private class ApkfWebViewClient extends WebViewClient {

            public ApkfWebViewClient(Activity activity, boolean popup) {

            }
        }
    }

    public class MyBrowser extends WebViewClient {
        ProgressDialog progressDialog;

        /**
         * Every link is loaded in the same view, and returning true tells WebView the navigation
         * was handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog is created only when none exists, so repeated starts before a finish do not
            // stack dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BrowserActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If a finish arrives without a start, progressDialog is null, and the resulting
            // exception is caught here. Nulling the dialog after dismissing it (or after the user
            // cancelled it) lets the next load show a fresh one.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }


}
