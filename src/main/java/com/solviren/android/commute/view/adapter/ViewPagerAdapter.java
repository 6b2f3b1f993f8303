package com.solviren.android.commute.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * An abstract class which lets subclasses provide Views to ViewPagers.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    protected View mCurrentView;

    /**
     * Return the currently-visible view, if there is one.
     * 
     * @return a View
     */
    public View getCurrentView() {
        return mCurrentView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Records the page the pager reports as primary, so getCurrentView follows swipes.
        mCurrentView = (View) object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Final so that subclasses only supply views through onInstantiateView. The page is inserted
     * at child index 0.
     */
    @Override
    public final View instantiateItem(View container, int position) {
        View pageView = onInstantiateView(container.getContext(), position);
        ((ViewPager) container).addView(pageView, 0);

        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view.
        return view == (View) object;
    }

    /**
     * Return a view to place at the given position.
     * 
     * @param context
     *            the context in which to create the View
     * @param position
     *            the position of the View to show
     */
    protected abstract View onInstantiateView(Context context, int position);
}
