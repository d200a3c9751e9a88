/*
 * Shows one web page, taken from the intent's URL and title extras, in a WebView with JavaScript
 * on and a progress bar. Only FEEDBACK_URL keeps its WebView state across a recreate:
 * onSaveInstanceState and onRestoreInstanceState act only for it, and onCreate skips loading it
 * when a saved bundle exists. Any other page is reloaded from the intent URL each time the
 * activity is created. Links open inside the same WebView, and JavaScript alerts are swallowed.
 */
package com.evverio.winnipegnews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WebViewer extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    /**
     * The only address whose page state is saved and restored.
     */
    public static String FEEDBACK_URL = "https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID/viewform?embedded=true";

    public static String EXTRA_URL = "extra_url";
    public static String EXTRA_NAME = "extra_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

        Intent intent = getIntent();
        String title;
        this.url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_NAME);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        this.progressBar = findViewById(R.id.webviewProgress);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Check to see if WebView should be recreated (after being paused), or if new content should be loaded.
        if (null == savedInstanceState || (this.url != null && this.url.equals(FEEDBACK_URL) == false)) {
            // Normal, load new content.
            webView.loadUrl(url);
        } else {
            // This is a recreate, load from the bundle.
        }
    }

    /**
     * For an article nothing is written, so after a recreate onCreate loads it again from the
     * intent URL.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do *not* save article content.
        if (url.equals(FEEDBACK_URL)) {
            super.onSaveInstanceState(outState);
            webView.saveState(outState);
        }
    }

    /**
     * Runs after onCreate, so webView and url are already set when the saved form state is put
     * back.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Do *not* restore article content.
        if (url.equals(FEEDBACK_URL) && savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            webView.restoreState(savedInstanceState);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false keeps every navigation inside this WebView instead of handing it to
            // another app.
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);

            // Hide progress bar when loading is complete, but ignore if it is reset to 0 by page reload.
            if (newProgress == 100 && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Suppress JavaScript alerts.
            result.cancel();
            // Cancelling the result and returning true marks the alert handled, so no dialog
            // appears and the script continues.
            return true;
        }
    }
}
