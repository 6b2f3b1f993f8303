/*
 * Immutable intent data for the settings screen, pairing a schedule endpoint with core info. Nulls
 * become empty models in the constructor. Each setter returns a new instance that keeps the other
 * field, so setCoreInfo(c).setScheduleEndpoint(e) yields an object holding both values while the
 * original stays unchanged.
 */
package com.solviren.android.commute.presenter.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;

/**
 * Data passed to SettingsActivity in Intent
 */
public class SettingsIntentModel extends AbstractModel {

    public static final SettingsIntentModel EMPTY_SETTINGS_INTENT = new SettingsIntentModel(null, null);

    private final ScheduleEndpointModel mScheduleEndpoint;
    private final CoreInfoModel mCoreInfo;

    public SettingsIntentModel(ScheduleEndpointModel scheduleEndpointModel, CoreInfoModel coreInfoModel) {
        mScheduleEndpoint = scheduleEndpointModel == null ?
                ScheduleEndpointModel.EMPTY_SCHEDULE_ENDPOINT : scheduleEndpointModel;
        // Core info uses the CoreInfoModel.emptyIfNull helper, while the endpoint gets the same
        // substitution through an explicit conditional.
        mCoreInfo = CoreInfoModel.emptyIfNull(coreInfoModel);
    }

    public CoreInfoModel getCoreInfo() {
        return mCoreInfo;
    }

    public ScheduleEndpointModel getScheduleEndpoint() {
        return mScheduleEndpoint;
    }

    /**
     * Validity depends on the endpoint alone; core info is not consulted.
     */
    public boolean isValid() {
        return mScheduleEndpoint.isValid();
    }

    public SettingsIntentModel setCoreInfo(CoreInfoModel coreInfo) {
        return new SettingsIntentModel(mScheduleEndpoint, coreInfo);
    }

    public SettingsIntentModel setScheduleEndpoint(ScheduleEndpointModel scheduleEndpoint) {
        return new SettingsIntentModel(scheduleEndpoint, mCoreInfo);
    }
}
