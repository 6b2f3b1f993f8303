package com.solviren.android.commute.tracking;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.solviren.android.commute.ui.ViewPagerFlipperRunnable;

import event.TrackingEvent;

import java.lang.ref.WeakReference;

import tracker.TrackingService;

/**
 * allows for tracking of num pages (named) and the methods that triggered them to be shown to the user...
 */
public class PageChangeTracker implements ViewPager.OnPageChangeListener, ViewPagerFlipperRunnable.BeforePageFlipListener {

    /**
     * Held weakly so the tracker does not keep the activity alive; once it is gone, events are no
     * longer sent.
     */
    private WeakReference mParentActivityReference;

    private String[] mTrackingNamesInOrder;

    private ShowMechanism mPageShowMechanism;

    public PageChangeTracker(Activity parentActivity, String[] trackingNamesInOrder) {
        mParentActivityReference = new WeakReference(parentActivity);
        mTrackingNamesInOrder = trackingNamesInOrder;
        resetPageShowRecord();
    }

    public PageChangeTracker(Activity context, String[] trackingNames, int initialPage) {
        this(context, trackingNames);
        // The first page is reported as INITIAL; trackForPage then resets to MANUAL, so later
        // selections default to manual.
        mPageShowMechanism = ShowMechanism.INITIAL;
        trackForPage(initialPage);
    }

    /**
     * The flipper calls this before it changes the page, so the onPageSelected that follows
     * reports AUTO.
     */
    @Override
    public void onPageAboutToBeFlipped() {
        // indicate that the auto-flipper just changed the page
        mPageShowMechanism = ShowMechanism.AUTO;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The target of the swipe gesture was completed by the user, recorded as a "manual scroll" by default
     */
    @Override
    public void onPageSelected(int newPageNum) {
        trackForPage(newPageNum);
    }

    private void recordAutoFlip() {
        mPageShowMechanism = ShowMechanism.AUTO;
    }

    private void resetPageShowRecord() {
        mPageShowMechanism = ShowMechanism.MANUAL;
    }

    private void trackForPage(int pageNum) {
        Activity activity = (Activity) mParentActivityReference.get();

        // if the parent is still here and the tracking has been set for the page number
        if ((activity != null) && (pageNum < mTrackingNamesInOrder.length)) {
            TrackingService.getInstance().track(TrackingEvent
                    .Factory
                    .builderForNamed(activity, mTrackingNamesInOrder[pageNum])
                    .putProperty("position", pageNum)
                    .putProperty("show_type", mPageShowMechanism)
                    .build());
        }
        // Reset after every page so an AUTO or INITIAL flag applies to one page change only.
        resetPageShowRecord();
    }

    static private enum ShowMechanism {
        INITIAL, // for first paint
        AUTO,
        MANUAL
    }


}
