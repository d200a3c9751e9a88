/*
 * Shows the entries of one RSS feed as a list and opens the chosen entry's link in WebViewer. Each
 * load starts a FetchFeedTask, which downloads and parses the feed on a worker thread and sends
 * each entry that has a link back to the UI thread as an RSSItem, where it is added to the
 * adapter. The fragment is retained across configuration changes, so model, adapter, task and
 * loaded survive. onViewCreated attaches the same adapter to each new view and fetches only until
 * one load has finished.
 */
package com.evverio.winnipegnews;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

public class RSSView extends ListFragment {
    /**
     * Backing list given to the adapter, so adapter.add and adapter.clear change it and
     * onListItemClick can index it by row position.
     */
    private ArrayList<RSSItem> model = new ArrayList<RSSItem>();
    private ArrayAdapter<RSSItem> adapter = null;
    private FetchFeedTask task = null;
    /**
     * Set only in onPostExecute; because the instance is retained, a recreated view sees true and
     * skips refetching.
     */
    private boolean loaded = false;
    private String feedURL;
    private String feedName;

    public static String ARG_FEED_URL = "feed_url";
    public static String ARG_FEED_NAME = "feed_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are required: without a bundle getArguments returns null and this line throws.
        this.feedURL = arguments.getString(RSSView.ARG_FEED_URL);
        this.feedName = arguments.getString(RSSView.ARG_FEED_NAME);

        // Hang onto the Fragment so we do not have to reload data.
        setRetainInstance(true);

