/*
 * Runs a three-page first-run flow in a view pager: the work-week days, then the home location and
 * commute, then the work location and commute. Two LocationInfo slots, indexed by HOME_INFO and
 * WORK_INFO, hold each location's place, commute time, UI properties and listeners; page views,
 * listeners and checkpoints all read and write these slots. Arguments arrive as JSON and are
 * applied by update in onCreateView, after the pager is injected and given its adapter. Continue
 * buttons step the pager forward, and the last one saves the schedule, stores it locally and
 * passes a current-conditions intent to the host's callbacks. Location searches return through
 * onActivityResult, and mActiveSearchForKey records which slot the result fills.
 */
package com.solviren.android.commute.presenter.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.ScheduleModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.SaveScheduleUiSequence;
import com.solviren.android.commute.presenter.activity.SearchActivity;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.SearchIntentModel;
import com.solviren.android.commute.presenter.model.SearchResultModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.tracking.TrackingHelper;
import com.solviren.android.commute.ui.CustomTimePickerDialog;
import com.solviren.android.commute.ui.UiProperties;
import com.solviren.android.commute.util.searchahead.SearchAheadUtilities;
import com.solviren.android.commute.view.PagingControlViewPager;
import com.solviren.android.commute.view.TimeUtil;
import com.solviren.android.commute.view.WelcomeContinueBtnListener;
import com.solviren.android.commute.view.WelcomeContinuePage;
import com.solviren.android.commute.view.WelcomeEditCommuteView;
import com.solviren.android.commute.view.WelcomeWorkWeekView;
import com.solviren.android.commute.view.adapter.ViewPagerAdapter;
import com.solviren.android.commutedev.R;
import com.solviren.android.searchahead.SearchAheadReq;

import event.TrackingEvent;

import java.util.HashMap;
import java.util.Map;

import tracker.TrackingService;

/** Welcome fragment for the first run experience for the Commute app. Contains the info needed for
 * a user to create their initial commute. */
public class WelcomeFragment extends AbstractFragment {

