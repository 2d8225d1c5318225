/*
 * Full-screen viewer that shows the URL from the URL extra through the Google Docs viewer in a
 * WebView. A page that opens a new window gets a second WebView, added to the layout container in
 * place of the first, and closing that window brings the first back. Links stay inside the app, a
 * progress dialog covers each load, and the back key steps through WebView history before leaving.
 */
package com.selnero.doctor.sixhundredfiftyfour.activities;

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

import com.selnero.doctor.sixhundredfiftyfour.R;

public class BrowserActivity extends AppCompatActivity {
    private String url;
    private ProgressDialog progDailog;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browser_activity);
        url = getIntent().getStringExtra("URL");
        loadurl(url);

    }


    /**
     * JavaScript windows and multiple-window support are enabled here, which is what routes
     * window.open calls to PopupWebChromeClient.onCreateWindow.
     */
    public void loadurl(String url){
        myWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        myWebView.getSettings().setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses a hardware layer from KitKat on and a software layer before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
         {
    myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
    myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear_layout_addcollaborator);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // The target is wrapped in the Google Docs viewer so a document such as a PDF renders
        // inside the page instead of being downloaded. The URL is encoded, so its own ? and &
        // stay inside the viewer's url parameter.
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.setWebChromeClient(new PopupWebChromeClient(this, myWebView, linearLayout));
        // The back key first walks back through WebView history and only closes the screen once
        // there is none. One press steps back once, on its key-down.
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Client for popup views. Its constructor ignores both arguments, so a popup handles links
     * with default WebViewClient behaviour.
     */
    private class ApkfWebViewClient extends WebViewClient {

        public ApkfWebViewClient(Activity activity, boolean popup) {
        }
    }

    /**
     * Hosts popups in container. The same client instance is set on each popup, so popupView
     * refers to the most recently created one.
     */
    public class PopupWebChromeClient extends WebChromeClient {

        protected LinearLayout container;
        protected WebView parentWebView;
        protected WebView popupView;
        protected Activity activity;

        PopupWebChromeClient(Activity activity, WebView parentWebView, LinearLayout container) {
            this.activity = activity;
            this.parentWebView = parentWebView;
            this.container = container;
        }

        /**
         * Hides the page, adds a new full-size WebView to the container and hands it back through
         * the transport message, so the new window's content loads into it. Returning true tells
         * the WebView that a window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            parentWebView.setVisibility(View.GONE);
            popupView = new WebView(activity);
            popupView.getSettings().setJavaScriptEnabled(true);
            popupView.setWebChromeClient(this);
            popupView.setWebViewClient(new ApkfWebViewClient(activity, true));
            popupView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(popupView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Hides the popup stored in the field and shows the parent again; the popup view stays
         * attached to the container.
         */
        @Override
        public void onCloseWindow(WebView popupView) {
            this.popupView.setVisibility(View.GONE);
            this.parentWebView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Keeps every link inside this WebView and puts a Loading dialog over each load.
     */
    public class MyBrowser extends WebViewClient {
        ProgressDialog pd;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The null check keeps redirects, which can start several pages before one finishes,
            // from stacking dialogs.
            if(pd == null) {
                pd = new ProgressDialog(BrowserActivity.this);
                pd.setMessage("Loading...");
                pd.show();
            }
            super.onPageStarted(view,url,favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try{
                // Clearing pd, also after the user cancelled it, lets the next navigation show a
                // new dialog. The catch covers a finish arriving with no dialog, when pd is null.
                if (pd.isShowing())
                {
                    pd.dismiss();
                }
                pd = null;
            }catch(Exception err)
            {
                err.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

    }

    /**
     * Reached when the key listener passes the back key on, as when no WebView history is left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
