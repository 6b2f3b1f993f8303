/*
 * Fetches current weather through a chain of asynchronous steps: location, then reverse geocode,
 * then a postal-code weather request, then the waiting listeners. makeRequest hands each call to
 * the current State object. ReadyState queues listeners, runs one sequence at a time and passes
 * its single outcome to every queued listener before resetting. Every step calls the next one
 * through mState rather than directly, so after shutdown installs InactiveState, late callbacks
 * land in methods that do nothing. The constructor builds the core URI (base, passkey, fixed
 * parameters) once, and each request appends only the zip.
 */
package com.solviren.android.commute.services.weather;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solviren.android.common.geocode.GeocodeHandler;
import com.solviren.android.common.geocode.GeocodeResponse;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.network.NetworkHandler;
import com.solviren.android.common.network.volley.NetworkHelper;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.CurrentWeather;
import com.solviren.android.commute.services.ServiceListener;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.commute.services.location.BaseGeocodeService;
import com.solviren.android.commute.services.location.CurrentLocationListener;
import com.solviren.android.commute.services.location.CurrentLocationService;
import com.solviren.android.commute.services.location.GeocodeService;
import com.solviren.android.commutedev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * An implementation of a weather service that uses an AOL Weather API.
 * Some information:
 * <p/>
 * There is a passkey associated with the weather service -- that and other params are being
 * used as defaults in the URI, see buildCoreUri.
 * <p/>
 * Weather is based on a location zipcode.
 *
 */
public class AolWeatherService implements WeatherService {

    /**
     * Set on every weather request so cancelAllRequests can remove exactly these from the shared
     * Volley queue.
     */
    private static final String WEATHER_REQUEST_ID_TAG = AolWeatherService.class.getName();
    /**
     * The "i" key carries the passkey and the "a" key carries the five-digit zip for each request.
     */
    private static final String REQUEST_ID_PARAMETER_KEY = "i";
    private static final String ARGUMENT_PARAMETER_KEY = "a";
    /**
     * A raw list, so buildCoreUri casts each element back to ImmutablePair and its halves to
     * String; entries are appended in insertion order b, m, f.
     */
    private static final List DEFAULT_PARAMETERS = new ArrayList();

    static {
        DEFAULT_PARAMETERS.add(ImmutablePair.of("b", "ObservationBean"));
        DEFAULT_PARAMETERS.add(ImmutablePair.of("m", "getByZipcode"));
        DEFAULT_PARAMETERS.add(ImmutablePair.of("f", "json"));
    }

