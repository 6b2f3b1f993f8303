/*
 * Speed value at a route shape index, comparable so that sorting orders entries by shape index.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.AbstractModel;

public class SpeedInfo extends AbstractModel implements Comparable {

    private final int mShapeIndex;

    private final float mSpeed;

    public SpeedInfo(int shapeIndex, float speed) {
        mShapeIndex = shapeIndex;
        mSpeed = speed;
    }

    /**
     * Example: index 3 against 7 gives -4, so the entry at index 3 sorts first.
     */
    public int compareTo(SpeedInfo another) {
        return mShapeIndex - another.mShapeIndex;
    }

    @Override
    public int compareTo(Object another) {
        return compareTo((SpeedInfo) another);
    }

    public int getShapeIndex() {
        return mShapeIndex;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
