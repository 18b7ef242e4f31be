/*
 * Replaces the spinner's own popup with an AlertDialog single-choice list built on the same
 * adapter, with the current selection checked, so that the list can use fast scroll.
 */
package ush.libclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.Spinner;

/**
 * Spinner for big lists: its choice dialog's list has fast scroll.
 */
class MySpinner extends Spinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, int mode) {
        super(context, mode);
    }

    @Override
    public boolean performClick() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getPrompt())
                .setSingleChoiceItems((ListAdapter) getAdapter(), getSelectedItemPosition(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking a row moves the spinner to it and closes the dialog.
                                setSelection(which);
                                dialog.dismiss();
                            }
                        })
                .show();
        // The dialog's list exists once show() has built it, so fast scroll is turned on
        // afterwards.
        dialog.getListView().setFastScrollEnabled(true);
        // The superclass is not called, so the built-in popup never opens.
        return true;
    }
}
