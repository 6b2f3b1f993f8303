/*
 * An EditText whose typeface comes from a font attribute in the FontTextView styleable. The
 * constructor reads that index, defaulting to Sys, maps it to a FontIdx and applies the matching
 * typeface from the application's TypefaceMgr, keeping the current style. getStyle, setFont and
 * setHtml all delegate to a shared BaseFontTextView. Unlike FontTextView, it does not pass its
 * initial text through setHtml.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solviren.android.commute.app.App;
import com.solviren.android.commute.app.TypefaceMgr;
import com.solviren.android.commutedev.R;

public class FontEditText extends EditText implements FontTextViewInterface {

    /**
     * BaseFontTextView has no fields, so one static instance serves every FontEditText.
     */
    private static final BaseFontTextView mAbstractFontTextView = new BaseFontTextView();

    public FontEditText(Context context) {
        this(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle,
                android.R.attr.editTextStyle);
        int font = FontTextViewInterface.FontIdx.Sys.getVal();
        try {
            // If the attribute is unset, font stays Sys (0), and setFont then leaves the default
            // typeface in place.
            font = typedArray.getInt(0, font);
        } finally {
            typedArray.recycle();
        }

        // Passing getStyle() keeps the style from the theme or XML, so bold text stays bold on the
        // new typeface.
        setFont(App.getInstance().getTypefaceMgr(), FontTextViewInterface.FontIdx.of(font), getStyle());
    }

    @Override
    public int getStyle() {
        return mAbstractFontTextView.getStyle(this);
    }

    @Override
    public void setFont(final TypefaceMgr typefaceMgr_in, final FontIdx fontIdx_in, final int style_in) {
        mAbstractFontTextView.setFont(this, typefaceMgr_in, fontIdx_in, style_in);
    }

    @Override
    public void setHtml(final CharSequence text_in) {
        mAbstractFontTextView.setHtml(this, text_in);
    }
}
