/*
 * Opens one fixed web address in a WebView inside an AppCompat activity with a toolbar.
 * WebClientClass shows a progress dialog while a page loads and turns mailto links into a
 * plain-text ACTION_SEND email intent. The hardware Back key steps back through web history before
 * leaving, while the toolbar's up arrow exits at once.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;

/**
 * Suppresses the lint warning for the JavaScript setting made in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class UnfoldIncActivity extends AppCompatActivity {

    WebView webView;
    WebClientClass webClient;
    WebChromeClient chromeClient;
    ProgressDialog progressDialog = null;
    /**
     * Filled only when a mailto link is tapped, and dropped again in onDestroy.
     */
    Intent shareIntent;
    String[] emailRecipients;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions);
        Toolbar toolbar = findViewById(R.id.terms_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.terms_conditions);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Constants.Loading);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("https://www.vendor.example/");
        webClient = new WebClientClass();
        webView.setWebViewClient(webClient);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Loaded again once the WebView and Chrome clients are attached, so this load's start and
        // finish events reach the progress dialog handling.
        webView.loadUrl("https://www.vendor.example/");

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only when the WebView has a previous page to return to.
                // Otherwise the listener returns false and the activity handles Back itself.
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
        // References held by the activity are cleared after destruction.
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
            // The up arrow maps to onBackPressed, which leaves the activity regardless of the
            // WebView's history.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ties page load events to the progress dialog and intercepts mailto links. The null checks
     * cover callbacks that arrive after onDestroy has released the dialog.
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
            // The parsed to, subject, cc and body fields become email extras on a text/plain send
            // intent. Returning true keeps the WebView from loading the mailto link itself, and
            // the current page is then reloaded.
            if (url.startsWith(Constants.mailto)) {
                MailTo mt = MailTo.parse(url);
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                emailRecipients = new String[]{mt.getTo()};
                shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailRecipients);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                shareIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
                startActivity(shareIntent);
                webView.reload();
                return true;
            } else {
                // Non-mailto URLs get the default behaviour, and the WebView loads them.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    }
}
