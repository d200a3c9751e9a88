/*
 * Shows an about page built from a string resource, with the app version filled in and a dark
 * stylesheet placed first when night mode is on, rendered in a WebView. Its action bar menu opens
 * the feedback page in WebViewer.
 */
package com.evverio.winnipegnews;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.about));
        }
        setContentView(R.layout.activity_about);

        // Every APP_VERSION placeholder in the resource is replaced with the build's version name,
        // for example 1.0.11.
        String content = getString(R.string.about_contents);
        content = content.replace("APP_VERSION", BuildConfig.VERSION_NAME);
        // getAppPreferences throws IllegalStateException unless initializeInstance ran earlier,
        // which FeedView.onCreate does before this screen can open.
        if (AppPreferences.getAppPreferences().getNightMode() == AppPreferences.NIGHT_MODE_ENABLED) {
            content = getString(R.string.about_dark_style) + content;
        }
        WebView webView = findViewById(R.id.about_webview);
        // Base64 lets loadData take the HTML without escaping characters such as # or %; getBytes
        // uses the platform default charset.
        final String encodedHtml = Base64.encodeToString(content.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html", "base64");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The extras tell WebViewer which page to load and what name to show for it.
            case R.id.feedback_action:
                Intent intent = new Intent(this, WebViewer.class);
                intent.putExtra(WebViewer.EXTRA_URL, WebViewer.FEEDBACK_URL);
                intent.putExtra(WebViewer.EXTRA_NAME, getString(R.string.feedback));
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
