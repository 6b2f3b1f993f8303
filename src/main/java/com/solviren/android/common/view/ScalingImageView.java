package com.solviren.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.solviren.android.common.R;

/**
 * This is a subclass of android.widget.ImageView that allows aspect ratio adjustment but also throws
 * in some extra scale types:
 * <ul>
 * <li>{@link ExtendedScaleType#FIT_START}</li>
 * <li>{@link ExtendedScaleType#FIT_END}</li>
 * <li>{@link ExtendedScaleType#FIT_START_CROP} - fit to start, crop the excess if necessary</li>
 * <li>{@link ExtendedScaleType#FIT_END_CROP} - fit to end, crop the excess if necessary</li>
 * </ul>
 * The extended scale types can be set via xml attributes or setExtendedScaleType. All other offered
 * ScaleTypes can be setup via setScaleType. See android.widget.ImageView readme for more details
 * regarding all available ScaleTypes, especially: http://developer.android.com/reference/android/widget/ImageView
 * .ScaleType.html
 */
public class ScalingImageView extends ImageView {

    /**
     * A hack on top of android.widget.ImageView.ScaleType to provide additional scaling capabilities.
     */
    public static enum ExtendedScaleType {
        /**
         * The first number is the key that of(int) looks up from the scaleType XML attribute. Keys
         * must stay unique because ATTR_MAP is keyed on them. A null ScaleType marks a type that
         * is drawn through MATRIX mode.
         */
        MATRIX(0, ScaleType.MATRIX),
        FIT_XY(1, ScaleType.FIT_XY),
        FIT_START(2, ScaleType.FIT_START),
        FIT_CENTER(3, ScaleType.FIT_CENTER),
        FIT_END(4, ScaleType.FIT_END),
        CENTER(5, ScaleType.CENTER),
        CENTER_CROP(6, ScaleType.CENTER_CROP),
        CENTER_INSIDE(7, ScaleType.CENTER_INSIDE),
        FIT_START_CROP(8, null),
        FIT_END_CROP(9, null);

        /**
         * Map attribute values of this ScaleType to the enum instances for fast lookup.
         */
        private static final SparseArray ATTR_MAP;
        static {
            ATTR_MAP = new SparseArray();
            ExtendedScaleType[] values = ExtendedScaleType.values();
            for (ExtendedScaleType entry : values) {
                ATTR_MAP.put(entry.getAttr(), entry);
            }
        }

        /**
         * Finds the enum having an equivalent value.
         *
         * @param scaleType the value of the enum to be found
         * @return the enum whose attr values matches with the given one
         */
        public static ExtendedScaleType of(int scaleType) {
            // An unknown value returns null, which processAttrs treats as "not set".
            return (ExtendedScaleType)ATTR_MAP.get(scaleType);
        }

