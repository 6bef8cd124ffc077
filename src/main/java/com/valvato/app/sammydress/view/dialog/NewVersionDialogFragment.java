/*
 * Turns a JSON update description into a dialog that offers a new app version. newInstance parses
 * the JSON once and stores the version, an HTML description and the download URL in the arguments.
 * onCreateDialog reads them back, renders the description as HTML and builds the buttons. The
 * update button hands the version, URL and description to the host's ActionCallback, and the flag
 * chooses the second button.
 */
package com.valvato.app.sammydress.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.object.ActionCallback;
import com.valvato.library.util.StringUtils;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionDialogFragment extends BaseDialogFragment {

    public static String TAG = "NewVersionDialogFragment";

    //The activity must implement this listener to receive action results
    private ActionCallback listener;

    /**
     * optString turns missing keys into empty strings. For example,
     * {"version":"2.1","description":"Fixes"} gives the description "<b>What's New in
     * V2.1</b><br><br>Fixes". If the text is not valid JSON, the exception is printed and the
     * bundle stays empty, so onCreateDialog later reads null strings and flag 0.
     */
    public static NewVersionDialogFragment newInstance(int flag, String versionUpdateInfo) {
        Bundle args = new Bundle();
        try {
            JSONObject json = new JSONObject(versionUpdateInfo);
            String version = json.optString("version");
            args.putString("version", version);
            String fileSizeBytes = json.optString("fileSizeBytes");
            String description = json.optString("description");
            String fullDescription = "<b>What's New in V" + version + "</b><br><br>" + description;
            args.putString("description", fullDescription);

            String downloadUrl = json.optString("url");
            args.putString("downloadUrl", downloadUrl);
            args.putInt("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NewVersionDialogFragment fragment = new NewVersionDialogFragment();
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

        Bundle bundle = this.getArguments();
        final String version = bundle.getString("version");
        final String description = bundle.getString("description");
        final String downloadUrl = bundle.getString("downloadUrl");
        // getInt returns 0 when "flag" is absent, which picks the plain cancel button below.
        int flag = bundle.getInt("flag");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_found_new_version, null);
        final TextView decriptionTextView = (TextView) dialogView.findViewById(R.id.version_decription_textview);
        // With a null or empty description, the text view keeps whatever the layout gives it.
        if (!StringUtils.isEmpty(description)) {
            decriptionTextView.setText(Html.fromHtml(description));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.update_version_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The description passed on is the HTML string built in newInstance, not
                        // the rendered text.
                        listener.onSuccess(0, version, downloadUrl, description);
                    }
                });
        // Flag 0 gives a cancel button with no callback. Flag 1 gives "remind later", which
        // reports onFailure. Any other value leaves only the update button.
        if (flag == 0) {
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        } else if (flag == 1) {
            builder.setNegativeButton(R.string.remind_me_update_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onFailure(0);
                }
            });
        }
        // Every button closes the dialog after its callback, which is AlertDialog's default
        // behaviour.
        return builder.create();
    }
}
