/*
 * Drives the commute app under Robolectric, through AppDriver, against the local servers, as a
 * returning user on a phone-sized screen. setUp seeds the preferences so each launch skips first
 * run, and each test then calls device to pick the Android ID the commute server knows it by,
 * optionally saving the schedule there, before it launches. The private helpers read the current
 * activity's views each time they run, so they keep working after a recreate or a move to another
 * activity. onGlThread stands in for the GL thread work that Robolectric never starts, so renderer
 * state can be checked.
 */
package com.solviren.android.commute.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.solviren.android.common.model.Address;
import com.solviren.android.commute.AppDriver;
import com.solviren.android.commute.LocalServers;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.activity.CurrentConditionsActivity;
import com.solviren.android.commute.presenter.activity.LegalActivity;
import com.solviren.android.commute.presenter.activity.SettingsActivity;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commute.util.NavigationUtilities;
import com.solviren.android.commute.view.RouteOriginDestinationView;
import com.solviren.android.commute.view.WeatherBarView;
import com.solviren.android.commutedev.R;
import com.solviren.android.mapquest3d.CameraPosition;
import com.solviren.android.mapquest3d.MapFragment;
import com.solviren.android.mapquest3d.MapQuest3DRenderer;
import com.solviren.android.mapquest3d.MapQuest3DSurfaceView;
import com.solviren.android.mapquest3d.MapView;
import com.solviren.android.mapquest3d.Marker;
import com.solviren.android.scene.SceneNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The main screens of a returning user (schedule saved, welcome complete), from the launcher (AppDriver) against
 * the local servers: current conditions with map, info pane and weather; navigation; settings; legal.
 */
