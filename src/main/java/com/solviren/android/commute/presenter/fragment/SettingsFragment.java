package com.solviren.android.commute.presenter.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.constants.DayOfTheWeek;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.ScheduleModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.SaveScheduleUiSequence;
import com.solviren.android.commute.presenter.activity.LegalActivity;
import com.solviren.android.commute.presenter.activity.SearchActivity;
import com.solviren.android.commute.presenter.model.SearchIntentModel;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;
import com.solviren.android.commute.tracking.TrackingHelper;
import com.solviren.android.commute.ui.CustomTimePickerDialog;
import com.solviren.android.commute.ui.UiProperties;
import com.solviren.android.commute.util.AppStoreUtil;
import com.solviren.android.commute.util.FeedbackUtilities;
import com.solviren.android.commute.util.searchahead.SearchAheadUtilities;
import com.solviren.android.commute.view.SettingsDaysView;
import com.solviren.android.commute.view.SettingsLocationView;
import com.solviren.android.commute.view.TimeUtil;
import com.solviren.android.commutedev.R;
import com.solviren.android.searchahead.SearchAheadReq;

import event.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

import tracker.TrackingService;

/**
 * SettingsFragment manages UI elements used to change vacation status, commute days, commute times,
 * and commute locations.
 */
public class SettingsFragment extends AbstractFragment implements SettingsDaysView.DayCheckedListener {

    /**
     * This is the search request code for home. It maps to the place key's index in <code>REQUEST_CODE_TO_PLACE_KEY</code>.
     */
    private static final int HOME_SEARCH_REQUEST_CODE = 0;

    /**
     * This is the search request code for work. It maps to the place key's index in <code>REQUEST_CODE_TO_PLACE_KEY</code>.
     */
    private static final int WORK_SEARCH_REQUEST_CODE = 1;

    /**
     * This maps every request code used with the search activity to a model-layer place key.
     */
    private static final SparseArray<String> REQUEST_CODE_TO_PLACE_KEY;
    static {
        // SparseArray is read here both by key and by index. Appending keys 0 and 1 in ascending
        // order keeps each entry's index equal to its request code. onActivityResult (valueAt) and
        // onLocationClick (indexOfValue) depend on that match, so a code added out of order or
        // with a gap would break it.
        REQUEST_CODE_TO_PLACE_KEY = new SparseArray<String>();
        REQUEST_CODE_TO_PLACE_KEY.append(HOME_SEARCH_REQUEST_CODE, "home");
        REQUEST_CODE_TO_PLACE_KEY.append(WORK_SEARCH_REQUEST_CODE, "work");
    }

    protected Switch mVacationControl;

    protected SettingsDaysView mDaysOfWeekControls;

    protected SettingsLocationView mHomeLocationView;

    protected SettingsLocationView mWorkLocationView;

    /**
     * This field is replaced, never edited in place: every change assigns the result of a set...
     * call back to it, and display, tracking and save all read it from here.
     */
    ScheduleEndpointModel mScheduleEndpoint;

    private SearchAheadReq mSearchAheadReqForHome;

    private SearchAheadReq mSearchAheadReqForWork;

    private CoreInfoModel mCoreInfo;

    /**
     * This is a map from place keys to the views that display the details for a given place. It is initialized when
     * the fragment's view is created.
     */
    private Map<String, SettingsLocationView> mPlaceKeyToLocationView;

    /**
     * Updates the model, location display, and time display associated with place. The place key specifies the
     * particular model to update and view to display.
     *
     * @param placeKey the place key that specifies the model and view to update.
     * @param place    the new place.
     */
    private void handleSearchResultForPlace(String placeKey, PlaceModel place) {
        // The model is updated first because updatePlaceDisplay reads the name back from
        // mScheduleEndpoint; swapping these lines would show the old place.
        updatePlace(placeKey, place);
        updatePlaceDisplay(placeKey);
        TrackingHelper.trackLocationSelected(getActivity(), place, placeKey);
    }

