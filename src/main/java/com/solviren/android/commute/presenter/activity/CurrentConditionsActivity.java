/*
 * Shows current commute conditions as a map fragment plus an info-pane fragment, with a weather
 * bar laid over the bottom of the map container and a settings button in the action bar. The
 * schedule endpoint arrives as JSON in the launching intent and is refreshed from the server on
 * create and on new intents, and again from the settings result; each update is saved to prefs and
 * pushed to the map. Routes are requested on resume and on network reconnect, and each result
 * fills the info pane, highlights the map and enables navigation. Weather is polled through a
 * repeater that is started on resume and stopped on stop, and it is rebuilt whenever the map
 * provider reports new geocode URLs and a key.
 */
package com.solviren.android.commute.presenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.model.RouteType;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.constants.TemperatureUnit;
import com.solviren.android.commute.event.NetworkConnectedEvent;
import com.solviren.android.commute.model.AddressModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.CurrentConditionsInfoModel;
import com.solviren.android.commute.model.CurrentWeather;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.fragment.CurrentConditionsInfoPaneFragment;
import com.solviren.android.commute.presenter.fragment.CurrentConditionsInfoPaneFragmentCallbacks;
import com.solviren.android.commute.presenter.fragment.CurrentConditionsMapFragment;
import com.solviren.android.commute.presenter.fragment.CurrentConditionsMapFragmentCallbacks;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.services.NetworkConnectivityReceiver;
import com.solviren.android.commute.services.RequestRepeater;
import com.solviren.android.commute.services.ServiceListener;
import com.solviren.android.commute.services.ServiceRequestRepeater;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.commute.services.location.BaseGeocodeService;
import com.solviren.android.commute.services.location.CurrentLocationListener;
import com.solviren.android.commute.services.push.SimplePushMessageService;
import com.solviren.android.commute.services.push.UserCredentialsRegistrationService;
import com.solviren.android.commute.services.routing.BaseCommuteRouteService;
import com.solviren.android.commute.services.routing.CommuteRouteListener;
import com.solviren.android.commute.services.routing.CommuteRouteService;
import com.solviren.android.commute.services.weather.AolWeatherResponseConverter;
import com.solviren.android.commute.services.weather.AolWeatherService;
import com.solviren.android.commute.services.weather.WeatherService;
import com.solviren.android.commute.tracking.LocationInfoProvider;
import com.solviren.android.commute.util.NavigationUtilities;
import com.solviren.android.commute.view.ActionBarView;
import com.solviren.android.commute.view.WeatherBarView;
import com.solviren.android.commutedev.R;
import com.solviren.android.guidance.GuidanceResult;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;

import de.greenrobot.event.EventBus;

import event.TrackingEvent;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import tracker.TrackingService;

