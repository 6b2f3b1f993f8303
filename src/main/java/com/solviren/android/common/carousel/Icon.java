package com.solviren.android.common.carousel;

/**
 * The icon a category shows on the map and in the layer list.
 */
public class Icon {
}
