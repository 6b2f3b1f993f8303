package com.solviren.android.commute.presenter.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commute.tracking.BenefitsCarouselTracking;
import com.solviren.android.commute.tracking.PageChangeTracker;
import com.solviren.android.commute.ui.ViewPagerFlipperRunnable;
import com.solviren.android.commute.view.BenefitPageViewCallbacks;
import com.solviren.android.commute.view.adapter.BenefitsPagerAdapter;
import com.solviren.android.commutedev.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * This fragment displays an introduction to the app's benefits in an auto-flipping carousel.
 *
 */
public class BenefitsFragment extends AbstractFragment {

    /**
     * Period of the page flipper.
     */
    private static final int PAGE_FLIP_PERIOD_MS = 7000;

    /**
     * Filled by ButterKnife.inject in inflate(), so this and mViewPagerIndicator stay null until
     * onCreateView has run.
     */
    protected ViewPager mViewPager;

    protected CirclePageIndicator mViewPagerIndicator;

    /**
     * Created in onCreateView. onPause and onResume use it without a null check, so they rely on
     * the view having been created first.
     */
    private ViewPagerFlipperManager mPageFlipperManager;

    /**
     * Configures the user interface widget that indicates where (swipe-wise) the user is
     * in the list of benefits/features of the app.
     */
    private void connectViewPagerIndicator() {
        mViewPagerIndicator.setViewPager(mViewPager);
    }

    /**
     * Installs a pager adapter that runs the benefit pages.
     */
    private void loadViewPager() {
        BenefitsPagerAdapter adapter = new BenefitsPagerAdapter(mBenefitPageViewCallbacks);
        // The adapter must be set before connectViewPagerIndicator() runs, because the indicator
        // binds to the pager and its current content.
        mViewPager.setAdapter(adapter);
    }

    /**
     * Creates the manager of the runnable that automatically flips pages after a certain period,
     * and sets up page tracking.
     */
    private void createPageFlipperManager() {
        // The runnable advances the pager once every 7000 ms while it is posted.
        ViewPagerFlipperRunnable pageFlipper = new ViewPagerFlipperRunnable(mViewPager, PAGE_FLIP_PERIOD_MS);
        mPageFlipperManager = new ViewPagerFlipperManager(pageFlipper);
        setUpPageTracking(pageFlipper);
    }

    private void setUpPageTracking(ViewPagerFlipperRunnable pageFlipper) {
        // The tracker starts from the pager's current item, so it must be created after the
        // adapter is installed.
        PageChangeTracker changeTracker = BenefitsCarouselTracking.createTracker(getActivity(), mViewPager.getCurrentItem());
        // Registered on the indicator because connectViewPagerIndicator() has already bound the
        // indicator to the pager, and page changes are relayed through it.
        mViewPagerIndicator.setOnPageChangeListener(changeTracker);
        // The same tracker is also told about each automatic flip just before it happens.
        pageFlipper.setBeforePageFlipListener(changeTracker);
    }

    /**
     * Connects the auto-flip page handler. There is a small amount of behavior here that may not be intuitive
     * at first glance to the casual observer:
     *
     * <ul>
     *     <li>The auto-flip behavior will only be active when the widget is attached to a window</li>
     *     <li>The view pager's touch events are passed to the manager so that automatic flipping
     *          can be cancelled on user touches</li>
     * </ul>
     */
    private void connectPageFlipManager() {
        // Attaching restarts the flip delay and detaching cancels it, so no flip is pending while
        // the pager is off-window.
        mViewPager.addOnAttachStateChangeListener(mPageFlipperManager);
        // The manager returns false from onTouch, so the pager still receives every touch and
        // swipes keep working.
        mViewPager.setOnTouchListener(mPageFlipperManager);
    }

    /**
     * Inflates the given layout and injects the views into this fragment.
     */
    protected View inflate(int layout, LayoutInflater inflater, ViewGroup container) {
        View inflatedView = inflater.inflate(layout, container, false);
        ButterKnife.inject(this, inflatedView);
        return inflatedView;
    }

    // **** Android Fragment overrides ****

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are injected first, then the adapter, indicator and tracker, and
        // the flip manager is wired last.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflate(R.layout.fragment_benefits, inflater, container);
        loadViewPager();
        connectViewPagerIndicator();
        createPageFlipperManager();
        connectPageFlipManager();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending flips while the fragment is not in the foreground.
        mPageFlipperManager.onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-posts the flip with a full 7000 ms delay rather than resuming a partial one.
        mPageFlipperManager.onFragmentResume();
    }

    // **** Inner classes ****

    private final BenefitPageViewCallbacks mBenefitPageViewCallbacks = new BenefitPageViewCallbacks() {
        // The fragment's callbacks must implement BenefitsFragmentCallbacks, or this cast throws
        // ClassCastException.
        @Override
        public void onGetStartedClicked(View view) {
            ((BenefitsFragmentCallbacks) getCallbacks()).onGetStartedClicked(view);
        }
    };

    /**
     * Manager for a ViewPagerFlipperRunnable. Manages whether or not to run the runnable
     * based on user touches, the view's attached state, and the fragment lifecycle.
     */
    private static class ViewPagerFlipperManager implements View.OnAttachStateChangeListener, View.OnTouchListener {

        private final ViewPagerFlipperRunnable mPageFlipper;

        public ViewPagerFlipperManager(ViewPagerFlipperRunnable pageFlipper) {
            mPageFlipper = pageFlipper;
        }

        // **** interface implementation ****

        @Override
        public void onViewAttachedToWindow(View v) {
            mPageFlipper.resetPostDelayed();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            mPageFlipper.cancel();
        }

        /**
         * A finger down stops auto-flipping. Lifting it, or a cancelled gesture, starts a fresh
         * delay, so a flip never fires mid-swipe.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPageFlipper.cancel();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Any other action, such as ACTION_MOVE, leaves the flip state unchanged.
                mPageFlipper.resetPostDelayed();
            }
            return false;
        }

        // **** manager methods ****

        public void onFragmentPause() {
            mPageFlipper.cancel();
        }

        public void onFragmentResume() {
            mPageFlipper.resetPostDelayed();
        }
    }

    // **** Fragment creation ****

    public static BenefitsFragment newInstance() {
        return new BenefitsFragment();
    }

}
