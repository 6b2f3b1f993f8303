/*
 * Turns a compressed shape string into LatLng points. decodeCompressed walks the string with a
 * shared cursor, reading a latitude delta and then a longitude delta per point through
 * decodeNumber and adding them to running totals. The culled-index list is replaced on every
 * decode, so read getCulledShapeOffsets after the decode it belongs to. A string that ends inside
 * a number makes charAt throw StringIndexOutOfBoundsException.
 */
package com.solviren.android.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the compressed shape formats "cmp" (precision 5) and "cmp6" (precision 6), the inverse
 * of util.PolylineCompressor.compress. With optimizeShape set, a point equal to the one before it
 * is dropped, and getCulledShapeOffsets lists the original indices of the dropped points in
 * ascending order, ended by Integer.MAX_VALUE.
 */
public class ShapeTransform {

    private final int mPrecision;
    private boolean mOptimizeShape;
    private List<Integer> mCulledShapeOffsets = new ArrayList<Integer>();

    public ShapeTransform() {
        this(5);
    }

    public ShapeTransform(int precision) {
        mPrecision = precision;
    }

    public void setOptimizeShape(boolean optimizeShape) {
        mOptimizeShape = optimizeShape;
    }

    public List<Integer> getCulledShapeOffsets() {
        return mCulledShapeOffsets;
    }

    public List<LatLng> decodeCompressed(String encoded) {
        double divisor = Math.pow(10, mPrecision);
        List<LatLng> shape = new ArrayList<LatLng>();
        mCulledShapeOffsets = new ArrayList<Integer>();
        int[] position = {0};
        int lat = 0;
        int lng = 0;
        for (int index = 0; position[0] < encoded.length(); index++) {
            int deltaLat = decodeNumber(encoded, position);
            int deltaLng = decodeNumber(encoded, position);
            lat += deltaLat;
            lng += deltaLng;
            // index > 0 keeps the first point even when it is (0, 0); the totals are updated
            // before this test, so dropping a point never shifts the points after it.
            if (mOptimizeShape && index > 0 && deltaLat == 0 && deltaLng == 0) {
                mCulledShapeOffsets.add(index);
            } else {
                shape.add(new LatLng((float) (lat / divisor), (float) (lng / divisor)));
            }
        }
        mCulledShapeOffsets.add(Integer.MAX_VALUE);
        return shape;
    }

    /**
     * Reads 5-bit chunks (each char less 63, low bits first, 0x20 set on all but the last), then
     * undoes the sign folding of the encoder.
     */
    private static int decodeNumber(String encoded, int[] position) {
        int value = 0;
        int shift = 0;
        int chunk;
        // Example: "_p~iF" gives chunks 32, 49, 63, 42, 7, whose low five bits 0, 17, 31, 10, 7
        // assemble to 7700000; only the last chunk is below 0x20, so the loop stops there.
        do {
            chunk = encoded.charAt(position[0]++) - 63;
            value |= (chunk & 0x1F) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // Odd values are negative: 3 gives ~1 = -2, while 7700000 gives 3850000, which at
        // precision 5 is 38.5.
        return (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
    }
}
