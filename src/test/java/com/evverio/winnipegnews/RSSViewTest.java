/*
 * Runs RSSViewContainer against a local JDK HttpServer that serves one RSS document. Each test
 * sets that document's items and its HTTP status through fields. The tests check title trimming,
 * links rewritten to https, refresh before and after a recreate, single listing when fetches
 * overlap, and the dialogs for empty, failed and offline fetches. The feed task's executor is
 * replaced so background work runs inline. In one test it is queued instead and run by hand.
 */
package com.evverio.winnipegnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RSSViewTest {
    private HttpServer server;
    /**
     * These fields are volatile because the server's handler thread reads them while the test
     * thread changes them between requests.
     */
    private volatile int status = 200;
    private volatile String items;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.resetPreferences();
        // The feed task's background work runs on the calling thread, so each step finishes in turn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, which openFeed reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
                    + "<link>https://example.org/</link><description>d</description>" + items
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            // The header's length matches the body bytes exactly. A non-200 status still sends the
            // full body, so that test shows the status alone decides the result.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String item(String title, String link) {
        // Title and link are inserted without XML escaping, so tests pass only plain text here.
        return "<item><title>" + title + "</title><link>" + link + "</link></item>";
    }

    private ActivityController<RSSViewContainer> openFeed() {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(RSSViewContainer.EXTRA_FEED_NAME, "Local News")
                .putExtra(RSSViewContainer.EXTRA_FEED_URL,
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
        ActivityController<RSSViewContainer> controller =
                Robolectric.buildActivity(RSSViewContainer.class, intent).setup();
        // Idling delivers the finished fetch to the main thread, so the list is filled when the
        // caller gets the controller.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Each adapter item is followed by a bar, so an empty entry stays visible. For example, "A",
     * "" gives "A||".
     */
    private static String titles(RSSViewContainer activity) {
        ListView list = MainActivityTest.list(activity);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(list.getAdapter().getItem(i)).append('|');
        }
        return titles.toString();
    }

    @Test
    public void readsFeedAndOpensArticlesAsHttps() {
        // The first title has spaces and a newline around it and must come out trimmed. An http
        // link and a protocol-relative link must both open as https. Of the last two items, one
        // lacks a link and the other a title; together they add just one empty entry.
        items = item("  Council votes on budget \n", "http://news.example.org/budget")
                + item("Jets win", "//news.example.org/jets")
                + "<item><title>No link</title></item><item><link>https://example.org/untitled</link></item>";
        RSSViewContainer activity = openFeed().get();
        assertEquals("Local News", activity.getSupportActionBar().getTitle());
        assertEquals("Council votes on budget|Jets win||", titles(activity));

        MainActivityTest.tapRow(activity, 0);
        Intent article = MainActivityTest.nextStarted(activity, WebViewer.class);
        assertEquals("https://news.example.org/budget", article.getStringExtra(WebViewer.EXTRA_URL));
        assertEquals("Local News", article.getStringExtra(WebViewer.EXTRA_NAME));
        MainActivityTest.tapRow(activity, 1);
        assertEquals("https://news.example.org/jets",
                shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewer.EXTRA_URL));

        MainActivityTest.goOffline();
        MainActivityTest.tapRow(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_connectivity_message), MainActivityTest.latestDialogMessage());
    }

    @Test
    public void refreshReloadsBeforeAndAfterRecreate() {
        items = item("First", "https://example.org/1");
        ActivityController<RSSViewContainer> controller = openFeed();
        items = item("Second", "https://example.org/2");
        // Refresh fetches again and replaces the list, so "First" is gone.
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        assertEquals("Second|", titles(controller.get()));

        controller.recreate();
        assertEquals("Second|", titles(controller.get()));
        items = item("Third", "https://example.org/3") + item("Fourth", "https://example.org/4");
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        assertEquals("Third|Fourth|", titles(controller.get()));
    }

    @Test
    public void recreateOrRefreshDuringAFetchListsEachEntryOnce() {
        ArrayList<Runnable> fetches = new ArrayList<>();
        // Fetches are queued instead of run, so the recreate and the refresh start while the first
        // fetch is still pending.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        items = item("First", "https://example.org/1");
        ActivityController<RSSViewContainer> controller = openFeed();
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.refresh);
        // All queued fetches finish at once. However many there are, "First" must appear once.
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First|", titles(controller.get()));
    }

    @Test
    public void emptyFailedOrOfflineFetchShowsTheRightDialog() {
        // A channel with no items leaves the list empty and shows the captive Wi-Fi dialog.
        items = "";
        RSSViewContainer activity = openFeed().get();
        assertEquals("", titles(activity));
        assertEquals(activity.getString(R.string.captive_wifi_message), MainActivityTest.latestDialogMessage());

        status = 404;
        items = item("Hidden", "https://example.org/hidden");
        // A 404 response is treated like an empty feed even though its body holds an item. The
        // same dialog is shown a second time, so two dialogs in all.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals("", titles(activity));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.captive_wifi_message), MainActivityTest.latestDialogMessage());

        MainActivityTest.goOffline();
        // Offline, refresh shows the connectivity dialog, not the captive Wi-Fi one.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(activity.getString(R.string.no_connectivity_message), MainActivityTest.latestDialogMessage());
    }
}
