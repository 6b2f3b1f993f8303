/*
 * Runs the on-screen flow for saving a schedule endpoint to the server as a small state machine.
 * start stores the model and listener and enters a loading state, which shows a cancellable
 * progress dialog and sends the save request. On success the dialog closes and onSaved is called.
 * On failure a retry state shows its own dialog: retry goes back to loading and cancel reports
 * onCanceled. Canceling while loading cancels the pending request by its id, and each step records
 * a "save_schedule" tracking event.
 */
package com.solviren.android.commute.presenter;

import android.app.Activity;
import android.content.Context;

import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commute.ui.LoadingDialog;
import com.solviren.android.commute.ui.LoadingFailedDialog;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import tracker.TrackingService;

public class SaveScheduleUiSequence {
    /**
     * Fragment tags under which the progress and retry dialogs are shown.
     */
    private static final String LOADING_DIALOG_ID = "LoadingDialog";
    private static final String RETRY_DIALOG_ID = "RetryDialog";

    private Activity mActivity;
    private DataLoadSaveService mDataLoadSaveService;

    private SaveSequenceListener mListener;
    private ScheduleEndpointModel mScheduleEndpointModel;
    private State mState;

    public interface SaveSequenceListener {
        void onCanceled();

        void onSaved();
    }

    /**
     * The save service is built from the application context and the stored user credentials, so
     * it does not hold on to the activity itself.
     */
    public SaveScheduleUiSequence(Activity activity) {
        mActivity = activity;
        final Context context = mActivity.getApplicationContext();

        final UserCredentials userCredentials = UserCredentials.retrieve(context);
        mDataLoadSaveService = DataLoadSaveService.create(context, userCredentials);
    }

    /**
     * The previous state is simply dropped: each handler dismisses its own dialog before it calls
     * this, so only one dialog is up at a time.
     */
    private void changeState(State newState) {
        mState = newState;
        mState.start();
    }

    /**
     * The model and listener must be set before the loading state starts, because every state
     * reads these fields. Calling start again replaces them and begins a new save.
     */
    public void start(ScheduleEndpointModel scheduleEndpointModel, SaveSequenceListener listener) {
        mScheduleEndpointModel = scheduleEndpointModel;
        mListener = listener;

        changeState(new LoadingState());
    }

    private interface State {
        void start();
    }

    /**
     * Shows the progress dialog and owns one save request. It ends in exactly one of three ways:
     * saved, failed (which moves to retry) or canceled by the user.
     */
    private class LoadingState implements State, DataLoadSaveService.DataSavedListener, LoadingDialog.ActionCanceledListener {
        private String mRequestId;
        private LoadingDialog mDialog;

        @Override
        public void start() {
            logScheduleSavingScreen();

            mDialog = LoadingDialog.newInstance(R.string.server_saving_message);
            mDialog.setActionCanceledListener(this);
            // The dialog is shown before the request is sent, so a quick save callback always
            // finds a dialog to dismiss.
            mDialog.show(mActivity.getFragmentManager(), LOADING_DIALOG_ID);

            // The returned id is kept only so that onActionCanceled can cancel this specific
            // request.
            mRequestId = mDataLoadSaveService.saveScheduleEndpointToServer(mScheduleEndpointModel, this);
        }

        @Override
        public void onDataSaved() {
            logScheduleSaved();
            // Allowing state loss lets the dismissal go through even if the activity state was
            // already saved when the asynchronous callback arrives.
            mDialog.dismissAllowingStateLoss();
            mListener.onSaved();
        }

        @Override
        public void onDataSaveFailed() {
            logSaveFailed();
            mDialog.dismissAllowingStateLoss();
            changeState(new RetryState());
        }

        @Override
        public void onActionCanceled() {
            logCancelSaving();
            // The pending request is canceled before the listener is told, so the user's cancel is
            // not followed by a late save result.
            mDataLoadSaveService.cancelRequest(mRequestId);
            mDialog.dismissAllowingStateLoss();
            mListener.onCanceled();
        }
    }

    /**
     * Offers retry or cancel after a failed save. It sends no request of its own.
     */
    private class RetryState implements State, LoadingFailedDialog.DialogListener {
        private LoadingFailedDialog mDialog;

        @Override
        public void start() {
            mDialog = LoadingFailedDialog.newInstance(R.string.save_failed_message_content);
            mDialog.setDialogListener(this);
            // This can run from the asynchronous failure callback, so the dialog is shown allowing
            // state loss.
            mDialog.showAllowingStateLoss(mActivity.getFragmentManager(), RETRY_DIALOG_ID);
        }

        @Override
        public void onRetry() {
            logRetryOnFail();
            mDialog.dismissAllowingStateLoss();
            // A fresh LoadingState means a new dialog and a new request id for the new attempt.
            changeState(new LoadingState());
        }

        @Override
        public void onCancel() {
            logCancelOnFail();
            mDialog.dismissAllowingStateLoss();
            mListener.onCanceled();
        }
    }

    /*
    The following stuff is for tracking events.
     */

    private void logScheduleSavingScreen() {
        // Tracking events are named by path segments: the shared "save_schedule" prefix, then the
        // stage, and for a failure also the user's choice.
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "saving")
                .build();
        TrackingService.getInstance().track(event);
    }

    private void logScheduleSaved() {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "success")
                .build();
        TrackingService.getInstance().track(event);
    }

    private void logCancelOnFail() {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "failed", "cancel")
                .build();

        TrackingService.getInstance().track(event);
    }

    private void logCancelSaving() {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "canceled")
                .build();

        TrackingService.getInstance().track(event);
    }

    private void logRetryOnFail() {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "failed", "retry")
                .build();

        TrackingService.getInstance().track(event);
    }

    private void logSaveFailed() {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(mActivity, "save_schedule", "failed")
                .build();
        TrackingService.getInstance().track(event);
    }
}
