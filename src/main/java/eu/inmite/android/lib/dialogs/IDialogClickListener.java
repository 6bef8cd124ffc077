package eu.inmite.android.lib.dialogs;

/**
 * Callbacks for the dialog's two buttons, each given the request code.
 */
public interface IDialogClickListener {
    /**
     * callback for positive button click
     *
     */
    public void onPositiveButtonClicked(int pRequestCode);

    /**
     * callback for negative button click
     *
     */
    public void onNegativeButtonClicked(int pRequestCode);
}
