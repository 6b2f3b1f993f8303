/*
 * A welcome page with two clickable entries, one for a location and one for the time to leave it,
 * plus a continue button. The constructor inflates the layout and lets ButterKnife bind the three
 * views and their click handlers. It then fills titles, texts and icons from its arguments. No
 * click is handled here: each handler passes straight to the LocationAndCommuteListener given at
 * construction, and the owner pushes chosen values back through setLocationEntryText and
 * setCommuteTimeText.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class WelcomeEditCommuteView extends LinearLayout implements WelcomeContinuePage {

    protected CommuteEditView mLocationEdit;
    protected CommuteEditView mTimeEdit;
    protected FontTextView mContinueBtn;
    private LocationAndCommuteListener mListener;

    protected WelcomeEditCommuteView(Context context) {
        this(context, null, null, null, null, null, null, 0);
    }

    public WelcomeEditCommuteView(Context context,
                                  LocationAndCommuteListener listener,
                                  String locationName,
                                  String initialLocationText,
                                  String initialCommuteTime,
                                  String locationIconResourceString,
                                  CharSequence commuteIconResourceString,
                                  int iconsColor) {
        super(context, null, 0);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_welcome_edit_commute, this, true);
        // Binding has to follow the inflate so the fields used below are set before they are read.
        ButterKnife.inject(this);
        setBackgroundColor(getResources().getColor(R.color.moondust));
        mListener = listener;

        // The title resource is used as a format string, with locationName filling its
        // placeholder.
        mLocationEdit.setTitle(String.format(getResources().getString(R.string.viewWelcomeLocationEntryTitle),
                locationName));
        // An empty initialLocationText falls back to the view_welcome_enter_location prompt; any
        // other text is shown as given.
        mLocationEdit.setEditText(initialLocationText.length() > 0 ? initialLocationText : getResources()
                .getString(R.string.view_welcome_enter_location));
        mLocationEdit.setTitleIcon(locationIconResourceString);
        mLocationEdit.setTitleIconColor(iconsColor);
        mLocationEdit.setEditTextIcon(context.getString(R.string.symSearch));

        // getString with an argument formats leave_location_at using locationName.
        mTimeEdit.setPrefixText(context.getString(R.string.leave_location_at, locationName));
        mTimeEdit.setTitle(String.format(getResources().getString(R.string.viewWelcomeCommuteEntryTitle),
                locationName));
        mTimeEdit.setEditText(initialCommuteTime);
        mTimeEdit.setTitleIcon(commuteIconResourceString);
        mTimeEdit.setTitleIconColor(iconsColor);
        mTimeEdit.setEditTextIcon(context.getString(R.string.symTime));
    }

    protected void commuteEditOnClick() {
        mListener.commuteEntryOnClick();
    }

    protected void continueBtnOnClick() {
        mListener.continueBtnOnClick();
    }

    protected void locationEditOnClick() {
        mListener.locationEntryOnClick();
    }

    public void setCommuteTimeText(String commuteTime) {
        mTimeEdit.setEditText(commuteTime);
    }

    @Override
    public void setContinueBtnEnabled(boolean enable) {
        mContinueBtn.setEnabled(enable);
    }

    public void setLocationEntryText(String text) {
        mLocationEdit.setEditText(text);
    }

    /**
     * Receives the page's three clicks; continueBtnOnClick comes from WelcomeContinueBtnListener.
     */
    public interface LocationAndCommuteListener extends WelcomeContinueBtnListener {
        /**
         * Called when the commute time entry is clicked.
         */
        void commuteEntryOnClick();

        /**
         * Called when the location entry is clicked.
         */
        void locationEntryOnClick();
    }
}
