package com.solviren.android.commute.services;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// =========================================================================================
// Implementations.
// =========================================================================================

public class ServiceRequestRepeater<T> implements RequestRepeater {

    /**
     * Forwards to whichever handler is current when the result arrives, so results of requests
     * still running after stopUpdates are dropped.
     */
    private ServiceListener<T> mCoreListener = new ServiceListener<T>() {
        @Override
        public void onSuccess(T response) {
            mResultHandler.onSuccess(response);
        }

        @Override
        public void onFailure(Void response) {
            mResultHandler.onFailure(response);
        }
    };

    // schedulable task responsible for making a start request.
    private class StartRequestTask implements Runnable {
        // cycle this request belongs to; results from earlier cycles are dropped.
        private final int mTaskCycle = mCycle;

        @Override
        public void run() {
            mServiceToRepeat.makeRequest(new ServiceListener<T>() {
                @Override
                public void onSuccess(T response) {
                    if (mTaskCycle == mCycle) {
                        mCoreListener.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(Void response) {
                    if (mTaskCycle == mCycle) {
                        mCoreListener.onFailure(response);
                    }
                }
            });
        }
    }

    // changes on every start and stop, so each request cycle is told apart from older ones.
    private volatile int mCycle;

    // designates a response handler for either success or failure of requests.
    abstract class ResultHandler {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Void response);
    }

    private ResultHandler mActiveResultHandler = new ResultHandler() {
        @Override
        public void onSuccess(T response) {
            mListener.onSuccess(response);
            // Scheduling after each result keeps one request cycle going, and the interval counts
            // from the result, not the request start.
            scheduleUpdate();
        }

        @Override
        public void onFailure(Void response) {
            mListener.onFailure(response);
            // Failures also schedule the next request, so repeating continues after errors.
            scheduleUpdate();
        }
    };

    private ResultHandler mInactiveResultHandler = new ResultHandler() {
        @Override
        public void onSuccess(T response) {
            // do nothing.
        }

        @Override
        public void onFailure(Void response) {
            // do nothing.
        }
    };

    ResultHandler mResultHandler;

    private ScheduledFuture mScheduledStartRequestTask;

    private ScheduledThreadPoolExecutor mExecutor;

    // service that this object will make repeated requests to.
    private Service<T> mServiceToRepeat;

    // destination listener for results from repeated requests.
    ServiceListener<T> mListener;

    // interval to perform repeated requests.
    private int mRepeatInterval;
    private TimeUnit mRepeatIntervalUnit;

    public ServiceRequestRepeater(
            Service<T> service,
            ServiceListener<T> listener,
            int repeatInterval,
            TimeUnit repeatIntervalUnit) {

        mServiceToRepeat = service;
        mListener = listener;
        mRepeatInterval = repeatInterval;
        mRepeatIntervalUnit = repeatIntervalUnit;
        // One thread, so queued requests run one at a time in order.
        mExecutor = new ScheduledThreadPoolExecutor(1);
        // Starts inactive; nothing runs until startUpdates.
        mResultHandler = mInactiveResultHandler;
    }

    /**
     * Cancels the currently scheduled request.
     */
    private void cancelUpdate() {
        if (mScheduledStartRequestTask != null) {
            // May interrupt a request already running on the executor thread.
            mScheduledStartRequestTask.cancel(true);
            mScheduledStartRequestTask = null;
        }
    }

    /**
     * Schedules a request to be executed based at the provided repeat interval.
     */
    final void scheduleUpdate() {
        mScheduledStartRequestTask = mExecutor.schedule(
                new StartRequestTask(),
                mRepeatInterval,
                mRepeatIntervalUnit);
    }

    /**
     * Executes a request right away on the executor.
     */
    private void updateImmediately() {
        mExecutor.execute(new StartRequestTask());
    }

    /**
     * Returns whether this repeater is active (actively making repeated requests).
     */
    @Override
    public boolean isActive() {
        // Activity is defined only by which handler is current.
        return mResultHandler == mActiveResultHandler;
    }

    /**
     * Start repeating requests.
     */
    @Override
    public void startUpdates() {
        mCycle++;
        mResultHandler = mActiveResultHandler;
        // stopUpdates shut the executor down, so a restart needs a new one.
        if (mExecutor.isShutdown()) {
            mExecutor = new ScheduledThreadPoolExecutor(1);
        }
        // Handler is switched first so the result of this immediate request schedules the next
        // one.
        updateImmediately();
    }

    /**
     * Stop repeating requests.
     */
    @Override
    public void stopUpdates() {
        cancelUpdate();
        mCycle++;
        // Swapped after cancelling, so a result arriving later is ignored and schedules nothing.
        mResultHandler = mInactiveResultHandler;
        // Ends the executor's thread, so a stopped repeater that is dropped leaves none behind.
        mExecutor.shutdown();
    }
}
