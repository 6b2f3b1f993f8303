/*
 * Shows the intro layout. When its button is clicked, it sends a tracking event for that view and
 * asks the host, through GetStartedFragmentCallbacks, to complete setup.
 */
package com.solviren.android.commute.presenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import tracker.TrackingService;

/**
 * Intro screen whose button completes the setup.
 */
public class GetStartedFragment extends AbstractFragment {

    /**
     * The host's callbacks must implement GetStartedFragmentCallbacks, or this cast throws
     * ClassCastException.
     */
    private void completeSetup() {
        ((GetStartedFragmentCallbacks) getCallbacks()).completeSetup();
    }

    public static GetStartedFragment newInstance() {
        return new GetStartedFragment();
    }

    /**
     * Inflates without attaching to the container, because the fragment manager attaches the
     * returned view, then binds the button click through ButterKnife.
     */
    protected View inflate(int layoutResourceId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutResourceId, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflate(R.layout.fragment_get_started, inflater, container);
    }

    /**
     * Tracks the clicked view first, then hands control to the host to finish setup.
     */
    protected void onViewCurrentConditionsButtonClicked(View v) {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForView(getActivity(), v).build());
        completeSetup();
    }

}
