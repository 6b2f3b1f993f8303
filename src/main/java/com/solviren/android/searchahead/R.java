package com.solviren.android.searchahead;

public final class R {
    public static final class attr {
        public static final int scaleType = 0x7f010000;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020099;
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
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a ScalingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScalingImageView_scaleType com.solviren.android.searchahead:scaleType}</code></td><td></td></tr>
           </table>
           @see #ScalingImageView_scaleType
         */
        public static final int[] ScalingImageView = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.solviren.android.searchahead.R.attr#scaleType}
          attribute's value can be found in the {@link #ScalingImageView} array.

          @attr name com.solviren.android.searchahead:scaleType
        */
        public static final int ScalingImageView_scaleType = 0;
    };
}
