/*
 * Shows a dialog that asks for an email address, checks its form on the device, and passes a valid
 * address to the host activity through ActionCallback. onAttach binds the host, so the listener is
 * set before any button is clicked. onCreateDialog inflates the layout and shows the dialog at
 * once. It then replaces the OK button's click handling, so bad input keeps the dialog open with a
 * toast. The access-code area of the layout is hidden before the dialog is returned.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.object.ActionCallback;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.util.log.Logger;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class FBInputEmailDialogFragment extends BaseDialogFragment {
    public static String TAG = "FBInputEmailDialogFragment";

    //The activity must implement this listener to receive action results
    private ActionCallback listener;

    /**
     * Kept as a field so the OK handler can dismiss the dialog once the address is valid.
     */
    private AlertDialog dialog;
    private FrameLayout accessCodeLayout;
    private EditText accessCodeInput;
    private ImageView accessCodeImage;
    private ImageView codeRefreshButton;

    /**
     * The title is stored in the arguments bundle under "dialog_title", which onCreateDialog reads
     * back. Arguments are restored when the fragment is re-created, while constructor fields would
     * be lost.
     */
    public static FBInputEmailDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("dialog_title", title);

        FBInputEmailDialogFragment fragment = new FBInputEmailDialogFragment();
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
        View dialogView = inflater.inflate(R.layout.dialog_fb_input_email, null);
        accessCodeLayout = (FrameLayout) dialogView.findViewById(R.id.access_code_layout);
        accessCodeInput = (EditText) dialogView.findViewById(R.id.input_access_code);
        codeRefreshButton = (ImageView) dialogView.findViewById(R.id.code_refresh);
        accessCodeImage = (ImageView) dialogView.findViewById(R.id.access_code_iv);
        final EditText emailInput = (EditText) dialogView.findViewById(R.id.email_edittext);

        // show() is used here instead of create() because AlertDialog hands out its buttons
        // through getButton only after it has been shown. The null OK listener is replaced just
        // below.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setView(dialogView, DensityUtils.dpToPx(10), DensityUtils.dpToPx(20), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10))
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onFailure();
                    }
                })
                .show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//重写OnClickListener，防止点击后自动消失
                String email = emailInput.getText().toString();
                if (null == email || "".equals(email)) {
                    showToast(getString(R.string.email_can_not_be_empty), Toast.LENGTH_SHORT);
                } else {
                    boolean emailValid = email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
                    Logger.debug(TAG, "email valid:" + emailValid);
                    if (!emailValid) {
                        showToast(getString(R.string.email_input_again), Toast.LENGTH_SHORT);
                    } else {
                        // The result code 1 goes to the host along with the address. dismiss() is
                        // the only way this handler closes the dialog.
                        listener.onSuccess(1, email);
                        dialog.dismiss();
                    }
                }
            }
        });
        accessCodeLayout.setVisibility(View.GONE);
        return dialog;
    }
}
