/*
 * Spanish formatter. Both overrides hand the text to the base class, so street names and numbers
 * come back unchanged, and the no-argument constructor keeps the default locale.
 */
package com.solviren.android.common.speech;

import java.util.Locale;

public class SpeechFormatter_es extends SpeechFormatter {
    protected SpeechFormatter_es() {
    }

    protected SpeechFormatter_es(Locale locale) {
        super(locale);
    }

    @Override
    public String formatStreetName(String in) {
        return super.formatStreetName(in);
    }

    @Override
    public String formatStreetNumber(String in) {
        return super.formatStreetNumber(in);
    }
}
