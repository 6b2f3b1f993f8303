package com.solviren.android.common.util;

import java.util.Locale;

/**
 * StringUtils has only static methods like StringUtils in Jakarta.
 *
 */
public class StringUtils {

    /**
     * PLAIN_ASCII and UNICODE are parallel tables of 60 characters each. The character at index i
     * in UNICODE is replaced by index i in PLAIN_ASCII, so both must keep the same length and
     * order.
     */
    private final static String PLAIN_ASCII =
        "AaEeIiOoUu"    // Grave 
            + "AaEeIiOoUuYy"  // Acute
            + "AaEeIiOoUuYy"  // Circumflex
            + "AaOoNn"        // Tilde
            + "AaEeIiOoUuYy"  // Umlaut
            + "AaCcOoUu";     // Various

    private final static String UNICODE =
        "\u00C0\u00E0\u00C8\u00E8\u00CC\u00EC\u00D2\u00F2\u00D9\u00F9"   // Grave
            + "\u00C1\u00E1\u00C9\u00E9\u00CD\u00ED\u00D3\u00F3\u00DA\u00FA\u00DD\u00FD"
                // Acute, includes Y
            + "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176\u0177"
                // Circumflex, includes Y
            + "\u00C3\u00E3\u00D5\u00F5\u00D1\u00F1"            // Tilde
            + "\u00C4\u00E4\u00CB\u00EB\u00CF\u00EF\u00D6\u00F6\u00DC\u00FC\u0178\u00FF"
                // Umlaut, includes Y
            + "\u00C5\u00E5\u00C7\u00E7\u0150\u0151\u0170\u0171";            // Various
                                                                             // skip
                                                                             // oslash,
                                                                             // AE,
                                                                             // ae,
                                                                             // ss

    /**
     * Avoid instantiating
     */
    private StringUtils() {
    }

    /**
     * Appends the string to given buffer if not blank
     *
     * @param buf the buffer to append to
     * @param str the string to append
     * @see #isNotBlank(String)
     */
    public static void appendIfNotBlank(StringBuilder buf, String str) {
        // Null and whitespace-only strings are skipped.
        if (isNotBlank(str)) {
            buf.append(str);
        }
    }

    /**
     * Appends the string with given separator to given buffer if not blank and if buf is not empty
     * add the separator. Example: append 'foo' to 'bar' with separator of '-' should give 'bar-foo'
     * Example: append 'foo' to '' with separator of '-' should give 'foo'
     *
     * @param buf the buffer to append to
     * @param separator the separator placed before the string when buf is not empty
     * @param str the string to append
     * @see #isNotBlank(String)
     */
    public static void appendIfNotBlank(StringBuilder buf, String separator, String str) {
        if (isNotBlank(str)) {
            // The separator goes only between items, never before the first one in buf.
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(str);
        }
    }

    /**
     * Returns the char sequence or an empty if is blank or null, the given char sequence otherwise.
     *
     * @param s the char sequence to check.
     * @return the char sequence or an empty if is blank or null, the given char sequence otherwise.
     */
    public static CharSequence emptyIfBlank(CharSequence s) {
        // A whitespace-only value such as "  " is also replaced by "".
        return isBlank(s) ? "" : s;
    }

    /**
     * Returns the string or an empty if is blank or null, the given string otherwise.
     *
     * @param s the string to check.
     * @return the string or an empty if is blank or null, the given string otherwise.
     */
    public static String emptyIfBlank(String s) {
        return isBlank(s) ? "" : s;
    }

    /**
     * Returns the char sequence or an empty if is null, the given char sequence otherwise.
     *
     * @param s the char sequence to check.
     * @return the char sequence or an empty if is null, the given char sequence otherwise.
     */
    public static CharSequence emptyIfNull(CharSequence s) {
        return s == null ? "" : s;
    }

    /**
     * Returns the string or an empty if is null, the given string otherwise.
     *
     * @param s the string to check.
     * @return the string or an empty if is null, the given string otherwise.
     */
    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns true if both string are null or both are string and have the same value like
     * String.equals(Object) method.  False otherwise.
     *
     * @param s1 first string to compare
     * @param s2 second string to compare
     * @return true if the two given string are equals, false otherwise.
     */
    public static boolean equals(String s1, String s2) {
        // Null equals only null, and String.equals(null) is false, so one-sided nulls return
        // false.
        return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
    }

