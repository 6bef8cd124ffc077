/*
 * Shows a plain dialog with one email field and hands the typed text to the host activity's
 * ActionCallback. onAttach binds the host, and a host of the wrong type fails there with a
 * ClassCastException. OK reports onSuccess with code 0 and the raw text, with no trimming or
 * format check, so it may be empty. Cancel reports onFailure.
 */
package com.valvato.app.sammydress.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.object.ActionCallback;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class InputDialogFragment extends BaseDialogFragment {
    public static String TAG = "ResetPwdDialogFragment";

    //The activity must implement this listener to receive action results
    private ActionCallback listener;

    /**
     * The title is kept in the arguments under "dialog_title" so it survives re-creation of the
     * fragment. onCreateDialog reads it back.
     */
    public static InputDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("dialog_title", title);

        InputDialogFragment fragment = new InputDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ActionCallback so we can send events to the host
            listener = (ActionCallback) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        String dialogTitle = getArguments().getString("dialog_title");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_forgot_password, null);
        final EditText emailInput = (EditText) dialogView.findViewById(R.id.email_edittext);
        // create() returns the dialog without showing it, leaving display to the fragment.
        // AlertDialog closes itself after either button's callback, so no dismiss call is needed.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setView(dialogView, DensityUtils.dpToPx(10), DensityUtils.dpToPx(20), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String email = emailInput.getText().toString();
                        listener.onSuccess(0, email);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onFailure();
                    }
                })
                .create();
        return dialog;
    }
}
