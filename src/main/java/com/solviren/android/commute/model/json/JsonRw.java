/*
 * Gives the rest of the app one static entry point for converting models to and from JSON. Each
 * model type has a pair of singleton reader and writer fields; every fromJson method forwards to
 * its reader and casts the result, every toJsonObj forwards to its writer, and every toJson
 * renders the toJsonObj result as text. The place reader and writer call back into this class for
 * their nested address and geo objects, so nesting also goes through these same singletons. No
 * state changes after class initialization.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.commute.model.AddressModel;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.ScheduleModel;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.SearchIntentModel;
import com.solviren.android.commute.presenter.model.SearchResultModel;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.presenter.model.json.CurrentConditionsIntentJsonReader;
import com.solviren.android.commute.presenter.model.json.CurrentConditionsIntentJsonWriter;
import com.solviren.android.commute.presenter.model.json.SearchIntentJsonReader;
import com.solviren.android.commute.presenter.model.json.SearchIntentJsonWriter;
import com.solviren.android.commute.presenter.model.json.SearchResultJsonReader;
import com.solviren.android.commute.presenter.model.json.SearchResultJsonWriter;
import com.solviren.android.commute.presenter.model.json.SettingsIntentJsonReader;
import com.solviren.android.commute.presenter.model.json.SettingsIntentJsonWriter;
import com.solviren.android.commute.presenter.model.json.WelcomeIntentJsonReader;
import com.solviren.android.commute.presenter.model.json.WelcomeIntentJsonWriter;
import com.solviren.android.searchahead.SearchAheadReq;
import com.solviren.android.searchahead.SearchAheadUriBuilder;

import org.json.JSONObject;

/**
 * Convenience class managing the reading and writing of JSON object instances.
 * Simplifies the process of converting POJOs to JSON objects and vice versa.
 */
public final class JsonRw {
    /**
     * Each reader and writer is fetched once when this class is first initialized and reused for
     * every call; the getInstance methods shown return their own static INSTANCE, so these fields
     * hold the same objects other code gets.
     */
    private static final AddressJsonReader mAddressJsonReader= AddressJsonReader.getInstance();
    private static final AddressJsonWriter mAddressJsonWriter= AddressJsonWriter.getInstance();

    private static final LatLngJsonReader mLatLngJsonReader= LatLngJsonReader.getInstance();
    private static final LatLngJsonWriter mLatLngJsonWriter= LatLngJsonWriter.getInstance();

    private static final CommuteJsonReader mCommuteJsonReader= CommuteJsonReader.getInstance();
    private static final CommuteJsonWriter mCommuteJsonWriter= CommuteJsonWriter.getInstance();

    private static final PlaceJsonReader mPlaceJsonReader= PlaceJsonReader.getInstance();
    private static final PlaceJsonWriter mPlaceJsonWriter= PlaceJsonWriter.getInstance();

    private static final ScheduleJsonReader mScheduleJsonReader= ScheduleJsonReader.getInstance();
    private static final ScheduleJsonWriter mScheduleJsonWriter= ScheduleJsonWriter.getInstance();

    private static final CoreInfoJsonReader mCoreInfoJsonReader = CoreInfoJsonReader.getInstance();
    private static final CoreInfoJsonWriter mCoreInfoJsonWriter = CoreInfoJsonWriter.getInstance();

    /**
     * The search-ahead and presenter pairs below are wired the same way as the model pairs above,
     * one reader and one writer per type.
     */
    private static final SearchAheadReqJsonReader mSearchAheadReqJsonReader= SearchAheadReqJsonReader.getInstance();
    private static final SearchAheadReqJsonWriter mSearchAheadReqJsonWriter= SearchAheadReqJsonWriter.getInstance();

    private static final SearchAheadUriBuilderJsonReader mSearchAheadUriBuilderJsonReader= SearchAheadUriBuilderJsonReader.getInstance();
    private static final SearchAheadUriBuilderJsonWriter mSearchAheadUriBuilderJsonWriter= SearchAheadUriBuilderJsonWriter.getInstance();

    private static final CurrentConditionsIntentJsonReader mCurrentConditionsIntentJsonReader= CurrentConditionsIntentJsonReader.getInstance();
    private static final CurrentConditionsIntentJsonWriter mCurrentConditionsIntentJsonWriter= CurrentConditionsIntentJsonWriter.getInstance();

