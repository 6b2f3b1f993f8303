package com.solviren.android.commute.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solviren.android.common.presenter.activity.AbstractActivity;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.app.Prefs;
import com.solviren.android.commute.event.ActivityCreatedEvent;
import com.solviren.android.commute.event.ActivityResumedEvent;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.ScheduleModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commute.tracking.LocationInfoProvider;
import com.solviren.android.commute.view.TimeUtil;
import com.solviren.android.commutedev.R;
import com.solviren.android.util.CachedDownloader;
import com.solviren.android.util.FileUtilities;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import tracker.TrackingService;

/**
 * Activity for the splash screen, handling everything that needs to happen prior to launching the
 * {@link WelcomeActivity}.
 *
 */
public class MainActivity extends AbstractActivity {

    /**
     * Id for request for launching the WelcomeActivity.
     */
    private static final int WELCOME_REQ_CODE = 2;

    /**
     * Id for request for launching the BenefitsActivity.
     */
    private static final int BENEFITS_REQ_CODE = 1;

    /**
     * Id for request for launching the CurrentConditionsActivity.
     */
    private static final int CURRENT_CONDITIONS_REQ_CODE = 3;

    /**
     * Starts with a device id only; the API key and URLs are added once the map provider config
     * loads.
     */
    CoreInfoModel mCoreInfo;

    private Handler mHandler = new Handler();

    private boolean mNextScreenStarted;

