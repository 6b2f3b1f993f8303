/*
 * Null and blank checks over collections and varargs arrays, built on Apache Commons helpers; the
 * isNull variants report true for a null container as well as for a null or blank element.
 */
package com.solviren.android.common.util;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ArrayUtils;

public class ContainerUtil {

    private static final Predicate<String> IS_BLANK_PREDICATE = new Predicate<String>() {

        /** {@inheritDoc} */
        @Override
        public boolean evaluate(String object) {
            return org.apache.commons.lang3.StringUtils.isBlank(object);
        }
    };

    public static boolean containsBlank(Collection<String> strings) {
        // A null collection gives false here, which is why isNullOrContainsBlank tests null first.
        return CollectionUtils.exists(strings, IS_BLANK_PREDICATE);
    }

    public static boolean containsNull(Object... objects) {
        return ArrayUtils.contains(objects, null);
    }

    public static boolean isNullOrContainsBlank(Collection<String> stringArray) {
        return stringArray == null || containsBlank(stringArray);
    }

    public static boolean isNullOrContainsBlank(String... stringArray) {
        // isAnyBlank returns false for an empty array, so a call with no arguments gives false.
        return stringArray == null || org.apache.commons.lang3.StringUtils.isAnyBlank(stringArray);
    }

    public static boolean isOrContainsNull(Collection<?> objects) {
        return objects == null || objects.contains(null);
    }

    public static boolean isOrContainsNull(Object... objects) {
        return objects == null || containsNull(objects);
    }
}