    private static final SearchIntentJsonReader mSearchIntentJsonReader = SearchIntentJsonReader.getInstance();
    private static final SearchIntentJsonWriter mSearchIntentJsonWriter = SearchIntentJsonWriter.getInstance();

    private static final SearchResultJsonReader mSearchResultJsonReader= SearchResultJsonReader.getInstance();
    private static final SearchResultJsonWriter mSearchResultJsonWriter= SearchResultJsonWriter.getInstance();

    private static final WelcomeIntentJsonReader mWelcomeIntentJsonReader= WelcomeIntentJsonReader.getInstance();
    private static final WelcomeIntentJsonWriter mWelcomeIntentJsonWriter= WelcomeIntentJsonWriter.getInstance();

    private static final ScheduleEndpointJsonReader mScheduleEndpointJsonReader= ScheduleEndpointJsonReader.getInstance();
    private static final ScheduleEndpointJsonWriter mScheduleEndpointJsonWriter= ScheduleEndpointJsonWriter.getInstance();

    private static final SettingsIntentJsonReader mSettingsIntentJsonReader= SettingsIntentJsonReader.getInstance();
    private static final SettingsIntentJsonWriter mSettingsIntentJsonWriter= SettingsIntentJsonWriter.getInstance();

    /**
     * The private constructor leaves only static use; there is no instance state.
     */
    private JsonRw() { }

    /**
     * String and JSONObject overloads are chosen by the argument's static type, so a bare null
     * literal is ambiguous and must be cast to one of them; both overloads use the same reader.
     */
    public static AddressModel addressFromJson(String json) {
        // The cast relies on the reader's fromJson giving an AddressModel; AddressJsonReader's
        // hooks return either a new AddressModel or EMPTY_ADDRESS.
        return (AddressModel) mAddressJsonReader.fromJson(json);
    }

    /**
     * This overload receives the result of optJSONObject from PlaceJsonReader, which is null when
     * the place has no address object.
     */
    public static AddressModel addressFromJson(JSONObject obj) {
        return (AddressModel) mAddressJsonReader.fromJson(obj);
    }

    /**
     * The commute reader's hooks yield either a new CommuteModel or EMPTY_COMMUTE, so this cast
     * matches them.
     */
    public static CommuteModel commuteFromJson(String json) {
        return (CommuteModel) mCommuteJsonReader.fromJson(json);
    }

    public static CommuteModel commuteFromJson(JSONObject obj) {
        return (CommuteModel) mCommuteJsonReader.fromJson(obj);
    }

    /**
     * A coordinate absent from the JSON comes back as NaN, not 0, as traced in LatLngJsonReader.
     */
    public static LatLng latLngFromJson(String json) {
        return (LatLng) mLatLngJsonReader.fromJson(json);
    }

    /**
     * PlaceJsonReader calls this with the object under its geo key, which may be null if that key
     * is missing.
     */
    public static LatLng latLngFromJson(JSONObject obj) {
        return (LatLng) mLatLngJsonReader.fromJson(obj);
    }

    /**
     * A place read here also reads its nested address and geo through addressFromJson and
     * latLngFromJson.
     */
    public static PlaceModel placeFromJson(String json) {
        return (PlaceModel) mPlaceJsonReader.fromJson(json);
    }

    public static PlaceModel placeFromJson(JSONObject obj) {
        return (PlaceModel) mPlaceJsonReader.fromJson(obj);
    }

    public static ScheduleModel scheduleFromJson(String json) {
        return (ScheduleModel) mScheduleJsonReader.fromJson(json);
    }

    public static ScheduleModel scheduleFromJson(JSONObject obj) {
        return (ScheduleModel) mScheduleJsonReader.fromJson(obj);
    }

    /**
     * The core info reader yields EMPTY_CORE_INFO from its null hook and otherwise four strings
     * that default to empty.
     */
    public static CoreInfoModel coreInfoFromJson(String json) {
        return (CoreInfoModel) mCoreInfoJsonReader.fromJson(json);
    }

