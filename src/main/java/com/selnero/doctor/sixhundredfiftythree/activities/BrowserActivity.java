package com.selnero.doctor.sixhundredfiftythree.activities;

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

import com.selnero.doctor.sixhundredfiftythree.R;

public class BrowserActivity extends AppCompatActivity {
	private String url;
    private ProgressDialog progDailog;
 	WebView myWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before setContentView so the layout is inflated without the status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.browser_activity);
        // If the "URL" extra is missing, this is null, and the concatenation in loadurl then sends
        // the literal text "null".
        url=getIntent().getStringExtra("URL");
        loadurl(url);

	}
    public class MyBrowser extends WebViewClient {
        /**
         * At most one progress dialog per load. It is reset to null on finish, so the next page
         * start shows a new one.
         */
        ProgressDialog pd = null;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView instead of an external browser.
            view.loadUrl(url);

            return true;
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if(pd == null) {
                pd = new ProgressDialog(BrowserActivity.this);
                pd.setMessage("Loading...");
                pd.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
                try {
                    // pd is null when a page finishes without a preceding start; the resulting
                    // exception is caught below. It is cleared also after the user cancelled it.
                    if(pd.isShowing()) {
                        pd.dismiss();
                    }
                    pd = null;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            super.onPageFinished(view, url);
        }

    }

    public void loadurl(String url) {
		myWebView = (WebView) findViewById(R.id.webview);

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

        LinearLayout l1=(LinearLayout)findViewById(R.id.linear_layout_addcollaborator);
        LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Documents are shown through the Google Docs viewer, with the extra's URL passed, encoded,
        // as its url parameter.
        myWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        MyBrowser myBrowser= new MyBrowser();
		myWebView.setWebViewClient(myBrowser);
        myWebView.setWebChromeClient(new PopupWebChromeClient(this, myWebView, l1));


        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first steps through the WebView's own history, once per press (on its
                // key-down), and only leaves the screen when there is none.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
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

    public class PopupWebChromeClient extends WebChromeClient {
        protected LinearLayout container;
        protected Activity activity;
        protected WebView parentWebView;
        protected WebView popupView;

         PopupWebChromeClient(Activity activity, WebView parentWebView, LinearLayout container) {
            this.activity = activity;
            this.parentWebView = parentWebView;
            this.container = container;
        }

        /**
         * onCreateWindow creates the popup web view, sets its clients and adds it to the container.
         * onCloseWindow hides the popup web view and shows the parent again.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The parent is hidden while the popup is shown, and onCloseWindow restores it.
            parentWebView.setVisibility(View.GONE);

            popupView = new WebView(activity);

            // enable JavaScript on the popup web view
            popupView.getSettings().setJavaScriptEnabled(true);

            // set the web-chromeClient recursively for popup webView
            popupView.setWebChromeClient(this);
            popupView.setWebViewClient(new ApkfWebViewClient(activity, true));

            // set layout params of the popped-up webView
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            popupView.setLayoutParams(lp);

            // add webView to linearLayout
            container.addView(popupView);

            // tell the transport(the new webView) to our webView-popup
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);

            // send recursively the result message on new popup-window creation
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // hide the popupView on popupWebView-closing
            popupView.setVisibility(View.GONE);

            // make the parent web visible
            parentWebView.setVisibility(View.VISIBLE);
        }

        private class ApkfWebViewClient extends WebViewClient {

            public ApkfWebViewClient(Activity activity, boolean usePopupWebView) {

            }

        }
    }
}
