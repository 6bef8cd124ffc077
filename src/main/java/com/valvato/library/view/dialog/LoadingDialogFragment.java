/*
 * Shows a title-less loading dialog on a transparent window whose layout holds an optional message
 * line. onCreateDialog builds the window and reads the touch-outside flag before the layout is
 * inflated and onViewCreated fills or hides the message, so setCanceledOnTouchOutside must be
 * called before the dialog is created.
 */
package com.valvato.library.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvato.library.R;
import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class LoadingDialogFragment extends BaseDialogFragment {
    /**
     * Read only by the back-key listener; when false, back presses are swallowed, independently of
     * the isCancelable() value handed to the Dialog.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside;
    private String message;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCanceledOnTouchOutside(final boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_loading, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView messageView = (TextView)view.findViewById(R.id.dialog_message);
        // With no message the text view is set GONE, so it takes no space in the layout instead of
        // leaving an empty line.
        if (message != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The title feature must be removed before the dialog receives its content view, which the
        // fragment supplies later from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 判断是否点击返回键取消
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so it can dismiss the dialog only
                    // while cancelable is true; other keys return false and are handled normally.
                    return !cancelable;
                }
                return false;
            }
        });
        //解决系统默认背景问题
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }
}
