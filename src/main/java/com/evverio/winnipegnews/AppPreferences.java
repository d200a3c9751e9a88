package com.evverio.winnipegnews;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton class wrapping Android SharedPreferences. Must be initialized first by calling
 * initializeInstance() from within the first-launched activity.
 *
 * Manages feed active states, night vs day viewing, and last used version number.
 */
public class AppPreferences {

    // Initialized using static method initializeInstance:
    private static AppPreferences appPreferences;
    // For other classes to signify the app is in night mode:
    public static final int NIGHT_MODE_ENABLED = 1;
    // For other classes to signify the app is in day (not night) mode:
    public static final int NIGHT_MODE_DISABLED = 2;
    // For other classes to use to check if a previous version has been used:
    public static final int NO_SAVED_APP_VERSION_CODE = -1;
    // The key for the value stored in the appVersionCode class variable:
    private static final String APP_VERSION_CODE = "app_version_code";
    // The key for the value stored in the nightMode class variable:
    private static final String NIGHT_MODE = "night_mode";
    // Filename for the Android SharedPreferences wrapped by AppPreferences:
    private final String GENERAL_PREFERENCE_FILENAME = "WinnipegNewsAppPreferences";
    // Filename for the feed preferences wrapped by this class:
    private final String FEED_PREFERENCE_FILENAME = "WinnipegNewsFeedPreferences";


    // The wrapped Android SharedPreferences instances:
    private SharedPreferences generalPreferences;
    /**
     * Each feed's entry is keyed by its display name and holds a boolean active flag.
     */
    private SharedPreferences feedPreferences;
    // General App Preferences:
    private int appVersionCode;
    /**
     * This caches the stored value. Getters read these fields, not the file, so writes must go
     * through the setters to keep both in step.
     */
    private int nightMode;


    // The constructor wraps the Android SharedPreferences instances and loads persistent settings:
    private AppPreferences(Context context) {
        // General settings and per-feed flags live in two separate private preference files.
        this.generalPreferences = context.getSharedPreferences(GENERAL_PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        this.feedPreferences = context.getSharedPreferences(FEED_PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        loadGeneralPreferences();
    }

    /**
     * To build the AppPreference instance it needs a context. So first call this from
     * the first launched activity.
     * @param context the context used to open the SharedPreferences
     */
    public static synchronized void initializeInstance(Context context) {
        // Only the first call's context is used. Later calls leave the existing instance
        // untouched.
        if (appPreferences == null) {
            appPreferences = new AppPreferences(context);
        }
    }

    /**
     * Returns the singleton instance.
     * @return the AppPreferences instance
     */
    public static synchronized AppPreferences getAppPreferences() {
        if (appPreferences == null) {
            // Access before initializeInstance fails loudly instead of returning null.
            throw new IllegalStateException(AppPreferences.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return appPreferences;
    }

    /**
     * Private method to load the SharedPreferences into in-memory variables.
     */
    private void loadGeneralPreferences() {
        // With nothing stored, night mode reads as NIGHT_MODE_DISABLED (2) and the version code as
        // NO_SAVED_APP_VERSION_CODE (-1).
        nightMode = generalPreferences.getInt(NIGHT_MODE, NIGHT_MODE_DISABLED);
        appVersionCode = generalPreferences.getInt(APP_VERSION_CODE, NO_SAVED_APP_VERSION_CODE);
    }

    /**
     * Get night mode.
     * @return 1 if night mode is on, 2 else. Use the field-level ints to compare.
     */
    public int getNightMode() {
        return nightMode;
    }

    /**
     * Helper to set the nightMode variable and store to SharedPreferences to 1.
     */
    public void enableNightMode() {
        // The field is set first so getNightMode reflects the change at once. apply() persists in
        // the background.
        nightMode = NIGHT_MODE_ENABLED;
        generalPreferences.edit().putInt(NIGHT_MODE, nightMode).apply();
    }

    /**
     * Helper to set the nightMode variable and store to SharedPreferences to 2.
     */
    public void disableNightMode() {
        nightMode = NIGHT_MODE_DISABLED;
        generalPreferences.edit().putInt(NIGHT_MODE, nightMode).apply();
    }

    /**
     * Used to check the last launched version.
     * @return The saved app version code or NO_SAVED_APP_VERSION_CODE.
     */
    public int getAppVersionCode() { return appVersionCode; }

    /**
     * Set the latest app version number.
     * @param appVersionCode The app version number.
     */
    public void setAppVersionCode(int appVersionCode) {
        // The cached field is updated before the asynchronous apply() so getAppVersionCode returns
        // the new value immediately.
        this.appVersionCode = appVersionCode;
        generalPreferences.edit().putInt(APP_VERSION_CODE, this.appVersionCode).apply();
    }

    /**
     * A feed with no stored entry counts as active, so newly listed feeds show up by default.
     */
    public boolean isFeedActive(String feedName) { return feedPreferences.getBoolean(feedName, true); }

    public void disableFeed(String feedName) {
        feedPreferences.edit().putBoolean(feedName, false).apply();
    }

    public void enableFeed(String feedName) {
        feedPreferences.edit().putBoolean(feedName, true).apply();
    }

    /**
     * The toggle reads the stored flag, so it flips whatever was last written for that name.
     */
    public void toggleFeedActive(String feedName) {
        if (isFeedActive(feedName)) {
            disableFeed(feedName);
        } else {
            enableFeed(feedName);
        }
    }

}
