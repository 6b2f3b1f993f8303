/*
 * Drives the first-run flow through AppDriver, with CurrentConditionsActivity only recorded. The
 * flow goes from the splash to the benefits carousel, "Get started" to Welcome, then work days,
 * home, leave time, work and save. launchToWelcome and enterCommute chain the shared steps, and
 * pickPlace and find do the search and time-picker parts. saveOnServer stores SCHEDULE for the
 * current device ahead of a launch, for the reinstall case. Each test calls device() first so the
 * server sees a device with no earlier data.
 */
package com.solviren.android.commute.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.solviren.android.commute.AppDriver;
import com.solviren.android.commute.LocalServers;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.activity.BenefitsActivity;
import com.solviren.android.commute.presenter.activity.CurrentConditionsActivity;
import com.solviren.android.commute.presenter.activity.GetStartedActivity;
import com.solviren.android.commute.presenter.activity.WelcomeActivity;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.services.data.DataLoadSaveService;
import com.solviren.android.commutedev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app from its launcher activity (AppDriver) against the local servers: the first run from the splash to
 * current conditions, and the starts of a returning user and of a reinstall. Current conditions itself is only
 * asked for (its intent).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each 100 ms step gets 10 ms of real time. Current conditions is not started, so its intent
     * is read through lastIntent.
     */
    private final AppDriver driver = new AppDriver(10, CurrentConditionsActivity.class);

    @Before
    public void setUp() {
        LocalServers.ensureStarted();
    }

    /** Each test is its own device to the commute server. */
    private void device(String androidId) {
        // a new device each run: servers left running from an earlier run keep their schedules
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId + System.nanoTime());
    }

    private void launchToWelcome() {
        driver.launch();
        // 10000 ms of app time allows up to 101 steps.
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof BenefitsActivity, 10000));
        driver.tap("Get started");
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof WelcomeActivity, 10000));
        // Gives the new WelcomeActivity one more looper turn before the first tap.
        driver.step();
    }

    /** On a place page: picks the place through search, typing the query. */
    private void pickPlace(String query, String place) {
        driver.tap("Enter a location");
        ((EditText) driver.activity().findViewById(R.id.search_input)).setText(query);
        assertTrue(driver.toString(), driver.runUntilShown(place, 10000));
        driver.tap(place);
        // Picking a result finishes the search activity; AppDriver pops it, and WelcomeActivity is
        // on top again.
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof WelcomeActivity, 2000));
        driver.step();
    }

    /** Work days (Sunday added), home and its leave time, work; ends on the work page, ready to save. */
    private void enterCommute() {
        // Adding Sunday is why the saved schedule later holds two commutes for day 0.
        driver.tap("Sunday");
        driver.tap("Continue");
        assertTrue(driver.runUntilShown("Where is Home?", 2000));
        driver.tap("Continue");
        // Continue with no home picked is expected to leave the page asking for home.
        assertTrue("Continue waits for a place", driver.runUntilShown("Where is Home?", 1000));
        pickPlace("1801 Cali", "1801 California St, Denver, CO 80202");
        // The leave-time row shows its default 8:30 am until the time is set. The TimePicker is
        // found by type in the dialog and set to 7:45 before OK.
        driver.tap("Leave Home at 8:30 am");
        TimePicker picker = find(driver.dialog().getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(45);
        driver.tap("OK");
        assertTrue(driver.runUntilShown("Leave Home at 7:45 am", 1000));
        driver.tap("Continue");
        assertTrue(driver.runUntilShown("Where is Work?", 2000));
        pickPlace("4600 S Ulster", "4600 S Ulster St, Denver, CO 80237");
    }

    /**
     * Searches depth first, the given view included, and returns the first view of the type, or
     * null if there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theSplashOpensTheBenefitsCarouselThatFlipsByItselfAndGetStartedLoadsTheMapConfigForWelcome() {
        device("first-run-benefits");
        driver.launch();
        // At launch the splash shows only the app's title text.
        assertEquals("[Commute]", driver.texts().toString());
        assertTrue(driver.runUntil(() -> driver.activity() instanceof BenefitsActivity, 10000));
        ViewPager pager = (ViewPager) driver.activity().findViewById(R.id.benefits_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(driver.runUntilShown("Set it up once", 15000));
        // The carousel has three pages; the last page's text showing with item 2 current means it
        // moved on without any tap.
        assertEquals(2, pager.getCurrentItem());

        driver.tap("Get started");
        assertTrue(driver.runUntil(() -> driver.activity() instanceof WelcomeActivity, 10000));
        // Welcome's model is read from the JSON extra of the intent that started WelcomeActivity.
        WelcomeIntentModel welcome = JsonRw.welcomeIntentFromJson(
                driver.lastIntent().getStringExtra(WelcomeActivity.EXTRA_WELCOME_INTENT_MODEL));
        // the search and reverse geocode URLs of the bundled config
        assertEquals("http://localhost:8704/searchahead", welcome.getCoreInfo().getSearchAheadUrl());
        assertTrue(welcome.getCoreInfo().getReverseGeocodeUrl(), welcome.getCoreInfo().getReverseGeocodeUrl()
                .startsWith("http://localhost:8703"));
        // A first run has no current-conditions intent yet.
        assertFalse(welcome.getCurrentConditionsIntent().isValid());
    }

    @Test
    public void welcomeTakesWorkDaysPlacesAndTimesSavesThemAndGetStartedOpensCurrentConditions() {
        device("first-run-welcome");
        launchToWelcome();
        enterCommute();
        driver.tap("Continue");
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof GetStartedActivity, 10000));
        assertTrue(App.getInstance().getPrefs().isWelcomeComplete());
        ScheduleEndpointModel saved = App.getInstance().getPrefs().getScheduleEndpoint();
        assertEquals("1801 California St, Denver, CO 80202", saved.getHomePlace().getName());
        assertEquals("4600 S Ulster St, Denver, CO 80237", saved.getWorkPlace().getName());
        // Both ids carry the same "id:" prefix as search results.
        assertEquals("id:gz-0011", saved.getHomePlace().getMqId());
        assertEquals("id:gz-0014", saved.getWorkPlace().getMqId());
        // The 7:45 set in the picker is stored as the time of the home-to-work commute.
        assertEquals("7:45", saved.getWorkCommute().getTime());
        // Index 0 is Sunday, which was added as a work day, so it holds both the morning and the
        // evening commute.
        assertEquals(2, saved.getSchedule().getCommutesForDay(0).length);

        driver.tap("See my commute");
        assertTrue(driver.runUntil(() -> driver.lastIntent().getComponent().getClassName()
                .equals(CurrentConditionsActivity.class.getName()), 2000));
        CurrentConditionsIntentModel conditions = JsonRw.currentConditionsIntentFromJson(driver.lastIntent()
                .getStringExtra(CurrentConditionsActivity.EXTRA_CURRENT_CONDITIONS_INTENT_MODEL));
        assertEquals("4600 S Ulster St, Denver, CO 80237", conditions.getScheduleEndpoint().getWorkPlace().getName());
        // the splash, resumed under it, starts current conditions no second time
        Intent started = driver.lastIntent();
        // Runs 3 s more with a condition that never holds (31 steps). The same intent object must
        // still be the last one, so no second start was asked for.
        driver.runUntil(() -> false, 3000);
        assertSame(started, driver.lastIntent());
    }

    @Test
    public void aFailedSaveOffersRetryAndCancelAndLeavesTheWelcomeOpen() {
        // the server splits Basic credentials at the first colon, so this device's password never matches
        device("first:run");
        launchToWelcome();
        enterCommute();
        driver.tap("Continue");
        // The save fails, and the error dialog offers Retry. The retry fails the same way, so the
        // dialog comes back.
        assertTrue(driver.runUntilShown("Retry", 10000));
        assertTrue(driver.texts().contains("Your commute couldn't be saved."));
        driver.tap("Retry");
        assertTrue(driver.runUntilShown("Retry", 10000));
        driver.tap("Cancel");
        // Cancel closes the dialog without finishing Welcome, and welcome stays incomplete.
        assertNull(driver.dialog());
        assertTrue(driver.activity() instanceof WelcomeActivity);
        assertTrue(driver.texts().contains("Where is Work?"));
        assertFalse(App.getInstance().getPrefs().isWelcomeComplete());
    }

    @Test
    public void aReinstallWithAScheduleOnTheServerSkipsReEntry() {
        device("first-run-reinstall");
        // Saved before launch, with the app's credentials for this device, so device() must come
        // first.
        saveOnServer(driver);

        launchToWelcome();
        driver.tap("Continue");
        // Each Continue shows the place already on the server, so no search is needed before
        // saving.
        assertTrue(driver.runUntilShown("1801 California St", 2000));
        driver.tap("Continue");
        assertTrue(driver.runUntilShown("4600 S Ulster St", 2000));
        driver.tap("Continue");
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof GetStartedActivity, 10000));
        assertTrue(App.getInstance().getPrefs().isWelcomeComplete());
    }

    /** Saves SCHEDULE on the commute server as this device's schedule. */
    static void saveOnServer(AppDriver driver) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener set a flag that runUntil polls while
        // each step advances the looper and gives the request real time.
        final boolean[] saved = new boolean[1];
        DataLoadSaveService.create(app, UserCredentials.retrieve(app)).saveScheduleEndpointToServer(
                JsonRw.scheduleEndpointFromJson(SCHEDULE), new DataLoadSaveService.DataSavedListener() {
                    @Override
                    public void onDataSaved() {
                        saved[0] = true;
                    }

                    @Override
                    public void onDataSaveFailed() {
                    }
                });
        // A failed save leaves the flag false, so this fails after 5 s of app time.
        assertTrue(driver.runUntil(() -> saved[0], 5000));
    }

    // home at 1801 California St, work at 4600 S Ulster St, Monday to Friday
    static final String SCHEDULE = "{\"places\":{"
            + "\"home\":{\"name\":\"1801 California St\",\"address\":{\"streetAddress\":\"1801 California St\"},\"geo\":{\"latitude\":39.7474,\"longitude\":-104.9897}},"
            + "\"work\":{\"name\":\"4600 S Ulster St\",\"address\":{\"streetAddress\":\"4600 S Ulster St\"},\"geo\":{\"latitude\":39.6339,\"longitude\":-104.8946}}},"
            + "\"commutes\":[{\"id\":1,\"places\":[\"work\",\"home\"],\"timeSensitivePlace\":\"work\",\"time\":\"17:00\"},"
            + "{\"id\":2,\"places\":[\"home\",\"work\"],\"timeSensitivePlace\":\"home\",\"time\":\"8:30\"}],"
            + "\"schedule\":{\"id\":0,\"active\":true,\"commutesForDay\":[[],[0,1],[0,1],[0,1],[0,1],[0,1],[]]}}";
}
