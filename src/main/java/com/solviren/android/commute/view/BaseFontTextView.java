/*
 * Holds the font and HTML logic that FontTextView and FontEditText share; each keeps one static
 * instance and passes itself in as this_in, so all state lives on that TextView. setFont maps a
 * FontIdx to a typeface from the TypefaceMgr and applies it with a style. getStyle reports the
 * current style, so callers can keep it when they swap typefaces. setHtml parses plain strings as
 * HTML.
 */
package com.solviren.android.commute.view;

import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.solviren.android.commute.app.TypefaceMgr;

class BaseFontTextView {
    BaseFontTextView() {
    }

    /**
     * Returns Typeface.NORMAL while the view has no typeface, otherwise the current typeface's
     * style, e.g. Typeface.BOLD for a bold one.
     */
    public int getStyle(final TextView this_in) {
        return null == this_in.getTypeface() ? Typeface.NORMAL : this_in.getTypeface().getStyle();
    }

    public void setFont(final TextView this_in, final TypefaceMgr typefaceMgr_in,
                 final FontTextViewInterface.FontIdx fontIdx_in,
                 final int style_in) {

        Typeface ltypeface = null;
        // Sys and any unmatched case leave ltypeface null, so the check below keeps whatever
        // typeface the view already has.
        switch (fontIdx_in) {
        case Sys:
            break;
        case Sym:
            ltypeface = typefaceMgr_in.getSymTypeface();
            break;
        case Bold:
            ltypeface = typefaceMgr_in.getBoldTypeface();
            break;
        case Semibold:
            ltypeface = typefaceMgr_in.getSemiboldTypeface();
            break;
        case Regular:
            ltypeface = typefaceMgr_in.getRegularTypeface();
            break;
        case Light:
            ltypeface = typefaceMgr_in.getLightTypeface();
            break;
        case MqLogo:
            ltypeface = typefaceMgr_in.getMqLogoTypeface();
            break;
        case Weather:
            ltypeface = typefaceMgr_in.getWeatherTypeface();
            break;
        case Italic:
            ltypeface = typefaceMgr_in.getItalicTypeface();
            break;
        default:
            break;
        }

        if (null != ltypeface) {
            this_in.setTypeface(ltypeface, style_in);
        }

    }

    public void setHtml(final TextView this_in, final CharSequence text_in) {

        // Only a String is parsed, so a string with bold tags shows bold text; a Spanned or other
        // CharSequence is set unchanged.
        if (text_in instanceof String) {
            this_in.setText(Html.fromHtml((String) text_in));
        } else {
            this_in.setText(text_in);
        }
    }
}