    /**
     * One hour is 3,600,000 ms, which fits in an int. This value is the staleness bound given to
     * getLastKnownLocationSync.
     */
    private static final int MAX_TOLERABLE_LOCATION_STALENESS_MS =
            (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    /**
     * Package-private and reassigned by shutdown; all callbacks dispatch through this field, so
     * they follow whichever state is current when they fire.
     */
    State mState;

    private Uri mWeatherUri;
    private GeocodeService mGeocodeService;
    private CurrentLocationService mCurrentLocationService;
    private WeatherResponseConverter mResponseConverter;

    /**
     * @param urlBase base uri of the weather service
     * @param passKey passkey sent as the request id parameter
     * @param locationService source of the current location
     * @param geocodeService turns a location into an address
     * @param responseConverter turns the weather response into a CurrentWeather
     */
    public AolWeatherService(String urlBase,
                             String passKey,
                             CurrentLocationService locationService,
                             GeocodeService geocodeService,
                             WeatherResponseConverter responseConverter) {

        // Built once here so urlForLocation only has to copy it and add the zip parameter.
        mWeatherUri = buildCoreUri(urlBase, passKey);
        mCurrentLocationService = locationService;
        mGeocodeService = geocodeService;
        mState = new ReadyState();
        mResponseConverter = responseConverter;
    }


    /**
     * Each step of the request sequence is one method, so swapping the implementation changes how
     * every pending and future step is handled.
     */
    interface State {
        void startRequestSequence();

        void processCurrentLocation(Location location);

        void processGeocodeResponse(Address address);

        void processWeatherResponse(CurrentWeather currentWeather);

        void processWeatherFailure();

        void handleServiceRequest(ServiceListener<CurrentWeather> serviceListener);
    }

    /**
     * Ignores every event, so a makeRequest after shutdown never calls its listener and any
     * in-flight location or geocode callback stops the chain.
     */
    private class InactiveState implements State {

        @Override
        public void startRequestSequence() {

        }

        @Override
        public void processCurrentLocation(Location location) {
        }

        @Override
        public void processGeocodeResponse(Address address) {
        }

        @Override
        public void processWeatherResponse(CurrentWeather currentWeather) {
        }

        @Override
        public void processWeatherFailure() {
        }

        @Override
        public void handleServiceRequest(ServiceListener<CurrentWeather> serviceListener) {
        }

    }

    class ReadyState implements State {
        /**
         * Listeners waiting for the sequence in progress; all of them receive the same result or
         * failure, then the list is emptied.
         */
        private List mWaitingListeners = new ArrayList();
        /**
         * True from the start of a sequence until a success or failure is delivered; while true,
         * new requests only join the queue.
         */
        private boolean mIsRequestSequenceInProgress = false;

        private ReadyState() {

        }

        private synchronized void recordRequestAttemptStart() {
            mIsRequestSequenceInProgress = true;
        }

        /**
         * For example, listener A arrives with the flag false, so a sequence starts. Listener B
         * arrives before it finishes and only joins the queue. On completion A and B are both
         * notified. The flag is set inside startRequestSequence while this lock is still held,
         * which the reentrant monitor allows.
         */
        public synchronized void handleServiceRequest(ServiceListener<CurrentWeather> serviceListener) {
            mWaitingListeners.add(serviceListener);
            boolean requestIsAlreadyInProgress = mIsRequestSequenceInProgress;
            if (!requestIsAlreadyInProgress) {
                mState.startRequestSequence();
            }
        }

        public void processCurrentLocation(Location location) {

            // Runs asynchronously; whichever handler method fires continues the chain through
            // mState.
            mGeocodeService.getAddressForLocationAsync(location, new GeocodeHandler() {

                @Override
                public void handleGeocodeResponse(GeocodeResponse response) {
                    /*
                    If we found a location, send it back to requesting entities.
                     */
                    boolean foundLocations = response.hasLocations();
                    if (foundLocations) {
                        // Only the first geocoded address is used; its postal code drives the
                        // weather URL.
                        Address address = response.getLocation(0);
                        mState.processGeocodeResponse(address);
                    } else {
                        // No address means no zip to query, so this is treated as a failure for
                        // all waiting listeners.
                        mState.processWeatherFailure();
                    }
                }

                @Override
                public void handleNetworkError(NetworkHandler.NetworkError error) {
                    String msg = "Could not find weather conditions: Geocode error: " + error;
                    // A geocode network error ends the sequence the same way as an empty result.
                    mState.processWeatherFailure();
                }
            });
        }

        /**
         * Given a geocoded response, send a weather request.
         *
         * @param locationAddress geocoded location.
         */
        public void processGeocodeResponse(Address locationAddress) {

            // The zip is cut to its first five characters, and the request uses GET through
            // WeatherRequest's short constructor.
            final WeatherRequest weatherRequest = new WeatherRequest(urlForLocation(locationAddress.postalCode),
                    mResponseConverter,
                    new Response.Listener<CurrentWeather>() {
                        @Override
                        public void onResponse(CurrentWeather response) {
                            mState.processWeatherResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String msg = "Could not find weather conditions: weather request returned error: " + error.getMessage();
                            mState.processWeatherFailure();
                        }
                    });

            // Lets shutdown cancel this request; Volley does not deliver responses for cancelled
            // requests, so neither listener below fires.
            weatherRequest.setTag(WEATHER_REQUEST_ID_TAG);
            NetworkHelper.requestQueue().add(weatherRequest);
        }


        @Override
        public synchronized void processWeatherFailure() {
            // Failure gives every waiting listener null, since no error detail is passed on.
            for (Object waitingListener1 : mWaitingListeners) {
                ServiceListener waitingListener = (ServiceListener) waitingListener1;
                waitingListener.onFailure(null);
            }
            // Clearing the queue and resetting the flag lets the next makeRequest start a fresh
            // sequence instead of joining a finished one.
            mWaitingListeners.clear();
            mIsRequestSequenceInProgress = false;
        }

        @Override
        public synchronized void processWeatherResponse(CurrentWeather response) {
            for (Object waitingListener1 : mWaitingListeners) {
                ServiceListener waitingListener = (ServiceListener) waitingListener1;
                waitingListener.onSuccess(response);
            }
            mWaitingListeners.clear();
            mIsRequestSequenceInProgress = false;
        }

        @Override
        public void startRequestSequence() {
            // The flag is set before any location work so a request arriving meanwhile joins this
            // sequence rather than starting a second one.
            recordRequestAttemptStart();
            Location lastKnownLocation =
                    mCurrentLocationService.getLastKnownLocationSync(MAX_TOLERABLE_LOCATION_STALENESS_MS, null);
            // With no recent enough location from the synchronous lookup, the sequence waits for
            // an asynchronous fix and then continues the same way.
            if (lastKnownLocation != null) {
                mState.processCurrentLocation(lastKnownLocation);
            } else {
                mCurrentLocationService.getCurrentLocationAsync(new CurrentLocationListener() {
                    @Override
                    public void onCurrentLocationEstablished(Location location) {
                        mState.processCurrentLocation(location);
                    }
                });
            }
        }
    }

    /**
     * Copies the core URI and adds a=zip; for example, postal code "12345-6789" yields the core
     * query string followed by a=12345.
     */
    private String urlForLocation(String postalCode) {
        Uri.Builder builder = mWeatherUri.buildUpon();
        Uri locationSpecificUri = builder.appendQueryParameter(
                ARGUMENT_PARAMETER_KEY, getFiveDigitZip(postalCode)).build();
        return locationSpecificUri.toString();
    }

    /**
     * "12345-6789" becomes "12345"; shorter strings and null are returned unchanged.
     */
    private String getFiveDigitZip(String postalCode) {
        if (postalCode != null && postalCode.length() >= 5) {
            return postalCode.substring(0, 5);
        } else {
            return postalCode;
        }
    }

    /**
     * The passkey is appended first, then each default pair; appendQueryParameter encodes keys and
     * values.
     */
    private Uri buildCoreUri(String urlBase, String passKey) {
        Uri.Builder builder = Uri.parse(urlBase).buildUpon();
        builder.appendQueryParameter(REQUEST_ID_PARAMETER_KEY, passKey);
        for (Object parameter : DEFAULT_PARAMETERS) {
            ImmutablePair pair = (ImmutablePair) parameter;
            builder.appendQueryParameter((String) pair.left, (String) pair.right);
        }
        return builder.build();
    }


    @Override
    public void makeRequest(ServiceListener<CurrentWeather> listener) {
        // What happens depends on the state: queued and possibly started in ReadyState, or dropped
        // in InactiveState.
        mState.handleServiceRequest(listener);
    }

    @Override
    public void shutdown() {
        // Cancelling first stops queued weather requests from delivering. The state swap then
        // turns the remaining location and geocode callbacks into no-ops, and listeners still
        // queued in the old ReadyState receive neither callback.
        cancelAllRequests();
        mState = new InactiveState();
    }

    private void cancelAllRequests() {
        NetworkHelper.requestQueue().cancelAll(WEATHER_REQUEST_ID_TAG);
    }

    /**
     * Wires the service from string resources, the shared location service instance, a geocoder
     * built from the core info model's URL and key, and the AOL converter.
     */
    public static AolWeatherService create(Context context, CoreInfoModel coreInfoModel) {
        return new AolWeatherService(context.getString(R.string.weather_service_uri),
                context.getString(R.string.weather_service_id),
                BaseCurrentLocationService.getInstance(context),
                new BaseGeocodeService(coreInfoModel.getReverseGeocodeUrl(), coreInfoModel.getApiKey()),
                new AolWeatherResponseConverter(context.getResources()));
    }

}
