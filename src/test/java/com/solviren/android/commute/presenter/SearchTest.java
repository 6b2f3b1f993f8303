/*
 * Robolectric tests of the search screen as settings opens it, querying the local search-ahead and
 * reverse-geocode servers. searchFromSettings first loads the map provider config, builds core
 * info from its URLs and key, then starts settings and taps a place, so every test begins in
 * search. type, rows and pick then enter a query, read the result list and take one row back to
 * settings, returning the place that search put in its result intent.
 */
package com.solviren.android.commute.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solviren.android.commute.AppDriver;
import com.solviren.android.commute.LocalServers;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.activity.CurrentConditionsActivity;
import com.solviren.android.commute.presenter.activity.SearchActivity;
import com.solviren.android.commute.presenter.activity.SettingsActivity;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;
import com.solviren.android.commutedev.R;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen as settings opens it, against the local search-ahead and reverse-geocode servers
 * (stubs/data/gazetteer.txt); the device stands at Union Station (AppDriver). FirstRunTest searches from welcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final AppDriver driver = new AppDriver(10, CurrentConditionsActivity.class);

    @Before
    public void setUp() {
        // Must run before the map config load and the search queries, which all go to the local
        // servers.
        LocalServers.ensureStarted();
    }

    /** Settings as current conditions starts it (saved schedule, core info of the map config), then search for a place. */
    private void searchFromSettings(String place) {
        final MapProviderConfig[] config = new MapProviderConfig[1];
        // The config comes back asynchronously into a one-element array that the lambda can write
        // to; the driver runs until it is set.
        App.getInstance().loadMapProviderConfigAsync(loaded -> config[0] = loaded);
        assertTrue(driver.runUntil(() -> config[0] != null, 10000));
        // Core info carries the config's search-ahead and reverse-geocode URLs and its API key, as
        // current conditions hands them to settings.
        CoreInfoModel coreInfo = new CoreInfoModel(config[0].getSearchAheadUrl(), config[0].getReverseGeocodeUrl(),
                config[0].getMapProvider().getApiKey(), "search-test");
        // Settings is started directly with the stored schedule and this core info, without going
        // through current conditions.
        driver.start(SettingsActivity.createIntent(App.getInstance(),
                new SettingsIntentModel(JsonRw.scheduleEndpointFromJson(FirstRunTest.SCHEDULE), coreInfo)));
        // Tapping one of the two place rows opens search for that place.
        driver.tap(place);
        assertTrue(driver.activity() instanceof SearchActivity);
    }

    private void type(String query) {
        ((EditText) driver.activity().findViewById(R.id.search_input)).setText(query);
    }

    private List<String> rows() {
        ListView list = (ListView) driver.activity().findViewById(R.id.search_results);
        List<String> rows = new ArrayList<String>();
        // A missing list gives no rows, so a condition polling rows() is false rather than
        // throwing while the screen is built.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    /** Picks the row; returns the place that search handed back to settings. */
    private PlaceModel pick(String row) {
        // The search activity is kept before the tap, because once it finishes the driver's
        // current activity is settings and only the shadow of the finished one holds the result.
        Activity search = driver.activity();
        assertTrue(driver.runUntilShown(row, 2000));
        driver.tap(row);
        // A picked row may need a server answer before search finishes, hence the longer wait.
        assertTrue(driver.toString(), driver.runUntil(() -> driver.activity() instanceof SettingsActivity, 20000));
        return JsonRw.searchResultFromJson(shadowOf(search).getResultIntent()
                .getStringExtra(SearchActivity.EXTRA_SEARCH_RESULT_MODEL)).getPlace();
    }

    @Test
    public void fromSettingsAQueryListsTheMatchingPlacesNearestFirstAndThePickedOneBecomesWork() {
        searchFromSettings("4600 S Ulster St");
        type("Union");
        // Two places match the query; the list is asserted only after it has settled at two rows.
        assertTrue(driver.runUntil(() -> rows().size() == 2, 5000));
        // The order is by distance from the device, so the station nearby comes before the avenue
        // further out.
        assertEquals(Arrays.asList("Union Station, 1701 Wynkoop St, Denver, CO 80202",
                "7900 E Union Ave, Denver, CO 80237"), rows());
        PlaceModel work = pick("7900 E Union Ave, Denver, CO 80237");
        // The place id comes from the gazetteer entry that the search server answered with.
        assertEquals("id:gz-0013", work.getMqId());
        assertTrue(driver.texts().toString(), driver.texts().contains("7900 E Union Ave, Denver, CO 80237"));
    }

    @Test
    public void currentLocationReturnsTheNearestAddress() {
        searchFromSettings("1801 California St");
        // An empty query leaves only the "Current Location" row.
        type("");
        assertEquals(Arrays.asList("Current Location"), rows());
        PlaceModel home = pick("Current Location");
        // Current Location is reverse geocoded from the device's position to the nearest gazetteer
        // place, with its name, street and id.
        assertEquals("Union Station", home.getName());
        assertEquals("1701 Wynkoop St", home.getAddress().getStreetAddress());
        assertEquals("id:gz-0001", home.getMqId());
        assertTrue(driver.texts().contains("Union Station"));
    }

    @Test
    public void aShortQueryAsksTheServerNothingNoMatchLeavesCurrentLocationAndBackCancels() {
        searchFromSettings("1801 California St");
        // Search opens with the current place's text as its query, so its one match is listed
        // first.
        assertTrue(driver.runUntil(() -> rows().equals(Arrays.asList("1801 California St, Denver, CO 80202")), 5000));
        // several places have a word that begins with "C", but one character is below the provider's minimum
        type("C");
        // Nothing becomes true here; the app runs for 2 s so that a wrongly sent request would
        // have time to answer before rows are read.
        driver.runUntil(() -> false, 2000);
        assertEquals(Arrays.asList("Current Location"), rows());
        // A query long enough to send, but one that matches no place, still leaves only the
        // Current Location row.
        type("Locat");
        driver.runUntil(() -> false, 2000);
        assertEquals(Arrays.asList("Current Location"), rows());

        // back's key up alone: the activity acts only on a back it saw go down, the search field cancels
        driver.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        driver.step();
        assertTrue(driver.activity() instanceof SettingsActivity);
        // After the cancel, settings still shows the place it had before search was opened.
        assertTrue(driver.texts().contains("1801 California St"));
    }
}
