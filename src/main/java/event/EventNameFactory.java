/*
 * Builds analytics event names by joining parts with underscores after the activity's lowercased
 * simple class name. Screen starts, view clicks and caller-supplied parts all go through one
 * joining helper, so every name shares that prefix.
 */
package event;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates building event names
 */
public class EventNameFactory {

    public static String activityEventName(Activity activity) {
        return namedEventName(activity, "start");
    }

    public static String viewEventName(Activity activity, View view) {
        String[] events = new String[] { "click" };
        // Looks up the view's resource entry name, which Android throws
        // Resources.NotFoundException for if the id has no resource. For example, a "submit"
        // button in MainActivity becomes "mainactivity_submit_click".
        String viewResourceId = activity.getApplicationContext()
                .getResources()
                .getResourceEntryName(view.getId());

        List<String> parts = new ArrayList<String>(events.length + 1);
        parts.add(0, viewResourceId);
        parts.addAll(Arrays.asList(events));

        return joinEventName(activity, parts);
    }

    private static String joinEventName(Activity activity, List<String> eventNameParts) {
        // Starts with the class name so that each part, including the first, gets a leading
        // underscore; with no parts the result is just the class name.
        StringBuilder builder = new StringBuilder(activity.getClass().getSimpleName().toLowerCase());

        for(String eventNamePart : eventNameParts) {
            builder.append("_").append(eventNamePart);
        }

        return builder.toString();
    }

    /**
     * Passing no parts yields only the lowercased class name.
     */
    public static String namedEventName(Activity activity, String... eventNameParts) {
        return joinEventName(activity, Arrays.asList(eventNameParts));
    }
}
