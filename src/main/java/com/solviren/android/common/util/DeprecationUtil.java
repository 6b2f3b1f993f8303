package com.solviren.android.common.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class DeprecationUtil {

    /**
     * Sets the background on a view. Not all APIs can use View#setBackground so we use
     * View#setBackgroundDrawable for older APIs.
     *
     * @param drawable drawable being set for the background
     */
    @TargetApi(16)
    public static void setBackground(View view, Drawable drawable) {
        // View#setBackground exists only from API 16. @TargetApi lets it compile for the older
        // minimum.
        if (ApiUtil.hasJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets the gradient background colors on a view. On Jelly Bean and later the colors are set
     * on the given drawable; on older APIs the view gets a new top-to-bottom gradient background.
     *
     * @param drawable drawable being set the gradient colors on
     * @param colors array of colors
     */
    @TargetApi(16)
    public static void setGradientBackgroundColors(View view, GradientDrawable drawable,
            int[] colors) {
        // GradientDrawable#setColors exists only from API 16.
        if (ApiUtil.hasJellyBean()) {
            drawable.setColors(colors);
        } else {
            // On older APIs the given drawable is left unchanged. A new one replaces the view's
            // background.
            Drawable backgroundDrawable =
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

}
