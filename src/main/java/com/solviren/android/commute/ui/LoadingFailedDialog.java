package com.solviren.android.commute.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solviren.android.commutedev.R;

/**
 * Retry/cancel dialog; as a FlexibleDialogFragment it can be shown with showAllowingStateLoss
 * after the state is saved.
 */
public class LoadingFailedDialog extends FlexibleDialogFragment {

    /**
     * Public interface for the callbacks that happen when the dialog goes away.
     */
    public static interface DialogListener {
        /**
         * The retry button was pressed.
         */
        public void onRetry();

        /**
         * The cancel button or the back key was pressed.
         */
        public void onCancel();
    }

    private static final String MESSAGE_ARG = "message";

    /**
     * Not kept in the arguments, so it must be set again after the fragment is recreated; with no
     * listener, the buttons only close the dialog.
     */
    private DialogListener mListener;

    private class ButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the two buttons set in onCreateDialog arrive here; any other id is ignored.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    makeCancelCallback();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    makeRetryCallback();
                    break;
            }
        }
    }

    private class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Key-up only and not canceled, so one press gives one callback; returning true keeps
            // the back key from acting on its own.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                    !event.isCanceled()) {
                makeCancelCallback();
                return true;
            }
            return false;
        }
    }

    /**
     * If there is a {@link com.solviren.android.commute.ui.LoadingFailedDialog.DialogListener} registered with this dialog,
     * make sure to call its {@link com.solviren.android.commute.ui.LoadingFailedDialog.DialogListener#onCancel()}
     * method.
     */
    private void makeCancelCallback() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * If there is a {@link com.solviren.android.commute.ui.LoadingFailedDialog.DialogListener} registered with this dialog,
     * make sure to call its {@link com.solviren.android.commute.ui.LoadingFailedDialog.DialogListener#onRetry()}
     * method.
     */
    private void makeRetryCallback() {
        if (mListener != null) {
            mListener.onRetry();
        }
    }

    /**
     * Generate a dialog showing a generic customizable alert message with a retry and cancel option.
     *
     * @param messageResource the resource id of the message you want to see
     */
    public static LoadingFailedDialog newInstance(int messageResource) {
        LoadingFailedDialog dialog = new LoadingFailedDialog();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ARG, messageResource);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message argument is a resource id. Because the dialog is not cancelable and outside
        // touches are off, the two buttons and the back key are the only ways out, and each
        // reports to the listener.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_failed_message_title)
                .setMessage(getArguments().getInt(MESSAGE_ARG))
                .setPositiveButton(R.string.save_failed_message_retry, new ButtonListener())
                .setNegativeButton(R.string.save_failed_message_cancel, new ButtonListener())
                .setOnKeyListener(new BackKeyListener())
                .setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Set the listener for the callbacks coming out of this dialog.
     *
     * @param listener the callback handler for retry or cancel callbacks from the dialog
     */
    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }
}
