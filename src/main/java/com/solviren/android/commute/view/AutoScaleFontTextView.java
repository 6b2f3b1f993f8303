package com.solviren.android.commute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.solviren.android.commute.util.UiUtil;
import com.solviren.android.commutedev.R;

/**
 * Shrinks the text so a single line fits the view width, never growing past the size set through
 * setTextSize or XML.
 */
public class AutoScaleFontTextView extends FontTextView {

    public final static float TEXTMARGIN = 4; // in dp

    private float mTextMargin;
    // Full text size will react to setTextSize() calls, width changes
    private float mTextSizeFull;

    // Text size fraction will be between 0 and 1. It's used to avoid
    // recalculating text size every time it's updated when width hasn't
    // changed.
    private float mTextSizeFraction;

    // Text size may not be lower than this (textSizeMinimum) (set by user).
    private float mTextSizeMinimum;

    // If you react to onTextChanged in any of your subviews or you've applied
    // some
    // animations to this view (like slideUp,slideDown...) the width is
    // something like
    // 2x longer than it really is... so you can scale the width here
    // You've to use numbers < 1, like 0.9999... I'll set the default value too
    // 1 (no scaling)
    // At 0.9999 the text will be scaled to 99.99% of it's Textviewsize.
    private float mWidthScaleFactor;

    /**
     * This constructor reads no attributes, so there is no minimum size and no width scaling.
     */
    public AutoScaleFontTextView(Context context) {
        super(context);
        this.mTextSizeFull = super.getTextSize(); // get text size
        this.mTextSizeFraction = 1.0f;
        this.mTextSizeMinimum = -1;
        this.mWidthScaleFactor = 1;
        // The 4 dp margin in pixels; at density 2.0 this is 8 px.
        this.mTextMargin = TEXTMARGIN * context.getResources().getDisplayMetrics().density;
    }

    public AutoScaleFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleFontTextView, defStyle, 0);
        this.mTextSizeFull = super.getTextSize(); // get text size
        this.mTextSizeFraction = 1.0f;

        // Use textSizeMinimum from xml, if custom attribute is defined
        this.mTextSizeMinimum = typedArray.getDimension(0, -1);
        // Index 1 is the width scale factor; the default 1 means no scaling.
        this.mWidthScaleFactor = typedArray.getFloat(1, 1);
        typedArray.recycle();
        this.mTextMargin = TEXTMARGIN * context.getResources().getDisplayMetrics().density;

    }

    private void updateTextScale() {
        // Need to update textscale?
        int width = this.getWidth();
        // Before layout getWidth() is 0, so no scale is computed until onSizeChanged reports a
        // real width.
        if (width > 0) {
            updateTextScale(width);
        }
    }

    // Need to scale up/down textsize
    private void updateTextScale(int width) {
        // Example: width 320, padding 0, margin 8, factor 1 gives 312 px available.
        float availableWidth = mWidthScaleFactor * (width - this.getPaddingLeft() - this.getPaddingRight() - mTextMargin);

        TextPaint textPaint = new TextPaint(this.getPaint());
        textPaint.setTextSize(mTextSizeFull);
        // Measured at full size, so each pass starts from mTextSizeFull. Example: 312 available
        // and 416 desired gives 0.75. Empty text measures 0, and the division yields 1.
        float minTextScale = Math.min(availableWidth / Layout.getDesiredWidth(this.getText(), textPaint), 1.0f);

        // An unchanged fraction skips setTextSize and the relayout it triggers.
        if (minTextScale != mTextSizeFraction) {
            mTextSizeFraction = minTextScale;
            // Make super call for textSize with new size. We don't need to
            // update fulltextsizes
            super.setTextSize(UiUtil.px2sp(getContext(),
                    Math.max(mTextSizeFull * mTextSizeFraction, mTextSizeMinimum)));
        }
    }

    /**
     * {@inheritDoc}
     * Will return textSize in pixels, but full size, not one currently used if autoscale is active!
     */
    @Override
    public float getTextSize() {
        // Callers always get the full size, even while the shown text is scaled down.
        return mTextSizeFull;
    }

    @Override
    /**
     * Width has changed. If full text size is > than space available 
     * remove some.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            updateTextScale(w);
        }
    }

    @Override
    /**
     *  Text has changed. If full text size is > than space available
     *  remove some.
     */
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        updateTextScale();
    }

    @Override
    /**
     * You can set a custom textsize. This will be the textsize, that will be
     * used on autoscaling. This will be stored in mTextSizeFull.
     */
    public void setTextSize(float size) {
        // convert to pixels and update full-text-size
        // user wants a different textsize, that will be the max fulltextSize
        mTextSizeFull = UiUtil.sp2px(getContext(), size);
        super.setTextSize(size);
        mTextSizeFraction = 1.0f;
        // Rescales at once against the new full size if the view already has a width.
        updateTextScale();
    }
}
