/*
 * Robolectric tests that call the service classes directly against the local servers, without any
 * screen: schedule save and load, commute routing, weather and search-ahead. The listeners append
 * every result to one shared list, answers, which awaitAnswers polls while it idles the main
 * looper; tests then read results by their index in that list. The device position is set through
 * the shadow LocationManager, either as a last known fix or as a simulated fresh one, and coreInfo
 * reads the app's raw map config for the geocode and search endpoints.
 */
package com.solviren.android.commute.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.solviren.android.common.geocode.GeocodeResponse;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.network.volley.NetworkHelper;
import com.solviren.android.commute.LocalServers;
import com.solviren.android.commute.constants.TemperatureUnit;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.CurrentConditionsInfoModel;
import com.solviren.android.commute.model.CurrentWeather;
import com.solviren.android.commute.model.DayModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.commute.services.location.BaseGeocodeService;
import com.solviren.android.commute.services.location.GeocodeService;
import com.solviren.android.commute.services.routing.BaseCommuteRouteService;
import com.solviren.android.commute.services.routing.CommuteRouteListener;
import com.solviren.android.commute.services.weather.AolWeatherResponseConverter;
import com.solviren.android.commute.services.weather.AolWeatherService;
import com.solviren.android.commute.util.searchahead.RemoteResultsProvider;
import com.solviren.android.commute.util.searchahead.SearchAheadUtilities;
import com.solviren.android.commutedev.R;
import com.solviren.android.guidance.GuidanceResult;
import com.solviren.android.searchahead.SearchAheadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service jobs through their own entry points against the local servers (stubs/servers), with
 * the device location set through the LocationManager near the gazetteer's places.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    // home at 1801 California St (80202), work at 4600 S Ulster St (80237), commutes every day
    private static final String SCHEDULE = "{\"places\":{"
            + "\"home\":{\"name\":\"Home\",\"address\":{\"streetAddress\":\"1801 California St\"},\"geo\":{\"latitude\":39.7474,\"longitude\":-104.9897}},"
            + "\"work\":{\"name\":\"Work\",\"address\":{\"streetAddress\":\"4600 S Ulster St\"},\"geo\":{\"latitude\":39.6339,\"longitude\":-104.8946}}},"
            + "\"commutes\":[{\"id\":1,\"places\":[\"work\",\"home\"],\"timeSensitivePlace\":\"work\",\"time\":\"17:00\"},"
            + "{\"id\":2,\"places\":[\"home\",\"work\"],\"timeSensitivePlace\":\"home\",\"time\":\"8:30\"}],"
            + "\"schedule\":{\"id\":0,\"active\":true,\"commutesForDay\":[[0,1],[0,1],[0,1],[0,1],[0,1],[0,1],[0,1]]}}";

    /**
     * The application context whose shadowed system services stand in for the device.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Results in the order the callbacks ran; the indices the tests read depend on that order and
     * on saveSchedule removing its own entry.
     */
    private final List<Object> answers = new ArrayList<Object>();
    /**
     * Fetched in setUp, so each test shadows the LocationManager of its own application.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() {
        LocalServers.ensureStarted();
        // NetworkHelper is set up before any service issues a request.
        NetworkHelper.init(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the main looper until there are n answers, for at most 10 s. */
    private void awaitAnswers(int n) throws InterruptedException {
        // At most 1000 passes of 10 ms, the 10 s in the doc comment; idling the main looper
        // delivers callbacks that were posted to it.
        for (int i = 0; i < 1000 && answers.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the list's contents when fewer answers arrived in time, or more.
        assertEquals(answers.toString(), n, answers.size());
    }

    private static android.location.Location fix(double lat, double lng, long ageMs) {
        // A GPS fix with 20 m accuracy, its time set ageMs in the past, so age checks see a fix
        // made two hours ago as old.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis() - ageMs);
        return fix;
    }

    /** The reverse-geocode and search-ahead endpoints as the app takes them from mapconfig_default. */
    private CoreInfoModel coreInfo() throws Exception {
        // The \A delimiter makes the Scanner return the whole raw resource as one token.
        JSONObject mapconfig = new JSONObject(new Scanner(context.getResources().openRawResource(R.raw.mapconfig_default), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("mapconfig");
        // The provider entry is whichever key the mapconfig object lists first.
        JSONObject provider = mapconfig.getJSONObject(mapconfig.keys().next());
        // The reverse-geocode URL has its version path appended here; "KEY" and "DEV" are passed
        // as the key and last argument as they stand.
        return new CoreInfoModel(provider.getJSONObject("searchahead").getString("url"),
                provider.getJSONObject("reverse").getString("url") + "/v1/reverse", "KEY", "DEV");
    }

    private void saveSchedule(DataLoadSaveService service) throws InterruptedException {
        // The credentials built into the service decide which device the schedule is saved for.
        service.saveScheduleEndpointToServer(JsonRw.scheduleEndpointFromJson(SCHEDULE), new DataLoadSaveService.DataSavedListener() {
            @Override
            public void onDataSaved() {
                answers.add("saved");
            }

            @Override
            public void onDataSaveFailed() {
                answers.add("save failed");
            }
        });
        // Waits for one answer more than are already there, so it also works after earlier
        // answers.
        awaitAnswers(answers.size() + 1);
        // Removing the save's own answer keeps the indices the test reads afterwards starting at
        // 0.
        assertEquals("saved", answers.remove(answers.size() - 1));
    }

    @Test
    public void theScheduleIsSavedThenLoadedAndAWrongPasswordIsRefused() throws Exception {
        saveSchedule(DataLoadSaveService.create(context, UserCredentials.retrieve(context)));
        DataLoadSaveService.DataLoadedListener listener = new DataLoadSaveService.DataLoadedListener() {
            @Override
            public void onDataLoaded(ScheduleEndpointModel model) {
                answers.add(model);
            }

            @Override
            public void onDataLoadFailed() {
                answers.add("load failed");
            }
        };
        DataLoadSaveService.create(context, UserCredentials.retrieve(context)).loadScheduleEndpointFromServer(listener);
        // The load uses fresh credentials from retrieve, which match the ones the save used.
        awaitAnswers(1);
        ScheduleEndpointModel loaded = (ScheduleEndpointModel) answers.get(0);
        assertEquals("4600 S Ulster St", loaded.getWorkPlace().getAddress().getStreetAddress());
        // The latitude is stored as a float, so it is compared within 1e-4.
        assertEquals(39.7474f, loaded.getHomePlace().getGeo().lat, 1e-4);
        // Every day of the schedule holds both commutes, so the first day model built is a work
        // day.
        assertTrue(((DayModel) loaded.getSchedule().buildDayModelList().get(0)).isWorkDay());

        String deviceId = UserCredentials.retrieve(context).getDeviceId();
        // Same device id with the wrong password: the same listener records a failure at index 1.
        DataLoadSaveService.create(context, new UserCredentials(deviceId, "wrong")).loadScheduleEndpointFromServer(listener);
        awaitAnswers(2);
        assertEquals("load failed", answers.get(1));
    }

    @Test
    public void theNextCommuteIsRoutedFromTheCurrentLocationAndAServerDownIsAnError() throws Exception {
        UserCredentials credentials = UserCredentials.retrieve(context);
        saveSchedule(DataLoadSaveService.create(context, credentials));
        CommuteRouteListener listener = new CommuteRouteListener() {
            @Override
            public void onCommuteRouteResult(GuidanceResult guidanceResult, CurrentConditionsInfoModel info) {
                answers.add(guidanceResult);
                answers.add(info);
            }

            @Override
            public void onCommuteRouteError() {
                answers.add("route error");
            }
        };
        BaseCommuteRouteService routeService = BaseCommuteRouteService.create(context, credentials);
        // as the main screen does: the current location, then the route from there; no fresh fix
        // comes, so when the wait times out the last known one is taken, however old
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.7527, -105.0002, TimeUnit.HOURS.toMillis(2)));
        // As on the main screen, the location callback chains straight into the route request.
        BaseCurrentLocationService.getInstance(context).getCurrentLocationAsync(location -> routeService.requestCommuteRoute(location, listener));
        // Moving the main looper's clock 20 s on makes the location wait time out; the route then
        // goes to the server.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        // A successful route adds two answers, the guidance result and the conditions info.
        awaitAnswers(2);
        GuidanceResult route = (GuidanceResult) answers.get(0);
        // Maneuvers are built from the result before its validity and clipped route are checked.
        route.createManeuvers();
        assertTrue(route.isValid());
        assertTrue(route.getClippedRouteData().size() > 1);
        assertNotNull(route.conditionsAhead.getCongestionInfo());
        CurrentConditionsInfoModel info = (CurrentConditionsInfoModel) answers.get(1);
        assertTrue(info.getDestination(), info.getDestination().equals("home") || info.getDestination().equals("work"));
        assertTrue(info.getDuration() > 0);
        assertNotNull(info.getArrivalTimeAsDate());
        // The service is destroyed before the error case so it cannot add answers later.
        routeService.destroy();

        // Built directly on a route URI where no commute server answers, so only the error
        // callback runs and adds a single answer.
        new BaseCommuteRouteService(Uri.parse("http://localhost:8709/commuteschedule/run"), credentials)
                .requestCommuteRoute(new Location(39.7527, -105.0002), listener);
        awaitAnswers(3);
        assertEquals("route error", answers.get(2));
    }

    @Test
    public void theWeatherComesForTheDeviceLocationAndFailsForAnUnknownZipOrAGeocoderDown() throws Exception {
        ServiceListener<CurrentWeather> listener = new ServiceListener<CurrentWeather>() {
            @Override
            public void onSuccess(CurrentWeather response) {
                answers.add(response);
            }

            @Override
            public void onFailure(Void response) {
                answers.add("no weather");
            }
        };
        BaseCurrentLocationService locationService = BaseCurrentLocationService.getInstance(context);
        // The weather service is composed of its URI and id from resources, the location service,
        // a reverse geocoder at the config's URL, and the converter that turns the reply into
        // CurrentWeather.
        AolWeatherService weather = new AolWeatherService(context.getString(R.string.weather_service_uri),
                context.getString(R.string.weather_service_id), locationService,
                new BaseGeocodeService(coreInfo().getReverseGeocodeUrl(), "KEY"), new AolWeatherResponseConverter(context.getResources()));

        // a fix two hours old (Belmar, 80226) is too old: the weather is for the fresh fix that
        // comes next (Union Station, 80202: sunny by day, clear at night)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.7108, -105.0814, TimeUnit.HOURS.toMillis(2)));
        weather.makeRequest(listener);
        shadowOf(locationManager).simulateLocation(fix(39.7527, -105.0002, 0));
        awaitAnswers(1);
        CurrentWeather current = (CurrentWeather) answers.get(0);
        boolean day = current.getWeatherDescription().equals("Sunny");
        assertTrue(current.getWeatherDescription(), day || current.getWeatherDescription().equals("Clear"));
        // The icon follows the description: the sun for Sunny, the moon for Clear.
        assertEquals(day ? "\u2600" : "\u263E", current.getIconSymbol());
        int tempF = Integer.parseInt(current.getTemperature(TemperatureUnit.FAHRENHEIT));
        // Celsius is derived from Fahrenheit and rounded, for example 77 °F gives (77 − 32) × 5 /
        // 9 = 25 °C.
        assertEquals(Math.round((tempF - 32) * 5 / 9.0), Integer.parseInt(current.getTemperature(TemperatureUnit.CELSIUS)));

        // the fresh fix is now the last known one
        GeocodeService unknownZip = (location, handler) -> {
            Address address = new Address();
            address.postalCode = "00000";
            GeocodeResponse response = new GeocodeResponse();
            response.setLocations(Collections.singletonList(address));
            handler.handleGeocodeResponse(response);
            return null;
        };
        new AolWeatherService(context.getString(R.string.weather_service_uri), context.getString(R.string.weather_service_id),
                locationService, unknownZip, new AolWeatherResponseConverter(context.getResources())).makeRequest(listener);
        awaitAnswers(2);
        new AolWeatherService(context.getString(R.string.weather_service_uri), context.getString(R.string.weather_service_id),
                locationService, new BaseGeocodeService("http://localhost:8709/v1/reverse", "KEY"),
                new AolWeatherResponseConverter(context.getResources())).makeRequest(listener);
        awaitAnswers(3);
        assertEquals("no weather", answers.get(1));
        assertEquals("no weather", answers.get(2));
    }

    @Test
    public void searchAheadAnswersTheMatchingPlacesNearestTheDeviceFirst() throws Exception {
        // A fresh fix, so search-ahead ranks by distance from here with no wait for location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.7500, -104.9490, 0));
        // The request is built as for the home place from the config's endpoints; the 1 is passed
        // as it stands.
        new RemoteResultsProvider(context, SearchAheadUtilities.createSearchAheadReqForHome(coreInfo()), 1)
                .requestResults("denver", (provider, results) -> answers.add(results));
        awaitAnswers(1);
        List<?> results = (List<?>) answers.get(0);
        // 14 places in Denver, at most the app's limit of 10, the zoo next to the device first
        assertEquals(10, results.size());
        assertEquals("2300 Steele St", ((SearchAheadResult) results.get(0)).address.street);
    }
}
