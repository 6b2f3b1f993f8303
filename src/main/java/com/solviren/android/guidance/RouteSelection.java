/*
 * Immutable record of a route choice: current route time, time and percent savings, a reason, a
 * type, and the reroute-from and reroute-to values. Instances are made only through the nested
 * Builder, whose chained setters each return the same Builder. Fields never set on the Builder
 * stay at 0 for the ints and null for the strings.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.AbstractModel;

public class RouteSelection extends AbstractModel {

    private final int mCurrentRouteTime;
    private final int mPercentSavings;
    private final String mReason;
    private final String mRerouteFrom;
    private final String mRerouteTo;
    private final int mTimeSavings;
    private final String mType;

    /**
     * Copies the Builder's current values, so changing the Builder after build does not change an
     * object already built.
     */
    private RouteSelection(Builder builder) {
        mTimeSavings = builder.mTimeSavings;
        mCurrentRouteTime = builder.mCurrentRouteTime;
        mPercentSavings = builder.mPercentSavings;
        mType = builder.mType;
        mRerouteFrom = builder.mRerouteFrom;
        mReason = builder.mReason;
        mRerouteTo = builder.mRerouteTo;
    }

    public int getCurrentRouteTime() {
        return mCurrentRouteTime;
    }

    public int getPercentSavings() {
        return mPercentSavings;
    }

    public String getReason() {
        return mReason;
    }

    public String getRerouteFrom() {
        return mRerouteFrom;
    }

    public String getRerouteTo() {
        return mRerouteTo;
    }

    public int getTimeSavings() {
        return mTimeSavings;
    }

    public String getType() {
        return mType;
    }

    /**
     * A Builder can be reused: each build call makes a new RouteSelection from whatever values are
     * set at that moment.
     */
    public static class Builder {
        private int mCurrentRouteTime;
        private int mPercentSavings;
        private String mReason;
        private String mRerouteFrom;
        private String mRerouteTo;
        private int mTimeSavings;
        private String mType;

        public RouteSelection build() {
            return new RouteSelection(this);
        }

        public Builder currentRouteTime(int currentRouteTime) {
            this.mCurrentRouteTime = currentRouteTime;
            return this;
        }

        public Builder percentSavings(int percentSavings) {
            this.mPercentSavings = percentSavings;
            return this;
        }

        public Builder reason(String reason) {
            this.mReason = reason;
            return this;
        }

        public Builder rerouteFrom(String rerouteFrom) {
            this.mRerouteFrom = rerouteFrom;
            return this;
        }

        public Builder rerouteTo(String rerouteTo) {
            this.mRerouteTo = rerouteTo;
            return this;
        }

        public Builder timeSavings(int timeSavings) {
            this.mTimeSavings = timeSavings;
            return this;
        }

        public Builder type(String type) {
            this.mType = type;
            return this;
        }

    }
}
