/*
 * Lets the user pick one network environment from a list passed in the arguments. The choice is
 * reported, together with a second index passed through unchanged, to a listener found through
 * getDialogListener.
 */
package com.valvato.app.sammydress.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.valvato.library.view.dialog.base.BaseDialogFragment;

public class SwitchNetEnvironmentDialog extends BaseDialogFragment {

    private int secondSelection;
    private int selectedEnvironment;

    @Override
    protected BaseDialogFragment.Builder setupBuilder(BaseDialogFragment.Builder builder) {
        Bundle bundle = getArguments();
        // WHICH1 sets the item checked at first, and each tap overwrites it. WHICH2 is carried
        // through to the callback untouched.
        selectedEnvironment = bundle.getInt("WHICH1");
        secondSelection = bundle.getInt("WHICH2");
        String[] stringArray = bundle.getStringArray("DRESS_LILY_NET_DATA");
        builder.setSingleChoiceItems(stringArray, selectedEnvironment,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedEnvironment = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetEnvironmentListener listener = getListener();
                // If no listener is found, the choice is dropped.
                if (listener != null) {
                    listener.onEnvironmentSelected(selectedEnvironment, secondSelection);
                }
            }
        }).setNegativeButton("取消");
        return super.setupBuilder(builder);
    }

    /**
     * Called only from the positive button, with the last tapped index.
     */
    public interface NetEnvironmentListener {
        void onEnvironmentSelected(int selectedEnvironment, int secondSelection);
    }

    public NetEnvironmentListener getListener() {
        return getDialogListener(NetEnvironmentListener.class);
    }
}
