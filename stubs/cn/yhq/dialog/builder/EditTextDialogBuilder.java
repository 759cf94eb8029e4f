/*
 * Stand-in for the dialog library (cn.yhq.dialog) that the app was built against: only what the
 * app calls, written from its callers, over android.app.AlertDialog.
 */
package cn.yhq.dialog.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * A dialog with a title, one edit field, and OK and Cancel buttons.
 */
public class EditTextDialogBuilder {
    private final Context mContext;
    private CharSequence mTitle;
    private OnEditTextDialogListener mListener;

    public interface OnEditTextDialogListener {
        /** Called once, when the edit field has been made. */
        void onEditTextCreated(EditText editText);

        /** Called on OK with the field's text; true keeps the dialog open, false closes it. */
        boolean onEditTextSelected(EditText editText, String text);
    }

    public EditTextDialogBuilder(Context context) {
        mContext = context;
    }

    public EditTextDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public EditTextDialogBuilder setOnEditTextDialogListener(OnEditTextDialogListener listener) {
        mListener = listener;
        return this;
    }

    public AlertDialog show() {
        final EditText editText = new EditText(mContext);
        if (mListener != null) {
            mListener.onEditTextCreated(editText);
        }
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show, so the button does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            boolean keepOpen = mListener != null
                    && mListener.onEditTextSelected(editText, editText.getText().toString());
            if (!keepOpen) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
