package com.solviren.android.commute.presenter;

/**
 * The combined callback from the two stages of retry dialog (loading and retry). This is used
 * when an action needs to be taken when a retriable action resolves, no matter which method is
 * used.
 *
 */
public interface RetryDialogCallback {

    /**
     * Called when the overall action is canceled by any mechanism (i.e. loading dialog or retry
     * dialog).
     *
     */
    void onCanceled();

    /**
     * Called when the overall action initiates a retry.
     *
     */
    void onRetry();

    /**
     * Called when the overall action starts out or when it is tried as a result of a call to
     * {@link com.solviren.android.commute.presenter.RetryDialogSequence#showLoading()}.
     *
     */
    void onTry();

}
