/*
 * Shows a list dialog of names taken from the fragment arguments and reports the index of the
 * tapped name to a listener. A title set before the dialog is built is used; otherwise a string
 * resource supplies it. The fragment itself handles both item taps and the cancel button.
 */
package com.tordavan.office.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.tordavan.office.R;

public class SpinnerDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    private OnSpinnerClickListener listener;
    private CharSequence title;

    public static SpinnerDialogFragment newInstance(CharSequence[] names) {
        SpinnerDialogFragment fragment = new SpinnerDialogFragment();

        Bundle params = new Bundle();
        params.putCharSequenceArray("spinner.dialog.names", names);

        fragment.setArguments(params);
        return fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // negative values come from the dialog buttons, e.g. cancel
        if (which < 0) {
            dialog.dismiss();
            return;
        }

        // The names are read again from the arguments, so the listener gets the same array the
        // list was built from.
        CharSequence[] names = getArguments().getCharSequenceArray("spinner.dialog.names");

        if (listener != null)
            listener.onSpinnerClick(names, which);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title == null)
            title = getString(R.string.label_spinner_title);

        builder.setTitle(title);

        // The fragment handles cancel as well as item taps, and its onClick tells them apart by
        // the sign of which.
        builder.setNegativeButton(R.string.cancel, this);

        CharSequence[] names = getArguments().getCharSequenceArray("spinner.dialog.names");
        builder.setItems(names, this);

        return builder.create();
    }

    public void setOnSpinnerDialogClickListener(OnSpinnerClickListener listener) {
        this.listener = listener;
    }

    /**
     * This only takes effect if called before onCreateDialog builds the dialog.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public static abstract interface OnSpinnerClickListener {
        public abstract void onSpinnerClick(CharSequence[] names, int which);
    }
}
