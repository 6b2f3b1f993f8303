/*
 * Loads eight font files from the assets once, in the constructor, and hands out the same Typeface
 * objects on every getter call. App builds a single instance in its onCreate and shares it through
 * getTypefaceMgr, so each font is read from storage once per process.
 */
package com.solviren.android.commute.app;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's fonts, loaded from assets/fonts: the symbol (icon) font, the text family's weights and styles, the
 * logo font and the weather-icon font.
 */
public class TypefaceMgr {

    private final Typeface mSym;
    private final Typeface mBold;
    private final Typeface mSemibold;
    private final Typeface mRegular;
    private final Typeface mLight;
    private final Typeface mMqLogo;
    private final Typeface mWeather;
    private final Typeface mItalic;

    public TypefaceMgr(AssetManager assets) {
        // Paths are relative to the assets folder. Typeface.createFromAsset throws a
        // RuntimeException when a file is missing, which makes this constructor fail, and with it
        // App.onCreate.
        mSym = Typeface.createFromAsset(assets, "fonts/sym.ttf");
        mBold = Typeface.createFromAsset(assets, "fonts/bold.ttf");
        mSemibold = Typeface.createFromAsset(assets, "fonts/semibold.ttf");
        mRegular = Typeface.createFromAsset(assets, "fonts/regular.ttf");
        mLight = Typeface.createFromAsset(assets, "fonts/light.ttf");
        mMqLogo = Typeface.createFromAsset(assets, "fonts/mqlogo.ttf");
        mWeather = Typeface.createFromAsset(assets, "fonts/weather.ttf");
        mItalic = Typeface.createFromAsset(assets, "fonts/italic.ttf");
    }

    public Typeface getSymTypeface() {
        return mSym;
    }

    public Typeface getBoldTypeface() {
        return mBold;
    }

    public Typeface getSemiboldTypeface() {
        return mSemibold;
    }

    public Typeface getRegularTypeface() {
        return mRegular;
    }

    public Typeface getLightTypeface() {
        return mLight;
    }

    public Typeface getMqLogoTypeface() {
        return mMqLogo;
    }

    public Typeface getWeatherTypeface() {
        return mWeather;
    }

    public Typeface getItalicTypeface() {
        return mItalic;
    }
}
