/*
 * Supplies a ViewPager with three fixed pages, each built as a BenefitsPageView from one row of a
 * static resource table. instantiateItem builds the view, adds it to the container and returns the
 * view itself as the page key. isViewFromObject matches that key by identity, and destroyItem
 * removes it from the pager. Every page shares the callbacks passed to the constructor.
 */
package com.solviren.android.commute.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solviren.android.commute.view.BenefitPageViewCallbacks;
import com.solviren.android.commute.view.BenefitsPageView;
import com.solviren.android.commutedev.R;

/**
 * Benefits view pager adapter.
 * 
 */
public class BenefitsPagerAdapter extends PagerAdapter {

    /**
     * Title type codes stored in column 0 of each row; createBenefitsPageView treats any value
     * other than TEXT_TITLE as an image title.
     */
    private static final int TEXT_TITLE = 0;
    private static final int IMAGE_TITLE = 1;

    /**
     * Column positions within each page row; every row of the table must keep this order.
     */
    private static final int TITLE_TYPE_INDEX = 0;
    private static final int TITLE_INDEX = 1;
    private static final int CONTENT_INDEX = 2;
    private static final int TOP_BACKGROUND_INDEX = 3;
    private static final int ACTION_STYLE_INDEX = 4;

    /**
     * Action codes stored in column 4; any value other than LINK_ACTION shows a button.
     */
    private static final int LINK_ACTION = 0;
    private static final int BUTTON_ACTION = 1;

    /**
     * One row per page, and the row count is the page count. Column 1 is a string id for text
     * titles but a drawable id for image titles, as in page 1.
     */
    private static final int[][] mPositionToBenefitsPageViewResource = new int[][]{
        // Page 0
        {TEXT_TITLE, R.string.benefits_view_first_page_title, R.string.benefits_view_first_page_content, R.drawable.benefits_bg_1, LINK_ACTION},
        // Page 1
        {IMAGE_TITLE, R.drawable.notify_icon, R.string.benefits_view_second_page_content, R.drawable.benefits_bg_2, LINK_ACTION},
        // Page 2
        {TEXT_TITLE, R.string.benefits_view_third_page_title, R.string.benefits_view_third_page_content, R.drawable.benefits_bg_3, BUTTON_ACTION}};

    /**
     * The same callbacks object is handed to every page view this adapter creates.
     */
    private BenefitPageViewCallbacks mCallbacks;

    public BenefitsPagerAdapter(BenefitPageViewCallbacks benefitPageViewCallbacks) {
        mCallbacks = benefitPageViewCallbacks;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Three rows, so the pager shows three pages.
        return mPositionToBenefitsPageViewResource.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone, so it rebuilds them all on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the table directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        BenefitsPageView pageView = createBenefitsPageView(container.getContext(), mPositionToBenefitsPageViewResource[position], mCallbacks);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private BenefitsPageView createBenefitsPageView(Context context, int pageData[], BenefitPageViewCallbacks callbacks) {
        BenefitsPageView benefitsPageView = new BenefitsPageView(context);
        
        benefitsPageView.setCallbacks(callbacks);
        benefitsPageView.setTopBackground(getBackground(pageData));
        benefitsPageView.setContent(getContent(pageData));

        // The title id is sent to the text setter or the image setter according to column 0.
        if (getTitleType(pageData) == TEXT_TITLE) {
            benefitsPageView.setTitleText(getTitle(pageData));
            benefitsPageView.showTextTitle();
        } else {
            benefitsPageView.setTitleImage(getTitle(pageData));
            benefitsPageView.showImageTitle();
        }

        if (getActionStyle(pageData) == LINK_ACTION) {
            benefitsPageView.showActionLink();
        } else {
            benefitsPageView.showActionButton();
        }

        return benefitsPageView;
    }

    private int getTitle(int[] pageData) {
        return pageData[TITLE_INDEX];
    }

    private int getContent(int[] pageData) {
        return pageData[CONTENT_INDEX];
    }

    private int getBackground(int[] pageData) {
        return pageData[TOP_BACKGROUND_INDEX];
    }

    private int getTitleType(int[] pageData) {
        return pageData[TITLE_TYPE_INDEX];
    }

    private int getActionStyle(int[] pageData) {
        return pageData[ACTION_STYLE_INDEX];
    }
}