    public static CoreInfoModel coreInfoFromJson(JSONObject obj) {
        return (CoreInfoModel) mCoreInfoJsonReader.fromJson(obj);
    }

    /**
     * Returns a SearchAheadReq cast from its reader's result; a reader returning another type
     * would make this cast throw ClassCastException.
     */
    public static SearchAheadReq searchAheadReqFromJson(String json) {
        return (SearchAheadReq) mSearchAheadReqJsonReader.fromJson(json);
    }

    public static SearchAheadReq searchAheadReqFromJson(JSONObject obj) {
        return (SearchAheadReq) mSearchAheadReqJsonReader.fromJson(obj);
    }

    public static SearchAheadUriBuilder searchAheadUriBuilderFromJson(String json) {
        return (SearchAheadUriBuilder) mSearchAheadUriBuilderJsonReader.fromJson(json);
    }

    public static SearchAheadUriBuilder searchAheadUriBuilderFromJson(JSONObject obj) {
        return (SearchAheadUriBuilder) mSearchAheadUriBuilderJsonReader.fromJson(obj);
    }

    public static ScheduleEndpointModel scheduleEndpointFromJson(String json) {
        return (ScheduleEndpointModel) mScheduleEndpointJsonReader.fromJson(json);
    }

    public static ScheduleEndpointModel scheduleEndpointFromJson(JSONObject obj) {
        return (ScheduleEndpointModel) mScheduleEndpointJsonReader.fromJson(obj);
    }

    /**
     * The presenter intent readers below come from another package but follow the same
     * forward-and-cast shape.
     */
    public static CurrentConditionsIntentModel currentConditionsIntentFromJson(String json) {
        return (CurrentConditionsIntentModel) mCurrentConditionsIntentJsonReader.fromJson(json);
    }

    public static CurrentConditionsIntentModel currentConditionsIntentFromJson(JSONObject obj) {
        return (CurrentConditionsIntentModel) mCurrentConditionsIntentJsonReader.fromJson(obj);
    }

    public static SearchIntentModel searchIntentFromJson(String json) {
        return (SearchIntentModel) mSearchIntentJsonReader.fromJson(json);
    }

    public static SearchIntentModel searchIntentFromJson(JSONObject obj) {
        return (SearchIntentModel) mSearchIntentJsonReader.fromJson(obj);
    }

    public static SearchResultModel searchResultFromJson(String json) {
        return (SearchResultModel) mSearchResultJsonReader.fromJson(json);
    }

    public static SearchResultModel searchResultFromJson(JSONObject obj) {
        return (SearchResultModel) mSearchResultJsonReader.fromJson(obj);
    }

    public static WelcomeIntentModel welcomeIntentFromJson(String json) {
        return (WelcomeIntentModel) mWelcomeIntentJsonReader.fromJson(json);
    }

    public static WelcomeIntentModel welcomeIntentFromJson(JSONObject obj) {
        return (WelcomeIntentModel) mWelcomeIntentJsonReader.fromJson(obj);
    }

    public static SettingsIntentModel settingsIntentFromJson(String json) {
        return (SettingsIntentModel) mSettingsIntentJsonReader.fromJson(json);
    }

    public static SettingsIntentModel settingsIntentFromJson(JSONObject obj) {
        return (SettingsIntentModel) mSettingsIntentJsonReader.fromJson(obj);
    }

    /**
     * Each toJson renders the JSONObject from the matching toJsonObj with toString, which produces
     * compact JSON with no added whitespace.
     */
    public static String toJson(AddressModel address) {
        return toJsonObj(address).toString();
    }

    /**
     * A commute with a null places array produces text without a places key, as traced in
     * CommuteJsonWriter.
     */
    public static String toJson(CommuteModel commute) {
        return toJsonObj(commute).toString();
    }

    /**
     * For a LatLng with lat 1.5 and lng NaN, the writer skips lng and this returns
     * {"latitude":1.5}, which latLngFromJson reads back as 1.5 and NaN.
     */
    public static String toJson(LatLng latLng) {
        return toJsonObj(latLng).toString();
    }

    /**
     * Nested address and geo appear as embedded objects, since PlaceJsonWriter puts JSONObjects
     * from toJsonObj rather than strings.
     */
    public static String toJson(PlaceModel place) {
        return toJsonObj(place).toString();
    }

