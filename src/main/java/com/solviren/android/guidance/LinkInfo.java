/*
 * Immutable value for one route link: its shape index, id, length and speed, set once in the
 * constructor and only read back through getters.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.AbstractModel;

public class LinkInfo extends AbstractModel {

    private final int mShapeIndex;
    private final long mGefId;
    private final float mLength;
    private final float mSpeed;

    public LinkInfo(int shapeIndex, long gefId, float length, float speed) {
        mShapeIndex = shapeIndex;
        mGefId = gefId;
        mLength = length;
        mSpeed = speed;
    }

    public long getGefId() {
        return mGefId;
    }

    public float getLength() {
        return mLength;
    }

    public int getShapeIndex() {
        return mShapeIndex;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
