package com.evverio.winnipegnews;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bugsnag.android.Bugsnag;

/**
 * Hosts the feed list, applies the saved night mode before the first layout, and shows a one-time
 * welcome or update dialog.
 */
public class MainActivity extends AppCompatActivity {

    // SharedPreferences
    private AppPreferences appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shared preferences must be instantiated before super.onCreate().
        // Create Shared Preferences
        AppPreferences.initializeInstance(this);
        // Get Shared Preferences
        appPrefs = AppPreferences.getAppPreferences();

        // Night mode *must* be set before super.onCreate().
        if (appPrefs.getNightMode() == AppPreferences.NIGHT_MODE_ENABLED) {
            // Force Dark Theme via AppCompat.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // Force Light Theme via AppCompat.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);

        // Start error reporting.
        Bugsnag.init(this);

        // Change the label of the main action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name_long);
        }

        // After a recreate, such as a night-mode toggle, the framework restores the existing
        // fragment, so adding another here would stack a second FeedView.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, FeedView.newInstance(false))
                    .commit();
        }

        // Check if the app has been run previously.
        // Launch alert dialog to alert first run or introduce updated app functionality.
        this.checkFirstRun();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_actions, menu);
        // The icon shows the mode a tap switches to: sun while night mode is on, moon while it is
        // off.
        MenuItem nightMode;
        nightMode = menu.findItem(R.id.night_toggle_action);
        // Sun and Moon image swap.
        if (appPrefs.getNightMode() == AppPreferences.NIGHT_MODE_ENABLED) {
            nightMode.setIcon(R.drawable.ic_sun);
        } else {
            nightMode.setIcon(R.drawable.ic_moon);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.feedback_action:
                // Feedback results page in browser.
                if (ConnectivityHelper.isNetworkConnected(this)) {
                    Intent webIntent = new Intent(this, WebViewer.class);
                    webIntent.putExtra(WebViewer.EXTRA_URL, WebViewer.FEEDBACK_URL);
                    webIntent.putExtra(WebViewer.EXTRA_NAME, getString(R.string.feedback));
                    startActivity(webIntent);
                } else {
                    ConnectivityHelper.noConnectivityAlert(this, false);
                }

                return true;
            case R.id.manage_feeds_action:
                Intent intent = new Intent(this, ManageFeeds.class);
                startActivity(intent);
                return true;
            // The preference is written before recreate(), so the new onCreate reads it and sets
            // the night mode before super.onCreate().
            case R.id.night_toggle_action:
                // Night mode is either already on or off; so we invert it here.
                if (appPrefs.getNightMode() == AppPreferences.NIGHT_MODE_ENABLED) {
                    appPrefs.disableNightMode();
                } else {
                    appPrefs.enableNightMode();
                }
                // Force redraw to react to night mode change.
                recreate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A saved version of -1 means first launch. The current code is stored before any dialog
     * shows, so each dialog appears once per version. Example: saved 10010 and current 10011 gives
     * the update dialog, and the next launch matches and shows nothing. A saved version above the
     * current one shows nothing. Raise BuildConfig.VERSION_CODE to show whats_new again.
     */
    private void checkFirstRun() {
        final int currentVersion = BuildConfig.VERSION_CODE;
        int savedVersion = appPrefs.getAppVersionCode();

        // Save current version code in Preferences before exiting.
        appPrefs.setAppVersionCode(currentVersion);

        // Check for first run or upgrade.
        if (currentVersion == savedVersion) {
            // Normal application launch
        } else if (savedVersion == AppPreferences.NO_SAVED_APP_VERSION_CODE) {
            // First launch
            this.welcomeAlert(false);
        } else if (currentVersion > savedVersion) {
            // App upgrade
            this.welcomeAlert(true);
        }

    }

    /**
     * Only the first-run dialog sets a button; its OK opens ManageFeeds so a new user picks feeds.
     */
    private void welcomeAlert(boolean isUpdate) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        if (isUpdate) {
            alertDialogBuilder.setMessage(R.string.whats_new)
                .setTitle(R.string.new_version);
        } else {
            alertDialogBuilder.setMessage(R.string.welcome_message)
                    .setTitle(R.string.friendly_greeting);
            alertDialogBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(MainActivity.this, ManageFeeds.class);
                    startActivity(intent);
                }
            });
        }

        alertDialogBuilder.create().show();
    }
}
