/*
 * Runs the flow that finds the user's current address. findCurrentLocationAddress shows a loading
 * dialog, asks the location service for a fix asynchronously and starts a 20-second timeout on the
 * main thread. When the fix arrives, the timeout is stopped and a reverse-geocode request starts;
 * its handler dismisses the loading dialog and either passes the first address to the listener or
 * shows a toast. A timeout or network error dismisses the loading dialog and shows a retry dialog,
 * whose retry restarts the flow. The shared mCurrentLocationLookupCancelled flag makes late
 * location or geocode callbacks be ignored after a cancel or timeout, and each step is logged as a
 * tracking event.
 */
package com.solviren.android.commute.presenter;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solviren.android.common.geocode.GeocodeHandler;
import com.solviren.android.common.geocode.GeocodeResponse;
import com.solviren.android.common.geocode.GeocodeTask;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.network.NetworkHandler;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.commute.services.location.BaseGeocodeService;
import com.solviren.android.commute.services.location.CurrentLocationListener;
import com.solviren.android.commute.services.location.CurrentLocationService;
import com.solviren.android.commute.services.location.GeocodeService;
import com.solviren.android.commute.ui.LoadingDialog;
import com.solviren.android.commute.ui.LoadingFailedDialog;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import java.util.concurrent.TimeUnit;

import tracker.TrackingService;

public class CurrentLocationUiSequence implements LoadingDialog.ActionCanceledListener, LoadingFailedDialog.DialogListener {

    private static final String LOADING_DIALOG_ID = "LoadingDialog";
    private static final String RETRY_DIALOG_ID = "RetryDialog";

    /**
     * 20 seconds converted to 20000 milliseconds, the delay passed to postDelayed.
     */
    private static final int LOCATION_LOOKUP_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(20);

    private Activity mActivity;

    private CurrentLocationService mLocationService;

    GeocodeService mGeocodeService;

    AddressFoundListener mListener;

    DialogFragment mLoadingDialog;

    /**
     * used to cancel the current retry loop.
     */
    boolean mCurrentLocationLookupCancelled;

    /**
     * service call that retrieves the current place name at the current user placeLocation from
     * the map API.
     */
    GeocodeTask mRunningGeocodeTask;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread where the dialogs
     * are touched.
     */
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    GeocodeHandler mGeocodeHandler = new GeocodeHandler() {
        @Override
        public void handleGeocodeResponse(final GeocodeResponse response) {
            // Responses that arrive after a cancel or timeout are dropped without touching the
            // dialog or the listener.
            if (!mCurrentLocationLookupCancelled) {
                mLoadingDialog.dismissAllowingStateLoss();
                logLookupSuccess(response);
                if (response.hasLocations()) {
                    if (mListener != null) {
                        // Only the first location in the response is handed on.
                        mListener.onAddressFound(response.getLocation(0));
                    }
                } else {
                    displayNoResultsToast();
                }
            }
        }

        @Override
        public void handleNetworkError(final NetworkHandler.NetworkError networkError) {
            String s = "network error on reverse geocode: " + networkError;
            handleLookupFailure();
        }
    };

    public CurrentLocationUiSequence(final Activity activity, final CoreInfoModel coreInfo, final AddressFoundListener listener) {
        mActivity = activity;
        // The location and geocode services are built once here and reused by every attempt,
        // including retries.
        mLocationService = BaseCurrentLocationService.getInstance(activity);
        mGeocodeService = new BaseGeocodeService(coreInfo.getReverseGeocodeUrl(), coreInfo.getApiKey());
        mListener = listener;
    }

    /**
     * The pending location request itself is not cancelled; its later callback is ignored through
     * the flag instead. Only a geocode task that has already started gets cancelled.
     */
    final void cancelCurrentLocationLookup() {
        mCurrentLocationLookupCancelled = true;
        if (mRunningGeocodeTask != null) {
            mRunningGeocodeTask.cancel(true);
        }
    }

