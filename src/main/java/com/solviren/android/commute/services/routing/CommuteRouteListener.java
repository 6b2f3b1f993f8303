/*
 * Receives the outcome of a route request: guidance with current conditions on success, or a bare
 * error notice.
 */
package com.solviren.android.commute.services.routing;

import com.solviren.android.commute.model.CurrentConditionsInfoModel;
import com.solviren.android.guidance.GuidanceResult;

public interface CommuteRouteListener {
    void onCommuteRouteResult(GuidanceResult guidanceResult, CurrentConditionsInfoModel currentConditionsInfo);

    void onCommuteRouteError();
}