    public static String toJson(ScheduleModel schedule) {
        return toJsonObj(schedule).toString();
    }

    public static String toJson(CoreInfoModel coreInfo) {
        return toJsonObj(coreInfo).toString();
    }

    /**
     * A search-ahead request and URI builder can be stored as JSON text through these overloads
     * and read back by the matching fromJson methods.
     */
    public static String toJson(SearchAheadReq searchAheadReq) {
        return toJsonObj(searchAheadReq).toString();
    }

    public static String toJson(SearchAheadUriBuilder uriBuilder) {
        return toJsonObj(uriBuilder).toString();
    }

    public static String toJson(ScheduleEndpointModel scheduleEndpoint) {
        return toJsonObj(scheduleEndpoint).toString();
    }

    public static String toJson(CurrentConditionsIntentModel intent) {
        return toJsonObj(intent).toString();
    }

    public static String toJson(SearchIntentModel intent) {
        return toJsonObj(intent).toString();
    }

    public static String toJson(SearchResultModel searchResult) {
        return toJsonObj(searchResult).toString();
    }

    public static String toJson(WelcomeIntentModel welcomeIntent) {
        return toJsonObj(welcomeIntent).toString();
    }

    public static String toJson(SettingsIntentModel settingsIntent) {
        return toJsonObj(settingsIntent).toString();
    }

    /**
     * Each toJsonObj hands its argument to the matching writer's inherited toJson; the overload is
     * chosen at compile time by the declared type, so an argument declared only as Object does not
     * compile here.
     */
    public static JSONObject toJsonObj(AddressModel address) {
        return mAddressJsonWriter.toJson(address);
    }

    public static JSONObject toJsonObj(CommuteModel commute) {
        return mCommuteJsonWriter.toJson(commute);
    }

    /**
     * Called by PlaceJsonWriter for a place's geo, so the NaN skipping of LatLngJsonWriter also
     * applies inside places.
     */
    public static JSONObject toJsonObj(LatLng latLng) {
        return mLatLngJsonWriter.toJson(latLng);
    }

    /**
     * Writing a place nests the objects produced by toJsonObj(AddressModel) and toJsonObj(LatLng).
     */
    public static JSONObject toJsonObj(PlaceModel place) {
        return mPlaceJsonWriter.toJson(place);
    }

    public static JSONObject toJsonObj(ScheduleModel schedule) {
        return mScheduleJsonWriter.toJson(schedule);
    }

    /**
     * CoreInfoJsonWriter copies every non-null field unchanged, so all four strings appear in the
     * result as plain values.
     */
    public static JSONObject toJsonObj(CoreInfoModel coreInfo) {
        return mCoreInfoJsonWriter.toJson(coreInfo);
    }

    public static JSONObject toJsonObj(SearchAheadReq searchAheadReq) {
        return mSearchAheadReqJsonWriter.toJson(searchAheadReq);
    }

    public static JSONObject toJsonObj(SearchAheadUriBuilder uriBuilder) {
        return mSearchAheadUriBuilderJsonWriter.toJson(uriBuilder);
    }

    public static JSONObject toJsonObj(ScheduleEndpointModel scheduleEndpoint) {
        return mScheduleEndpointJsonWriter.toJson(scheduleEndpoint);
    }

    public static JSONObject toJsonObj(CurrentConditionsIntentModel intent) {
        return mCurrentConditionsIntentJsonWriter.toJson(intent);
    }

    public static JSONObject toJsonObj(SearchIntentModel intent) {
        return mSearchIntentJsonWriter.toJson(intent);
    }

    public static JSONObject toJsonObj(SearchResultModel searchResult) {
        return mSearchResultJsonWriter.toJson(searchResult);
    }

    public static JSONObject toJsonObj(WelcomeIntentModel welcomeIntent) {
        return mWelcomeIntentJsonWriter.toJson(welcomeIntent);
    }

    /**
     * The writers shown build a new JSONObject inside each toJsonObj call.
     */
    public static JSONObject toJsonObj(SettingsIntentModel settingsIntent) {
        return mSettingsIntentJsonWriter.toJson(settingsIntent);
    }
}