    private void checkForCrashes() {
        // Crash reports are sent without prompting because the listener always answers true. Runs
        // on every resume.
        CrashManager.register(this, getString(R.string.hockeyapp_api_token), new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    /**
     * Check to see if there is an existing commute saved with the server.
     */
    private void checkForExistingCommute() {

        // Both outcomes go on to the BenefitsActivity; a failed load only means the user sets
        // everything up again.
        DataLoadSaveService.create(this, UserCredentials.retrieve(getApplicationContext()))
                .loadScheduleEndpointFromServer(new DataLoadSaveService.DataLoadedListener() {

            @Override
            public void onDataLoaded(ScheduleEndpointModel scheduleEndpoint) {
                // Stored so that getCurrentConditionsIntent picks up this endpoint instead of the
                // defaults.
                App.getInstance().getPrefs().setScheduleEndpoint(scheduleEndpoint);
                launchBenefitsActivity();
            }

            @Override
            public void onDataLoadFailed() {
                // no saved data could be loaded from the server; move on
                launchBenefitsActivity();
            }

        });

    }

    private Intent createBenefitsIntent() {
        return BenefitsActivity.createIntent(this);
    }

    /**
     * Creates a default CurrentConditionsIntent.
     */
    private static CurrentConditionsIntentModel createDefaultCurrentConditionsIntent() {
        // One row per day, seven in all. Rows 1 to 5 select ids 0 and 1, and rows 0 and 6 stay
        // empty.
        int[][] selectedHourIds = new int[7][0];
        selectedHourIds[0] = new int[0];
        for (int i = 1; i < 6; i++) {
            selectedHourIds[i] = new int[] { 0, 1 };
        }
        selectedHourIds[6] = new int[0];

        // Each commute's place names must match the keys in the places map below, "home" and
        // "work".
        CommuteModel commuteWork2Home = new CommuteModel(1, new String[]{"work", "home"},
                "work", TimeUtil.createTime(17, 0));
        CommuteModel commuteHome2Work = new CommuteModel(2, new String[]{"home", "work"},
                "home", TimeUtil.createTime(8, 30));

        ScheduleModel schedule = new ScheduleModel(0, true, selectedHourIds);

        // Both places start empty and are filled in during the welcome flow.
        Map<String, PlaceModel> places = new HashMap<String, PlaceModel>();
        places.put("home", PlaceModel.EMPTY_PLACE);
        places.put("work", PlaceModel.EMPTY_PLACE);

        CommuteModel[] commutes = new CommuteModel[] { commuteWork2Home, commuteHome2Work };

        ScheduleEndpointModel scheduleEndpoint = new ScheduleEndpointModel(places, commutes, schedule);

        return new CurrentConditionsIntentModel(scheduleEndpoint);
    }


    private void enforceSingleTaskPolicy() {
        // Finish this activity if it was opened through a launcher intent but is not the root of its task.
        if (!isTaskRoot() && isLauncherIntent(getIntent())) {
            finish();
        }
    }

    /**
     * Gets a CurrentConditionsIntent required to start the CurrentConditionsActivity, falling back to defaults
     * if no valid saved schedule endpoint was found.
     * @return currentConditionsIntent for starting the CurrentConditionsActivity.
     */
    private static CurrentConditionsIntentModel getCurrentConditionsIntent() {
        // Has a side effect: if the saved endpoint is invalid, the welcome-complete flag is
        // cleared.
        CurrentConditionsIntentModel currentConditionsIntent;

        // get from prefs
        ScheduleEndpointModel savedScheduleEndpoint = App.getInstance().getPrefs().getScheduleEndpoint();
        currentConditionsIntent = new CurrentConditionsIntentModel(savedScheduleEndpoint);

        if (!currentConditionsIntent.isValid()) {
            // is invalid --> must create defaults
            currentConditionsIntent = createDefaultCurrentConditionsIntent();
            // mark welcome as not complete
            App.getInstance().getPrefs().setWelcomeComplete(false);
        } else {
            String message = "using saved currentConditionsIntent=" + currentConditionsIntent;
        }

        return currentConditionsIntent;
    }

    private void hideSplashContent() {
        // Hides the whole content root, so nothing of the splash shows while the next activity
        // loads.
        View splashContent = findViewById(android.R.id.content);
        splashContent.setVisibility(View.GONE);
    }

    private void initDevId() {
        // A new random id on every onCreate; the tracking provider receives the same id as the
        // core info.
        String devId = UUID.randomUUID().toString();
        mCoreInfo = new CoreInfoModel(null, null, null, devId);
        TrackingService.getInstance().setInfoProvider(LocationInfoProvider.create(getApplicationContext(), devId));
    }

    private static void initSdk(Context context) {
        // set up cache dir for the cached downloader
        File cacheDir = FileUtilities.getCacheDir(context);
        // Set before the map provider config load that follows it in
        // prepareToLaunchWelcomeActivity.
        CachedDownloader.setCacheDir(cacheDir.getAbsolutePath());
    }

    private boolean isLauncherIntent(Intent intent) {
        // Both conditions are needed: a launcher category together with the MAIN action. A null
        // action fails the test.
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN);
    }

    /**
     * Launch the BenefitsActivity.
     */
    final void launchBenefitsActivity() {
        startActivityForResult(createBenefitsIntent(), BENEFITS_REQ_CODE);
    }

    private void launchCurrentConditionsActivity() {
        startActivityForResult(CurrentConditionsActivity.createIntent(this, getCurrentConditionsIntent()), CURRENT_CONDITIONS_REQ_CODE);
    }

    /**
     * Runs after the splash delay. If welcome is not complete, the server is tried before the user
     * is asked to set up again.
     */
    final void launchNextActivity() {
        boolean isWelcomeComplete = App.getInstance().getPrefs().isWelcomeComplete();

        String message = "isWelcomeComplete=" + isWelcomeComplete;

        if (!isWelcomeComplete) {
            // attempt to load saved commute before asking user to set everything up again
            checkForExistingCommute();

        } else {
            launchCurrentConditionsActivity();
        }
    }

    /**
     * Launch the WelcomeActivity.
     */
    final void launchWelcomeActivity() {
        startActivityForResult(WelcomeActivity.createIntent(this, new WelcomeIntentModel(getCurrentConditionsIntent(), mCoreInfo)), WELCOME_REQ_CODE);

    }

    private void postActivityCreatedEvent() {
        EventBus.getDefault().post(new ActivityCreatedEvent(this));
    }

    private void postActivityResumedEvent() {
        EventBus.getDefault().post(new ActivityResumedEvent(this));
    }

    private void postDelayedLaunchNextActivity() {
        // The delay comes from resources. onPause cancels it, and onResume posts it again unless
        // the next screen was already started from onActivityResult.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchNextActivity();
            }
        }, getResources().getInteger(R.integer.splash_delay_ms));
    }

    private void prepareToLaunchWelcomeActivity() {
        initSdk(this);

        // Asynchronous: the WelcomeActivity is launched only from the callback, once the config
        // has loaded.
        App.getInstance().loadMapProviderConfigAsync(new App.MapProviderConfigLoadCallback() {
            @Override
            public void onLoaded(MapProviderConfig config) {
                String searchAheadUrl = config.getSearchAheadUrl();
                String reverseGeocodeUrl = config.getReverseGeocodeUrl();
                String apiKey = config.getMapProvider().getApiKey();

                // The setters' return value is kept, so mCoreInfo must be reassigned.
                mCoreInfo = mCoreInfo.setApiKey(apiKey)
                        .setSearchAheadUrl(searchAheadUrl)
                        .setReverseGeocodeUrl(reverseGeocodeUrl);

                launchWelcomeActivity();
            }
        });
    }


    private void setSplashContent() {
        setContentView(R.layout.activity_splash);
    }

    // ------------------------- OVERRIDDEN METHODS -------------------------
    // ------------------------- OVERRIDDEN METHODS -------------------------
    // ------------------------- OVERRIDDEN METHODS -------------------------
    // ------------------------- OVERRIDDEN METHODS -------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Benefits OK leads to the config load and then Welcome. Welcome OK leads to current
        // conditions. Every other outcome, including any return from current conditions, finishes
        // this activity.
        if ((requestCode == BENEFITS_REQ_CODE) && (resultCode == Activity.RESULT_OK)) {
            mNextScreenStarted = true;
            // hide splash content while we wait for WelcomeActivity
            hideSplashContent();
            // once the map provider config is loaded, the WelcomeActivity is launched
            prepareToLaunchWelcomeActivity();

        } else if ((requestCode == WELCOME_REQ_CODE) && (resultCode == Activity.RESULT_OK)) {
            mNextScreenStarted = true;
            hideSplashContent();
            launchCurrentConditionsActivity();

        } else {
            // activity did not return OK, so MainActivity should finish
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enforceSingleTaskPolicy();

        setSplashContent();

        initDevId();

        Prefs prefs = App.getInstance().getPrefs();
        // A forced reinit resets the welcome flag once, and the force flag is then cleared so it
        // is not applied again.
        if (prefs.isForceReinit()) {
            prefs.setWelcomeComplete(false);
            prefs.setForceReinit(false);
        }

        postActivityCreatedEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // remove any queued messages since user is leaving activity
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkForCrashes();

        postActivityResumedEvent();
        if (!mNextScreenStarted) {
            postDelayedLaunchNextActivity();
        }
    }

}
