/*
 * Binds the three text views of a WeatherBarView by looking each one up in the given source and
 * assigning it to the matching field. If any view is absent, it throws IllegalStateException.
 * reset nulls the same three fields so the target no longer refers to them.
 */
package com.solviren.android.commute.view;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class WeatherBarView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final WeatherBarView target, Object source) {
        View view;
        // Each lookup is checked before the cast, so a missing view reports which field lacks it
        // instead of leaving that field null.
        view = finder.findById(source, R.id.weather_message_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624095' for field 'mMessageView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mMessageView = (FontTextView)view;
        view = finder.findById(source, R.id.weather_temperature_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624097' for field 'mTemperatureView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTemperatureView = (FontTextView)view;
        view = finder.findById(source, R.id.weather_icon_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624096' for field 'mIconView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mIconView = (FontTextView)view;
    }

    public static void reset(WeatherBarView target) {
        target.mMessageView = null;
        target.mTemperatureView = null;
        target.mIconView = null;
    }
}
