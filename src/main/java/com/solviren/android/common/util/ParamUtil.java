package com.solviren.android.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Various utilities for validating method parameters.
 */
public final class ParamUtil {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ParamUtil() {
    }

    /**
     * Validates whether the given param is non-null and non-empty.
     * @param param string to validate.
     * @throws IllegalArgumentException if param is null or empty.
     */
    public static void validateParamNotBlank(String param) {
        if ( StringUtils.isBlank(param) ) {
            throw new IllegalArgumentException("parameter cannot be blank");
        }
    }

    /**
     * Validates whether the given param is non-null.
     * @param param param to validate.
     * @throws IllegalArgumentException if param is null.
     */
    public static void validateParamNotNull(Object param) {
        // Only null is rejected; empty strings and collections pass.
        if ( null == param ) {
            throw new IllegalArgumentException("parameter cannot be null");
        }
    }

}
