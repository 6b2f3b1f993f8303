/*
 * Wraps one private SharedPreferences file and maps each setting to a fixed key. The schedule
 * endpoint is stored as a JSON string through JsonRw and parsed back on every read. Writes use
 * apply, so they take effect in memory at once and reach disk in the background.
 */
package com.solviren.android.commute.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.json.JsonRw;

/**
 * The app's saved state: the schedule endpoint (as JSON) and the welcome-complete and force-reinit flags.
 */
public class Prefs {

    /**
     * These file and key names are what is stored on disk; renaming any of them loses the values
     * saved under the old name.
     */
    private static final String PREFS_NAME = "commute";
    private static final String KEY_SCHEDULE_ENDPOINT = "scheduleEndpoint";
    private static final String KEY_WELCOME_COMPLETE = "welcomeComplete";
    private static final String KEY_FORCE_REINIT = "forceReinit";

    private final SharedPreferences mPreferences;

    public Prefs(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved schedule endpoint, or null if none was saved.
     */
    public ScheduleEndpointModel getScheduleEndpoint() {
        String json = mPreferences.getString(KEY_SCHEDULE_ENDPOINT, null);
        // A fresh object is parsed on each call, so changing the returned model does not change
        // what is saved until setScheduleEndpoint is called.
        return json == null ? null : JsonRw.scheduleEndpointFromJson(json);
    }

    public void setScheduleEndpoint(ScheduleEndpointModel scheduleEndpoint) {
        mPreferences.edit().putString(KEY_SCHEDULE_ENDPOINT, JsonRw.toJson(scheduleEndpoint)).apply();
    }

    public boolean isWelcomeComplete() {
        return mPreferences.getBoolean(KEY_WELCOME_COMPLETE, false);
    }

    public void setWelcomeComplete(boolean welcomeComplete) {
        mPreferences.edit().putBoolean(KEY_WELCOME_COMPLETE, welcomeComplete).apply();
    }

    public boolean isForceReinit() {
        return mPreferences.getBoolean(KEY_FORCE_REINIT, false);
    }

    public void setForceReinit(boolean forceReinit) {
        mPreferences.edit().putBoolean(KEY_FORCE_REINIT, forceReinit).apply();
    }
}
