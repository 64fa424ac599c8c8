/*
 * Asks the user to rate the app. OK marks the app as rated and opens its store page through a
 * market: URI, doing nothing more if no app handles it. Cancel adds one to the rating counter,
 * then moves the task to the background and finishes the activity, so declining also leaves the
 * app.
 */
package com.fenvonex.swedennewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Rate the app - Dialog Fragment
 */
public class RateAppDialogFragment extends androidx.fragment.app.DialogFragment {

    private void openPlayStore() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvonex.swedennewspapers"));
        try {
            // ActivityNotFoundException is thrown when no installed app handles market: links; it
            // is caught so the tap just has no effect.
            startActivity(i);  // open in play store
        } catch (ActivityNotFoundException ex) {
            // no app store on this device
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_application_title).setMessage(R.string.rate_application_text)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Set before the store opens, so it stays set even if no store app exists.
                        Newspaper.setRated(true);       // rated
                        openPlayStore();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Counted before leaving; moveTaskToBack(true) sends the whole task back
                        // even if this activity is not its root, then finish closes the activity.
                        Newspaper.incrementRatingCount();      // not rated
                        getActivity().moveTaskToBack(true);
                        getActivity().finish();
                    }  // end of onClick
                }); // end of negative button
        return builder.create();
    }
}
