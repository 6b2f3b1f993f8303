/*
 * Adds schedule details to a tracking event builder and sends single events for the location and
 * time editing steps. Each add method changes the builder it is given and returns it, so calls can
 * be chained. addParametersForSchedule combines the others to describe a whole schedule: commute
 * days, a vacation flag, one address property per place and two time properties per commute. The
 * track methods build a named event for the activity and hand it to the TrackingService singleton,
 * tagged with the caller's "for" value.
 */
package com.solviren.android.commute.tracking;

import android.app.Activity;

import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.DayModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.ScheduleModel;

import event.TrackingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tracker.TrackingService;

public final class TrackingHelper {

    // use static methods only
    private TrackingHelper() {
    }

    public static TrackingEvent.Builder addParameterForActive(TrackingEvent.Builder builder, ScheduleModel model) {
        // The flag is the inverse of isActive, so an inactive schedule reports vacation_on = true.
        builder.putProperty("vacation_on", !model.isActive());
        return builder;
    }

    public static TrackingEvent.Builder addParameterForDaysCommute(TrackingEvent.Builder builder, ScheduleModel model) {
        List<String> commuteDays = new ArrayList<String>();
        List<DayModel> dayModelList = model.buildDayModelList();

        // Only work days are kept, as their day's enum constant name, in the order
        // buildDayModelList gives them; if no day is a work day, an empty list is still put.
        for (DayModel entry : dayModelList) {
            if (entry.isWorkDay()) {
                commuteDays.add(entry.getDay().name());
            }
        }
        builder.putProperty("days_commute", commuteDays);
        return builder;
    }

    public static TrackingEvent.Builder addParameterForPlaceAddress(TrackingEvent.Builder builder, String name, PlaceModel placeModel) {
        // The key is the place's map key plus "_address", e.g. "home" gives "home_address"; the
        // value is the place's name.
        builder.putProperty(name + "_address", placeModel.getName());
        return builder;
    }

    public static TrackingEvent.Builder addParametersForCommute(TrackingEvent.Builder builder, CommuteModel commute) {
        // Places [home, work] give the key "commute_home_to_work_time".
        StringBuilder keyPrefix = new StringBuilder("commute_").append(StringUtils.join(commute.getPlaces(), "_to_"))
                .append("_time");
        builder.putProperty(keyPrefix.toString(), commute.getTime());
        // Appending changes the same StringBuilder, so the first key must already have been read;
        // this one becomes "commute_home_to_work_time_sensitive_place".
        builder.putProperty(keyPrefix.append("_sensitive_place").toString(), commute.getTimeSensitivePlace());
        return builder;
    }

    public static TrackingEvent.Builder addParametersForSchedule(TrackingEvent.Builder builder,
                                                                 ScheduleEndpointModel scheduleEndpointModel) {
        // This will fill in days where they are commuting, and it will also cover the active/vacation status
        ScheduleModel model = scheduleEndpointModel.getSchedule();
        // Both calls read the schedule part of the endpoint model; places and commutes come from
        // the endpoint model itself.
        addParameterForDaysCommute(builder, model);
        addParameterForActive(builder, model);

        // this will add the addresses for places
        for (Map.Entry<String, PlaceModel> entry : scheduleEndpointModel.getPlaces().entrySet()) {
            addParameterForPlaceAddress(builder, entry.getKey(), entry.getValue());
        }

        // this will add times for commutes and time sensitive places
        for (CommuteModel commute : scheduleEndpointModel.getCommutes()) {
            addParametersForCommute(builder, commute);
        }

        return builder;
    }

    public static void trackChangeLocationStart(Activity context, String trackingForType) {
        // The event name is given in two parts, "location" and "edit_start"; the time variant
        // below differs only in its first part.
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(context, "location", "edit_start")
                .putProperty("for", trackingForType)
                .build());
    }

    public static void trackChangeTimeStart(Activity context, String trackingForType) {
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(context, "time", "edit_start")
                .putProperty("for", trackingForType)
                .build());
    }

    public static void trackLocationSelected(Activity context, PlaceModel selectedPlace, String trackingForType) {
        // Only the place's name is sent as the selected location.
        TrackingService.getInstance().track(
                TrackingEvent.Factory.builderForNamed(context, "location_selected")
                        .putProperty("for", trackingForType)
                        .putProperty("selected_location", selectedPlace.getName()).build());
    }

    public static void trackTimeSelected(Activity context, int hour, int minute, String trackingForType) {
        // Hour and minute are sent exactly as the caller passes them.
        TrackingService.getInstance().track(
                TrackingEvent.Factory.builderForNamed(context, "time_selected")
                        .putProperty("for", trackingForType)
                        .putProperty("hour", hour)
                        .putProperty("minute", minute)
                        .build());
    }

}
