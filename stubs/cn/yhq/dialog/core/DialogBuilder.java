/*
 * Stand-in for the dialog library (cn.yhq.dialog) that the app was built against: only what the
 * app calls, written from its callers, over android.app.AlertDialog.
 */
package cn.yhq.dialog.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.yhq.dialog.builder.EditTextDialogBuilder;

/**
 * Makes the app's dialogs. alertDialog gives a builder for a message with OK and Cancel buttons.
 */
public class DialogBuilder {
    private final AlertDialog.Builder mBuilder;
    private DialogInterface.OnClickListener mPositiveListener;

    private DialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder alertDialog(Context context) {
        return new DialogBuilder(context);
    }

    public static EditTextDialogBuilder editTextDialog(Context context) {
        return new EditTextDialogBuilder(context);
    }

    public DialogBuilder setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public DialogBuilder setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public AlertDialog create() {
        mBuilder.setPositiveButton(android.R.string.ok, mPositiveListener);
        mBuilder.setNegativeButton(android.R.string.cancel, null);
        return mBuilder.create();
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