@RunWith(RobolectricTestRunner.class)
// a phone's screen: the map tall enough for the route's best fit within its padding
@Config(qualifiers = "w411dp-h891dp")
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so this driver and its state never
     * carry over from one test to the next.
     */
    private final AppDriver driver = new AppDriver(25);

    @Before
    public void setUp() {
        // Runs before every test, so the servers are up before any launch or server save.
        LocalServers.ensureStarted();
        // With a schedule stored and the welcome marked complete, the launch goes straight to
        // current conditions instead of first run.
        App.getInstance().getPrefs().setScheduleEndpoint(JsonRw.scheduleEndpointFromJson(FirstRunTest.SCHEDULE));
        App.getInstance().getPrefs().setWelcomeComplete(true);
    }

    /** Each test is its own device to the commute server; with a schedule there, it has commutes to route. */
    private void device(String androidId, boolean scheduleOnServer) {
        // This must come before saveOnServer and before the launch. The settings test changes the
        // ID mid-test to make a save fail, so the ID is taken at request time.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        if (scheduleOnServer) {
            FirstRunTest.saveOnServer(driver);
        }
    }

    private ScheduleEndpointModel loadFromServer() {
        // A one-element array lets the anonymous listener hand its result back, since a captured
        // local must be effectively final.
        final ScheduleEndpointModel[] loaded = new ScheduleEndpointModel[1];
        DataLoadSaveService.create(app, UserCredentials.retrieve(app)).loadScheduleEndpointFromServer(
                new DataLoadSaveService.DataLoadedListener() {
                    @Override
                    public void onDataLoaded(ScheduleEndpointModel schedule) {
                        loaded[0] = schedule;
                    }

                    // A failed load sets nothing, so loaded[0] stays null and the assertion below
                    // fails once the time limit passes.
                    @Override
                    public void onDataLoadFailed() {
                    }
                });
        assertTrue(driver.runUntil(() -> loaded[0] != null, 5000));
        return loaded[0];
    }

    private void launchToCurrentConditions() {
        driver.launch();
        assertTrue(driver.runUntil(() -> driver.activity() instanceof CurrentConditionsActivity, 5000));
    }

    /**
     * String.matches must match the whole text. For example, "72°|51°" matches a label that is
     * exactly "72°" or "51°", but not "High 72°".
     */
    private boolean shows(String regex) {
        for (String text : driver.texts()) {
            if (text.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<String>();
        // The MapView is looked up again on every call, so the titles come from the activity that
        // is current now.
        for (Marker marker : FirstRunTest.find(driver.activity().getWindow().getDecorView(), MapView.class).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void currentConditionsShowsRouteWeatherAndTimesOnTheMapAndAsksAgainOnResumeAndReconnect() throws Exception {
        // new to the commute server, which may run on from an earlier run
        device("screens-conditions-" + System.nanoTime(), false);
        launchToCurrentConditions();
        MapView map = FirstRunTest.find(driver.activity().getWindow().getDecorView(), MapView.class);
        // The map's chrome (compass, logo, terms, my-location and perspective buttons) is all
        // expected to be off on this screen.
        assertFalse(map.isCompassEnabled() || map.isLogoShown() || map.isTermsShown()
                || map.isMyLocationButtonEnabled() || map.isPerspectiveButtonEnabled());
        // the device's GL surface, which Robolectric doesn't make
        MapQuest3DSurfaceView surface = (MapQuest3DSurfaceView) map.findViewById(com.solviren.android.mapquest3d.R.id.gl_surface);
        MapQuest3DRenderer renderer = surface.getRenderer();
        // These are the GL callbacks a device would make, run on the surface's queue with the
        // view's own size, so the renderer can build scenes.
        onGlThread(surface, () -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        });
        // the weather of the device's zip code (80202), by day or by night
        assertTrue(driver.toString(), driver.runUntil(() -> shows("72°|51°"), 10000));
        assertTrue(shows("Sunny|Clear") && shows("[☀☾]"));
        // Both places of the stored schedule are marked on the map before any route is known.
        assertTrue(driver.runUntil(() -> markerTitles().containsAll(List.of("1801 California St", "4600 S Ulster St")), 2000));
        // the commute server doesn't know this device yet: no route
        driver.runUntil(() -> false, 2000);
        assertFalse(shows("Updated.*"));

        // The schedule is now on the server, but the screen only asks again when something prompts
        // it.
        FirstRunTest.saveOnServer(driver);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Dropping the network first makes the second broadcast a reconnect rather than a repeat
        // of the same state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(driver.toString(), driver.runUntilShown("Updated just now", 10000));
        // The route pane shows the commute time, distance, departure time, arrival goal and the
        // action button, with home or work chosen by the schedule.
        assertTrue(driver.toString(), shows("Commute to (home|work) · \\d+ min") && shows("[\\d.]+ miles via .*")
                && shows("\\d+:\\d\\d [AP]M") && shows("to arrive at (home|work) by .*") && shows("Install app"));
        // An empty event, awaited, gives the route's earlier GL work time to run before the
        // renderer's private fields are read.
        onGlThread(surface, () -> { });
        Object highlight = getField(renderer, "m_routeHighlight");
        assertTrue(((SceneNode) getField(renderer, "m_overlays")).getChildren().contains(highlight));
        // The highlight must be attached to the overlays and must have built primitives; an empty
        // list would mean the route drew nothing.
        assertFalse(((List<?>) getField(highlight, "m_primitives")).isEmpty());
        // best fit of route and markers, north up
        CameraPosition camera = map.getMap().getTargetCameraPosition();
        // The route's fit should zoom in past 10 and keep the heading at 0.
        assertTrue(camera.toString(), camera.getZoom() > 10 && camera.getHeading() == 0);

        assertTrue(driver.toString(), routeShownTwoMinutesAgo());
        // weather: on a tap, and every 15 minutes
        WeatherBarView weather = FirstRunTest.find(driver.activity().getWindow().getDecorView(), WeatherBarView.class);
        // A tap reloads the weather and shows the loading text at once, before the reply arrives.
        weather.performClick();
        assertTrue(driver.texts().contains("Loading weather…"));
        assertTrue(driver.runUntil(() -> shows("72°|51°"), 10000));
        Object repeater = getField(driver.activity(), "mWeatherServiceRequestRepeater");
        ScheduledFuture<?> next = (ScheduledFuture<?>) getField(repeater, "mScheduledStartRequestTask");
        // The delay is in seconds and divided into minutes. For example, 900 s gives 15.0, and the
        // tolerance of 0.1 allows 6 seconds either way.
        assertEquals(15, next.getDelay(TimeUnit.SECONDS) / 60.0, 0.1);
        // re-created: the retained map tells the new screen alone, and the old weather thread ends
        ScheduledThreadPoolExecutor weatherThread = (ScheduledThreadPoolExecutor) getField(repeater, "mExecutor");
        driver.recreate();
        // This returns true only if the old activity's executor has shut down and finished within
        // the second.
        assertTrue(weatherThread.awaitTermination(1, TimeUnit.SECONDS));
        MapFragment mapFragment = (MapFragment) driver.activity().getFragmentManager()
                .findFragmentById(R.id.fragmentCurrentConditionsMapFragmentContainer);
        // Exactly one listener on the retained fragment shows the old activity's listener was
        // removed and only the new one remains.
        assertEquals(1, ((List<?>) getField(mapFragment, "m_listeners")).size());

        driver.tap("Settings");
        // the map's provider info, handed over for search
        assertEquals("http://localhost:8704/searchahead", JsonRw.settingsIntentFromJson(driver.lastIntent()
                .getStringExtra(SettingsActivity.EXTRA_SETTINGS_INTENT_MODEL)).getCoreInfo().getSearchAheadUrl());
        driver.tap("Cancel");
        // Coming back from settings resumes the screen, which fetches the route again.
        assertTrue(driver.runUntilShown("Updated just now", 10000));
        // weather, stopped with the screen, repeats again
        assertTrue(driver.runUntil(() -> getField(getField(driver.activity(), "mWeatherServiceRequestRepeater"),
                "mScheduledStartRequestTask") != null, 10000));
    }

    /**
     * Dates the route shown 2 minutes back, then moves the looper's clock on by a minute, until "updated" tells it
     * (the app reads the time of day, which Robolectric's clock doesn't move; a route asked for meanwhile, on a
     * fresh fix or none within 15 s, may still come in between).
     */
    private boolean routeShownTwoMinutesAgo() {
        // Each pass sets the timestamp again, because a route that arrives meanwhile resets it.
        // Idling the looper for a minute runs the due label refresh, which then reads "2 min ago".
        return driver.runUntil(() -> {
            setField(FirstRunTest.find(driver.activity().getWindow().getDecorView(), RouteOriginDestinationView.class),
                    "mUpdatedTimestamp", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            return shows("Updated 2 min ago");
        }, 1000);
    }

    @Test
    public void theActionButtonStartsNavigationOrLeadsToTheStore() {
        // A schedule on the server gives this device a route, and with it the action button.
        device("screens-navigate", true);
        launchToCurrentConditions();
        assertTrue(driver.toString(), driver.runUntilShown("Install app", 10000));
        // With the navigation app not installed, the button reads "Install app" and opens its
        // store page.
        driver.tap("Install app");
        assertEquals("https://play.google.com/store/apps/details?id=com.solviren.android.ace",
                driver.lastIntent().getDataString());

        // The store app is installed too, since the later removal path ends in a store intent.
        install("com.solviren.android.ace");
        install("com.android.vending");
        // The round trip through settings pauses and resumes the screen, after which Navigate is
        // expected and must be enabled.
        driver.tap("Settings");
        driver.tap("Cancel");
        assertTrue(driver.runUntil(() -> driver.find("Navigate") != null && driver.find("Navigate").isEnabled(), 10000));
        driver.tap("Navigate");
        assertTrue(driver.lastIntent().getDataString(), driver.lastIntent().getDataString().startsWith("mapquest://navigation?json="));
        String json = driver.lastIntent().getData().getQueryParameter("json");
        // The navigation JSON names one of the schedule's two addresses, depending on which
        // commute is next.
        assertTrue(json, json.contains("1801 California St") || json.contains("4600 S Ulster St"));
        // a street with a unit number reaches the navigation app whole
        Address suite = new Address();
        suite.street = "1801 California St #200";
        // An unencoded '#' would begin a URI fragment; the query parameter must come back with the
        // unit number intact.
        assertTrue(NavigationUtilities.getCommuteIntent(suite).getData().getQueryParameter("json").contains("#200"));

        // the navigation app gone since: the install dialog, then the store
        shadowOf(app.getPackageManager()).removePackage("com.solviren.android.ace");
        // After removal, Navigate shows the install dialog instead of sending the navigation
        // intent.
        driver.tap("Navigate");
        assertTrue(driver.texts().contains("Install the navigation app to get turn-by-turn directions."));
        driver.tap("Install");
        assertTrue(driver.lastIntent().getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void settingsCancelKeepsTheCommuteAndConfirmSavesItForCurrentConditions() throws Exception {
        device("screens-settings", true);
        launchToCurrentConditions();
        assertTrue(driver.toString(), driver.runUntilShown("Updated just now", 10000));
        View settings = driver.find("Settings");
        // Two quick clicks must open settings only once; the check after Cancel proves a single
        // settings activity was on the stack.
        settings.performClick();
        settings.performClick();
        driver.step();
        assertTrue(driver.activity() instanceof SettingsActivity);
        editSettings();
        driver.tap("Cancel");
        // opened once only
        assertTrue(driver.activity() instanceof CurrentConditionsActivity);
        // Cancel must leave the stored schedule exactly as seeded, compared through its JSON form.
        assertEquals(JsonRw.toJson(JsonRw.scheduleEndpointFromJson(FirstRunTest.SCHEDULE)),
                JsonRw.toJson(App.getInstance().getPrefs().getScheduleEndpoint()));
        assertTrue(markerTitles().contains("1801 California St"));
        assertTrue(routeShownTwoMinutesAgo());

        driver.tap("Settings");
        // a rotation
        driver.recreate();
        editSettings();
        // a failing save: retry, then cancel, stays in settings
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "screens:settings");
        driver.tap("OK");
        assertTrue(driver.runUntilShown("Retry", 10000));
        driver.tap("Retry");
        assertTrue(driver.runUntilShown("Retry", 10000));
        driver.tap("Cancel");
        assertTrue(driver.activity() instanceof SettingsActivity);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "screens-settings");
        // The click and pending transactions run without pumping the looper, so the progress
        // dialog is checked before the save can finish.
        driver.find("OK").performClick();
        driver.activity().getFragmentManager().executePendingTransactions();
        assertEquals("Saving your commute…", shadowOf((ProgressDialog) driver.dialog()).getMessage());
        assertTrue(driver.runUntil(() -> driver.activity() instanceof CurrentConditionsActivity, 10000));
        ScheduleEndpointModel saved = loadFromServer();
        assertEquals("1600 Glenarm Pl, Denver, CO 80202", saved.getHomePlace().getName());
        assertEquals("7:45", saved.getWorkCommute().getTime());
        assertFalse(saved.getSchedule().isActive());
        // Day 0 is Sunday, which editSettings made a work day, so it now holds both commutes.
        assertEquals(2, saved.getSchedule().getCommutesForDay(0).length);
        // The saved home also reaches the local preferences that current conditions reads.
        assertEquals(saved.getHomePlace().getName(), App.getInstance().getPrefs().getScheduleEndpoint().getHomePlace().getName());
        assertTrue(driver.runUntil(() -> markerTitles().contains("1600 Glenarm Pl"), 2000));
        assertTrue(driver.runUntilShown("Updated just now", 10000));

        driver.tap("Settings");
        driver.activity().findViewById(R.id.settings_view_send_feedback_link).performClick();
        driver.step();
        // The feedback link wraps an email intent in a chooser, and the version text in the body
        // identifies the build.
        Intent email = driver.lastIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, driver.lastIntent().getAction());
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: "));
    }

    /** Vacation on, Sunday a work day, home at 1600 Glenarm Pl, leaving home at 7:45. */
    private void editSettings() {
        // Each tap toggles or opens by visible text. The address tap opens the place search, whose
        // pick returns to settings.
        driver.tap("On vacation");
        driver.tap("S");
        driver.tap("1801 California St");
        ((EditText) driver.activity().findViewById(R.id.search_input)).setText("1600 Glen");
        assertTrue(driver.toString(), driver.runUntilShown("1600 Glenarm Pl, Denver, CO 80202", 10000));
        driver.tap("1600 Glenarm Pl, Denver, CO 80202");
        assertTrue(driver.runUntil(() -> driver.activity() instanceof SettingsActivity, 2000));
        driver.tap("Leave Home at 8:30 am");
        // The time picker lives in the dialog's window, not the activity's, so it is found from
        // there.
        TimePicker picker = FirstRunTest.find(driver.dialog().getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(45);
        driver.tap("OK");
        // The label only updates after OK closes the dialog, hence the wait.
        assertTrue(driver.toString(), driver.runUntilShown("Leave Home at 7:45 am", 1000));
    }

    @Test
    public void legalListsTheLinksAndOpensThemAndCloseReturnsToSettings() {
        device("screens-legal", false);
        launchToCurrentConditions();
        driver.tap("Settings");
        // The legal link is clicked by view ID and then one step is run, so the new activity is in
        // place before it is checked.
        driver.activity().findViewById(R.id.settings_view_legal_link).performClick();
        driver.step();
        assertTrue(driver.activity() instanceof LegalActivity);
        assertTrue(driver.texts().containsAll(List.of("Attributions", "Privacy policy", "Terms and conditions")));
        driver.tap("Privacy policy");
        assertEquals(Intent.ACTION_VIEW, driver.lastIntent().getAction());
        // Opening a link sends a view intent with the policy's address as its data.
        assertEquals("http://privacy.parent.example/", driver.lastIntent().getDataString());
        driver.tap("Close");
        assertTrue(driver.activity() instanceof SettingsActivity);
    }

    /**
     * The latch counts down only after the runnable finishes on the GL thread, so the caller
     * continues with its effects in place. After 10 seconds without that, the assertion fails.
     */
    private static void onGlThread(MapQuest3DSurfaceView surface, Runnable runnable) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        surface.queueEvent(() -> {
            runnable.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
