package com.solviren.android.commute.view;

import android.util.SparseArray;

import com.solviren.android.commute.app.TypefaceMgr;

/**
 * Shared contract of FontTextView and FontEditText.
 */
public interface FontTextViewInterface
{
    /*========================== Enumerators ==========================*/

    /**
     * Enumerator for font selection.
     */
    public enum FontIdx
    {
        /**
         * These numbers are the values of the XML font attribute, read through of(). Changing one
         * changes the font that existing layouts select.
         */
        Sys(0),
        Sym(1),
        Bold(2),
        Semibold(3),
        Regular(4),
        Light(5),
        MqLogo(6),
        Weather(7),
        Italic(8)
        ;

        private final int mVal;

        private FontIdx(final int val_in)
        {
            mVal = val_in;
        }

        public final int getVal()
        {
            return mVal;
        }

        /**
         * Looks up the font index in the value map.
         * 
         * @param val_in FontIdx value.
         * @return FontIdx, or null if the value is unknown.
         */
        public static FontIdx of(final int val_in)
        {
            // Returns null for unknown values; setFont does not accept null.
            return mValMap.get(val_in);
        }

        /**
         * Must stay above the static block that fills it, because static initializers run in
         * textual order.
         */
        private static final SparseArray<FontIdx> mValMap = new SparseArray<FontIdx>();

        static
        {
            final FontIdx[] fontIdxs = FontIdx.values();
            for(final FontIdx sti : fontIdxs)
            {
                // A duplicate number would silently replace the earlier constant in the map.
                mValMap.put(sti.mVal, sti);
            }
        }
    }


    /*========================== Methods ==========================*/

    /**
     * Gets the text style.
     */
    public int getStyle();

    /**
     * Sets the font to underlying view.
     *
     * @param typefaceMgr_in Typeface manager.
     * @param fontIdx_in Target font to set.
     * @param style_in Text style.
     */
    public void setFont(final TypefaceMgr typefaceMgr_in,
                        final FontIdx fontIdx_in,
                        final int style_in);

    /**
     * Sets the HTML text to underlying view.
     *
     * @param text_in Text to set.
     */
    public void setHtml(final CharSequence text_in);
}
