/*
 * queueEvent wraps a task in a GlContextSafeRunnable and hands it to attemptToQueue, which passes
 * it to the surface view's queueEvent. When the task runs, it checks for a current EGL context and
 * runs the wrapped task only if one exists. Otherwise its RetryManager decides whether the view's
 * postDelayed schedules another attemptToQueue after the interval. The only shared state is the
 * weak reference to the view, and each wrapped task keeps its own retry count.
 */
package com.solviren.android.mapquest3d;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.os.Build;

import com.solviren.android.common.util.ApiUtil;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Queues events onto the surface view's GL thread. An event that finds no GL context when it runs is
 * queued again after its retry interval, as long as it has retries left.
 */
public class GlContextSafeQueue {

    private static final String LOG_TAG = GlContextSafeQueue.class.getName();
    /**
     * Any shorter interval is raised to this value, so a requested 200 ms becomes 1000 ms.
     */
    private static final int MINIMUM_RETRY_INTERVAL_MS = 1000;
    private static final int DEFAULT_RETRY_INTERVAL_MS = 4000;
    /**
     * Passing -1 as the retry count selects unlimited retries, and any other value is counted
     * down.
     */
    public static final int INFINITE_RETRIES = -1;
    /**
     * The weak reference does not keep the view from being collected, and once the view is gone,
     * queueing and requeueing do nothing.
     */
    private WeakReference mSurfaceViewReference;

    public GlContextSafeQueue(MapQuest3DSurfaceView surfaceView) {
        mSurfaceViewReference = new WeakReference(surfaceView);
    }

    private static abstract class RetryManager {
        /**
         * A count of 3 allows three requeues. A count of 0, or any negative value other than -1,
         * gives none, because shouldRetry needs a count above zero.
         */
        public static RetryManager get(int numRetries) {
            if (numRetries == INFINITE_RETRIES) {
                return new InfiniteRetries();
            } else {
                return new FiniteRetries(numRetries);
            }
        }

        public abstract boolean shouldRetry();
        public abstract void onRetry();
    }

    private static class InfiniteRetries extends RetryManager {

        @Override
        public boolean shouldRetry() {
            return true;
        }

        @Override
        public void onRetry() {}
    }

    private static class FiniteRetries extends RetryManager {

        private int mNumRetries;

        public FiniteRetries(int numRetries) {
            mNumRetries = numRetries;
        }

        @Override
        public boolean shouldRetry() {
            return (mNumRetries > 0);
        }

        @Override
        public void onRetry() {
            // The count drops once after each requeue, so a starting count of 2 retries twice and
            // then discards the task at 0.
            mNumRetries--;
        }
    }

    /**
     * This is an inner class so that it can reach the enclosing queue's hasGlContext and
     * attemptToRequeue.
     */
    public class GlContextSafeRunnable implements Runnable {

        private Runnable mRunnable;
        private String mName;
        private int mIntervalInMs;
        private RetryManager mRetryManager;

        private GlContextSafeRunnable(Runnable runnable, String name, int intervalInMs, int numRetries) {
            mRunnable = runnable;
            mName = name;
            mIntervalInMs = Math.max(intervalInMs, MINIMUM_RETRY_INTERVAL_MS);
            mRetryManager = RetryManager.get(numRetries);
        }

        private void handleFailedToRun() {
            StringBuilder message = new StringBuilder()
                .append("could not perform event ")
                .append(mName)
                .append(" because OpenGl context was not available, ");
            if (mRetryManager.shouldRetry()) {
                message.append("attempting to requeue");
                // After the interval, the requeue goes back through attemptToQueue, so it still
                // needs a live view with a renderer, or it is dropped.
                attemptToRequeue(this);
                mRetryManager.onRetry();
            } else {
                message.append("discarding event");
            }
            message.toString();
        }

        public int getInterval() {
            return mIntervalInMs;
        }

        public String getName() {
            return mName;
        }

        @Override
        public void run() {
            // The context is checked on the thread running the task, which is the GL thread when
            // the view dispatches it.
            if (hasGlContext()) {
                mRunnable.run();
            } else {
                handleFailedToRun();
            }
        }

    }

    final void attemptToQueue(GlContextSafeRunnable glContextSafeRunnable) {
        // A collected view or a missing renderer drops the task at once, and the retry count is
        // not used for either case.
        MapQuest3DSurfaceView view = (MapQuest3DSurfaceView) mSurfaceViewReference.get();

        if (view != null) {
            if (view.getRenderer() != null) {
                view.queueEvent(glContextSafeRunnable);
            } else {
                // no renderer yet, the event is dropped
                String message = "dropped event " + glContextSafeRunnable.getName() + " because renderer was null";
            }
        }
    }

    private void attemptToRequeue(final GlContextSafeRunnable runnable) {
        MapQuest3DSurfaceView view = (MapQuest3DSurfaceView) mSurfaceViewReference.get();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptToQueue(runnable);
                }
            }, runnable.getInterval());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasGlContext()
    {
        // API 17 and later use EGL14, and earlier versions use EGL10 from EGLContext.getEGL().
        // Both compare the current context with their no-context value.
        if (ApiUtil.hasJellyBeanMr1()) {
            return !EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT);
        } else {
            @SuppressWarnings("deprecation")
            EGL10 egl = (EGL10) EGLContext.getEGL();
            return !egl.eglGetCurrentContext().equals(EGL10.EGL_NO_CONTEXT);
        }
    }

    public void queueEvent(Runnable runnable, String name) {
        // The defaults are a 4000 ms interval with unlimited retries, so the task keeps retrying
        // for as long as the view and its renderer exist.
        queueEvent(runnable, name, DEFAULT_RETRY_INTERVAL_MS, INFINITE_RETRIES);
    }

    /**
     * For example, an interval of 500 with 3 retries is raised to 1000 ms, so up to three requeues
     * come one second apart before the task is discarded.
     */
    public void queueEvent(Runnable runnable, String name, int retryIntervalInMs, int numberOfRetries) {
        attemptToQueue(new GlContextSafeRunnable(runnable, name, retryIntervalInMs, numberOfRetries));
    }
}
