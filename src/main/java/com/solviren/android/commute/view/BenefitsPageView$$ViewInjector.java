/*
 * Binds the child views of a BenefitsPageView to its fields and wires its two get-started clicks.
 * inject looks up each view by id in a fixed order, casts it to the field's type and stores it.
 * The first id not found throws IllegalStateException, and no later view is looked up, though
 * fields already stored stay set. The link and the button get listeners $1 and $2, which call back
 * into the target. reset nulls every field again.
 */
package com.solviren.android.commute.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class BenefitsPageView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, BenefitsPageView target, Object source) {
        // finder looks the id up within source; a null result means the inflated layout has no
        // view with that id.
        View topBackground = finder.findById(source, R.id.top_background);
        if (topBackground == null) {
            throw new IllegalStateException("Required view with id \'2131623987\' for field \'mTopBackgroundImageView\' was not found. If this view is optional add \'@Optional\' annotation.");
        } else {
            // The cast throws ClassCastException if the view with this id is not an ImageView; the
            // same holds for each cast below and its field type.
            target.mTopBackgroundImageView = ((ImageView) topBackground);
            View titleText = finder.findById(source, R.id.title_text);
            if (titleText == null) {
                throw new IllegalStateException("Required view with id \'2131624057\' for field \'mTitleView\' was not found. If this view is optional add \'@Optional\' annotation.");
            } else {
                target.mTitleView = ((TextView) titleText);
                View titleImage = finder.findById(source, R.id.title_image);
                if (titleImage == null) {
                    throw new IllegalStateException("Required view with id \'2131624058\' for field \'mImageView\' was not found. If this view is optional add \'@Optional\' annotation.");
                } else {
                    target.mImageView = ((ImageView) titleImage);
                    View content = finder.findById(source, R.id.content);
                    if (content == null) {
                        throw new IllegalStateException("Required view with id \'2131624059\' for field \'mContentView\' was not found. If this view is optional add \'@Optional\' annotation.");
                    } else {
                        target.mContentView = ((TextView) content);
                        View getStartedLink = finder.findById(source, R.id.get_started_link);
                        if (getStartedLink == null) {
                            throw new IllegalStateException("Required view with id \'2131624060\' for field \'mGetStartedLink\' and method \'onGetStartedLinkClicked\' was not found. If this view is optional add \'@Optional\' annotation.");
                        } else {
                            target.mGetStartedLink = ((TextView) getStartedLink);
                            // Clicks on the link go through $1 to onGetStartedLinkClicked, which
                            // needs the page's callbacks to be set already.
                            getStartedLink.setOnClickListener(new BenefitsPageView$$ViewInjector$1(target));
                            View getStartedButton = finder.findById(source, R.id.get_started_button);
                            if (getStartedButton == null) {
                                throw new IllegalStateException("Required view with id \'2131624061\' for field \'mGetStartedButton\' and method \'onGetStartedButtonClicked\' was not found. If this view is optional add \'@Optional\' annotation.");
                            } else {
                                target.mGetStartedButton = ((TextView) getStartedButton);
                                getStartedButton.setOnClickListener(new BenefitsPageView$$ViewInjector$2(target));
                                // Returning here means all six fields are bound and both listeners
                                // are attached.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the fields but leaves the click listeners on the views; after this, any page setter
     * or show method that touches a field hits a null reference.
     */
    public static void reset(BenefitsPageView target) {
        target.mTopBackgroundImageView = null;
        target.mTitleView = null;
        target.mImageView = null;
        target.mContentView = null;
        target.mGetStartedLink = null;
        target.mGetStartedButton = null;
    }
}
