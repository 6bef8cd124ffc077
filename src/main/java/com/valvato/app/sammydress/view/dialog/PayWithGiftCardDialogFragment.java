/*
 * Asks for the account password before paying with a gift card and passes the typed text to the
 * host's verifyGiftCardPassword. There is no listener field. The host is cast to
 * OrderDetailActivity when OK is clicked, so the dialog must be shown from that activity or the
 * cast throws at that point.
 */
package com.valvato.app.sammydress.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.view.activity.cart.OrderDetailActivity;
import com.valvato.library.util.DensityUtils;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class PayWithGiftCardDialogFragment extends BaseDialogFragment {
    public static String TAG = "PayWithGiftCardDialogFragment";


    /**
     * No arguments are stored, because the title comes from a fixed string resource.
     */
    public static PayWithGiftCardDialogFragment newInstance() {
        return new PayWithGiftCardDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_pay_with_giftcard, null);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.account_password_edittext);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pay_with_giftcard_title)
                .setView(dialogView, DensityUtils.dpToPx(10), DensityUtils.dpToPx(20), DensityUtils.dpToPx(10), DensityUtils.dpToPx(10))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    // The password is sent as typed, even when it is empty. The dialog closes
                    // after this callback, so the activity has to show any verification result
                    // itself.
                    public void onClick(DialogInterface dialog, int id) {
                        String password = passwordInput.getText().toString();
                        ((OrderDetailActivity) getActivity()).verifyGiftCardPassword(password);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .create();
    }
}
