/*
 * Describes one link of a route: geometry references, nodes, exits, timing, speed, road-info
 * indices and a packed attribute bitmask. Builder gathers the values, and build passes it to the
 * private constructor, which copies them and snapshots the index list read-only. LinkAttribute
 * names the bits of the mask and collectAttributes decodes the mask into enum constants; LinkType
 * lists the codes that getLinkType returns as a plain int.
 */
package com.solviren.android.guidance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class GuidanceLink {
    /**
     * Each value is a single distinct bit; bits 1 and 256 to 2048 have no constant here, so they
     * are dropped when decoding.
     */
    public enum LinkAttribute {
        TRANSPONDER_ONLY(2),
        FERRY(4),
        LIMITED_ACCESS(8),
        STAIRS(16),
        TOLL_ROAD(32),
        PRIVATE_ROAD(64),
        NO_THROUGH_ROAD(128),
        UNPAVED_ROAD(4096),
        SCENIC(8192),
        SEASONAL_CLOSURE(16384),
        COUNTRY_CROSSING(32768);
        
        private final int mValue;

        private LinkAttribute(int value) {
            mValue = value;
        }

        public final int value() {
            return mValue;
        }
    }

    public static class Builder {
        /**
         * Raw bitmask combining LinkAttribute values, for example 36 for FERRY plus TOLL_ROAD.
         */
        private int mAttributes;
        private int mEndNode;
        private int mExitCount;
        private int mExitIndex;
        private long mGefId;
        private boolean mIsOffRamp;
        private boolean mLeadsToNamedRoad;
        private float mLength;
        /**
         * Holds a LinkType code as an int; nothing ties it to the enum.
         */
        private int mLinkType;
        private int mRefNode;
        private List mRoadInfoIndices;
        private int mShapeCount;
        private int mShapeIndex;
        private float mSpeed;
        private int mTotalTurnCost;
        private float mTravelTime;

        /**
         * Creates the list on first use and boxes each index; after an earlier roadInfoIndices
         * call, this appends to that caller-supplied list itself.
         */
        public Builder addRoadInfoIndex(int roadInfoIndex) {
            if (mRoadInfoIndices == null) {
                mRoadInfoIndices = new ArrayList();
            }
            mRoadInfoIndices.add(Integer.valueOf(roadInfoIndex));
            return this;
        }

        public Builder attributes(int attributes) {
            mAttributes = attributes;
            return this;
        }

        public GuidanceLink build() {
            return new GuidanceLink(this);
        }

        public Builder endNode(int endNode) {
            mEndNode = endNode;
            return this;
        }

        public Builder exitCount(int exitCount) {
            mExitCount = exitCount;
            return this;
        }

        public Builder exitIndex(int exitIndex) {
            mExitIndex = exitIndex;
            return this;
        }

        public Builder gefId(long gefId) {
            mGefId = gefId;
            return this;
        }

        public Builder isOffRamp(boolean isOffRamp) {
            mIsOffRamp = isOffRamp;
            return this;
        }

        public Builder leadsToNamedRoad(boolean leadsToNamedRoad) {
            mLeadsToNamedRoad = leadsToNamedRoad;
            return this;
        }

        public Builder length(float length) {
            mLength = length;
            return this;
        }

        public Builder linkType(int linkType) {
            mLinkType = linkType;
            return this;
        }

        public Builder refNode(int refNode) {
            mRefNode = refNode;
            return this;
        }

        /**
         * Stores the reference as given; copying happens only in the GuidanceLink constructor.
         */
        public Builder roadInfoIndices(List list) {
            mRoadInfoIndices = list;
            return this;
        }

        public Builder shapeCount(int shapeCount) {
            mShapeCount = shapeCount;
            return this;
        }

        public Builder shapeIndex(int shapeIndex) {
            mShapeIndex = shapeIndex;
            return this;
        }

        public Builder speed(float speed) {
            mSpeed = speed;
            return this;
        }

        public Builder totalTurnCost(int totalTurnCost) {
            mTotalTurnCost = totalTurnCost;
            return this;
        }

        public Builder travelTime(float travelTime) {
            mTravelTime = travelTime;
            return this;
        }
    }

    /**
     * Codes run 0 to 5 in declaration order, so value() equals ordinal() for every constant.
     */
    public enum LinkType {
        STREET(0),
        RAIL(1),
        TRANIST_CONNECTION(2),
        RAMP(3),
        TURN_LANE(4),
        INTERNAL(5);
        
        private final int mValue;

        private LinkType(int value) {
            mValue = value;
        }

        public final int value() {
            return mValue;
        }
    }

    /**
     * Fields without final or private can be reassigned by code in this package after
     * construction; mExitCount, mExitIndex, mGefId and mLinkType cannot.
     */
    int mAttributes;
    int mEndNode;
    private final int mExitCount;
    private final int mExitIndex;
    private final long mGefId;
    boolean mIsOffRamp;
    boolean mLeadsToNamedRoad;
    float mLength;
    private final int mLinkType;
    int mRefNode;
    List mRoadInfoIndices;
    int mShapeCount;
    int mShapeIndex;
    float mSpeed;
    int mTotalTurnCost;
    float mTravelTime;

    private GuidanceLink(Builder builder) {
        mSpeed = builder.mSpeed;
        mLength = builder.mLength;
        mShapeCount = builder.mShapeCount;
        mShapeIndex = builder.mShapeIndex;
        mRefNode = builder.mRefNode;
        mEndNode = builder.mEndNode;
        mExitIndex = builder.mExitIndex;
        mExitCount = builder.mExitCount;
        mLeadsToNamedRoad = builder.mLeadsToNamedRoad;
        mIsOffRamp = builder.mIsOffRamp;
        mTravelTime = builder.mTravelTime;
        mTotalTurnCost = builder.mTotalTurnCost;
        mGefId = builder.mGefId;
        mAttributes = builder.mAttributes;
        mLinkType = builder.mLinkType;
        // A null index list stays null, so getRoadInfoIndices can return null and toString prints
        // "null" for it.
        List arrayList = builder.mRoadInfoIndices == null ? null : new ArrayList(builder.mRoadInfoIndices);
        mRoadInfoIndices = arrayList == null ? null : Collections.unmodifiableList(arrayList);
    }

    /**
     * Adds each constant whose bit is set in mAttributes to the given set without clearing it
     * first, so reusing one set across links gives their union. With mAttributes 36, it adds FERRY
     * (36 & 4 = 4) and TOLL_ROAD (36 & 32 = 32). The > 0 test works because every flag is a
     * positive power of two below the sign bit.
     */
    public void collectAttributes(Set set) {
        for (LinkAttribute linkAttribute : LinkAttribute.values()) {
            if ((mAttributes & linkAttribute.value()) > 0) {
                set.add(linkAttribute);
            }
        }
    }

    public Set getAttributeSet() {
        // EnumSet keeps constants in declaration order; a new set is made on each call.
        Set attributeSet = EnumSet.noneOf(LinkAttribute.class);
        collectAttributes(attributeSet);
        return attributeSet;
    }

    public int getAttributes() {
        return mAttributes;
    }

    public int getEndNode() {
        return mEndNode;
    }

    public int getExitCount() {
        return mExitCount;
    }

    public int getExitIndex() {
        return mExitIndex;
    }

    public long getGefId() {
        return mGefId;
    }

    public float getLength() {
        return mLength;
    }

    /**
     * Returned as the raw int; compare it with LinkType.value() to interpret it.
     */
    public int getLinkType() {
        return mLinkType;
    }

    public int getRefNode() {
        return mRefNode;
    }

    public List getRoadInfoIndices() {
        return mRoadInfoIndices;
    }

    public int getShapeCount() {
        return mShapeCount;
    }

    public int getShapeIndex() {
        return mShapeIndex;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public int getTotalTurnCost() {
        return mTotalTurnCost;
    }

    public float getTravelTime() {
        return mTravelTime;
    }

    public boolean isLeadsToNamedRoad() {
        return mLeadsToNamedRoad;
    }

    public boolean isOffRamp() {
        return mIsOffRamp;
    }

    /**
     * With refNode 7, shapeIndex 3, shapeCount 2 and indices [0, 1], this gives "Node:7
     * Shapes:3(2) Road indices:[0, 1]".
     */
    public String toString() {
        return "Node:" + this.mRefNode + " Shapes:" + this.mShapeIndex + "(" + this.mShapeCount + ") Road indices:" + this.mRoadInfoIndices;
    }
}
