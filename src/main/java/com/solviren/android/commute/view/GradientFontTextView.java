/*
 * Draws a FontTextView's text with a horizontal color gradient that runs from the home color at
 * the left edge to the work color at the right edge, and rebuilds the shader after every layout
 * pass so its span follows the current width.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.solviren.android.commutedev.R;

public class GradientFontTextView extends FontTextView {

    public GradientFontTextView(Context context) {
        this(context, null);
    }

    public GradientFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setGradient() {
        int homeColor = getResources().getColor(R.color.home);
        int workColor = getResources().getColor(R.color.work);
        // Stops 0 and 1 pin the two colors to the two ends. CLAMP keeps each end color for any
        // glyph drawn past them.
        LinearGradient gradient = new LinearGradient(0, 0, getWidth(), 0, new int[]{homeColor, workColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setGradient();
    }
}
