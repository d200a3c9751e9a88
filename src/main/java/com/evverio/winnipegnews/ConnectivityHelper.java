package com.evverio.winnipegnews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.bugsnag.android.Bugsnag;

/**
 * Static helpers for checking connectivity and telling the user when there is none.
 */
class ConnectivityHelper {

    // Check if there is any connectivity.
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        // Any failure while querying the network state is reported and treated as not connected.
        try {
            // With no active network this yields null, which the return below treats as
            // disconnected.
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Bugsnag.notify(e);
        }
        return ni != null && ni.isConnected(); // ni will be null if not connected.
    }

    // Alert the user they don't have connectivity. Display captive wifi variant if true.
    static void noConnectivityAlert(Activity activity, boolean captive) {
        // The captive flag only chooses which title and message pair to show. The dialog is
        // otherwise the same.
        String dialogTitle;
        String dialogMessage;
        if (captive) {
            dialogTitle = activity.getString(R.string.captive_wifi_title);
            dialogMessage = activity.getString(R.string.captive_wifi_message);
        } else {
            dialogTitle = activity.getString(R.string.no_connectivity_title);
            dialogMessage = activity.getString(R.string.no_connectivity_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogMessage).setTitle(dialogTitle);
        // The listener does nothing. Pressing the button simply dismisses the dialog.
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });
        AlertDialog dialog = builder.create();
        // The activity passed in must still be able to show a dialog.
        dialog.show();
    }

}
