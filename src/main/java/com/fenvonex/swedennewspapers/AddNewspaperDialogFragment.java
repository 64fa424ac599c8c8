/*
 * Shows a form for a newspaper's name, feed URL and web URL, and inserts a user-added newspaper
 * row through the content resolver when the name is not empty. onCreateDialog inflates the form
 * and builds the AlertDialog with a null positive handler. onStart then installs the real handler,
 * which validates the name, inserts the row, calls the OnItemAddedListener and dismisses the
 * dialog. The inflater and form view are kept in fields so the click handler can read the form
 * after onCreateDialog returns.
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

public class AddNewspaperDialogFragment extends DialogFragment {
    private OnItemAddedListener listener;
    private LayoutInflater layoutInflater;
    private View dialogView;
    /**
     * Called after a successful insert; setOnItemAddedListener must be called before OK is
     * pressed, because the callback is invoked without a null check.
     */
    interface OnItemAddedListener {
        void onItemAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is attached here instead of in the builder because a builder-set positive
        // listener dismisses the dialog on every click; replacing the button's own listener keeps
        // the dialog open when the name is empty. super.onStart() shows the dialog first, so
        // getButton returns the real button.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView errorText = dialogView.findViewById(R.id.error_message);
                EditText nameEdit = dialogView.findViewById(R.id.newspaper_name_edit);
                EditText urlEdit = dialogView.findViewById(R.id.newspaper_url_edit);
                EditText webUrlEdit = dialogView.findViewById(R.id.newspaper_web_url_edit);

                String name = nameEdit.getText().toString();
                String url = urlEdit.getText().toString();
                String webUrl = webUrlEdit.getText().toString();

                // An empty name only shows the error text and leaves the dialog open; the URLs are
                // not checked, so empty ones are stored as empty strings.
                if (name.equals("")) {
                    errorText.setText(R.string.error_name_cant_empty);
                } else {

                    ContentValues values=new ContentValues();
                    /*
                    * Names may include "'"
                    * It is replaced before saving
                    * */
                    String filteredName = name.replace("'", "`");
                    // The cleaned name is both the key and the display name, so typing a'b stores
                    // a`b in both columns.
                    values.put("newspaper_key", filteredName);
                    values.put("newspaper_name", filteredName);
                    values.put("newspaper_url", url);
                    values.put("newspaper_web_url", webUrl);
                    // New rows get type user and start as a favorite, with a usage count of zero,
                    // order 1 and the not-deleted flag.
                    values.put("newspaper_type", "user");
                    values.put("newspaper_addedby", "user");
                    values.put("counter", 0);
                    values.put("newspaper_is_favorite", 1);
                    values.put("newspaper_is_deleted", 0);
                    values.put("newspaper_order", 1);

                    getActivity().getContentResolver().insert(NewspapersDbAdapter.databaseUri, values);

                    layoutInflater.inflate(R.layout.newspaper_list_fragment, null, false);

                    listener.onItemAdded();
                    dialog.dismiss();

                }
            }
        });
    }
    public void setOnItemAddedListener(OnItemAddedListener listener){
        this.listener=listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        layoutInflater = getActivity().getLayoutInflater();
        dialogView=layoutInflater.inflate(R.layout.alert_dialog_add_newspaper, null);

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
