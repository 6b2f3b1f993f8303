/*
 * Picks a SpeechFormatter subclass from a locale's language code. Any other language falls back to
 * the base formatter, which leaves text unchanged.
 */
package com.solviren.android.common.speech;

import java.util.Locale;

public class SpeechFormatterFactory {
    private SpeechFormatterFactory() {
    }

    /**
     * Reads the device default locale at the moment of the call.
     */
    public static SpeechFormatter makeFormatter(){
        return makeFormatter(Locale.getDefault());
    }

    public static SpeechFormatter makeFormatter(Locale locale){
        SpeechFormatter speechFormatter;
        String language = locale.getLanguage();
        // Only the language is compared, ignoring case, so any country variant of English, such as
        // en_CA, gets SpeechFormatter_en.
        if (language.equalsIgnoreCase("en")) {
            speechFormatter = new SpeechFormatter_en(locale);
        } else if (language.equalsIgnoreCase("fr")) {
            speechFormatter = new SpeechFormatter_fr(locale);
        } else if (language.equalsIgnoreCase("it")) {
            speechFormatter = new SpeechFormatter_it(locale);
        } else if (language.equalsIgnoreCase("de")) {
            speechFormatter = new SpeechFormatter_de(locale);
        } else if (language.equalsIgnoreCase("es")) {
            speechFormatter = new SpeechFormatter_es(locale);
        } else {
            speechFormatter = new SpeechFormatter();
        }
        return speechFormatter;
    }
}
