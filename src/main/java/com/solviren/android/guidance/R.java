package com.solviren.android.guidance;

/**
 * Wrapper class for application resource IDs.
 */
public final class R {

    public static final class attr {
        public static final int scaleType = 0x7f010000;
    }

    public static final class id {
        public static final int center = 0x7f0e0000;
        public static final int centerCrop = 0x7f0e0001;
        public static final int centerInside = 0x7f0e0002;
        public static final int fitCenter = 0x7f0e0003;
        public static final int fitEnd = 0x7f0e0004;
        public static final int fitEndCrop = 0x7f0e0005;
        public static final int fitStart = 0x7f0e0006;
        public static final int fitStartCrop = 0x7f0e0007;
        public static final int fitXY = 0x7f0e0008;
        public static final int matrix = 0x7f0e0009;
    }

    public static final class styleable {
        public static final int[] ScalingImageView = {
            0x7f010000
        };
        public static final int ScalingImageView_scaleType = 0;
    }

}
