/*
 * Immutable wrapper around a schedule endpoint, carried as intent data for the current-conditions
 * screen. The constructor replaces null with the empty endpoint, so getCommute, isValid and
 * getScheduleEndpoint can use the field without null checks. setScheduleEndpoint builds a fresh
 * instance instead of changing this one.
 */
package com.solviren.android.commute.presenter.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;

public class CurrentConditionsIntentModel extends AbstractModel {

    /**
     * Shared empty instance; it is built with null, so it holds
     * ScheduleEndpointModel.EMPTY_SCHEDULE_ENDPOINT.
     */
    public static final CurrentConditionsIntentModel EMPTY_CURRENT_CONDITIONS_INTENT =
            new CurrentConditionsIntentModel(null);

    private final ScheduleEndpointModel mScheduleEndpoint;

    public CurrentConditionsIntentModel(ScheduleEndpointModel scheduleEndpointModel) {
        mScheduleEndpoint = scheduleEndpointModel == null ?
                ScheduleEndpointModel.EMPTY_SCHEDULE_ENDPOINT : scheduleEndpointModel;
    }

    /**
     * Delegates the destination lookup entirely to the endpoint, which decides the result for an
     * unknown destination.
     */
    public CommuteModel getCommute(String destination) {
        return mScheduleEndpoint.getCommuteByDestination(destination);
    }

    public ScheduleEndpointModel getScheduleEndpoint() {
        return mScheduleEndpoint;
    }

    public boolean isValid() {
        return mScheduleEndpoint.isValid();
    }

    public CurrentConditionsIntentModel setScheduleEndpoint(ScheduleEndpointModel scheduleEndpoint) {
        return new CurrentConditionsIntentModel(scheduleEndpoint);
    }
}