public class CurrentConditionsActivity extends CommuteAbstractDoubleFragmentActivity implements
        CurrentConditionsInfoPaneFragmentCallbacks, CurrentConditionsMapFragmentCallbacks {

    /**
     * Extra key under which createIntent stores the model as JSON and getCurrentConditionsIntent
     * reads it back.
     */
    public static final String EXTRA_CURRENT_CONDITIONS_INTENT_MODEL = "currentConditionsIntentModel";

    /**
     * Paired with TimeUnit.MINUTES when the repeater is built, so while the repeater is active the
     * weather bar is refreshed every 15 minutes.
     */
    private static final int WEATHER_UPDATE_INTERVAL_MINUTES = 15;

    /**
     * Passed to CurrentWeather.getTemperature, and the returned string is parsed as an int for the
     * weather bar.
     */
    private static final TemperatureUnit TEMPERATURE_UNIT = TemperatureUnit.FAHRENHEIT;

    /**
     * No-op placeholder held until initializeWeatherService runs, so requestWeatherUpdate and
     * onDestroy can call the service without a null check before the map provider has supplied its
     * geocode settings.
     */
    private static final WeatherService UNINITIALIZED_WEATHER_SERVICE = new WeatherService() {

        @Override
        public final void makeRequest(ServiceListener<CurrentWeather> serviceListener) { /* do nothing */ }

        @Override
        public final void shutdown() { /* do nothing */ }
    };

    /**
     * No-op placeholder repeater. Because isActive returns false, startWeatherUpdateRepeater calls
     * its empty startUpdates and stopWeatherUpdateRepeater skips stopUpdates.
     */
    private static final RequestRepeater UNINITIALIZED_WEATHER_REQUEST_REPEATER = new RequestRepeater() {

        @Override
        public final boolean isActive() { return false; }

        @Override
        public final void startUpdates() { /* do nothing */ }

        @Override
        public final void stopUpdates() { /* do nothing */ }
    };

    /**
     * Holds the map provider's search-ahead URL, reverse geocode URL and API key, plus a random
     * UUID made in onCreate. It is reassigned to the value returned by the setter chain each time
     * onMapProviderInfoChanged runs.
     */
    CoreInfoModel mCoreInfo;

    /**
     * Set from the launching intent in createFirstFragment and onCreate, and replaced by
     * onScheduleEndpointUpdated when the server load or the settings result brings a new endpoint.
     */
    CurrentConditionsIntentModel mCurrentConditionsIntent;

    /**
     * Set by enableNavigation from the latest route result; onRouteClick does nothing while it is
     * still null.
     */
    private PlaceModel mDestinationModel;

    /**
     * Registered with the default EventBus in onCreate and unregistered through the same reference
     * in onDestroy.
     */
    private Object mEventBusSubscriber;

    /**
     * Registered for connectivity broadcasts in onResume and unregistered in onPause, so the two
     * calls stay paired.
     */
    private NetworkConnectivityReceiver mNetworkConnectivityReceiver;

    private CommuteRouteListener mRouteListener;

    /**
     * Built in setupRouteService on each onStart and destroyed in onStop. updateRoute uses both
     * this service and mRouteListener, so it relies on onStart having run.
     */
    private CommuteRouteService mRouteService;

    /**
     * Checked before opening settings and cleared when the settings request returns.
     */
    boolean mSettingsPageOpen;

    /**
     * Created in setupWeatherBar once the map is initialized, and null until then, which the
     * network subscriber checks.
     */
    WeatherBarView mWeatherBarView;

    private WeatherService mWeatherService = UNINITIALIZED_WEATHER_SERVICE;

    private RequestRepeater mWeatherServiceRequestRepeater = UNINITIALIZED_WEATHER_REQUEST_REPEATER;

    /**
     * One listener instance is shared by the repeater and by direct requests, so both paths update
     * the weather bar the same way.
     */
    private final WeatherListener mWeatherListener = new WeatherListener();

    private final View.OnClickListener mActionBarSettingsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Prevents a second settings activity from being stacked by repeated taps before
            // onActivityResult clears the flag.
            if (!mSettingsPageOpen) {
                SettingsIntentModel settingsIntent;
                // Without a current model, the settings screen opens with the shared empty
                // settings intent instead of an endpoint.
                if (mCurrentConditionsIntent != null) {
                    ScheduleEndpointModel endpointModel = mCurrentConditionsIntent.getScheduleEndpoint();
                    settingsIntent = new SettingsIntentModel(endpointModel, mCoreInfo);
                } else {
                    settingsIntent = SettingsIntentModel.EMPTY_SETTINGS_INTENT;
                }
                Intent intent = SettingsActivity.createIntent(CurrentConditionsActivity.this, settingsIntent);
                // The request code must match the case in onActivityResult, which reads the updated schedule
                // endpoint from the result.
                startActivityForResult(intent, SettingsActivity.SETTINGS_ACTIVITY_REQUEST_CODE);
                mSettingsPageOpen = true;
                TrackingService.getInstance().track(
                        TrackingEvent.Factory.builderForView(CurrentConditionsActivity.this, view).build());
            }
        }
    };

    /**
     * Hands the place to the navigation app when NavigationUtilities.isAceInstalled reports true,
     * and otherwise shows the install dialog.
     */
    private void commuteToPlace(PlaceModel placeModel) {
        if (NavigationUtilities.isAceInstalled()) {
            Address center = placeToAceAddress(placeModel);
            final Intent intent = NavigationUtilities.getCommuteIntent(center);
            startActivity(intent);
        } else {
            displayInstallAceDialog();
        }
    }

    /**
     * Serializes the model to JSON with JsonRw so the receiving activity can rebuild it in
     * getCurrentConditionsIntent.
     */
    public static Intent createIntent(Context context, CurrentConditionsIntentModel currentConditionsIntent) {
        Intent intent = new Intent(context, CurrentConditionsActivity.class);
        String jsonString = JsonRw.toJson(currentConditionsIntent);
        intent.putExtra(EXTRA_CURRENT_CONDITIONS_INTENT_MODEL, jsonString);
        return intent;
    }

    private void displayInstallAceDialog() {
        NavigationUtilities.createInstallDialog(this).show();
    }

    /**
     * Looks up the destination named by the route result in the current schedule endpoint. The
     * info pane's action button is enabled only when that place is valid, and a later onRouteClick
     * uses the stored place.
     */
    final void enableNavigation(String destination) {
        mDestinationModel = mCurrentConditionsIntent.getScheduleEndpoint().getPlace(destination);
        if (mDestinationModel.isValid()) {
            getInfoPaneFragment().enableActionButton(true);
        } else {
            getInfoPaneFragment().enableActionButton(false);
        }
    }

    /**
     * Reverses createIntent: it reads the JSON string extra and parses it back into the model.
     */
    private static CurrentConditionsIntentModel getCurrentConditionsIntent(Intent intent) {
        return JsonRw.currentConditionsIntentFromJson(intent.getExtras().getString(
                EXTRA_CURRENT_CONDITIONS_INTENT_MODEL));
    }

    /**
     * The info pane is the second fragment and the map is the first; these casts match
     * createSecondFragment and createFirstFragment.
     */
    final CurrentConditionsInfoPaneFragment getInfoPaneFragment() {
        return (CurrentConditionsInfoPaneFragment) getSecondFragment();
    }

    private CurrentConditionsMapFragment getMapFragment() {
        return (CurrentConditionsMapFragment) getFirstFragment();
    }

    /**
     * Builds the weather service from the reverse geocode URL and key in coreInfo. It then wraps
     * the service in a repeater that sends results to mWeatherListener every
     * WEATHER_UPDATE_INTERVAL_MINUTES. Both fields are overwritten, so the caller stops and shuts
     * down the old ones first.
     */
    private void initializeWeatherService(CoreInfoModel coreInfo) {
        mWeatherService = new AolWeatherService(getString(R.string.weather_service_uri),
                                                      getString(R.string.weather_service_id),
                                                      BaseCurrentLocationService.getInstance(this),
                                                      new BaseGeocodeService(coreInfo.getReverseGeocodeUrl(), coreInfo.getApiKey()),
                                                      new AolWeatherResponseConverter(getResources()));
        mWeatherServiceRequestRepeater = new ServiceRequestRepeater<CurrentWeather>(mWeatherService, mWeatherListener,
                                                                                    WEATHER_UPDATE_INTERVAL_MINUTES,
                                                                                    TimeUnit.MINUTES);
    }

    /**
     * Opens the welcome screen only when the core info is valid; otherwise nothing is started.
     */
    private void launchWelcomeActivity() {
        if (mCoreInfo.isValid()) {
            Intent welcomeActivityIntent = WelcomeActivity
                    .createIntent(this,
                                  new WelcomeIntentModel(mCurrentConditionsIntent, mCoreInfo));
            startActivity(welcomeActivityIntent);
        }
    }

    /**
     * Refreshes the info pane with the model and the current time. It then draws the clipped route
     * and its congestion on the map, passing whether the route type is PEDESTRIAN.
     */
    final void onRouteResult(GuidanceResult result, CurrentConditionsInfoModel currentConditionsInfoModel) {
        getInfoPaneFragment().updateUi(currentConditionsInfoModel, System.currentTimeMillis(),
                                       NavigationUtilities.isAceInstalled());
        getMapFragment().addRouteHighlight(result.getClippedRouteData(), result.conditionsAhead.getCongestionInfo(),
                                           result.routeType == RouteType.PEDESTRIAN);
    }

    /**
     * Replaces the model with one wrapping the new endpoint, redraws the map from it and saves the
     * endpoint to prefs. Both the server load and the settings result arrive here.
     */
    final void onScheduleEndpointUpdated(ScheduleEndpointModel scheduleEndpoint) {
        mCurrentConditionsIntent = scheduleEndpointToCurrentConditionsIntent(scheduleEndpoint);
        String message = "currentConditionsIntent=" + mCurrentConditionsIntent;
        getMapFragment().update(mCurrentConditionsIntent);
        App.getInstance().getPrefs().setScheduleEndpoint(scheduleEndpoint);
    }

    /**
     * Converts the place's address to an Address and sets its geoPoint from the place's geo value,
     * for the navigation intent.
     */
    private static Address placeToAceAddress(PlaceModel place) {
        Address result = place.getAddress().toAddress();
        result.geoPoint = place.getGeo();
        return result;
    }

    /**
     * Asks for a fresh location asynchronously and calls updateRoute once it is established. In
     * onResume this follows the last-known-location update, so the route is requested twice.
     */
    final void requestUpdateRoute() {
        BaseCurrentLocationService.getInstance(this).getCurrentLocationAsync(new CurrentLocationListener() {

            @Override
            public void onCurrentLocationEstablished(Location location) {
                updateRoute(location);
            }
        });
    }

    final void requestWeatherUpdate() {
        // Pass the service listener directly to the service-- our callbacks are the
        // same as those of the repeater.
        mWeatherService.makeRequest(mWeatherListener);
    }

    private CurrentConditionsIntentModel scheduleEndpointToCurrentConditionsIntent(ScheduleEndpointModel model) {
        return new CurrentConditionsIntentModel(model);
    }

    /**
     * Reads the stored credentials and creates a route service for them. The listener ignores
     * errors; on a result it builds the maneuvers, updates the pane and the map, and then enables
     * navigation for the result's destination.
     */
    private void setupRouteService() {
        UserCredentials userCredentials = UserCredentials.retrieve(getApplicationContext());
        mRouteService = BaseCommuteRouteService.create(this, userCredentials);
        mRouteListener = new CommuteRouteListener() {

            @Override
            public void onCommuteRouteError() {
            }

            @Override
            public void onCommuteRouteResult(GuidanceResult result,
                                             CurrentConditionsInfoModel currentConditionsInfoModel) {
                result.createManeuvers();
                onRouteResult(result, currentConditionsInfoModel);
                enableNavigation(currentConditionsInfoModel.getDestination());
            }
        };
    }

    /**
     * Creates the weather bar, shows the loading message, and adds the bar full-width at the
     * bottom of the map fragment's container. Tapping the bar shows the loading message again and
     * requests weather at once, outside the repeater's schedule.
     */
    private void setupWeatherBar() {
        mWeatherBarView = new WeatherBarView(this);
        mWeatherBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateWeatherViewWithLoadingMessage();
                requestWeatherUpdate();
            }
        });
        updateWeatherViewWithLoadingMessage();
        final int width = LinearLayout.LayoutParams.MATCH_PARENT;
        final int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final int gravity = Gravity.BOTTOM;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, gravity);
        ViewGroup container = (ViewGroup) findViewById(getFirstFragmentContainerId());
        container.addView(mWeatherBarView, layoutParams);
    }

    /**
     * Checks isActive first so startUpdates is never called on a repeater that is already running.
     */
    private void startWeatherUpdateRepeater() {
        if (!mWeatherServiceRequestRepeater.isActive()) {
            mWeatherServiceRequestRepeater.startUpdates();
        }
    }

    /**
     * Calls stopUpdates only on an active repeater, so a placeholder or an already stopped
     * repeater is left alone.
     */
    private void stopWeatherUpdateRepeater() {
        if (mWeatherServiceRequestRepeater.isActive()) {
            mWeatherServiceRequestRepeater.stopUpdates();
        }
    }

    /**
     * Destroys the service that onStart created; onStop calls this once per onStart.
     */
    private void tearDownRouteService() {
        mRouteService.destroy();
    }

    /**
     * Reads the model from the intent, registers the stored credentials for push messages, and
     * starts a server load of the schedule endpoint. A successful load goes through
     * onScheduleEndpointUpdated, and a failed one is ignored.
     */
    private void updateCurrentConditionsIntent(Intent intent) {
        mCurrentConditionsIntent = getCurrentConditionsIntent(intent);
        UserCredentials userCredentials = UserCredentials.retrieve(getApplicationContext());
        new UserCredentialsRegistrationService(userCredentials).registerUser(getApplicationContext(),
                                                                                         new SimplePushMessageService());
        DataLoadSaveService dataService = DataLoadSaveService.create(this, userCredentials);
        dataService.loadScheduleEndpointFromServer(new DataLoadSaveService.DataLoadedListener() {
            @Override
            public void onDataLoadFailed() {
            }

            @Override
            public void onDataLoaded(ScheduleEndpointModel scheduleEndpointModel) {
                onScheduleEndpointUpdated(scheduleEndpointModel);
            }
        });
    }

    /**
     * Wraps the location in a place named Current Location, with id -1 and an empty address, so
     * the map can mark it. It then requests a route from that location.
     */
    final void updateRoute(Location location) {
        PlaceModel currentLocationPlace = new PlaceModel(-1, "Current Location",
                                                         AddressModel.EMPTY_ADDRESS, location, null);
        getMapFragment().showCurrentLocation(currentLocationPlace);
        mRouteService.requestCommuteRoute(location, mRouteListener);
    }

    /**
     * Uses the synchronous last known location so a route request goes out right away, before the
     * asynchronous fix from requestUpdateRoute arrives.
     */
    final void updateRouteWithLastKnownLocation() {
        BaseCurrentLocationService currentLocationService = BaseCurrentLocationService.getInstance(this);
        Location lastKnownLocation = currentLocationService.getLastKnownLocationSync();
        updateRoute(lastKnownLocation);
    }

    /**
     * Message-only state used for loading and errors: it shows the string and clears the
     * temperature and the icon.
     */
    private void updateWeatherView(int messageResId) {
        mWeatherBarView.setMessage(getString(messageResId));
        mWeatherBarView.clearTemperature();
        mWeatherBarView.clearIcon();
    }

    /**
     * The temperature comes back as a string in TEMPERATURE_UNIT and goes through
     * Integer.parseInt, so it has to be a plain integer string.
     */
    private void updateWeatherView(CurrentWeather weather) {
        mWeatherBarView.setMessage(weather.getWeatherDescription());
        mWeatherBarView.setTemperature(Integer.parseInt(weather.getTemperature(TEMPERATURE_UNIT)));
        mWeatherBarView.setIcon(weather.getIconSymbol());
    }

    private void updateWeatherViewWithErrorMessage() {
        updateWeatherView(R.string.weather_bar_error_message);
    }

    private void updateWeatherViewWithLoadingMessage() {
        updateWeatherView(R.string.weather_bar_loading_message);
    }

    /**
     * Sets mCurrentConditionsIntent from the launching intent so the map fragment starts with that
     * model.
     */
    @Override
    protected CurrentConditionsMapFragment createFirstFragment() {
        mCurrentConditionsIntent = getCurrentConditionsIntent(getIntent());
        return CurrentConditionsMapFragment.newInstance(mCurrentConditionsIntent);
    }

    @Override
    protected CurrentConditionsInfoPaneFragment createSecondFragment() {
        return CurrentConditionsInfoPaneFragment.newInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Clears the settings guard for every result. Only a RESULT_OK result is read; its
            // scheduleEndpointModel extra holds JSON that is parsed and applied.
            case SettingsActivity.SETTINGS_ACTIVITY_REQUEST_CODE:
                mSettingsPageOpen = false;
                if (resultCode == RESULT_OK) {
                    String scheduleEndpointFromSettingsSerialized = data.getStringExtra
                            ("scheduleEndpointModel");
                    ScheduleEndpointModel updatedScheduleEndpoint = JsonRw.scheduleEndpointFromJson
                            (scheduleEndpointFromSettingsSerialized);
                    onScheduleEndpointUpdated(updatedScheduleEndpoint);
                }
                break;
        }
    }

    @Override
    public void onAddClick() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Loads the model and starts the server fetch, then creates core info holding only a random
     * UUID. The same UUID keys the tracking info provider, and the network subscriber is
     * registered on the event bus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateCurrentConditionsIntent(getIntent());
        String uuid = UUID.randomUUID().toString();
        mCoreInfo = new CoreInfoModel(null, null, null, uuid);
        TrackingService.getInstance().setInfoProvider(
                LocationInfoProvider.create(getApplicationContext(), uuid));

        mNetworkConnectivityReceiver = new NetworkConnectivityReceiver();
        mEventBusSubscriber = new NetworkConnectedSubscriber();
        EventBus.getDefault().register(mEventBusSubscriber);
    }

    /**
     * Sets the theme and builds the custom action bar with the settings listener before the base
     * class creates the content view.
     */
    @Override
    protected void onCreateContentView() {
        setTheme(R.style.ActionBarTheme);
        final int layoutId = R.layout.view_action_bar_current_conditions;
        ActionBarView view = new ActionBarView(this, layoutId);
        view.setActionBar(this, getActionBar());
        view.setClickListenerOnView(mActionBarSettingsOnClickListener, R.id.view_action_bar_settings);
        super.onCreateContentView();
    }

    /**
     * Shuts down whichever weather service is current, including the placeholder, and unregisters
     * the subscriber registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        mWeatherService.shutdown();
        EventBus.getDefault().unregister(mEventBusSubscriber);
        super.onDestroy();
    }

    @Override
    public void onInstallClick() {
        NavigationUtilities.launchInstallAceIntent(this);
    }

    /**
     * The weather bar is added to the map fragment's container, so it is built only once the map
     * reports that it is initialized.
     */
    @Override
    public void onMapInitialized(MapProvider mapProvider) {
        setupWeatherBar();
    }

    @Override
    public void onMapProviderInfoChanged(String searchaheadUrl, String reverseGeocodeUrl, String key) {
        // Stores the new URLs and key so that initializeWeatherService reads the fresh reverse
        // geocode URL and key.
        mCoreInfo = mCoreInfo.setSearchAheadUrl(searchaheadUrl)
                .setReverseGeocodeUrl(reverseGeocodeUrl)
                .setApiKey(key);
        // The previous weather service is stopped and shut down, then rebuilt with the new reverse
        // geocode URL and key, then started.
        stopWeatherUpdateRepeater();
        mWeatherService.shutdown();
        initializeWeatherService(mCoreInfo);
        startWeatherUpdateRepeater();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and the model and server data are then
        // refreshed from it.
        setIntent(intent);
        updateCurrentConditionsIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkConnectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When prefs ask for reinitialization, the welcome and reinit flags are reset, the welcome
        // screen is launched and the activity finishes. finish does not return early, so the
        // remaining steps of this call still run.
        if (App.getInstance().getPrefs().isForceReinit()) {
            App.getInstance().getPrefs().setWelcomeComplete(false);
            App.getInstance().getPrefs().setForceReinit(false);
            launchWelcomeActivity();
            finish();
        }
        // Requests a route from the last known location first and again once a fresh fix arrives.
        // It then starts weather polling and listens for connectivity changes until onPause.
        updateRouteWithLastKnownLocation();
        requestUpdateRoute();
        startWeatherUpdateRepeater();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkConnectivityReceiver, intentFilter);
    }

    @Override
    public void onRouteClick() {
        // Does nothing until a route result has set a destination.
        if (mDestinationModel != null) {
            commuteToPlace(mDestinationModel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the route service on each start, because onStop destroys it.
        setupRouteService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart recreates the route service and onResume restarts polling.
        stopWeatherUpdateRepeater();
        tearDownRouteService();
    }

    /**
     * Public, so that EventBus, which calls it by reflection, may call it.
     */
    public class NetworkConnectedSubscriber {
        /**
         * On reconnect, weather is requested only if the bar exists and shows no data. The route
         * is requested again only if the info pane shows no data, so screens that already show
         * data are not fetched again.
         */
        public void onEventMainThread(NetworkConnectedEvent ev) {
            if (mWeatherBarView != null && !mWeatherBarView.isDisplayingData()) {
                requestWeatherUpdate();
            }
            CurrentConditionsInfoPaneFragment currentConditions = getInfoPaneFragment();
            if(!currentConditions.isDisplayingData()) {
                updateRouteWithLastKnownLocation();
                requestUpdateRoute();
            }
        }
    }

    /**
     * On failure the bar shows the error message; on success it shows the message, temperature and
     * icon.
     */
    private class WeatherListener implements ServiceListener<CurrentWeather> {

        @Override
        public void onFailure(Void params) {
            updateWeatherViewWithErrorMessage();
        }

        @Override
        public void onSuccess(CurrentWeather result) {
            updateWeatherView(result);
        }
    }
}
