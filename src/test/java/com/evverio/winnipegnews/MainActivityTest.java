package com.evverio.winnipegnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** AppPreferences is a singleton that outlives each test's Application: start afresh. */
    static void resetPreferences() throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("appPreferences");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static ListView feedList(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Before
    public void setUp() throws Exception {
        resetPreferences();
    }

    @Test
    public void startListsActiveFeedsWithAboutLastAndWelcomesFirstRun() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = feedList(activity);

        assertEquals(activity.getString(R.string.app_name_long), activity.getSupportActionBar().getTitle());
        String[] names = activity.getResources().getStringArray(R.array.feed_names);
        assertEquals(names.length + 1, list.getAdapter().getCount());
        assertEquals(names[0], list.getAdapter().getItem(0).toString());
        assertEquals(activity.getString(R.string.about), list.getAdapter().getItem(names.length).toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.welcome_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(10011, AppPreferences.getAppPreferences().getAppVersionCode());
    }
}
