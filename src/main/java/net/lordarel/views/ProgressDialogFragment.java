/*
 * Builds a non-cancelable, indeterminate spinner ProgressDialog in onCreateDialog. It reads the
 * message from the arguments that the one-argument constructor stores. TAG gives callers a fixed
 * name for adding and finding the fragment.
 */
package net.lordarel.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog, with an optional message, shown while work runs. The message is
 * kept in the arguments so that the dialog comes back with it after a configuration change.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getName();

	private static final String MESSAGE = "message";

	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(String message) {
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		setArguments(args);
	}

	/**
	 * Not cancelable: its users dismiss it themselves once their work is done.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set on the fragment, so neither the back key nor a tap outside closes the dialog.
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The no-argument constructor sets no arguments, so in that case the dialog has no
		// message.
		if (getArguments() != null) {
			dialog.setMessage(getArguments().getString(MESSAGE));
		}
		return dialog;
	}
}
