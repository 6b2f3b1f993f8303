/*
 * Base speech formatter whose methods return their input unchanged. Language subclasses override
 * them. The locale defaults to the device default and is kept for subclasses that format by
 * locale.
 */
package com.solviren.android.common.speech;

import java.util.Locale;

public class SpeechFormatter {
    protected Locale locale;

    public SpeechFormatter() {
        locale = Locale.getDefault();
    }

    public SpeechFormatter(Locale locale) {
        this.locale = locale;
    }

    public String formatStateName(String input){
        return input;
    }

    public String formatStreetName(String input){
        return input;
    }

    public String formatStreetNumber(String input){
        return input;
    }

    public String normalize(String input){
        return input;
    }

    public Locale getLocale() {
        return locale;
    }
}
