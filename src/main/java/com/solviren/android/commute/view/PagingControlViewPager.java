/*
 * A ViewPager whose swipe paging can be switched off and on at run time through a single flag,
 * which starts out enabled.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagingControlViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public PagingControlViewPager(Context context) {
        super(context);
    }

    public PagingControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disablePaging() {
        mPagingEnabled = false;
    }

    public void enablePaging() {
        mPagingEnabled = true;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the pager neither intercepts its
        // children's touches nor passes them to ViewPager at all, and no drag ever starts. The
        // same holds in onTouchEvent below.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }
}
