/*
 * Holds an immutable snapshot of the conditions ahead: a length, a time under current conditions,
 * two delay figures and a list of congestion entries. Builder collects the values through chained
 * setters, and build hands them to the public constructor, which copies the list and wraps it
 * read-only. Any field not set on the Builder arrives as 0, 0.0f or null.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.model.CongestionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionsAhead extends AbstractModel {

    public static class Builder {
        private int mDelayFromExpected;
        private int mDelayFromFreeFlow;
        private float mLength;
        /**
         * Public and not copied on assignment, so after congestionInfo(list) the later
         * addCongestionInfo calls append to that same caller-supplied list.
         */
        public List mCongestionInfo;
        private int mTimeWithCurrentConditions;

        /**
         * Creates the list on the first call; entries keep insertion order and duplicates are
         * kept.
         */
        public Builder addCongestionInfo(CongestionInfo congestionInfo) {
            if (mCongestionInfo == null) {
                mCongestionInfo = new ArrayList();
            }
            mCongestionInfo.add(congestionInfo);
            return this;
        }

        public ConditionsAhead build() {
            return new ConditionsAhead(this);
        }

        public Builder congestionInfo(List list) {
            mCongestionInfo = list;
            return this;
        }

        public Builder delayFromExpected(int delayFromExpected) {
            mDelayFromExpected = delayFromExpected;
            return this;
        }

        public Builder delayFromFreeFlow(int delayFromFreeFlow) {
            mDelayFromFreeFlow = delayFromFreeFlow;
            return this;
        }

        public List getCongestionInfo() {
            return mCongestionInfo;
        }

        public Builder length(float length) {
            mLength = length;
            return this;
        }

        public Builder timeWithCurrentConditions(int timeWithCurrentConditions) {
            mTimeWithCurrentConditions = timeWithCurrentConditions;
            return this;
        }
    }

    /**
     * Read-only view, so add or remove through it throws UnsupportedOperationException.
     */
    public final List mCongestionInfo;
    private final int mDelayFromExpected;
    private final int mDelayFromFreeFlow;
    private final float mLength;
    private final int mTimeWithCurrentConditions;

    public ConditionsAhead(float length, int timeWithCurrentConditions, int delayFromFreeFlow, int delayFromExpected, List list) {
        mLength = length;
        mTimeWithCurrentConditions = timeWithCurrentConditions;
        mDelayFromFreeFlow = delayFromFreeFlow;
        mDelayFromExpected = delayFromExpected;
        // Copying before wrapping means later edits to the caller's or the Builder's list leave
        // this instance unchanged; a null list stays null rather than becoming empty, so
        // getCongestionInfo can return null.
        List arrayList = list == null ? null : new ArrayList(list);
        mCongestionInfo = arrayList == null ? null : Collections.unmodifiableList(arrayList);
    }

    private ConditionsAhead(Builder builder) {
        this(builder.mLength, builder.mTimeWithCurrentConditions, builder.mDelayFromFreeFlow, builder.mDelayFromExpected, builder.mCongestionInfo);
    }

    public List getCongestionInfo() {
        return mCongestionInfo;
    }

    public int getDelayFromExpected() {
        return mDelayFromExpected;
    }

    public int getDelayFromFreeFlow() {
        return mDelayFromFreeFlow;
    }

    public float getLength() {
        return mLength;
    }

    public int getTimeWithCurrentConditions() {
        return mTimeWithCurrentConditions;
    }
}
