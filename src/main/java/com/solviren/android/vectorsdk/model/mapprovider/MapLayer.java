/*
 * Describes one tile layer and turns its URL pattern into a concrete tile URL. Builder collects
 * name, description, pattern, extensions and host range, and build rejects incomplete input before
 * the immutable layer is made. getTileUrl fills the {$hostrange}, {$x}, {$y}, {$z} and {$ext}
 * tokens in turn through one shared replacement helper.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import com.solviren.android.common.util.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MapLayer {

    private final String mName;
    private final String mDescription;
    private final SslUrlPatternPair mUrlPattern;
    private final List mExt;
    private final HostRange mHostRange;

    private MapLayer(Builder builder) {
        mName = builder.mName;
        mDescription = builder.mDescription;
        mUrlPattern = builder.mUrlPattern;
        // Wraps the builder's list in a read-only view; since ext uses Arrays.asList, writes to
        // the caller's array still show through.
        mExt = Collections.unmodifiableList(builder.mExt);
        mHostRange = builder.mHostRange;
    }

    public static Builder builder() {
        return new Builder();
    }

    private String replaceExt(String urlPattern, String ext) {
        return replacePattern(urlPattern, "ext", ext);
    }

    private String replaceHostRange(String urlPattern) {
        return replacePattern(urlPattern, "hostrange", mHostRange.getLo());
    }

    private String replacePattern(String urlPattern, CharSequence key, int value) {
        return replacePattern(urlPattern, key, String.valueOf(value));
    }

    /**
     * Builds the token as {$key} and replaces every occurrence, so pattern "a{$x}b{$x}" with key x
     * and value 7 gives "a7b7".
     */
    private String replacePattern(String urlPattern, CharSequence key, String value) {
        return StringUtils.replace(urlPattern, String.format("{$%s}", key), value);
    }

    private String replaceX(String urlPattern, int x) {
        return replacePattern(urlPattern, "x", x);
    }

    private String replaceY(String urlPattern, int y) {
        return replacePattern(urlPattern, "y", y);
    }

    private String replaceZ(String urlPattern, int z) {
        return replacePattern(urlPattern, "z", z);
    }

    public String getDescription() {
        return mDescription;
    }

    public List getExt() {
        return mExt;
    }

    public String getName() {
        return mName;
    }

    /**
     * Only the low end of the host range and only the first extension are used;
     * "t{$hostrange}/{$z}/{$x}/{$y}.{$ext}" with lo 1, x 2, y 3, z 4 and ext png gives
     * "t1/4/2/3.png". A null pattern is returned as null.
     */
    public String getTileUrl(int x, int y, int z) {
        String urlPattern = mUrlPattern.getUrlPattern();
        if (urlPattern != null) {
            return replaceExt(replaceZ(replaceY(replaceX(replaceHostRange(urlPattern), x), y), z), (String) getExt()
                    .get(0));
        }
        return urlPattern;
    }

    public static class Builder {

        private String mDescription;
        private List mExt;
        private HostRange mHostRange;
        private String mName;
        private SslUrlPatternPair mUrlPattern;

        /**
         * The isEmpty check runs only after the ContainerUtil check passes; requiring a non-empty
         * list keeps get(0) in getTileUrl valid.
         */
        private boolean isInvalid() {
            return StringUtils.isAnyBlank(new CharSequence[]{mName, mDescription})
                    || mUrlPattern == null
                    || ContainerUtil.isNullOrContainsBlank(mExt)
                    || mExt.isEmpty()
                    || mHostRange == null;
        }

        private void validate() {
            if (isInvalid()) {
                throw new IllegalArgumentException();
            }
        }

        public MapLayer build() {
            validate();
            return new MapLayer(this);
        }

        public Builder description(String name) {
            mDescription = name;
            return this;
        }

        /**
         * Keeps the caller's array as a fixed-size list rather than copying it.
         */
        public Builder ext(String[] ext) {
            mExt = Arrays.asList(ext);
            return this;
        }

        public Builder hostRange(HostRange hostRange) {
            mHostRange = hostRange;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder urlPattern(SslUrlPatternPair urlPattern) {
            mUrlPattern = urlPattern;
            return this;
        }

    }

}
