/*
 * Immutable intent data for the welcome screen, nesting a CurrentConditionsIntentModel alongside
 * core info. The constructor replaces a null nested intent with the shared empty one and null core
 * info with empty core info, so both getters return non-null values. setCurrentConditionsIntent
 * returns a copy that keeps the existing core info.
 */
package com.solviren.android.commute.presenter.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.model.CoreInfoModel;

/**
 * Data passed to WelcomeActivity in Intent
 */
public class WelcomeIntentModel extends AbstractModel {

    public static final WelcomeIntentModel EMPTY_WELCOME_INTENT
            = new WelcomeIntentModel(null, null);

    private final CurrentConditionsIntentModel mCurrentConditionsIntent;
    private final CoreInfoModel mCoreInfo;

    public WelcomeIntentModel(CurrentConditionsIntentModel currentConditionsIntent, CoreInfoModel coreInfo) {
        mCurrentConditionsIntent = currentConditionsIntent == null
                ? CurrentConditionsIntentModel.EMPTY_CURRENT_CONDITIONS_INTENT
                : currentConditionsIntent;
        mCoreInfo = CoreInfoModel.emptyIfNull(coreInfo);
    }

    public CoreInfoModel getCoreInfo() {
        return mCoreInfo;
    }

    public CurrentConditionsIntentModel getCurrentConditionsIntent() {
        return mCurrentConditionsIntent;
    }

    /**
     * There is no matching setter for core info, so changing it requires the constructor.
     */
    public WelcomeIntentModel setCurrentConditionsIntent(CurrentConditionsIntentModel m) {
        return new WelcomeIntentModel(m, mCoreInfo);
    }
}
