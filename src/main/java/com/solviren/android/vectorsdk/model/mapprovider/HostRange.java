/*
 * Holds an integer range of host numbers and exposes its ends; Range.between orders them, so
 * HostRange(3, 1) gives getLo 1.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import org.apache.commons.lang3.Range;

public class HostRange {

    private final Range mRange;

    public HostRange(int lo, int hi) {
        mRange = Range.between(lo, hi);
    }

    public int getHi() {
        return ((Integer) mRange.getMaximum()).intValue();
    }

    public int getLo() {
        return ((Integer) mRange.getMinimum()).intValue();
    }

}