    /**
     * Initializes days-related UI components and provides a listener for events in which the user toggles days.
     */
    private void initDays() {
        mDaysOfWeekControls.setDayCheckedListener(this);
    }

    /**
     * Initializes the location-related UI elements.
     */
    private void initLocationViews() {
        // Runs once per view creation, before update(), so icons, colors, labels and click
        // listeners are set here and only location and time text change later.
        for (Map.Entry<String, SettingsLocationView> entry : mPlaceKeyToLocationView.entrySet()) {
            String placeKey = entry.getKey();
            SettingsLocationView view = entry.getValue();
            UiProperties.Properties properties = UiProperties.getInstance().getProperties(placeKey);
            view.setIconText(properties.getIcon());
            view.setIconColor(properties.getColor());
            view.setLabelText(properties.getTitle());
            // The prefix is a formatted string resource filled with the place's name from
            // UiProperties.
            view.setTimeTextPrefix(getResources().getString(R.string.leave_location_at, properties.getName()));
            view.setLocationTimeClickListener(new SettingsLocationTimeClickListener(placeKey));
        }
    }

    /**
     * Constructs an instance of SettingsFragment with initialized data.
     *
     * @param settingsIntentModel The data used to initialize the fragment.
     * @return A newly constructed instance of SettingsFragment
     */
    public static SettingsFragment newInstance(SettingsIntentModel settingsIntentModel) {
        // The model travels as JSON in the arguments bundle under "settingsIntentModel";
        // onCreateView reads the same key, so both sides must change together.
        String settingsIntentModelJson = JsonRw.toJson(settingsIntentModel);
        Bundle args = new Bundle();
        args.putString("settingsIntentModel", settingsIntentModelJson);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes the mapping from place keys to the views associated with them.
     */
    private void setUpKeyToViewMap() {
        // These keys must match the ones in REQUEST_CODE_TO_PLACE_KEY. updatePlaceDisplay and
        // updateTimeDisplay call methods on the looked-up view with no null check, so an unknown
        // key throws.
        mPlaceKeyToLocationView = new HashMap<>();
        mPlaceKeyToLocationView.put("home", mHomeLocationView);
        mPlaceKeyToLocationView.put("work", mWorkLocationView);
    }

    /**
     * Tracks data related to a day-of-week being clicked.
     *
     * @param dayOfWeek the day of week clicked.
     * @param checked   the new value of the enabled or disabled day of the week.
     */
    private void trackDayOfWeekToggled(int dayOfWeek, boolean checked) {
        TrackingService.getInstance().track(
                TrackingEvent.Factory.builderForNamed(getActivity(), "day_of_week_click")
                        .putProperty("day", DayOfTheWeek.get(dayOfWeek))
                        .putProperty("commute", checked)
                        .build());
    }

    final void trackSaveCanceled() {
        TrackingService.getInstance().track(
                TrackingEvent.Factory.builderForNamed(getActivity(), "settings_save_canceled").build());
    }

    final void trackSuccessfulSave() {
        TrackingEvent.Builder builder =
                TrackingEvent.Factory.builderForNamed(getActivity(), "settings_saved");
        TrackingHelper.addParametersForSchedule(builder, mScheduleEndpoint);
        TrackingService.getInstance().track(builder.build());
    }

    /**
     * Updates the visual state of the UI controls for the days of the week to match the model state.
     */
    private void updateDays() {
        mDaysOfWeekControls.updateDaysChecked(mScheduleEndpoint.getSchedule().buildDayModelList());
    }

    /**
     * Updates the displayed text for each location view; this includes the location text as well as time text.
     */
    private void updateLocationViews() {
        for (String placeKey : mPlaceKeyToLocationView.keySet()) {
            updatePlaceDisplay(placeKey);
            updateTimeDisplay(placeKey);
        }
    }

    /**
     * Updates the place for a given place represented by placeKey.
     *
     * @param placeKey the place key for the corresponding place.
     * @param place    the place to use for the location.
     */
    private void updatePlace(String placeKey, PlaceModel place) {
        // setPlace returns the endpoint to keep; reassigning the field is what makes the change
        // visible to the display and save code.
        mScheduleEndpoint = mScheduleEndpoint.setPlace(placeKey, place);
    }

    /**
     * Updates the display of a given location view.
     *
     * @param placeKey the place key for the view to update.
     */
    private void updatePlaceDisplay(String placeKey) {
        SettingsLocationView view = mPlaceKeyToLocationView.get(placeKey);
        view.setLocationText(mScheduleEndpoint.getPlace(placeKey).getName());
    }

    /**
     * Constructs a commute time from the given hour and minute, and updates the schedule data.
     *
     * @param placeKey the place key instance that specifies the particular commute to update.
     * @param hour     the hour in 24 hour format in the range 0 <= hour < 24.
     * @param minute   the minute value in the range 0 <= minute <= 59.
     */
    private void updateTime(String placeKey, int hour, int minute) {
        // Read, change, write back: the commute returned by setTime takes effect only once
        // setCommuteWithOrigin stores it under the same origin key.
        CommuteModel commute = mScheduleEndpoint.getCommuteByOrigin(placeKey);
        commute = commute.setTime(TimeUtil.createTime(hour, minute));
        mScheduleEndpoint = mScheduleEndpoint.setCommuteWithOrigin(placeKey, commute);
    }

    /**
     * Sets the time text for the location view associated with placeKey in friendly format.
     *
     * @param placeKey the place key that specifies the particular commute and corresponding location view to update.
     */
    private void updateTimeDisplay(String placeKey) {
        CommuteModel commute = mScheduleEndpoint.getCommuteByOrigin(placeKey);
        SettingsLocationView view = mPlaceKeyToLocationView.get(placeKey);
        view.setTimeText(TimeUtil.createFriendlyTime(commute.getTime()));
    }

    /**
     * Updates the state of the vacation switch.
     *
     * @see #onVacationSwitchToggled(android.widget.Switch)
     */
    private void updateVacationStatus() {
        // The switch shows vacation and the schedule stores active, so the two are always
        // opposite. setChecked fires the switch's change listener when the state differs, which
        // runs onVacationSwitchToggled and sends a tracking event.
        boolean vacationOn = !mScheduleEndpoint.getSchedule().isActive();
        mVacationControl.setChecked(vacationOn);
    }

    /**
     * Stores the schedule endpoint and runs the save sequence. Also calls back to the parent activity when the data
     * has been saved.
     */
    public void applyChanges() {
        // Preferences are written before the save sequence starts, so they hold the edited
        // endpoint even when the sequence ends in onCanceled.
        App.getInstance().getPrefs().setScheduleEndpoint(mScheduleEndpoint);

        SaveScheduleUiSequence.SaveSequenceListener listener = new SaveScheduleUiSequence.SaveSequenceListener() {
            @Override
            public void onCanceled() {
                trackSaveCanceled();
            }

            @Override
            public void onSaved() {
                trackSuccessfulSave();
                // Callbacks can be null when no host is attached. A non-null host is cast to
                // SettingsFragmentCallbacks, so a host that doesn't implement it throws
                // ClassCastException here.
                if (getCallbacks() != null) {
                    ((SettingsFragmentCallbacks) getCallbacks()).onDataSuccessfullySaved(mScheduleEndpoint);
                }
            }
        };
        new SaveScheduleUiSequence(getActivity()).start(mScheduleEndpoint, listener);
    }

    /**
     * Updates the settings screen with new ScheduleEndpoint data as a result of the search activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled searches leave the model untouched. Data is read only on RESULT_OK and must
        // then carry a "searchResultModel" extra.
        if (Activity.RESULT_OK == resultCode) {
            PlaceModel place =
                    JsonRw.searchResultFromJson(data.getExtras().getString("searchResultModel")).getPlace();
            switch (requestCode) {
                case HOME_SEARCH_REQUEST_CODE:
                case WORK_SEARCH_REQUEST_CODE:
                    // valueAt takes an index, which equals the request code only because of the
                    // ascending insertion order above. Other codes, such as 299 from the legal
                    // link, fall to default and are ignored.
                    handleSearchResultForPlace(REQUEST_CODE_TO_PLACE_KEY.valueAt(requestCode), place);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates and returns the view hierarchy associated with the SettingsFragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return The fragment view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Views must be injected before setUpKeyToViewMap stores them; otherwise the map would
        // hold nulls.
        ButterKnife.inject(this, view);

        // The map must exist before initLocationViews and update, which both iterate or look up
        // through it.
        setUpKeyToViewMap();

        initDays();
        initLocationViews();

        // todo: handle error checking here
        String settingsIntentModelJson = getArguments().getString("settingsIntentModel");
        SettingsIntentModel settingsIntentModel = JsonRw.settingsIntentFromJson(settingsIntentModelJson);
        // update runs last because it writes model values into views that are by now bound and
        // initialized.
        update(settingsIntentModel);

        return view;
    }

    /**
     * Updates an individual day change and updates the schedule data with new changes
     *
     * @param day       the day which was updated
     * @param isChecked <code>true</code> if the days was checked, <code>false</code> if unchecked
     */
    @Override
    public void onDayCheckedChanged(int day, boolean isChecked) {
        // Toggling a day replaces all of that day's commutes with the preset lists from
        // ScheduleModel instead of keeping its previous times.
        mScheduleEndpoint = mScheduleEndpoint.setCommutesForDay(day,
                isChecked ? ScheduleModel.workDayCommutes() : ScheduleModel.nonWorkDayCommutes());
        trackDayOfWeekToggled(day, isChecked);
    }

    protected void onLegalLinkClicked(View v) {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForView(getActivity(), v).build());
        Intent intent = new Intent(LegalActivity.createIntent(getActivity()));
        // The legal request code matches neither search request code, so this result is ignored in onActivityResult.
        startActivityForResult(intent, LegalActivity.LEGAL_ACTIVITY_REQUEST_CODE);
    }

