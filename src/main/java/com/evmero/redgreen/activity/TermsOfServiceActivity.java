/*
 * Shows a web page in a WebView. An intent extra picks between the EvmeRo page and the terms of
 * service page. WebClientClass shows a progress dialog when a page starts loading and dismisses it
 * when the page finishes. It also turns mailto links into an ACTION_SEND email intent instead of
 * loading them. The hardware Back key first walks back through the WebView's history, while the
 * toolbar's up arrow leaves the activity directly.
 */
package com.evmero.redgreen.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;

/**
 * Suppresses the lint warning for enabling JavaScript in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TermsOfServiceActivity extends BaseActivity {

    private WebView webView;
    private WebClientClass webClient;
    private WebChromeClient chromeClient;
    private ProgressDialog progressDialog = null;
    /**
     * shareIntent and emailRecipients are filled only when a mailto link is tapped.
     */
    private Intent shareIntent;
    private String[] emailRecipients;
    private String targetUrl;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions);

        webView = (WebView) findViewById(R.id.terms_conditions);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Constants.Loading);
        webView.getSettings().setJavaScriptEnabled(true);
        Toolbar toolbar = findViewById(R.id.terms_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The EvmeRo page opens only when the extra is present and true. A missing extra or a
        // missing intent falls back to the terms page.
        if (getIntent() != null && getIntent().getBooleanExtra("Open_EvmeRo_URL", false)) {
            targetUrl = Constants.EvmeRo_URL;
        } else {
            targetUrl = Constants.TERMS_OF_SERVICE_URL;
        }
        webView.loadUrl(targetUrl);
        webClient = new WebClientClass();
        webView.setWebViewClient(webClient);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // This load runs after the clients are attached, so its page start and finish events reach
        // WebClientClass and drive the progress dialog.
        webView.loadUrl(targetUrl);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled. The listener returns true only when the
                // WebView consumed Back by going back a page. Otherwise it returns false, so the
                // activity's own Back handling runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity's references are dropped after it is destroyed.
        if (webView != null) {
            webView = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }

        if (webClient != null) {
            webClient = null;
        }

        if (shareIntent != null) {
            shareIntent = null;
        }

        if (emailRecipients != null) {
            emailRecipients = null;
        }

        if (chromeClient != null) {
            chromeClient = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it leaves the activity without
            // stepping back through web history.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Links the WebView's page events to the activity's progress dialog and handles mailto links.
     * Each null check covers callbacks that arrive after onDestroy has cleared the dialog.
     */
    public class WebClientClass extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // MailTo splits the link into its to, subject, cc and body fields, and each is placed
            // in the matching email extra. Returning true stops the WebView from loading the
            // mailto link, and the page is reloaded after the email intent starts.
            if (url.startsWith(Constants.mailto)) {
                MailTo mt = MailTo.parse(url);
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(Constants.textplain);
                emailRecipients = new String[]{mt.getTo()};
                shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailRecipients);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                shareIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
                startActivity(shareIntent);
                webView.reload();
                return true;
            } else {
                // Any other URL gets the default handling, and the WebView loads it itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    }
}
