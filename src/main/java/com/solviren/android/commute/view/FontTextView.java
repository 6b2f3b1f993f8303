/*
 * A TextView that takes its typeface from a font attribute and treats its initial text as HTML.
 * The constructor reads the font index from the FontTextView styleable, defaulting to Sys. It
 * applies the matching TypefaceMgr typeface with the current style, then sets its text again
 * through setHtml. The interface methods delegate to one static BaseFontTextView;
 * AutoScaleFontTextView builds on this class.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solviren.android.commute.app.App;
import com.solviren.android.commute.app.TypefaceMgr;
import com.solviren.android.commutedev.R;

public class FontTextView extends TextView implements FontTextViewInterface {

    /**
     * The helper holds no state, so one static instance is shared by every FontTextView.
     */
    private static final BaseFontTextView mAbstractFontTextView = new BaseFontTextView();

    public FontTextView(final Context context) {
        this(context, null);
    }

    public FontTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView, defStyle, android.R.attr.textViewStyle);
        int font = FontTextViewInterface.FontIdx.Sys.getVal();
        try {
            // An unset font attribute leaves Sys, for which setFont keeps the typeface the view
            // already has.
            font = typedArray.getInt(0, font);
        } finally {
            typedArray.recycle();
        }

        setFont(App.getInstance().getTypefaceMgr(),
                FontTextViewInterface.FontIdx.of(font), getStyle());

        // Runs after setFont and passes the text given in XML back in: a String is parsed as HTML,
        // and any other CharSequence is set again unchanged.
        setHtml(this.getText());
    }


    /*============================== FontTextViewInterface implementation. ==============================*/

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