        /**
         * Finds the enum having an equivalent value.
         *
         * @param scaleType the value of the enum to be found
         * @return the enum whose value matches with the given one
         */
        public static ExtendedScaleType of(ScaleType scaleType) {
            // FIT_START_CROP and FIT_END_CROP have no ImageView.ScaleType, so they cannot be
            // returned here. Any unlisted ScaleType throws, and null throws NullPointerException
            // from the switch.
            switch (scaleType) {
                case MATRIX:
                    return MATRIX;
                case FIT_XY:
                    return FIT_XY;
                case FIT_START:
                    return FIT_START;
                case FIT_END:
                    return FIT_END;
                case FIT_CENTER:
                    return FIT_CENTER;
                case CENTER:
                    return CENTER;
                case CENTER_CROP:
                    return CENTER_CROP;
                case CENTER_INSIDE:
                    return CENTER_INSIDE;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * The scale type attribute value
         */
        private final int mAttr;

        /**
         * The scale type
         */
        private final ScaleType mScaleType;

        private ExtendedScaleType(int attr, ScaleType scaleType) {
            mAttr = attr;
            mScaleType = scaleType;
        }

        /**
         * Gets the scale type attribute value.
         *
         * @return the scale type attribute value
         */
        public final int getAttr() {
            return mAttr;
        }

        /**
         * Is this type an extended scale type. Extended scale type is one existing beyond the values
         * available in ImageView.ScaleType.
         *
         * @return true if this type is not supported by ImageView.ScaleType, false otherwise
         */
        public final boolean isExtendedScaleType() {
            return !isScaleType();
        }

        /**
         * Is this type a scale type defined in ImageView.ScaleType.
         *
         * @return true if this type is supported by ImageView.ScaleType, false otherwise
         */
        public final boolean isScaleType() {
            return toScaleType() != null;
        }

        /**
         * Transforms this instance into the equivalent value from ImageView.ScaleType.
         *
         * @return the equivalent value from ImageView.ScaleType, null if no such value exists.
         */
        public final ScaleType toScaleType() {
            return mScaleType;
        }
    }

    /**
     * the extended scale type currently in use
     */
    private ExtendedScaleType mExtendedScaleType;

    private boolean mAdjustViewBounds;
    private int mMaxWidth;
    private int mMaxHeight;

    public ScalingImageView(Context context) {
        this(context, null);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The maximums are read back from ImageView, which the super constructor has already set.
        mMaxWidth = getMaxWidth();
        mMaxHeight = getMaxHeight();
        // This replaces whatever the overridden setters may have stored while the super
        // constructor ran. Only the scaleType attribute read below can change it.
        mExtendedScaleType = ExtendedScaleType.FIT_CENTER;
        processAttrs(attrs, defStyle);
    }

    /**
     * For extended types, the drawable is scaled so its width fills the view width, anchored at
     * the top-left. FIT_END_CROP then shifts the image so its bottom meets the view's bottom. For
     * example, a 200x100 view with a 100x80 drawable gives scale 2 and a height of 160;
     * translating by 100-160 = -60 crops 60px from the top. The passed matrix is modified in place
     * and returned. A zero intrinsic width is skipped to avoid dividing by zero.
     */
    private Matrix getImageMatrixForExtendedScaleType(Matrix originalMatrix, ExtendedScaleType type) {
        Matrix matrix;
        Drawable drawable;
        if (mExtendedScaleType.isExtendedScaleType() && (drawable = getDrawable()) != null &&
            drawable.getIntrinsicWidth() != 0) {
            float scale = (float)getWidth() / drawable.getIntrinsicWidth();
            matrix = originalMatrix;
            matrix.setScale(scale, scale, 0, 0);
            if (type == ExtendedScaleType.FIT_END_CROP) {
                matrix.postTranslate(0, getHeight() - scale * drawable.getIntrinsicHeight());
            }
        } else {
            matrix = originalMatrix;
        }
        return matrix;
    }

    /**
     * Obtains the extended scale type attribute value.
     *
     * @param attributes the array of attributes to be used for extracting attribute values
     * @return the extended scale type of this instance. If nothing is found in the attributes, null
     *         is returned.
     */
    private ExtendedScaleType obtainExtendedScaleTypeAttr(TypedArray attributes) {
        ExtendedScaleType extendedScaleType;
        // Integer.MIN_VALUE serves as the marker for "attribute absent".
        int attr = attributes.getInt(R.styleable.ScalingImageView_scaleType, Integer.MIN_VALUE);
        if (attr == Integer.MIN_VALUE) {
            extendedScaleType = null;
        } else {
            extendedScaleType = ExtendedScaleType.of(attr);
        }
        return extendedScaleType;
    }

    /**
     * Fetches the {@link android.content.res.TypedArray} containing the attributes for this instance
     * using the provided attribute set.
     *
     * @param attrs the attrs to which the context's theme will be applied
     * @param defStyle a default style to apply to apply this view, which takes the lowest precedence
     *            attributes when there is a clash.
     * @return the attributes array for this instance
     */
    private TypedArray obtainStyledAttributes(AttributeSet attrs, int defStyle) {
        return getContext().obtainStyledAttributes(attrs, R.styleable.ScalingImageView, defStyle, 0);
    }

    /**
     * Pulls view attributes from XML and applies them to this view.
     * 
     * @param attrs set of attributes from XML
     * @param defStyle the default style to apply to this view
     */
    private void processAttrs(AttributeSet attrs, int defStyle) {
        final TypedArray a = obtainStyledAttributes(attrs, defStyle);
        final ExtendedScaleType extendedScaleType = obtainExtendedScaleTypeAttr(a);
        // The TypedArray is recycled right after the read and must not be used afterwards.
        a.recycle();

        if (extendedScaleType != null) {
            setExtendedScaleType(extendedScaleType);
        }
    }

    /**
     * Check the spec mode and return the size of the view with regards to this spec mode
     * 
     * @param desiredSize The size we would like to have. Unused for EXACTLY mode
     * @param maxSize Set by the user for AT_MOST and UNSPECIFIED mode
     * @param measureSpec MeasureSpec passed into {@link ScalingImageView#onMeasure(int, int)}
     * @return The adjusted size according to {@link View.MeasureSpec#getMode}
     */
    private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
        // The result is the desired size capped by the view's own maximum and by the parent's
        // spec.
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Parent says we can be as big as we want. Just don't be larger
                 * than max size imposed on ourselves.
                 */
                result = Math.min(desiredSize, maxSize);
                break;
            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // Don't be larger than specSize, and don't be larger than
                // the max size imposed on ourselves.
                result = Math.min(Math.min(desiredSize, specSize), maxSize);
                break;
            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The crop matrix depends on the view size, so it is rebuilt once layout has set the final
        // size.
        setImageMatrix(getImageMatrix());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            // nothing to do
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            float desiredAspect = 0.0f;
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            boolean resizeWidth = false;
            boolean resizeHeight = false;

            // See how big the image is
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();

            // Drawables without an intrinsic size report 0 or less. They are treated as 1 pixel so
            // that the aspect ratio never divides by zero.
            if (drawableWidth <= 0) {
                drawableWidth = 1;
            }
            if (drawableHeight <= 0) {
                drawableHeight = 1;
            }

            // The aspect ratio is preserved only when adjustViewBounds is on, and only in a
            // dimension the parent does not fix EXACTLY.
            if (this.mAdjustViewBounds) {
                resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
                resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
                desiredAspect = (float) drawableWidth / drawableHeight;
            }

            int pleft = getPaddingLeft();
            int pright = getPaddingRight();
            int ptop = getPaddingTop();
            int pbottom = getPaddingBottom();

            int widthSize;
            int heightSize;

            if (resizeWidth || resizeHeight  /* Either dimension depends on image size */) {
                widthSize = resolveAdjustedSize(drawableWidth + pleft + pright, mMaxWidth, widthMeasureSpec);
                heightSize = resolveAdjustedSize(drawableHeight + ptop + pbottom, mMaxHeight, heightMeasureSpec);
                if (desiredAspect != 0.0f) {
                    /* See what our actual aspect ratio is
                     * Since our aspect ratio is based on our child's
                     * aspect ratio, we use the non padding dimensions.
                     */
                    float actualAspect =
                            (float)(widthSize - pleft - pright) / (heightSize - ptop - pbottom);
                    // This tolerance ignores float noise, so a ratio that already matches is left
                    // alone.
                    if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
                        boolean done = false;
                        if (resizeWidth) {
                            // The width is derived from the content height. For example, aspect 2,
                            // content height 100 and padding 10+10 give a width of 220.
                            int newWidth = (int)Math.ceil(desiredAspect * (heightSize - ptop -pbottom) + pleft + pright);
                            if (!resizeHeight) {
                                widthSize = resolveAdjustedSize(newWidth, mMaxWidth, widthMeasureSpec);
                            }
                            // The new width is taken only if it fits; otherwise the height is
                            // adjusted from the width below.
                            if (newWidth <= widthSize) {
                                widthSize = newWidth;
                                done = true;
                            }
                        }
                        if (!done && resizeHeight) {
                            int newHeight =  (int)Math.ceil((widthSize - pleft - pright) / desiredAspect + ptop + pbottom);
                            if (!resizeWidth) {
                                heightSize = resolveAdjustedSize(newHeight, mMaxHeight, heightMeasureSpec);
                            }

                            if (newHeight <= heightSize) {
                                heightSize = newHeight;
                            }
                        }
                    }
                }
            } else {
                /* We are either don't want to preserve the drawables aspect ratio,
                   or we are not allowed to change view dimensions. Just measure in
                   the normal way.
                */
                widthSize = Math.max(drawableWidth + pleft + pright, getSuggestedMinimumWidth());
                heightSize = Math.max(drawableHeight + ptop + pbottom, getSuggestedMinimumHeight());

                // The returned size may carry MEASURED_STATE_TOO_SMALL, which setMeasuredDimension
                // accepts.
                widthSize = resolveSizeAndState(widthSize, widthMeasureSpec, 0);
                heightSize = resolveSizeAndState(heightSize, heightMeasureSpec, 0);
            }

            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
        // This copy is kept for onMeasure.
        mAdjustViewBounds = adjustViewBounds;
    }

