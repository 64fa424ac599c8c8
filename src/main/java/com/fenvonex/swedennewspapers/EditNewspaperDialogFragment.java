/*
 * Edits an existing newspaper in a dialog prefilled from a NewspaperEntry, which is passed as JSON
 * under the argument key myListItem. onCreateDialog decodes the entry with Gson, inflates the same
 * form used for adding and keeps its fields. onStart installs the OK handler, which checks the
 * name, updates the matching row through the content resolver, calls the OnItemUpdatedListener and
 * dismisses the dialog. The dialog stays open while the name is empty.
 */
package com.fenvonex.swedennewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

public class EditNewspaperDialogFragment extends DialogFragment {
    private NewspaperEntry item;
    private OnItemUpdatedListener listener;
    private LayoutInflater inflater;

    /**
     * Assigned in onCreateDialog and read by the OK handler that onStart installs, which runs
     * later.
     */
    TextView errorText;
    EditText nameEdit;
    EditText urlEdit;
    EditText webUrlEdit;

    interface OnItemUpdatedListener {
        void onItemUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // Replacing the shown button's listener, instead of setting one in the builder, lets the
        // dialog stay open when the check fails; the button exists only after super.onStart() has
        // shown the dialog.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String name = nameEdit.getText().toString();
                String url = urlEdit.getText().toString();
                String webUrl = webUrlEdit.getText().toString();

                if (name.equals("")) {
                    errorText.setText(R.string.error_name_cant_empty);
                } else {

                    ContentValues values=new ContentValues();
                    /*
                    * Names may include "'"
                    * It is replaced before saving, as the key is quoted in the where clause
                    * */
                    String filteredName = name.replace("'", "`");
                    values.put("action", 3);

                    values.put("newspaper_key", filteredName);
                    values.put("newspaper_name", filteredName);
                    values.put("newspaper_url", url);
                    values.put("newspaper_web_url", webUrl);
                    values.put("newspaper_type", "user");
                    values.put("newspaper_addedby", "user");
                    // Usage count, favorite flag and order are copied from the loaded entry so
                    // editing keeps them, while the deleted flag is cleared and the type is set to
                    // user.
                    values.put("counter", item.counter);
                    values.put("newspaper_is_favorite", item.favorite);
                    values.put("newspaper_is_deleted", 0);
                    values.put("newspaper_order", item.order);


                    // The row is found by the key it had before editing, while newspaper_key is
                    // overwritten with the new name. Editing key Abc to name Xyz therefore updates
                    // the row keyed Abc and gives it key Xyz.
                    String whereClause = "newspaper_key='" + item.key + "'";

                    getActivity().getContentResolver().update(NewspapersDbAdapter.databaseUri, values, whereClause, null);
                    inflater.inflate(R.layout.newspaper_list_fragment, null, false);

                    // The callback is invoked without a null check, so setOnItemUpdatedListener
                    // must be called before OK is pressed.
                    listener.onItemUpdated();
                    dialog.dismiss();

                }
            }
        });
    }
    public void setOnItemUpdatedListener(OnItemUpdatedListener listener){
        this.listener=listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle=getArguments();
        // The arguments must carry a myListItem JSON string before the dialog is created; the
        // entry's fields are read from it below.
        String myJson=bundle.getString("myListItem");
        item = new Gson().fromJson(myJson, NewspaperEntry.class);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        inflater = getActivity().getLayoutInflater();

        View dialogView=inflater.inflate(R.layout.alert_dialog_add_newspaper, null);

        errorText = dialogView.findViewById(R.id.error_message);
        nameEdit = dialogView.findViewById(R.id.newspaper_name_edit);
        urlEdit = dialogView.findViewById(R.id.newspaper_url_edit);
        webUrlEdit = dialogView.findViewById(R.id.newspaper_web_url_edit);

        nameEdit.setText(item.name);
        urlEdit.setText(item.url);
        webUrlEdit.setText(item.webUrl);

        builder.setView(dialogView)
                .setTitle(R.string.alert_dialog_add_newspaper_title)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