        adapter=new ArrayAdapter<RSSItem>(getActivity(), R.layout.rss_list_view, model);
    }

    public void reloadFeed() {
        if (isAdded() && getActivity() != null) {
            if (ConnectivityHelper.isNetworkConnected(getActivity())) {
                // Swaps the list for the ListFragment progress indicator until onPostExecute shows
                // it again.
                setListShown(false);
                // A fetch still running (refresh or rotation before it completed) would add its
                // items too.
                if (task != null) {
                    // cancel(false) does not interrupt the worker; the old task stops at its next
                    // isCancelled check, and onProgressUpdate drops anything it had already
                    // queued.
                    task.cancel(false);
                }
                adapter.clear();
                task = new FetchFeedTask();
                task.execute();
            } else {
                ConnectivityHelper.noConnectivityAlert(getActivity(), false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keep the scrollbar visible.
        getListView().setScrollbarFadingEnabled(false);

        setListAdapter(adapter);

        if (!loaded) {
            // Begin pulling RSS feed in background.
            reloadFeed();
        }
    }

    @Override
    public void onDestroy() {
        // Reached when the fragment is really destroyed, not on rotation, since the instance is
        // retained.
        if (task != null) {
            task.cancel(false);
        }

        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        if (ConnectivityHelper.isNetworkConnected(getActivity())) {
            Intent webIntent = new Intent(getActivity(), WebViewer.class);
            webIntent.putExtra(WebViewer.EXTRA_URL, model.get(position).url());
            webIntent.putExtra(WebViewer.EXTRA_NAME, feedName);
            startActivity(webIntent);
        } else {
            ConnectivityHelper.noConnectivityAlert(getActivity(), false);
        }
    }

    class FetchFeedTask extends AsyncTask<Void, RSSItem, Void> {
        SyndFeed fetchFeed(String feedUrl) {
            // Create feed based on the URL.
            SyndFeed feed = null;
            HttpURLConnection urlConnection = null;

            // Every catch before the IOException one names an IOException subclass, so they must
            // come first; network failures stay silent, while bad URLs, parse errors and
            // unexpected errors go to Bugsnag.
            try {
                URL url = new URL(feedUrl);

                // Disable HTTP redirects.
                HttpURLConnection.setFollowRedirects(false);
                // setFollowRedirects is static and applies to every HttpURLConnection created
                // afterwards, so a 301 or 302 lands in the default branch and yields no feed.
                urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream is read before the status; for error statuses it throws here (a
                // 404 gives FileNotFoundException, caught below), so the switch mostly sees
                // success codes.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // Interpret response codes.
                switch (urlConnection.getResponseCode()) {
                    // 200 has no break and falls through to the 304 parsing code.
                    case 200:
                        // Everything works properly, feed should be ready.
                    case 304:
                        SyndFeedInput input = new SyndFeedInput();
                        XmlReader reader = new XmlReader(in);
                        feed = input.build(reader);
                        break;
                    default:
                        // Any other response leaves the feed empty.
                }
            } catch (NoRouteToHostException e) {
                //no network access: no route
            } catch (UnknownHostException e) {
                //no network access: unknown host
            } catch (SSLException e) {
                // Certificate errors leave the feed empty.
            } catch (ConnectException e) {
                //no network access: connection refused
            } catch (FileNotFoundException e) {
                //no network access: no file
            } catch (ArrayIndexOutOfBoundsException e) {
                Bugsnag.notify(e);
            } catch (MalformedURLException e) {
                // Bad URL.
                Bugsnag.notify(e);
            } catch (FeedException e) {
                // Report if RSS cannot be parsed properly.
                Bugsnag.notify(e, new Callback() {
                    @Override
                    public void beforeNotify(Report report) {
                        // Adds the failing feed's address under the "user" tab of the report;
                        // feedUrl is the method parameter captured by the callback.
                        report.getError().getMetaData().addToTab("user", "feedURL", feedUrl);
                    }
                });
            } catch (IOException e) {
                // Report unexpected errors.
                Bugsnag.notify(e, new Callback() {
                    @Override
                    public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("user", "feedURL", feedUrl);
                    }
                });
            } catch (Exception e) {
                Bugsnag.notify(e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // Null after any caught failure or a status other than 200 or 304.
            return feed;
        }

        @Override
        protected Void doInBackground(Void... values) {
            SyndFeed feed = fetchFeed(feedURL);

            if (feed != null) {
                for (SyndEntry entry : feed.getEntries()) {
                    // Checked before each entry so a task replaced by reloadFeed stops publishing
                    // early.
                    if (isCancelled()) {
                        break;
                    }

                    String title = entry.getTitle();
                    String url = entry.getLink();
                    // An entry without a link has no article to open.
                    if (url == null) {
                        continue;
                    }
                    // Sends one item at a time so rows appear as entries are parsed rather than
                    // all at the end.
                    publishProgress(new RSSItem(title, url));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(RSSItem... values) {
            // Single item inserted onto the ListView.
            if (!isCancelled()) {
                // Each publishProgress call carries exactly one item.
                adapter.add(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            // RSS fetch is complete.
            Activity activity = getActivity();

            // An empty list after the fetch, whether from failure or an empty feed, triggers the
            // alert, passing the current connectivity state.
            if (adapter.getCount() == 0 && activity != null) {
                ConnectivityHelper.noConnectivityAlert(activity, ConnectivityHelper.isNetworkConnected(activity));
            }

            // setListShown needs the fragment's view, which exists only while attached; cancelled
            // tasks never get here because AsyncTask skips onPostExecute for them.
            if (isAdded()) {
                setListShown(true);
                loaded = true;
            }
            task=null;
        }
    }

    class RSSItem {
        private String title;
        private String url;

        RSSItem(String title, String url) {
            // Strip surrounding whitespace from titles; an untitled entry shows an empty row.
            this.title = title == null ? "" : title.trim();
            // processURL needs a non-null URL; doInBackground skips entries whose link is null.
            this.url = processURL(url);
        }

        String url() {
            return this.url;
        }

        @Override
        public String toString() {
            // ArrayAdapter renders each row from this value, so the row shows only the trimmed
            // title.
            return(title);
        }

        /**
         * Turns protocol-relative and HTTP URLs into HTTPS URLs.
         *
         * @param rssURL URL from RSS feed.
         * @return Transformed URL.
         */
        private String processURL(String rssURL) {
            String url = rssURL;

            if (url.startsWith("//")) {
                // Replace // with https:.
                url = "https:" + url;
            }

            if (url.startsWith("http://")) {
                // Replace the leading http with https.
                url = "https://" + url.substring("http://".length());
            }

            return url;
        }
    }
}
