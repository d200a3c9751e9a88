/*
 * Checks ManageFeeds in check mode: every feed is listed with its on or off state, and a tap flips
 * both the row and the stored preference. MainActivity then lists only the feeds still active,
 * plus the About row.
 */
package com.evverio.winnipegnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageFeedsTest {

    @Test
    public void tapTurnsFeedOffAndMainListDropsIt() throws Exception {
        MainActivityTest.resetPreferences();
        // The singleton is reset and then set up on this Application, so a feed can be disabled
        // before any activity reads the preferences.
        AppPreferences.initializeInstance(RuntimeEnvironment.getApplication());
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.feed_names);
        AppPreferences.getAppPreferences().disableFeed(names[2]);

        ManageFeeds activity = Robolectric.setupActivity(ManageFeeds.class);
        assertEquals(activity.getString(R.string.manage_feeds), activity.getSupportActionBar().getTitle());
        ListView list = MainActivityTest.list(activity);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            assertEquals(names[i], row.getText().toString());
            // Only feed 2 was disabled, so every other row starts checked.
            assertEquals(i != 2, row.isChecked());
        }

        MainActivityTest.tapRow(activity, 0);
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        // The tap writes through to AppPreferences at once, with no separate save step.
        assertFalse(AppPreferences.getAppPreferences().isFeedActive(names[0]));

        ListView main = MainActivityTest.list(Robolectric.setupActivity(MainActivity.class));
        // Feeds 0 and 2 are now off, so the list keeps the rest plus About. For example, with 5
        // feeds there are 5 - 2 + 1 = 4 rows.
        assertEquals(names.length - 2 + 1, main.getAdapter().getCount());
        for (int i = 0; i < main.getAdapter().getCount(); i++) {
            String shown = main.getAdapter().getItem(i).toString();
            assertTrue(!shown.equals(names[0]) && !shown.equals(names[2]));
        }
    }
}