    public void setExtendedScaleType(ExtendedScaleType scaleType) {
        if (scaleType == null) {
            throw new IllegalArgumentException();
        }
        mExtendedScaleType = scaleType;
        // Extended types have no ImageView equivalent. ImageView is put in MATRIX mode so that the
        // matrix built in setImageMatrix is the one drawn.
        super.setScaleType(scaleType.toScaleType() == null ? ScaleType.MATRIX : scaleType.toScaleType());
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // This runs before the frame changes, so getWidth() still reports the old size. onLayout
        // applies the matrix again with the new size.
        setImageMatrix(getImageMatrix());
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The scale depends on the drawable's intrinsic width, so the matrix is rebuilt for each
        // new image.
        setImageMatrix(getImageMatrix());
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // ignored until the extended scale type is known
        if (mExtendedScaleType != null) {
            // This field is still null while the super constructor runs, so calls made then are
            // dropped.
            super.setImageMatrix(getImageMatrixForExtendedScaleType(matrix, mExtendedScaleType));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setImageMatrix(getImageMatrix());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setImageMatrix(getImageMatrix());
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // This copy is kept for onMeasure.
        mMaxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        // This copy is kept for onMeasure.
        mMaxWidth = maxWidth;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // This is stored before super.setScaleType, so any matrix rebuild it triggers already sees
        // the new type. A ScaleType that of() does not list throws here.
        mExtendedScaleType = ExtendedScaleType.of(scaleType);
        super.setScaleType(scaleType);
    }
}