    /**
     * Returns true if both string are null or both are string and have the same value like
     * String.equalsIgnoreCase(Object) method.  False otherwise.
     *
     * @param s1 first string to compare
     * @param s2 second string to compare
     * @return true if the two given string are equals (regardless of case), false otherwise.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return (s1 == null && s2 == null) || (s1 != null && s1.equalsIgnoreCase(s2));
    }

    /**
     * A suffix is added only when the default locale's language is English; otherwise the bare
     * number is returned. For example, 1 gives 1st, 22 gives 22nd, 111 gives 111th. Negative
     * numbers always get "th", because % keeps the sign.
     */
    public static String getOrdinal(int number) {
        StringBuilder sb = new StringBuilder();
        sb.append(number);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            // 11, 12 and 13 (also 111, 212, ...) take "th"
            int lastTwoDigits = number % 100;
            if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
                sb.append("th");
            } else {
                switch (number % 10) {
                    case 1:
                        sb.append("st");
                        break;
                    case 2:
                        sb.append("nd");
                        break;
                    case 3:
                        sb.append("rd");
                        break;
                    default:
                        sb.append("th");
                        break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns a compressed version of the Class's canonical name to be used in a log tag. e.g.
     * mq.android.request.Add ... etc
     *
     * @param clazz the class to name
     * @return a string that represents the short-tag version of the given class's canonical name.
     */
    public static String getShortTag(Class clazz) {
        // getCanonicalName() returns null for anonymous and local classes, so the binary name is
        // used instead.
        String canonicalName = clazz.getCanonicalName();
        if (canonicalName == null) {
            canonicalName = clazz.getName();
        }
        // For example, com.solviren.android.common.util.StringUtils becomes
        // mq.common.util.StringUtils.
        return canonicalName.replace("com.solviren.android", "mq");
    }

    /**
     * Returns true if the given char sequence is empty or null
     *
     * @param s the char sequence to check.
     * @return true if the given char sequence is empty or null.
     * @see java.lang.String#trim()
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || isBlank(s.toString());
    }

    /**
     * Returns true if the given string is empty or null
     *
     * @param s the string to check.
     * @return true if the given string is empty or null.
     * @see java.lang.String#trim()
     */
    public static boolean isBlank(String s) {
        // trim() strips characters up to U+0020, so whitespace-only strings count as blank.
        return s == null || "".equals(s.trim());
    }

    /**
     * Returns true if the given string is not empty and not null
     *
     * @param s the string to check.
     * @return true if the given string is not empty and not null.
     * @see java.lang.String#trim()
     */
    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Removes accents unicode characters of given string.
     *
     * @param input string to be anglify
     * @return anglified string
     */
    public static String removeAccents(String input) {
        // Null input returns null.
        String result = null;

        if (input != null) {
            StringBuilder output = new StringBuilder();
            for (int i = 0, max = input.length(); i < max; i++) {
                char c = input.charAt(i);
                // Characters not found in the table are copied unchanged.
                int pos = UNICODE.indexOf(c);
                if (pos >= 0) {
                    output.append(PLAIN_ASCII.charAt(pos));
                } else {
                    output.append(c);
                }
            }
            result = output.toString();
        }

        return result;
    }

    /**
     * Capitalizes the first character of each word of a given string. The words are separated by
     * spaces. ex: "SAN FRANCISCO" becomes "San Francisco" ex: "NEW-YORK" becomes "New-York" ex:
     * "RUE SAINT-JEAN" becomes "Rue Saint-Jean" The other characters will be lowercased.
     *
     * @param s the string to modify
     * @return A string where the first letters of each word has been capitalized
     */
    public static String titleCase(String s) {
        String result;
        // Null is returned as null.
        if (s == null) {
            result = s;
        } else {
            // first force all characters to uppercase; the remaining letters of each word are
            // lowercased below
            s = s.toUpperCase();

            // split the string into words
            String words[] = s.split(" ");

            // create a buffer to hold the resultant string
            StringBuilder buf = new StringBuilder();

            // create a buffer to hold a single word. Clear and reuse it with each word
            StringBuilder word = new StringBuilder();

            // uppercase the first letter of each word and build the result
            for (int i = 0; i < words.length; i++) {
                String w = words[i];

                // add a space between words
                if (i > 0) {
                    buf.append(" ");
                }

                // split the word on dashes
                String subwords[] = w.split("\\-");
                // The word builder is reused, so it must be cleared for each word.
                word.setLength(0);

                // uppercase the first letter of each string (e.g. "foo-bar" becomes "Foo-Bar",
                // and "saint-jean" becomes "Saint-Jean")
                for (int j = 0; j < subwords.length; j++) {
                    String sw = subwords[j];

                    // add a dash between substrings
                    if (j > 0) {
                        word.append("-");
                    }

                    // guard against zero-length substrings which can occur if, e.g. they are
                    // multiple separator
                    // characters in a row or if they start or end the string. A zero-length
                    // substring is omitted
                    if (sw.length() > 0) {
                        // The first character is already uppercase from the earlier toUpperCase
                        // call; only the rest is lowered.
                        word.append(sw.charAt(0)).append(sw.substring(1).toLowerCase());
                    }
                }

                // At this point the word object now contains all the capitalized sub words. All
                // that's left to
                // do is ensure the strings that subsequently get appended match all the formatting
                // spaces or 
                // dashes from the the original string e.g.
                // - origin input    = "NEW-YORK"
                // - capitalized     = "New-York"
                // - length of orig  = 8
                // - length of this  = 8
                // - append '-' 8-8 times (dashes to follow the word)

                // add dashes to the end of the sub-word
                for (int j = w.length() - word.length(); j > 0; j--) {
                    word.append("-");
                }

                // and append the word to the buffer
                buf.append(word);
            }

            // Add extra space(s) to the end of the buffer to account for any spaces that follow the string
            //

            // get the count of spaces that need to be added to the end of the buffer to make buffers
            // length equal to the original strings length. This is, the sum total of all the extra spaces and
            // dashes that occurred between words
            int i = s.length() - buf.length();

            // add the spaces
            for (; i > 0; i--) {
                buf.append(" ");
            }

            // build the resultant string
            result = buf.toString();
        }
        return result;
    }

}
