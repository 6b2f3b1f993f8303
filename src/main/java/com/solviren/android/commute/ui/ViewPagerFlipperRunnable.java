/*
 * Moves a ViewPager forward one page at a time on a fixed period, scheduling itself on the pager's
 * handler. postDelayed schedules a run. Each run notifies the before-flip listener, moves to the
 * next page (wrapping to the first) and schedules the next run, so the cycle continues until
 * cancel removes it. Scheduling and cancelling do nothing while the pager has no handler, which is
 * the case when it is not attached to a window.
 */
package com.solviren.android.commute.ui;

import android.support.v4.view.ViewPager;

public class ViewPagerFlipperRunnable implements Runnable {

    public interface BeforePageFlipListener {
        void onPageAboutToBeFlipped();
    }

    /**
     * This no-op default means flipPage never needs a null check; setBeforePageFlipListener maps
     * null back to it.
     */
    private static final BeforePageFlipListener EMPTY_LISTENER = new BeforePageFlipListener() {
        @Override
        public final void onPageAboutToBeFlipped() {

        }
    };

    private final ViewPager mViewPager;

    private final int mPeriodMilliseconds;

    private BeforePageFlipListener mPageFlippedListener;

    public ViewPagerFlipperRunnable(final ViewPager viewPager, final int periodMilliseconds) {
        mViewPager = viewPager;
        mPeriodMilliseconds = periodMilliseconds;
        mPageFlippedListener = EMPTY_LISTENER;
    }

    private void flipPage() {
        // The listener runs before setCurrentItem so it can mark the coming page change as
        // automatic before the pager's page-change callbacks fire.
        mPageFlippedListener.onPageAboutToBeFlipped();
        mViewPager.setCurrentItem(getNextPageWrapAround());
    }

    private int getNextPageWrapAround() {
        // With 3 pages and current page 2, (2 + 1) % 3 = 0, back to the first page.
        return (mViewPager.getCurrentItem() + 1) % mViewPager.getAdapter().getCount();
    }

    private boolean hasPages() {
        // With no adapter, or only one page, run neither flips nor reschedules, so the cycle stops
        // until postDelayed is called again.
        return (mViewPager.getAdapter() != null) && (mViewPager.getAdapter().getCount() > 1);
    }

    private boolean isPrepared() {
        return mViewPager.getHandler() != null;
    }

    protected void addCallback() {
        mViewPager.getHandler().postDelayed(this, mPeriodMilliseconds);
    }

    public void cancel() {
        if (isPrepared()) {
            removeCallback();
        }
    }

    public void postDelayed() {
        if (isPrepared()) {
            addCallback();
        }
    }

    protected void removeCallback() {
        mViewPager.getHandler().removeCallbacks(this);
    }

    public void resetPostDelayed() {
        // Removing pending posts first keeps this path from leaving two runs queued, and the next
        // flip comes a full period later.
        cancel();
        postDelayed();
    }

    @Override
    public void run() {
        if (hasPages()) {
            flipPage();
            // The next run is scheduled only after a flip, so each run queues at most one more.
            postDelayed();
        }
    }

    public void setBeforePageFlipListener(BeforePageFlipListener pageFlippedListener) {
        mPageFlippedListener = pageFlippedListener == null ? EMPTY_LISTENER : pageFlippedListener;
    }

}
