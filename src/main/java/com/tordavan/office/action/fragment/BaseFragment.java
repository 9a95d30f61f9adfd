/*
 * Gives fragments a context captured in onCreate and a progress dialog that subclasses in this
 * package reach through show, message and dismiss calls. onDialogCancel is the hook a subclass
 * overrides to react when the user cancels that dialog.
 */
package com.tordavan.office.action.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tordavan.office.R;

/**
 * Base fragment that runs initViews from onViewCreated and owns a progress dialog created on
 * first use.
 */
public abstract class BaseFragment extends Fragment {

    public void onDialogCancel(DialogInterface dialogInterface) {

    }

    /**
     * Null until onCreate runs, so showProgressDialog must not be called before it.
     */
    protected Context context;

    protected abstract void initViews(View itemView);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    private String message;

    void showProgressDialog(){
        // Built once and reused; the style, message and cancel listener are set again on every
        // show.
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The default text is stored, so later shows keep it until setProgressMessage replaces it.
        if (message == null) message = getString(R.string.dialog_loading_message);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onDialogCancel(dialogInterface);
            }
        });
        progressDialog.show();
    }

    void setProgressMessage(String message) {
        this.message = message;
    }

    void dismissProgressDialog() {
        // Does nothing when no dialog has been shown yet.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