    protected void onSendFeedbackLinkClicked(View v) {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForView(getActivity(), v).build());
        FeedbackUtilities.sendFeedback(getActivity(), AppStoreUtil.getStoreDescription(getActivity()));
    }

    /**
     * Updates the vacation status of the schedule associated with the current ScheduleEndpoint instance
     *
     * @param vacationSwitch the switch holding new vacation state
     * @see #updateVacationStatus()
     */
    public void onVacationSwitchToggled(Switch vacationSwitch) {
        boolean vacationOn = vacationSwitch.isChecked();
        ScheduleModel schedule = mScheduleEndpoint.getSchedule();
        schedule = schedule.setActive(!vacationOn);
        mScheduleEndpoint = mScheduleEndpoint.setSchedule(schedule);
        TrackingService.getInstance().track(
                TrackingEvent.Factory.builderForView(getActivity(), vacationSwitch)
                        .putProperty("vacation_on", vacationOn).build());
    }

    /**
     * Updates the fragment UI using the new data.
     *
     * @param settingsIntentModel The SettingsIntentModel instance which contains updated data.
     */
    public void update(SettingsIntentModel settingsIntentModel) {
        // Every view is refreshed from the new model, and both search requests are rebuilt from
        // its core info on each call.
        mScheduleEndpoint = settingsIntentModel.getScheduleEndpoint();
        mCoreInfo = settingsIntentModel.getCoreInfo();
        mSearchAheadReqForHome = SearchAheadUtilities.createSearchAheadReqForHome(settingsIntentModel.getCoreInfo());
        mSearchAheadReqForWork = SearchAheadUtilities.createSearchAheadReqForWork(settingsIntentModel.getCoreInfo());
        updateVacationStatus();
        updateDays();
        updateLocationViews();
    }

    /**
     * Constructs a listener instance that handles settings time set
     */
    private class SettingsOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private String mPlaceKey;

        /**
         * @param placeKey the place key that specifies the particular commute and corresponding location view to update. This value is passed
         *                 on to the helper method performing the update.
         * @see com.solviren.android.commute.presenter.fragment.SettingsFragment#updateTime
         */
        public SettingsOnTimeSetListener(String placeKey) {
            mPlaceKey = placeKey;
        }

        /**
         * Called when the user sets a time.
         *
         * @param timePicker the picker that contains the new time data
         * @param hour       the hour in 24 hour format in the range 0 <= hour < 24.
         * @param minute     the minute value in the range 0 <= minute <= 59.
         */
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Model first, then display, because updateTimeDisplay reads the time from
            // mScheduleEndpoint.
            updateTime(mPlaceKey, hour, minute);
            updateTimeDisplay(mPlaceKey);
            TrackingHelper.trackTimeSelected(getActivity(), hour, minute, mPlaceKey);
        }

    }

    /**
     * Constructs a SettingsLocationView.LocationTimeClickListener instance that carries the placeKey associated with the input widgets
     */
    private class SettingsLocationTimeClickListener implements SettingsLocationView.LocationTimeClickListener {

        private String mPlaceKey;

        /**
         * Constructor taking in placekey that effects the updating logic
         *
         * @param placeKey used for populating intent data but also for statistical information
         */
        public SettingsLocationTimeClickListener(String placeKey) {
            mPlaceKey = placeKey;
        }

        /**
         * Triggered when a user selects an action to change location
         * <p/>
         * Upon user activation, a search activity is created and presented to the user. The intent for the activity is
         * created from a SearchIntentModel for this place key.
         */
        @Override
        public void onLocationClick() {
            TrackingHelper.trackChangeLocationStart(getActivity(), mPlaceKey);

            UiProperties.Properties properties = UiProperties.getInstance().getProperties(mPlaceKey);
            String title = properties.getTitle();
            String icon = properties.getIcon();
            int color = properties.getColor();
            // Any key other than "home" gets the work search request.
            SearchAheadReq req = mPlaceKey.equals("home") ? mSearchAheadReqForHome : mSearchAheadReqForWork;
            String currentAddress = mScheduleEndpoint.getPlace(mPlaceKey).getName();
            SearchIntentModel searchIntentModel =
                    new SearchIntentModel(title, icon, color, req, currentAddress, mCoreInfo);
            Intent intent = SearchActivity.createIntent(getActivity(), searchIntentModel);
            // indexOfValue gives the entry's index, which doubles as the request code (0 for home,
            // 1 for work); onActivityResult maps it back with valueAt. SparseArray compares values
            // with ==, and it finds the entry because every key here comes from the same interned
            // string literals.
            startActivityForResult(intent, REQUEST_CODE_TO_PLACE_KEY.indexOfValue(mPlaceKey));
        }

        /**
         * Triggered when a user selects an action to change time.
         * <p/>
         * Upon user activation, a time picker dialog is created and presented to the user. It starts at the current
         * commute time for this place and reports the selection to a <code>SettingsOnTimeSetListener</code>.
         */
        @Override
        public void onTimeClick() {
            TrackingHelper.trackChangeTimeStart(getActivity(), mPlaceKey);
            // TimeUtil splits the stored time string so the picker opens at the current commute
            // time.
            String time = mScheduleEndpoint.getCommuteByOrigin(mPlaceKey).getTime();
            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity());
            timePickerDialog.show(TimeUtil.getHours(time), TimeUtil.getMinutes(time),
                    new SettingsOnTimeSetListener(mPlaceKey));
        }
    }

}
