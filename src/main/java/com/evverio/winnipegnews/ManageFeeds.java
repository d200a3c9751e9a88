package com.evverio.winnipegnews;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts FeedView in check mode, where every feed is listed and a tap turns it on or off.
 */
public class ManageFeeds extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.manage_feeds);
        }

        // After a recreate the framework restores the existing fragment.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, FeedView.newInstance(true))
                    .commit();
        }
    }
}
