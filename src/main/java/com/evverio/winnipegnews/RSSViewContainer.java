package com.evverio.winnipegnews;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts one RSSView for the feed named in the intent extras and forwards refresh to it.
 */
public class RSSViewContainer extends AppCompatActivity {
    public static String EXTRA_FEED_URL = "extra_url";
    public static String EXTRA_FEED_NAME = "extra_name";
    private RSSView rssView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the strings passed in. This simplifies the RSSView construction.
        Intent intent = getIntent();
        String feedName = intent.getStringExtra(EXTRA_FEED_NAME);
        String feedURL = intent.getStringExtra(EXTRA_FEED_URL);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(feedName);
        }

        // Prepare the RSSView.
        Bundle bundle = new Bundle();
        bundle.putString(RSSView.ARG_FEED_URL, feedURL);
        bundle.putString(RSSView.ARG_FEED_NAME, feedName);
        rssView = new RSSView();
        rssView.setArguments(bundle);

        // Load the RSSView into the activity (if not already added); after a recreate, use the
        // retained one that is shown.
        RSSView shown = (RSSView) getFragmentManager().findFragmentById(android.R.id.content);
        if (shown == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, rssView)
                    .commit();
        } else {
            rssView = shown;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_view_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.refresh:
                // reloadFeed does nothing unless the fragment is attached, and it clears the
                // current items before refetching.
                rssView.reloadFeed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
