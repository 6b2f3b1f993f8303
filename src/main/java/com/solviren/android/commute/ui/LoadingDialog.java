/*
 * Shows an indeterminate progress dialog in a fragment, with its message taken from a string
 * resource id stored in the fragment arguments. Releasing the back key notifies the
 * ActionCanceledListener instead of letting the dialog handle the key. Tapping outside cancels the
 * dialog only when that was enabled, and onCancel then reports to the same listener. The listener
 * and the touch-outside flag are plain fields, not arguments, so they must be set before the
 * dialog is created and are back at their defaults if the framework recreates the fragment.
 */
package com.solviren.android.commute.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class LoadingDialog extends DialogFragment {

    public static interface ActionCanceledListener {
        public void onActionCanceled();
    }

    private static final String MESSAGE_ARG = "message";

    private ActionCanceledListener mActionCanceledListener;

    private boolean mCancelOnTouchOutside;

    public static LoadingDialog newInstance(int messageResource) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        // Keeping the resource id in the arguments lets onCreateDialog read it again after the
        // fragment is recreated.
        args.putInt(MESSAGE_ARG, messageResource);
        dialog.setArguments(args);
        return dialog;
    }

    public boolean isCancelOnTouchOutside() {
        return mCancelOnTouchOutside;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel events reach the listener only when touch-outside cancelling is on; the back key
        // reports through BackKeyListener instead.
        if (mCancelOnTouchOutside && mActionCanceledListener != null) {
            mActionCanceledListener.onActionCanceled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(MESSAGE_ARG)));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackKeyListener());
        // The flag is read when the dialog is built, so changing it afterwards does not affect a
        // dialog that already exists.
        dialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);
        return dialog;
    }

    public void setActionCanceledListener(ActionCanceledListener actionCanceledListener) {
        mActionCanceledListener = actionCanceledListener;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        mCancelOnTouchOutside = cancelOnTouchOutside;
    }

    private class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acting only on the release of a back press that was not cancelled gives one callback
            // per press; returning true consumes the key so the dialog does not handle it itself.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP &&
                    !event.isCanceled()) {
                if (mActionCanceledListener != null) {
                    mActionCanceledListener.onActionCanceled();
                }
                return true;
            }
            // Other keys, and the back key's press-down event, go on to the dialog's default
            // handling.
            return false;
        }
    }
}
