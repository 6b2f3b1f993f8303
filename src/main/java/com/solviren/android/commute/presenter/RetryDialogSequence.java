package com.solviren.android.commute.presenter;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.solviren.android.commute.ui.LoadingDialog;
import com.solviren.android.commute.ui.LoadingFailedDialog;

/**
 * Manages a sequence of dialogs. The sequence begins by trying an action (the "Loading" phase)
 * and if that fails a retry dialog is shown.
 *
 */
public abstract class RetryDialogSequence implements RetryDialogCallback {

    /**
     * constants for fragment transaction tags.
     */
    private static class Tag {
        private static final String LOADING = "loading";
        private static final String RETRY = "retry";
    }

    /**
     * At most one dialog is tracked; each show dismisses the previous one first.
     */
    private DialogFragment mDialog;

    private final FragmentManager mFragmentManager;

    private final int mRetryRsrcId;

    private final int mTryRsrcId;

    /**
     * Listens for canceled and retry messages and does the appropriate actions.
     *
     */
    private final class LoadingListener implements LoadingDialog.ActionCanceledListener, LoadingFailedDialog.DialogListener {

        @Override
        public final void onActionCanceled() {
            // mDialog stays set here; the next dismiss or show clears it.
            onCanceled();
        }

        @Override
        public final void onCancel() {
            dismiss();
            onCanceled();
        }

        @Override
        public final void onRetry() {
            dismiss();
            // Shown before onRetry so the work runs with the loading dialog up; onTry is not
            // called on this path.
            showLoadingDialog();
            RetryDialogSequence.this.onRetry();
        }
    }

    /**
     * Constructor.
     *
     * @param fm            Fragment manager used to show the dialogs.
     * @param tryRsrcId   the string resource ID for the "finding" text
     * @param retryRsrcId the string resource ID for the 'failed' text.
     */
    public RetryDialogSequence(final FragmentManager fm, final int tryRsrcId, final int retryRsrcId) {
        mFragmentManager = fm;
        mTryRsrcId = tryRsrcId;
        mRetryRsrcId = retryRsrcId;
    }

    /**
     * Create the loading dialog.
     *
     */
    private LoadingDialog createLoadingDialog() {
        final LoadingDialog ld = LoadingDialog.newInstance(mTryRsrcId);
        // Every dialog gets its own listener, and all of them route back to this sequence.
        ld.setActionCanceledListener(new LoadingListener());
        return ld;
    }

    /**
     * Create the retry dialog.
     *
     */
    private LoadingFailedDialog createRetryDialog() {
        final LoadingFailedDialog ld = LoadingFailedDialog.newInstance(mRetryRsrcId);
        ld.setDialogListener(new LoadingListener());
        return ld;
    }

    /**
     * Show the loading dialog.
     *
     */
    private void showLoadingDialog() {
        dismiss();
        mDialog = createLoadingDialog();
        mDialog.show(mFragmentManager, Tag.LOADING);
    }

    /**
     * Dismiss the currently active retry dialog.
     *
     */
    public void dismiss() {
        if (mDialog != null) {
            // Cleared to null so repeated dismiss calls do nothing.
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /**
     * Default no-op; subclasses override it to react to a cancel from either dialog.
     */
    @Override
    public void onCanceled() {
        //do nothing
    }

    /**
     * Show the loading dialog and do work.
     *
     */
    public void showLoading() {
        showLoadingDialog();
        // onTry runs after the dialog is shown.
        onTry();
    }

    /**
     * Show the retry dialog.
     *
     */
    public void showRetry() {
        dismiss();
        // Replaces any loading dialog with the retry dialog.
        mDialog = createRetryDialog();
        mFragmentManager.beginTransaction().add(mDialog, Tag.RETRY).commitAllowingStateLoss();
    }

}
