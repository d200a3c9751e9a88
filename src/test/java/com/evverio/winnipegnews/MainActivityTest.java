/*
 * Robolectric tests that drive MainActivity through its feed list, its first-run and update
 * dialogs, its options menu, its night toggle and the About page. Each test checks which activity
 * an action starts and what extras it carries. The static helpers here are also called from the
 * other test classes. They reset the AppPreferences singleton, cut the network, idle the main
 * looper before a list is read or clicked, read the latest dialog's text and check the class of
 * the next started activity. setUp clears the singleton before each test, so first-run state never
 * carries over from an earlier test.
 */
package com.evverio.winnipegnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** AppPreferences is a singleton that outlives each test's Application: start afresh. */
    static void resetPreferences() throws Exception {
        // Reflection finds the static field by its name, so renaming that field in AppPreferences
        // breaks every test that calls this helper.
        Field instance = AppPreferences.class.getDeclaredField("appPreferences");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must refuse to navigate and show the no-connectivity
        // dialog, as each test that calls this helper asserts.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static ListView list(Activity activity) {
        // Idling first lets posted adapter and layout work finish, so the rows are attached before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.list);
    }

    static void tapRow(Activity activity, int position) {
        ListView list = list(activity);
        // performItemClick needs a row view, so the adapter builds one for the position, and the
        // position also serves as the id. The idle afterwards runs whatever the click posted, such
        // as a dialog or an activity start.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This works only for a dialog with the standard message view; a null from getLatestDialog
        // or findViewById throws NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static Intent nextStarted(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // start. If nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Before
    public void setUp() throws Exception {
        resetPreferences();
    }

    @Test
    public void startListsActiveFeedsWithAboutLastAndWelcomesFirstRun() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = list(activity);

        assertEquals(activity.getString(R.string.app_name_long), activity.getSupportActionBar().getTitle());
        String[] names = activity.getResources().getStringArray(R.array.feed_names);
        // One row for each configured feed, since every feed is active on a fresh install, plus
        // the About row. For example, 5 feed names give 6 items, with About at index 5.
        assertEquals(names.length + 1, list.getAdapter().getCount());
        CheckedTextView first = (CheckedTextView) list.getChildAt(0);
        assertEquals(names[0], first.getText().toString());
        // The feed row shows its logo as the left compound drawable and, outside check mode, no
        // check mark.
        assertEquals(R.drawable.logo_cbc, shadowOf(first.getCompoundDrawables()[0]).getCreatedFromResId());
        assertNull(first.getCheckMarkDrawable());
        assertEquals(activity.getString(R.string.about), list.getAdapter().getItem(names.length).toString());

        assertEquals(activity.getString(R.string.welcome_message), latestDialogMessage());
        // The first-run path stores the current version code. The update test sets 10010, one
        // below this, to simulate an older install.
        assertEquals(10011, AppPreferences.getAppPreferences().getAppVersionCode());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the welcome dialog takes the user straight to ManageFeeds to choose feeds.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(activity, ManageFeeds.class);
    }

    @Test
    public void updateShowsWhatsNewOnceAndSameVersionShowsNothing() {
        AppPreferences.initializeInstance(RuntimeEnvironment.getApplication());
        AppPreferences.getAppPreferences().setAppVersionCode(10010);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.whats_new), latestDialogMessage());

        // A second launch at the same stored version shows no dialog, so the count of shown
        // dialogs stays at one.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void feedRowOpensFeedWhenConnectedAndWarnsOffline() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Row 1 is the second feed because all feeds are active. Its name and URL come from the
        // parallel resource arrays at the same index.
        tapRow(activity, 1);
        Intent intent = nextStarted(activity, RSSViewContainer.class);
        assertEquals(activity.getResources().getStringArray(R.array.feed_names)[1],
                intent.getStringExtra(RSSViewContainer.EXTRA_FEED_NAME));
        assertEquals(activity.getResources().getStringArray(R.array.feed_urls)[1],
                intent.getStringExtra(RSSViewContainer.EXTRA_FEED_URL));

        goOffline();
        tapRow(activity, 1);
        // While offline the tap starts nothing and shows the connectivity dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_connectivity_message), latestDialogMessage());
    }

    @Test
    public void menuOpensManageFeedsAndFeedbackWhichWarnsOffline() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.manage_feeds_action);
        nextStarted(activity, ManageFeeds.class);

        shadowOf(activity).clickMenuItem(R.id.feedback_action);
        Intent intent = nextStarted(activity, WebViewer.class);
        assertEquals(WebViewer.FEEDBACK_URL, intent.getStringExtra(WebViewer.EXTRA_URL));
        assertEquals(activity.getString(R.string.feedback), intent.getStringExtra(WebViewer.EXTRA_NAME));

        goOffline();
        shadowOf(activity).clickMenuItem(R.id.feedback_action);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_connectivity_message), latestDialogMessage());
    }

    @Test
    public void nightToggleFlipsModeRecreatesWithSunIconAndDarkAbout() {
        // A controller is kept so the test can reach the instance that the toggle's recreate
        // creates, through controller.get after idling.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActionMenuItemView toggle = controller.get().findViewById(R.id.night_toggle_action);
        // The moon icon is shown while night mode is off.
        assertEquals(R.drawable.ic_moon, shadowOf(toggle.getItemData().getIcon()).getCreatedFromResId());

        shadowOf(controller.get()).clickMenuItem(R.id.night_toggle_action);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        // The toggle both stores night mode and sets the AppCompat default mode.
        assertEquals(AppPreferences.NIGHT_MODE_ENABLED, AppPreferences.getAppPreferences().getNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        toggle = recreated.findViewById(R.id.night_toggle_action);
        assertEquals(R.drawable.ic_sun, shadowOf(toggle.getItemData().getIcon()).getCreatedFromResId());
        // The recreate must keep the restored FeedView and must not add a second one.
        assertEquals(1, recreated.getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FeedView).count());

        String about = aboutPage(Robolectric.setupActivity(AboutActivity.class));
        // In night mode the About HTML begins with the dark style string.
        assertTrue(about.startsWith(RuntimeEnvironment.getApplication().getString(R.string.about_dark_style)));

        shadowOf(recreated).clickMenuItem(R.id.night_toggle_action);
        // A second toggle stores night mode as disabled again.
        assertEquals(AppPreferences.NIGHT_MODE_DISABLED, AppPreferences.getAppPreferences().getNightMode());
    }

    static String aboutPage(AboutActivity about) {
        // The About page arrives through loadData as base64 HTML, so the last payload is decoded
        // back to text.
        ShadowWebView.LoadData data = shadowOf((android.webkit.WebView) about.findViewById(R.id.about_webview)).getLastLoadData();
        assertEquals("text/html", data.mimeType);
        assertEquals("base64", data.encoding);
        return new String(Base64.decode(data.data, Base64.DEFAULT));
    }

    @Test
    public void aboutRowOpensAboutPageWithVersionAndFeedback() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The About row is always the last adapter item, after every active feed.
        tapRow(activity, list(activity).getAdapter().getCount() - 1);
        nextStarted(activity, AboutActivity.class);

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String page = aboutPage(about);
        assertTrue(page.contains(BuildConfig.VERSION_NAME));
        // The APP_VERSION placeholder must be replaced with the build's version name. In day mode
        // no style block is added.
        assertFalse(page.contains("APP_VERSION"));
        assertFalse(page.contains("<style>"));

        shadowOf(about).clickMenuItem(R.id.feedback_action);
        Intent intent = nextStarted(about, WebViewer.class);
        assertEquals(WebViewer.FEEDBACK_URL, intent.getStringExtra(WebViewer.EXTRA_URL));
        assertEquals(about.getString(R.string.feedback), intent.getStringExtra(WebViewer.EXTRA_NAME));
    }
}
