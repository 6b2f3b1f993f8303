/*
 * Checks PolylineCompressor against ShapeTransform's decoder. A four-point shape containing a
 * repeated point compresses to text that decodes back within 1e-5. At precision 6 with shape
 * optimizing on, the repeat is dropped and its position is reported by getCulledShapeOffsets.
 */
package com.solviren.android.common.util;

import static org.junit.Assert.assertEquals;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.ShapeTransform;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolylineCompressorTest {

    @Test
    public void aCompressedShapeDecodesBackAndRepeatsCanBeDropped() {
        List<LatLng> shape = Arrays.asList(new LatLng(38.5f, -120.2f), new LatLng(40.7f, -120.95f),
                new LatLng(40.7f, -120.95f), new LatLng(-43.252f, 126.453f));
        String encoded = PolylineCompressor.compress(shape);
        // Only the first 20 characters are pinned, which cover the first three points (the third
        // is the repeat); the text for the last point is left unchecked.
        assertEquals("_p~iF~ps|U_ulLnnqC??", encoded.substring(0, 20));

        List<LatLng> decoded = new ShapeTransform().decodeCompressed(encoded);
        assertEquals(4, decoded.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(shape.get(i).lat, decoded.get(i).lat, 1e-5);
            assertEquals(shape.get(i).lng, decoded.get(i).lng, 1e-5);
        }

        // Precision 6 must match on both the compress and decode sides, or every decoded
        // coordinate would come out scaled.
        ShapeTransform optimizing = new ShapeTransform(6);
        optimizing.setOptimizeShape(true);
        decoded = optimizing.decodeCompressed(PolylineCompressor.compress(shape, 6));
        // The repeated point at index 2 is dropped, so the last input point becomes index 2 of the
        // decoded list.
        assertEquals(3, decoded.size());
        assertEquals(-43.252f, decoded.get(2).lat, 1e-6);
        assertEquals(Arrays.asList(2, Integer.MAX_VALUE), optimizing.getCulledShapeOffsets());
    }
}
