package com.evverio.winnipegnews;

import android.app.ListFragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * FeedView fragment appears as both the first screen presented as well as the context
 * for selecting RSS feeds. RSS feed details are loaded in onCreate(..) and set up in the
 * ArrayAdapter declared here. ListItem selection is handled in the onListItemClick(..)
 * callback.
 */
public class FeedView extends ListFragment {

    // The arguments bundle key:
    private static final String EXTRA_CHECKMODE = "extra_checkmode";

    // The model is just an ArrayList of FeedItems:
    private ArrayList<FeedItem> model = new ArrayList<>();

    /**
     * Built in onCreate, but attached only in onViewCreated once the ListView exists.
     */
    private CustomNewsSourceAdapter adapter = null;

    // When true, the list lets the user toggle feeds on and off:
    private boolean checkmode_active;

    private AppPreferences appPrefs;

    // Use this method to create a new instance of FeedView.
    public static FeedView newInstance(boolean checkmode) {
        FeedView feedView = new FeedView();
        // Save the check mode in the fragment arguments:
        Bundle args = new Bundle(1);
        args.putBoolean(EXTRA_CHECKMODE, checkmode);
        feedView.setArguments(args);
        return feedView;
    }

    /**
     * Loads the feed entries given in the string-arrays feed_names, feed_urls and feed_logos
     * which are used to populate the model list.
     * @param savedInstanceState Android bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment may be the first screen, so preferences are set up here. The call is a
        // no-op if already done.
        AppPreferences.initializeInstance(getActivity());
        appPrefs = AppPreferences.getAppPreferences();
        Bundle args = getArguments();
        checkmode_active = args.getBoolean(EXTRA_CHECKMODE, false);

        // The three arrays are read by the same index. They must list feeds in the same order, and
        // urls and logos need at least as many entries as names.
        String[] names = getResources().getStringArray(R.array.feed_names);
        String[] urls = getResources().getStringArray(R.array.feed_urls);
        TypedArray logos = getResources().obtainTypedArray(R.array.feed_logos);

        for (int i = 0; i < names.length; i++) {
            boolean active = appPrefs.isFeedActive(names[i]);
            // Check mode lists every feed with its stored flag. Otherwise only active feeds are
            // listed.
            if (checkmode_active || active) {
                model.add(
                        new FeedItem(
                                names[i],
                                urls[i],
                                logos.getResourceId(i, 1),
                                active
                        )
                );
            }
        }
        // The TypedArray is released once all logo ids are read. It must not be used after this.
        logos.recycle();
        if (!checkmode_active) {
            // The About entry comes last and only in reading mode. It has an empty URL because
            // clicks on it are matched by name.
            model.add(new FeedItem(getString(R.string.about), "", R.drawable.about, true));
        }
        adapter = new CustomNewsSourceAdapter(getActivity(), model);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        ListView listView = getListView();
        if (checkmode_active) {
            // The adapter checks this choice mode to decide whether rows show check marks.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        // This keeps the scrollbar visible instead of letting it fade out.
        listView.setScrollbarFadingEnabled(false);
        setListAdapter(adapter);
    }


    /**
     * From this we fire off an Intent to the RSSViewContainer (the activity).
     *
     * @param l ListView, unused
     * @param v The view, unused
     * @param position Which item
     * @param id The item id, unused
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the same list the adapter wraps.
        FeedItem item = model.get(position);
        if (!checkmode_active) {
            // The About entry is recognised by its display name, not by its position.
            if (item.name().equals(getString(R.string.about))) {
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
            } else if (ConnectivityHelper.isNetworkConnected(getActivity())) {
                Intent intent = new Intent(getActivity(), RSSViewContainer.class);
                // Pass the name and URL of the feed selected by the user:
                intent.putExtra(RSSViewContainer.EXTRA_FEED_NAME, item.name());
                intent.putExtra(RSSViewContainer.EXTRA_FEED_URL, item.url());
                startActivity(intent);
            } else {
                ConnectivityHelper.noConnectivityAlert(getActivity(), false);
            }
        } else {
            // Both the in-memory item and the stored flag are flipped, so they stay in step.
            item.toggleActive();
            appPrefs.toggleFeedActive(item.name());
        }
    }

    /**
     * This class is a value class storing the fields displayed by the ArrayAdapter.
     */
    class FeedItem {

        private String name, url;
        private int drawable;
        private boolean active;

        FeedItem(String name, String url, int drawable, boolean active) {
            this.name = name;
            this.url = url;
            this.drawable = drawable;
            this.active = active;
        }

        String name() {
            return name;
        }

        String url() {
            return url;
        }

        int drawable() {
            return drawable;
        }

        boolean active() {
            return active;
        }

        /**
         * This only flips the in-memory flag. Persisting it is left to the caller.
         */
        void toggleActive() {
            this.active = !this.active;
        }

        @Override
        public String toString() {
            return name;
        }

    }

}
