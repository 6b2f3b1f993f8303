package com.solviren.android.common;

public final class R {

    public static final class attr {
        public static final int scaleType = 2130771968;
    }

    public static final class id {
        public static final int center = 2131623936;
        public static final int centerCrop = 2131623937;
        public static final int centerInside = 2131623938;
        public static final int fitCenter = 2131623939;
        public static final int fitEnd = 2131623940;
        public static final int fitEndCrop = 2131623941;
        public static final int fitStart = 2131623942;
        public static final int fitStartCrop = 2131623943;
        public static final int fitXY = 2131623944;
        public static final int matrix = 2131623945;
    }

    public static final class styleable {
        public static final int[] ScalingImageView = {2130771968};
        public static final int ScalingImageView_scaleType = 0;
    }
}
