/*
 * Checks WebViewer: it loads the passed URL with JavaScript on and titles the bar with the passed
 * name. Its progress view shows until loading reaches 100, and JavaScript alerts are cancelled.
 * After a recreate the feedback page keeps its navigation state, while any other page loads its
 * starting URL again.
 */
package com.evverio.winnipegnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    private static ActivityController<WebViewer> open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(WebViewer.EXTRA_URL, url)
                .putExtra(WebViewer.EXTRA_NAME, "Local News");
        return Robolectric.buildActivity(WebViewer.class, intent).setup();
    }

    private static WebView webView(WebViewer activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void loadsPageWithJavaScriptHidesProgressAndSuppressesAlerts() {
        WebViewer activity = open("https://news.example.org/a").get();
        WebView webView = webView(activity);
        assertEquals("Local News", activity.getSupportActionBar().getTitle());
        assertEquals("https://news.example.org/a", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View progress = activity.findViewById(R.id.webviewProgress);
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webView, 100);
        // Progress below 100 keeps the indicator visible; 100 hides it with GONE.
        assertEquals(View.GONE, progress.getVisibility());

        // The no-op receiver lets a JsResult be built outside a real WebView. A true return from
        // onJsAlert plus a cancelled result means the alert was taken and dismissed without being
        // shown.
        JsResult alert = new JsResult(result -> { });
        assertTrue(chrome.onJsAlert(webView, "https://news.example.org/a", "hi", alert));
        assertTrue(shadowOf(alert).wasCancelled());
    }

    @Test
    public void onlyTheFeedbackPageKeepsItsStateAcrossRecreate() {
        // The user followed a link on each page before the screen was recreated.
        ActivityController<WebViewer> article = open("https://news.example.org/a");
        shadowOf(webView(article.get())).pushEntryToHistory("https://news.example.org/b");
        article.recreate();
        // The article reloads its starting URL, not the page the user had moved to.
        assertEquals("https://news.example.org/a", shadowOf(webView(article.get())).getLastLoadedUrl());

        ActivityController<WebViewer> feedback = open(WebViewer.FEEDBACK_URL);
        shadowOf(webView(feedback.get())).pushEntryToHistory(WebViewer.FEEDBACK_URL + "#page2");
        feedback.recreate();
        // Only the feedback page comes back at the entry the user had reached.
        assertEquals(WebViewer.FEEDBACK_URL + "#page2", shadowOf(webView(feedback.get())).getLastLoadedUrl());
    }
}
