package com.solviren.android.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A utility class for encoding and decoding the strings.
 *
 */
public class URLUtil {

    private static final String LOG_TAG = "mq.andorid.util";

    /**
     * URL-decodes the given string using UTF-8.
     *
     * @param str the string to decode
     * @return the decoded string, null if decoding failed
     */
    public static String decode(String str) {
        String outputString = null;
        try {
            // "UTF8" is an accepted Java alias for UTF-8. URLDecoder turns '+' into a space and
            // throws IllegalArgumentException on a malformed % escape; that exception is not
            // caught here.
            outputString = URLDecoder.decode(str, "UTF8");
        } catch (UnsupportedEncodingException exc) {
        }
        // This is null if the charset was rejected.
        return outputString;
    }

    /**
     * Method is to allow one to decode url encoded base 64 strings in both the old and new formats
     * <p/>
     * This decode is a way to allow one to keep in place the percent encoding that is necessary if
     * putting the url into a cookie that contains internal //* characters in the base 64 mq auth
     * session string
     *
     * @param str the string to decode
     * @return decoded string
     */
    public static String decodeBase64(String str) {
        // Support the new URL encoded versions of the session ID
        if (str.indexOf('%') >= 0) {
            // Only strings containing '%' are decoded. Others, such as plain base64 with '+', are
            // returned as is, because decoding would turn '+' into a space.
            return decode(str);
        }
        return str;
    }

    /**
     * URL-encodes the given string using UTF-8.
     *
     * @param str the string to encode
     * @return the encoded string, null if encoding failed
     */
    public static String encode(String str) {
        String outputString = null;
        try {
            // URLEncoder writes a space as '+' and encodes '/' and '+' as %2F and %2B.
            outputString = URLEncoder.encode(str, "UTF8");
        } catch (UnsupportedEncodingException exc) {
        }
        // This is null if the charset was rejected.
        return outputString;
    }

    /**
     * Method is to allow one to url encode strings in both the old and new formats;
     * <p/>
     * This encode is a way to allow one to keep in place the percent encoding that is necessary if
     * putting the url into a cookie that contains internal // characters in the base 64 mq auth
     * session string
     *
     * @param str the string to encode.
     * @return the encoded string is a new "// compatible" version.
     */
    public static String encodeBase64(String str) {
        return encode(str);
    }
}