    /**
     * Index into mLocationInfo and the key given to each slot's listeners and checkpoint; the
     * array has length 2, so only 0 and 1 are valid.
     */
    public static final int HOME_INFO = 0;
    public static final int WORK_INFO = 1;
    /**
     * Maps pager position to WelcomePage; setPages alone fills it, and its size is the adapter's
     * page count.
     */
    final SparseArray mPosToPage = new SparseArray(WelcomePage.values().length);
    /**
     * Both slots are created in the constructor, but their place and commute stay null until
     * update runs.
     */
    private final LocationInfo[] mLocationInfo = new LocationInfo[2];
    /**
     * Builds each page view on demand from the page mapped at its position.
     */
    ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter() {
        @Override
        public int getCount() {
            return mPosToPage.size();
        }

        @Override
        protected View onInstantiateView(Context context, int position) {
            View view = null;
            switch ((WelcomePage) mPosToPage.get(position)) {
                case HomeInfo: {
                    view = createLocationInfoView(HOME_INFO);
                    // The tag lets updateContinueBtnEnabledState find this page's checkpoint from
                    // the view alone; the work-week page gets no tag and so is never checked.
                    view.setTag(mHomeInfoCheckpoint);
                    break;
                }
                case WorkInfo: {
                    view = createLocationInfoView(WORK_INFO);
                    view.setTag(mWorkInfoCheckpoint);
                    break;
                }
                case WorkWeek: {
                    // The day list is read from mSchedule at the moment the page is built.
                    view = new WelcomeWorkWeekView(context, mWorkWeekListener, mSchedule
                            .buildDayModelList());
                    break;
                }
            }
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Refreshes the continue button whenever the pager settles on a page, so a location
            // page shows it disabled until its place is valid.
            updateContinueBtnEnabledState(mCurrentView);
        }
    };
    /**
     * Steps to the next page or, on the last one, starts saving. Example with three pages: current
     * 1 moves to 2, while current 2 calls completeWelcome.
     */
    final WelcomeContinueBtnListener mWelcomeContinueBtnListener = new WelcomeContinueBtnListener() {
        @Override
        public void continueBtnOnClick() {
            int current = mViewPager.getCurrentItem();
            if (current < mViewPagerAdapter.getCount() - 1) {
                int next = current + 1;
                mViewPager.setCurrentItem(next, true);
            } else {
                completeWelcome();
            }
        }
    };
    /**
     * Checking a day gives it work-day commutes and unchecking gives it non-work-day ones;
     * setCommutesForDay's result replaces mSchedule each time.
     */
    final WelcomeWorkWeekView.WorkWeekListener mWorkWeekListener = new WelcomeWorkWeekView.WorkWeekListener() {
        @Override
        public void weekdayOnCheckedChanged(int day, boolean isChecked) {
            mSchedule = mSchedule.setCommutesForDay(day, isChecked ? ScheduleModel.workDayCommutes() : ScheduleModel.nonWorkDayCommutes());
            mViewPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void continueBtnOnClick() {
            // Tracked before advancing, so the event carries the schedule as the user left it on
            // this page.
            trackDaysOfWeekNextClick();
            mWelcomeContinueBtnListener.continueBtnOnClick();
        }
    };
    /**
     * Attached as view tags to the home and work pages in onInstantiateView.
     */
    final ContinueCheckpoint mHomeInfoCheckpoint = new WelcomeContinueCheckpoint(HOME_INFO);
    final ContinueCheckpoint mWorkInfoCheckpoint = new WelcomeContinueCheckpoint(WORK_INFO);
    protected PagingControlViewPager mViewPager;
    /**
     * Slot the pending search will fill. It is saved in onSaveInstanceState and restored in
     * onCreateView, so a recreated fragment still applies the result to the right location; it
     * defaults to 0, the home slot.
     */
    private int mActiveSearchForKey;
    private SearchAheadReq mSearchAheadReqForHome;
    private SearchAheadReq mSearchAheadReqForWork;
    private CoreInfoModel mCoreInfo;

    /**
     * Replaced by update from the arguments and by each weekday toggle.
     */
    ScheduleModel mSchedule;

    /**
     * Builds both slots with their properties, listeners and keys before any view exists.
     */
    public WelcomeFragment() {
        super();
        setUpHomeLocationInfo();
        setUpWorkLocationInfo();
    }

    /**
     * The intent model travels as JSON under "welcomeIntentModel", which onCreateView reads back.
     */
    public static WelcomeFragment newInstance(WelcomeIntentModel welcomeIntentModel) {
        Bundle args = new Bundle();
        args.putString("welcomeIntentModel", JsonRw.toJson(welcomeIntentModel));

        WelcomeFragment f = new WelcomeFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * The endpoint is built once here, so onSaved stores and tracks exactly what was saved; the
     * intent passed to the callbacks is built again from current state.
     */
    final void completeWelcome() {
        final ScheduleEndpointModel scheduleEndpointModel = createScheduleEndpoint();

        SaveScheduleUiSequence sequence = new SaveScheduleUiSequence(getActivity());
        sequence.start(scheduleEndpointModel, new SaveScheduleUiSequence.SaveSequenceListener() {
            @Override
            public void onCanceled() {
                trackWelcomeCompletionCanceled();
            }

            @Override
            public void onSaved() {
                updateLocalData(scheduleEndpointModel);
                trackWelcomeCompleted(scheduleEndpointModel);

                // Without attached callbacks the data is still stored and tracked, but no
                // navigation follows.
                if (getCallbacks() != null) {
                    WelcomeFragmentCallbacks callbacks = (WelcomeFragmentCallbacks) getCallbacks();
                    callbacks.goToGetStarted(createCurrentConditionsIntent());
                }
            }
        });
    }

    /**
     * The home slot's commute comes first and the work slot's second; update fills these slots in
     * the same order, so the two places must change together.
     */
    private CommuteModel[] createCommutes() {
        CommuteModel workCommute = mLocationInfo[HOME_INFO].commuteModel;
        CommuteModel homeCommute = mLocationInfo[WORK_INFO].commuteModel;
        return new CommuteModel[]{workCommute, homeCommute};
    }

    final CurrentConditionsIntentModel createCurrentConditionsIntent() {
        ScheduleEndpointModel model = createScheduleEndpoint();
        return new CurrentConditionsIntentModel(model);
    }

    /**
     * Appends the symMan string to the icon and shrinks only the appended part. Example: a
     * one-character icon gives a span from index 1 to the end. Exclusive-exclusive means text
     * inserted at either edge is not resized.
     */
    private CharSequence createLocationIcon(CharSequence inputIcon) {
        String icon = getResources().getString(R.string.symMan);
        CharSequence seq = inputIcon + icon;
        Spannable sb = new SpannableString(seq);
        sb.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.micro_icon_size)),
                inputIcon.length(), seq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Builds a location page from one slot; its place and commute must already be set by update,
     * or the getName and getTime calls fail.
     */
    final WelcomeEditCommuteView createLocationInfoView(int key) {
        return new WelcomeEditCommuteView(getActivity(),
                mLocationInfo[key].locationAndCommuteListener,
                mLocationInfo[key].properties.getName(),
                mLocationInfo[key].placeModel.getName(), TimeUtil.createFriendlyTime(mLocationInfo[key].commuteModel
                .getTime()),
                mLocationInfo[key].properties.getIcon(), createLocationIcon(mLocationInfo[key]
                .properties.getIcon()), mLocationInfo[key].properties.getColor());
    }

    /**
     * Uses "home" and "work", the same strings stored as each slot's key.
     */
    private Map createPlaces() {
        Map map = new HashMap();
        map.put("home", mLocationInfo[HOME_INFO].placeModel);
        map.put("work", mLocationInfo[WORK_INFO].placeModel);
        return map;
    }

    private ScheduleEndpointModel createScheduleEndpoint() {
        return new ScheduleEndpointModel(createPlaces(), createCommutes(), mSchedule);
    }

    /**
     * Returns true when it stepped back one page, and false on the first page so the host can
     * handle back itself. Example: on position 2 it moves to 1 and returns true.
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        int current = mViewPager.getCurrentItem();
        if (current > 0) {
            int prev = current - 1;
            mViewPager.setCurrentItem(prev, true);
            handled = true;
        }
        return handled;
    }

    /**
     * Expects the current page to be a location page, which holds when the picker was opened from
     * one; it updates the shown text and returns the new commute for the caller to store.
     */
    private CommuteModel homeWorkOnTimeSet(CommuteModel commuteModel, int hourOfDay, int minute) {
        WelcomeEditCommuteView entryView = (WelcomeEditCommuteView) mViewPagerAdapter.getCurrentView();
        CommuteModel updated = commuteModel.setTime(TimeUtil.createTime(hourOfDay, minute));
        entryView.setCommuteTimeText(TimeUtil.createFriendlyTime(hourOfDay, minute));
        return updated;
    }

    /**
     * Does nothing for null or for views that lack a checkpoint tag, since instanceof is false for
     * them.
     */
    private boolean isContinueCheckpoint(View view) {
        return view instanceof WelcomeContinuePage && view.getTag() instanceof ContinueCheckpoint;
    }

    // Remembers which location is being searched so the result can be applied to it.
    private void launchSearchActivity(int infoKey, String title, String icon, int color, String placeName) {
        // Recorded before the activity starts, so the result can be matched to this slot later.
        mActiveSearchForKey = infoKey;
        SearchIntentModel model = new SearchIntentModel(title, icon, color,
                infoKey == HOME_INFO ? mSearchAheadReqForHome : mSearchAheadReqForWork, placeName, mCoreInfo);
        // Request code 0 is the code onActivityResult accepts.
        startActivityForResult(SearchActivity.createIntent(getActivity(), model), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String msg = "mReqHome="
                + mActiveSearchForKey
                + " requestCode="
                + requestCode
                + " resultCode="
                + resultCode
                + " data="
                + data;

        // Only a successful search started with request code 0 changes anything; the place comes
        // from the "searchResultModel" JSON extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Bundle extras = data.getExtras();
            String searchResultJson = extras.getString("searchResultModel");
            SearchResultModel model = JsonRw.searchResultFromJson(searchResultJson);
            mLocationInfo[mActiveSearchForKey].placeModel = model.getPlace();
            TrackingHelper.trackLocationSelected(getActivity(), model.getPlace(), mLocationInfo[mActiveSearchForKey]
                    .key);
            // The current page's button is refreshed against the new place before the adapter is
            // told the data changed.
            updateContinueBtnEnabledState(mViewPagerAdapter.getCurrentView());
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the constructor's value, 0, when the key is missing.
            mActiveSearchForKey = savedInstanceState.getInt("activeSearchForKey", mActiveSearchForKey);
        }
        View ret = inflater.inflate(R.layout.fragment_welcome, container, false);

        // Must run before mViewPager is used, because injection is what assigns it.
        ButterKnife.inject(this, ret);

        mViewPager.disablePaging();
        // The adapter is set before update, because setPages calls notifyDataSetChanged on it.
        mViewPager.setAdapter(mViewPagerAdapter);

        String strJson = getArguments().getString("welcomeIntentModel");
        update(JsonRw.welcomeIntentFromJson(strJson));

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activeSearchForKey", mActiveSearchForKey);
    }

    /**
     * This order defines the flow: position 0 WorkWeek, 1 HomeInfo, 2 WorkInfo. Clearing first
     * means repeated calls leave no stale positions.
     */
    private void setPages() {
        mPosToPage.clear();
        mPosToPage.put(0, WelcomePage.WorkWeek);
        mPosToPage.put(1, WelcomePage.HomeInfo);
        mPosToPage.put(2, WelcomePage.WorkInfo);

        mViewPagerAdapter.notifyDataSetChanged();
    }

    private void setUpHomeLocationInfo() {
        LocationInfo info = new LocationInfo();
        mLocationInfo[HOME_INFO] = info;
        info.properties = UiProperties.getInstance().homeProperties();
        info.onTimeSetListener = new WelcomeOnTimeSetListener(HOME_INFO);
        info.locationAndCommuteListener = new WelcomeLocationAndCommuteListener(HOME_INFO);
        info.key = "home";
    }

    private void setUpWorkLocationInfo() {
        LocationInfo info = new LocationInfo();
        mLocationInfo[WORK_INFO] = info;
        info.properties = UiProperties.getInstance().workProperties();
        info.onTimeSetListener = new WelcomeOnTimeSetListener(WORK_INFO);
        info.locationAndCommuteListener = new WelcomeLocationAndCommuteListener(WORK_INFO);
        info.key = "work";
    }

    /**
     * Opens at the commute's current hour and minute, so the slot's commute must be set; the
     * chosen time goes to the given listener.
     */
    private void showTimePickerDialog(CommuteModel commuteModel,
                                      TimePickerDialog.OnTimeSetListener setTimeListener) {
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(getActivity());
        dialog.show(TimeUtil.getHours(commuteModel.getTime()), TimeUtil.getMinutes(commuteModel.getTime()),
                setTimeListener);
    }

    /**
     * Sends the days_of_week next event with parameters from the current schedule.
     */
    final void trackDaysOfWeekNextClick() {
        TrackingEvent.Builder builder = TrackingEvent.Factory.builderForNamed(getActivity(), "days_of_week", "next");
        TrackingHelper.addParameterForDaysCommute(builder, mSchedule);
        TrackingService.getInstance().track(builder.build());
    }

    /**
     * Sends the location_commute next event with the slot's key, place and commute time.
     */
    private void trackLocationAndCommuteNextClick(int key) {
        TrackingEvent.Builder builder = TrackingEvent.Factory.builderForNamed(getActivity(), "location_commute", "next");
        TrackingHelper.addParameterForPlaceAddress(builder, mLocationInfo[key].key, mLocationInfo[key].placeModel);
        TrackingHelper.addParametersForCommute(builder, mLocationInfo[key].commuteModel);
        TrackingService.getInstance().track(builder.build());
    }

    /**
     * Sends the welcome_completed event with parameters from the saved endpoint.
     */
    final void trackWelcomeCompleted(ScheduleEndpointModel model) {
        TrackingEvent.Builder builder = TrackingEvent.Factory.builderForNamed(getActivity(), "welcome_completed");
        TrackingHelper.addParametersForSchedule(builder, model);
        TrackingService.getInstance().track(builder.build());
    }

    final void trackWelcomeCompletionCanceled() {
        TrackingEvent.Builder builder = TrackingEvent.Factory.builderForNamed(getActivity(), "welcome_completion_canceled");
        TrackingService.getInstance().track(builder.build());
    }

    /**
     * Copies places, commutes and schedule from the endpoint into the slots and fields, builds a
     * search request for each location, then fixes the page order. The home slot takes
     * getWorkCommute and the work slot takes getHomeCommute.
     */
    private void update(WelcomeIntentModel intentModel) {
        ScheduleEndpointModel conditionsModel = intentModel.getCurrentConditionsIntent()
                .getScheduleEndpoint();
        mLocationInfo[HOME_INFO].placeModel = conditionsModel.getHomePlace();
        mLocationInfo[WORK_INFO].placeModel = conditionsModel.getWorkPlace();
        mLocationInfo[HOME_INFO].commuteModel = conditionsModel.getWorkCommute();
        mLocationInfo[WORK_INFO].commuteModel = conditionsModel.getHomeCommute();
        mSchedule = conditionsModel.getSchedule();
        mCoreInfo = intentModel.getCoreInfo();
        mSearchAheadReqForHome = SearchAheadUtilities.createSearchAheadReqForHome(intentModel.getCoreInfo());
        mSearchAheadReqForWork = SearchAheadUtilities.createSearchAheadReqForWork(intentModel.getCoreInfo());

        setPages();
    }

    /**
     * Enables the button only when the page's checkpoint passes; other views are left as they are.
     */
    final void updateContinueBtnEnabledState(View view) {
        if (isContinueCheckpoint(view)) {
            ContinueCheckpoint checkpoint = (ContinueCheckpoint) view.getTag();
            boolean enabled = checkpoint.okToContinue();
            ((WelcomeContinuePage) view).setContinueBtnEnabled(enabled);
        }
    }

    /**
     * Stores the schedule and marks the welcome flow complete.
     */
    final void updateLocalData(ScheduleEndpointModel scheduleModel) {
        App.getInstance().getPrefs().setScheduleEndpoint(scheduleModel);
        App.getInstance().getPrefs().setWelcomeComplete(true);
    }

    /**
     * Decides whether a page's continue button may be enabled.
     */
    interface ContinueCheckpoint {
        boolean okToContinue();
    }

    /**
     * Declaration order does not set page order; setPages does.
     */
    enum WelcomePage {
        WorkWeek,
        HomeInfo,
        WorkInfo
    }

    /**
     * Per-location state shared by page views, listeners and checkpoints.
     */
    private class LocationInfo {
        public CommuteModel commuteModel;
        public String key;
        public PlaceModel placeModel;
        public UiProperties.Properties properties;
        public WelcomeLocationAndCommuteListener locationAndCommuteListener;
        public TimePickerDialog.OnTimeSetListener onTimeSetListener;
    }

    /**
     * Passes when the slot's place is valid.
     */
    private class WelcomeContinueCheckpoint implements ContinueCheckpoint {
        private int mInfoKey;

        public WelcomeContinueCheckpoint(int infoKey) {
            mInfoKey = infoKey;
        }

        @Override
        public boolean okToContinue() {
            return mLocationInfo[mInfoKey].placeModel.isValid();
        }
    }

    /**
     * Handles the time, continue and location actions of one location page, all reading the slot
     * given by mInfoKey.
     */
    private class WelcomeLocationAndCommuteListener implements
            WelcomeEditCommuteView.LocationAndCommuteListener {
        private int mInfoKey;

        public WelcomeLocationAndCommuteListener(int infoKey) {
            mInfoKey = infoKey;
        }

        @Override
        public void commuteEntryOnClick() {
            // Tracks the start, then opens the picker with the slot's commute and time listener.
            TrackingHelper.trackChangeTimeStart(getActivity(), mLocationInfo[mInfoKey].key);
            CommuteModel commuteModel = mLocationInfo[mInfoKey].commuteModel;
            TimePickerDialog.OnTimeSetListener setTimeListener = mLocationInfo[mInfoKey].onTimeSetListener;
            showTimePickerDialog(commuteModel, setTimeListener);
        }

        @Override
        public void continueBtnOnClick() {
            // Repeats the checkpoint test, so continuing needs a valid place whatever the button
            // shows.
            if (mLocationInfo[mInfoKey].placeModel.isValid()) {
                trackLocationAndCommuteNextClick(mInfoKey);
                mWelcomeContinueBtnListener.continueBtnOnClick();
            }
        }

        @Override
        public void locationEntryOnClick() {
            TrackingHelper.trackChangeLocationStart(getActivity(), mLocationInfo[mInfoKey].key);
            String format = getString(R.string.fragment_search_title);
            // Fills the search title format with the location's display name.
            String searchTitle = String.format(format, mLocationInfo[mInfoKey].properties.getName());
            launchSearchActivity(mInfoKey, searchTitle, mLocationInfo[mInfoKey].properties.getIcon(),
                    mLocationInfo[mInfoKey].properties.getColor(), mLocationInfo[mInfoKey].placeModel
                    .getName());
        }
    }

    /**
     * Stores the picked time in its slot and tracks it with the slot's key.
     */
    private class WelcomeOnTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private int mInfoKey;

        public WelcomeOnTimeSetListener(int infoKey) {
            mInfoKey = infoKey;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // homeWorkOnTimeSet returns a new commute, and the slot keeps that result.
            mLocationInfo[mInfoKey].commuteModel = homeWorkOnTimeSet(
                    mLocationInfo[mInfoKey].commuteModel, hourOfDay, minute);
            TrackingHelper.trackTimeSelected(getActivity(), hourOfDay, minute, mLocationInfo[mInfoKey].key);
        }
    }
}
