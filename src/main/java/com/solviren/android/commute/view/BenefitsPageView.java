/*
 * Shows one benefit page: a top background image, a title as text or as an image, body text, and a
 * get-started control as a link or a button. The constructor inflates the layout and binds the
 * child fields with ButterKnife. Callers then fill the page with the set methods and pick the
 * title and action forms with the show methods. Both get-started controls report through the same
 * callback.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class BenefitsPageView extends LinearLayout {

    /**
     * Must be set through setCallbacks before either get-started control is clicked, since both
     * handlers call it with no null check.
     */
    private BenefitPageViewCallbacks mCallbacks;

    protected ImageView mTopBackgroundImageView;

    protected TextView mTitleView;

    protected ImageView mImageView;

    protected TextView mContentView;

    protected TextView mGetStartedLink;

    protected TextView mGetStartedButton;

    public BenefitsPageView(Context context) {
        this(context, null);
    }

    public BenefitsPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BenefitsPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundResource(R.color.vail);

        inflate(context);
    }

    private void inflate(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_benefits_page, this, true);
        // Must follow the inflate above, because binding looks up the inflated children by id and
        // throws IllegalStateException if any of them is missing.
        ButterKnife.inject(this);
    }

    /**
     * Reached through the listener the injector puts on the button; the link handler makes the
     * same call, so the callback tells the two apart only by the View it gets.
     */
    protected void onGetStartedButtonClicked(final View v) {
        mCallbacks.onGetStartedClicked(v);
    }

    protected void onGetStartedLinkClicked(final View v) {
        mCallbacks.onGetStartedClicked(v);
    }

    public void setCallbacks(final BenefitPageViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setContent(final int stringResId) {
        mContentView.setText(stringResId);
    }

    public void setTitleImage(final int drawableResId) {
        mImageView.setImageResource(drawableResId);
    }

    public void setTitleText(final int stringResId) {
        mTitleView.setText(stringResId);
    }

    public void setTopBackground(final int drawableResId) {
        mTopBackgroundImageView.setImageResource(drawableResId);
    }

    /**
     * Each show method is one of a pair: it makes one view visible and the other GONE, so after a
     * call only one action control, or one title form, takes layout space.
     */
    public void showActionButton() {
        mGetStartedLink.setVisibility(View.GONE);
        mGetStartedButton.setVisibility(View.VISIBLE);
    }

    public void showActionLink() {
        mGetStartedLink.setVisibility(View.VISIBLE);
        mGetStartedButton.setVisibility(View.GONE);
    }

    public void showImageTitle() {
        mTitleView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void showTextTitle() {
        mTitleView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
    }
}
