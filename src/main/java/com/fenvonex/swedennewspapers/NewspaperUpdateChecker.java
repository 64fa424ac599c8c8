package com.fenvonex.swedennewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.fenvonex.swedennewspapers.util.HttpHelper;
import com.fenvonex.swedennewspapers.util.RecyclerRefresher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class for getting new newspapers from the server
 * Creates and shows a dialog to the user to choose from the newspaper list
 * if the list can be updated
 * Then it saves the new entries to the database and refreshes the main newspaper list
 */
public class NewspaperUpdateChecker  {

    /**
     * Static, so the checker constructed last sets it for all of them.
     */
    public static String updateUrl;
    public  UpdateTask updateTask;

    /**
     * Downloads the list off the main thread, then builds the choice dialog on it.
     */
    public class  UpdateTask extends AsyncTask {
        private Activity activity;

        public UpdateTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            try {
                return HttpHelper.getContent(updateUrl);
            } catch (IOException ex) {
                // doInBackground does not run on the UI thread, so the toast and the refresh stop
                // are posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (! activity.isFinishing()) {
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                        stopLoading(activity);
                    }
                });
            }
            // null also reaches onPostExecute, which then stops without a dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.new_newspapers);
            // After a network error the refresh indicator was already stopped in doInBackground.
            if (result == null) {    // no network
                builder.setMessage(R.string.no_update);
                return;              // skip the rest, no dialog is shown
            }
            final ArrayList<String> allEntries = new ArrayList<String>();
            final ArrayList<String> unchecked = new ArrayList<String>(); // to show the check box
            final ArrayList<String> displayedNames = new ArrayList<String>();  // displayed ones
            // Index i in displayedNames, displayedEntries and itemsCheckedMultiple is position i
            // in the dialog list.
            final ArrayList<String> displayedEntries = new ArrayList<String>();  // their whole entries
                    // note that displayedEntries and displayedNames have same number of items
            final ArrayList<Boolean> itemsCheckedMultiple = new ArrayList<Boolean>();
                    // if the item is checked or not, when displaying the dialog
            boolean isNewspaperInDatabase = false;  // if the item is already in DB
            boolean isNewspaperInFavorites = false;  // if item is already in favorites
            String name = "";
            String response = (String) result;
            // Entries are separated by '|', fields by ',', and each field is name=value, e.g.
            // "newspaper_key=k1,newspaper_name=N1|newspaper_key=k2,...". Empty tokens between
            // separators are skipped.
            StringTokenizer stringTokenizer = new StringTokenizer(response, "|");
            if (! stringTokenizer.hasMoreTokens()) {
                builder.setMessage(R.string.no_update);
            } else {  // start parsing
                // An entry in the database and in favorites is shown unchecked. One in the
                // database only is not shown and stays in allEntries. One not in the database is
                // shown checked.
                while (stringTokenizer.hasMoreTokens()) { // 1 line
                    String value = stringTokenizer.nextToken();
                    allEntries.add(value);
                    StringTokenizer commaTokenizer = new StringTokenizer(value, ",");
                    while (commaTokenizer.hasMoreTokens()) {  // 1 field
                        String entry = commaTokenizer.nextToken();
                        // The limit of 2 keeps any further '=' in the value, e.g. "a=b=c" gives
                        // "a" and "b=c".
                        String[] temp = entry.split("=", 2);  // an empty value stays as ""
                        if (temp.length < 2) continue;   // a field without '=' has no value
                        String fieldName = temp[0];     // e.g. newspaper_key, newspaper_name
                        String fieldValue = temp[1];
                        if (fieldName.equals("newspaper_key")) {
                            isNewspaperInDatabase = Newspaper.getDbAdapter().exists(fieldValue);
                            isNewspaperInFavorites = Newspaper.getDbAdapter().isFavorite(fieldValue);
                        }
                        if (fieldName.equals("newspaper_name")) {
                            name = fieldValue;
                        }
                    }  // end of single item
                    // if item is already in database do nothing
                    // if not, display it in dialog
                    if (isNewspaperInDatabase && isNewspaperInFavorites) {	// if it is already in DB and in favorites, display it unchecked
                        displayedNames.add(name);
                        displayedEntries.add(value);
                        itemsCheckedMultiple.add(false);
                    } else if (isNewspaperInDatabase) {
                        //do nothing
                    } else {  //item name and not found in database
                        displayedNames.add(name);
                        displayedEntries.add(value);
                        itemsCheckedMultiple.add(true);
                    }
                }  // whole newspapers are parsed here
            }
            // no new newspapers
            if (displayedNames.isEmpty()) {
                builder.setMessage(R.string.no_update);
            } else {     // there is a list to select from
                builder.setMultiChoiceItems(displayedNames.toArray(new String[displayedNames.size()]),
                        toBooleanArray(itemsCheckedMultiple), new DialogInterface.OnMultiChoiceClickListener() {
                            // Nothing is done per click. The list view keeps the checks, and they
                            // are read when OK is pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        });  // end of setMultiChoiceItems
            }

            // Only OK applies anything; dismissing the dialog leaves the database as it was.
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { // choice is clicked
                    AlertDialog alert = (AlertDialog) dialog;
                    // With no list shown, nothing is removed and every parsed entry is passed on.
                    if (alert.getListView() != null) {
                        SparseBooleanArray selected = alert.getListView().getCheckedItemPositions();
                        // selected may have items all false, or all true
                        for (int i = 0; i < displayedEntries.size(); i++) {    // array is from 0 to size-1
                            // SparseBooleanArray.get gives false for a position with no entry,
                            // which counts as unchecked.
                            if (!selected.get(i)) {          // if unchecked in dialog
                                unchecked.add(displayedEntries.get(i));
                            }
                        }
                        // removeAll drops every equal string, so duplicate entries go together.
                        // Entries that were never shown stay and are applied.
                        allEntries.removeAll(unchecked);
                    }  // done for moving the selected ones to continue
                    Newspaper.getDbAdapter().applyNewspaperUpdates(activity, allEntries);   // add to DB what ever left from list
                    RecyclerRefresher.refresh(activity, ((MainActivity)activity).listFragment.recyclerView, ((MainActivity)activity).listFragment);
                } // end of onClick
            }); // end of Positive button
            if (! activity.isFinishing()) {   // a screen that is leaving can't show a dialog
                builder.show();
            }
            // Runs whether or not the dialog was shown.
            stopLoading(activity);
        }

    } // end of task

    public NewspaperUpdateChecker (Activity activity) {
        this.updateTask = new UpdateTask(activity);  // AsyncTask
        String country = activity.getString(R.string.country); // e.g. sweden
        // The country resource is sent as the name parameter.
        updateUrl = "https://newspapers.example/external/newspaper/get_newspapers_v2.php?name=" + country;
    }

    /**
     * Only MainActivity has a swipe refresh to stop.
     */
    private void stopLoading (Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).setRefreshing(false);   // to stop swipe menu
        }
    }

    private boolean[] toBooleanArray(ArrayList<Boolean> list) {
        boolean[] array = new boolean[list.size()];
        for (int index = 0; index < list.size(); index++)
            array[index] = list.get(index);
        return array;
    }

} // end of checker class
