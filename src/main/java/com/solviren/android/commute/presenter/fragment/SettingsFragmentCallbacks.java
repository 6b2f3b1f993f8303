package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;
import com.solviren.android.commute.model.ScheduleEndpointModel;

/**
 * Callbacks for activities that host settings fragment content
 */
public interface SettingsFragmentCallbacks extends FragmentCallbacks {

    /**
     * Called when data has been saved.
     * @param endpoint the endpoint model containing the new data.
     */
    void onDataSuccessfullySaved(ScheduleEndpointModel endpoint);

}
