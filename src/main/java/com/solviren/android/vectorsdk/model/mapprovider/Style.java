/*
 * Holds a style's URL pattern, host range and per-type resource names. The constructor validates
 * all three before copying the name map into a read-only map, and getStyleUrl fills only the
 * {$hostrange} token in the pattern.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import com.solviren.android.common.util.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Style {

    private final HostRange mHostRange;
    private final Map mStyleName;
    private final SslUrlPatternPair mUrlPattern;

    public Style(Map styleName, SslUrlPatternPair urlPattern, HostRange hostRange) {
        validate(styleName, urlPattern, hostRange);
        // Copying first means later changes to the caller's map do not alter this style.
        mStyleName = Collections.unmodifiableMap(new HashMap(styleName));
        mUrlPattern = urlPattern;
        mHostRange = hostRange;
    }

    private boolean isInvalid(Map styleName, SslUrlPatternPair urlPattern, HostRange hostRange) {
        return ContainerUtil.containsNull(styleName, urlPattern, hostRange);
    }

    private String replaceHostRange(String urlPattern) {
        return replacePattern(urlPattern, "hostrange", mHostRange.getLo());
    }

    private String replacePattern(String urlPattern, CharSequence key, int value) {
        return replacePattern(urlPattern, key, String.valueOf(value));
    }

    /**
     * Builds {$key} and replaces every occurrence of it, so "s{$hostrange}" with lo 2 gives "s2".
     */
    private String replacePattern(String urlPattern, CharSequence key, String value) {
        return StringUtils.replace(urlPattern, String.format("{$%s}", key), value);
    }

    private void validate(Map styleName, SslUrlPatternPair urlPattern, HostRange hostRange) {
        if (isInvalid(styleName, urlPattern, hostRange)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Looks up by the StyleType's name string and returns null when no entry exists.
     */
    public String getStyleName(StyleType style) {
        return (String) mStyleName.get(style.getName());
    }

    /**
     * A null pattern is returned as null.
     */
    public String getStyleUrl() {
        String urlPattern = mUrlPattern.getUrlPattern();
        if (urlPattern != null) {
            return replaceHostRange(urlPattern);
        }
        return urlPattern;
    }
}
