package com.solviren.android.common.util;

import com.solviren.android.common.model.LatLng;

import java.util.List;

/**
 * Contains the serialization algorithm for the encoded polylines consumed by MapQuest Web
 * services and their JavaScript helper libraries.
 *
 * The compress method can operate on a band of precisions namely 4, 5 (default), 6, 7 signaled
 * by the last parameter supplied to the overloaded variant. If no precision is specified a
 * precision of 5 is used.
 *
 */
public class PolylineCompressor {


    /**
     * The encoded polyline algorithm converts negative values to positive ones before splitting
     * the value into 5 bits chunks, it then adds 63 to get a valid end result.
     *
     * @param value a single encoded value to be added to the encoded polyline
     *
     * @return the final form as a string of a single value
     */
    private static String encodeNumber( int value ) {
        // Shifting left frees the low bit to hold the sign, and inverting negatives sets that bit.
        // For example, 1 becomes 2, and -1 becomes -2 and then ~(-2) = 1. After this step the
        // value is never negative.
        int signedValue = value << 1;
        if( signedValue < 0 ) {
            //invert the bits
            signedValue = ~signedValue;
        }

        String encodedNumber = "";

        //split the value into 5 bits chunks
        while( signedValue >= 0x20 ) {

            int nextSignedValue = signedValue & 0x1F;

            //keep the low 5 bits and set the continuation bit
            int unsignedValue = nextSignedValue | 0x20;
            // Adding 63 keeps output printable. Continuation chunks land in 95..126 and the final
            // chunk in 63..94. For example, 2 encodes as the single char 65, 'A'.
            String chunk = fromCharCode( unsignedValue + 63 );
            encodedNumber = encodedNumber + chunk;
            signedValue >>>= 5;
        }
        String lastOne = fromCharCode( signedValue + 63 );
        encodedNumber = encodedNumber + lastOne;
        return encodedNumber;
    }

    private static String fromCharCode( int... codes ) {
        return new String( codes, 0, codes.length );
    }

    /**
     * Compresses the coordinates into an encoded polyline using the default precision of 5.
     *
     * @param nodes the coordinates to encode
     * @return the encoded polyline string
     */
    public static String compress( List<LatLng> nodes ) {
        return compress( nodes, 5 );
    }

    /**
     * Compresses a list of coordinates into the string format consumed by various MapQuest
     * Platform components.
     *
     * @param nodes the coordinates to encode
     * @param precision integer between 4 and 7 specifying the precision of the operation
     * @return the encoded polyline string
     */
    public static String compress( List<LatLng> nodes, int precision ) {
        // Only precisions 4 to 7 are accepted. Any other value throws before anything is encoded.
        int multiplier = 0;
        if( precision == 7 ) {
            multiplier = 10000000;
        } else if( precision == 6 ) {
            multiplier = 1000000;
        } else if( precision == 5 ) {
            multiplier = 100000;
        } else if( precision == 4 ) {
            multiplier = 10000;
        } else {
            throw new RuntimeException(
                    "precesion 4,5,6 7 are the only precesions supported at this time" );
        }

        double lastLat = 0;
        double lastLng = 0;

        StringBuilder sb = new StringBuilder();
        // An empty list yields an empty string. For each point, latitude is written before
        // longitude.
        for( LatLng node : nodes ) {

            //scale the lat/lon values to whole units of the chosen precision
            double lat = Math.round( node.lat * multiplier );
            double lng = Math.round( node.lng * multiplier );

            // Each point is stored as its difference from the previous point, and the first point
            // is measured from 0,0. The rounded values are carried forward, so rounding error does
            // not accumulate along the line.
            double deltaLat = lat - lastLat;
            double deltaLng = lng - lastLng;

            lastLng = lng;
            lastLat = lat;

            String coord1 = encodeNumber( (int)deltaLat );
            String coord2 = encodeNumber( (int)deltaLng );

            sb.append( coord1 );
            sb.append( coord2 );

        }

        return sb.toString();
    }

}