    private DialogFragment displayLoadingDialog() {
        // This object is registered as the dialog's cancel listener, so onActionCanceled is the
        // cancel path while loading.
        final DialogFragment dialog = LoadingDialog.newInstance(R.string.finding_current_location);
        ((LoadingDialog)dialog).setCancelOnTouchOutside(true);
        ((LoadingDialog)dialog).setActionCanceledListener(this);
        dialog.show(mActivity.getFragmentManager(), LOADING_DIALOG_ID);
        return dialog;
    }

    final void displayNoResultsToast() {
        Toast.makeText(mActivity, mActivity.getResources().getText(R.string.no_address_found), Toast.LENGTH_LONG).show();
    }

    private DialogFragment displayRetryDialog() {
        // This object is the dialog's listener, so its retry and cancel choices come back as
        // onRetry and onCancel.
        final DialogFragment dialog = LoadingFailedDialog.newInstance(R.string.finding_current_location_error);
        ((LoadingFailedDialog)dialog).setDialogListener(this);
        ((LoadingFailedDialog)dialog).showAllowingStateLoss(mActivity.getFragmentManager(), RETRY_DIALOG_ID);
        return dialog;
    }

    /**
     * Shared failure path for both the timeout and geocode network errors; it expects
     * mLoadingDialog to have been set by findCurrentLocationAddress.
     */
    final void handleLookupFailure() {
        logLookupFailed();
        mLoadingDialog.dismissAllowingStateLoss();
        displayRetryDialog();
    }

    private void logCancelOnFail() {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "failed",
                "cancel").build());
    }

    private void logLoadingDialogShown() {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "loading").build());
    }

    private void logLookupCanceled() {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "canceled").build());
    }

    private void logLookupFailed() {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "failed").build());
    }

    final void logLookupSuccess(final GeocodeResponse response) {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "success")
                .putProperty("num_locations", response.getLocations().size()).build());
    }

    private void logRetryOnFail() {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                mActivity,
                "find_current_location",
                "failed",
                "retry").build());
    }

    private void startTimeout() {
        mTimeoutHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Setting the cancel flag first means a location fix that arrives later is
                        // ignored instead of starting a geocode.
                        cancelCurrentLocationLookup();
                        handleLookupFailure();
                    }
                },
                LOCATION_LOOKUP_TIMEOUT
        );
    }

    final void stopTimeout() {
        // Passing null clears every pending post on this handler; startTimeout is its only user,
        // so this removes the timeout.
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    public void findCurrentLocationAddress() {
        // Reset first so that a retry after a cancel or timeout is not ignored by the callbacks
        // below.
        mCurrentLocationLookupCancelled = false;
        // The dialog is created before the request starts because the callbacks dismiss
        // mLoadingDialog.
        mLoadingDialog = displayLoadingDialog();
        logLoadingDialogShown();
        mLocationService.getCurrentLocationAsync(new CurrentLocationListener() {
            @Override
            public void onCurrentLocationEstablished(final Location location) {
                // The fix has arrived, so the timeout no longer applies; the geocode step has no
                // timer of its own and ends through its handler.
                stopTimeout();
                if (!mCurrentLocationLookupCancelled) {
                    mRunningGeocodeTask = mGeocodeService.getAddressForLocationAsync(location, mGeocodeHandler);
                }
            }
        });
        startTimeout();
    }

    @Override
    public void onActionCanceled() {
        // Cancel while loading: stop the timer so it cannot show a retry dialog after the user has
        // backed out.
        stopTimeout();
        logLookupCanceled();
        mLoadingDialog.dismissAllowingStateLoss();
        cancelCurrentLocationLookup();
    }

    /**
     * Cancel chosen in the retry dialog. By then the timer has either fired or been stopped, so
     * only the flag and any geocode task need cancelling.
     */
    @Override
    public void onCancel() {
        logCancelOnFail();
        cancelCurrentLocationLookup();
    }

    @Override
    public void onRetry() {
        logRetryOnFail();
        // Dismisses the loading dialog of the failed attempt before findCurrentLocationAddress
        // replaces mLoadingDialog with a new one.
        mLoadingDialog.dismiss();
        findCurrentLocationAddress();
    }

    /**
     * Receives the first address of a successful lookup; the sequence skips the call when the
     * listener is null.
     */
    public interface AddressFoundListener {
        void onAddressFound(final Address address);
    }
}
