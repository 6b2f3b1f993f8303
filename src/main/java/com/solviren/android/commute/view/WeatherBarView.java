/*
 * A bar that shows a weather message, a temperature and an icon. It inflates its layout into
 * itself, lets ButterKnife fill the three view fields, and then exposes setters that write text
 * into those views. The temperature view also serves as the "has data" flag.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

/**
 * A view that wraps around a weather forecast message, temperature and weather icon.
 * Call {@link #setIcon(CharSequence)} to set the icon.
 */
public class WeatherBarView extends RelativeLayout {

    protected FontTextView mMessageView;
    protected FontTextView mTemperatureView;
    protected FontTextView mIconView;
    private static final String TEMPERATURE_FORMAT_STRING = "%d°";

    public WeatherBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_weather_bar, this, true);
        // Must run after the inflate, because the views are found among this view's children;
        // until then the fields stay null.
        ButterKnife.inject(this);
    }

    public void clearIcon() {
        mIconView.setText("");
    }

    public void clearTemperature() {
        mTemperatureView.setText("");
    }

    /**
     * True from the time setTemperature writes text until clearTemperature empties it; the message
     * and icon text play no part.
     */
    public boolean isDisplayingData() {
        return mTemperatureView.getText().length() > 0;
    }

    public void setIcon(CharSequence iconResourceString) {
        mIconView.setText(iconResourceString);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setTemperature(int degreesFahrenheit) {
        // For example, 72 becomes "72°", and a negative value keeps its sign, as in -5 giving
        // "-5°".
        mTemperatureView.setText(String.format(TEMPERATURE_FORMAT_STRING, degreesFahrenheit));
    }
}
