/*
 * Base for dialog fragments: onAttach keeps the Context, onCreateDialog hands a fresh Builder to
 * setupBuilder and creates the AlertDialog from what it returns, and getListener finds a callback
 * on a host. Subclasses override setupBuilder to add items and buttons.
 */
package com.valvato.library.view.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.valvato.library.util.ToastUtil;

/**
 * DialogFragment base: by default the dialog is an AlertDialog that subclasses fill in setupBuilder.
 * Listeners are looked up on the target fragment first, then on the activity.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateDialog, which the fragment lifecycle runs after onAttach.
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new Builder each time, so a dialog recreated after a restore is built from scratch.
        return setupBuilder(new Builder(context)).create();
    }

    /** Fills in the dialog; returns the builder as it is by default. */
    protected Builder setupBuilder(Builder builder) {
        return builder;
    }

    protected <T> T getListener(Class<T> listenerClass) {
        // A set target fragment wins even if it does not implement the listener; only without a
        // target is the parent fragment tried.
        Fragment target = getTargetFragment() != null ? getTargetFragment() : getParentFragment();
        // isInstance is false for null, so a missing fragment falls through to the activity check;
        // e.g. no target, a non-matching parent and a matching activity give the activity, and
        // null comes back when nothing matches.
        if (listenerClass.isInstance(target)) {
            return listenerClass.cast(target);
        }
        if (listenerClass.isInstance(getActivity())) {
            return listenerClass.cast(getActivity());
        }
        return null;
    }

    /**
     * Same as getListener.
     */
    protected <T> T getDialogListener(Class<T> listenerClass) {
        return getListener(listenerClass);
    }

    public void showToast(@NonNull String toast) {
        ToastUtil.showShort(toast);
    }

    public void showToast(@NonNull String toast, int duration) {
        ToastUtil.showWithDuration(toast, duration);
    }

    public void showToastRes(@StringRes int res) {
        ToastUtil.showShortRes(res);
    }

    /**
     * Builds the AlertDialog that onCreateDialog returns.
     */
    public static class Builder {
        /**
         * Each setter changes this wrapped builder and returns this, so calls chain.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** The button only closes the dialog. */
        public Builder setNegativeButton(String text) {
            // A null listener still closes the dialog, since AlertDialog dismisses on any button
            // click.
            builder.setNegativeButton(text, null);
            return this;
        }

        public AlertDialog create() {
            return builder.create();
        }
    }
}
