/*
 * Provides display strings, a color and a button color state list for the two place types, home
 * and work, read from the application's resources. The Properties getters look up resources on
 * every call and cache nothing. The singleton is built when the class is initialized, from
 * App.getInstance(), so the app instance must already exist by the time this class is first used.
 */
package com.solviren.android.commute.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.solviren.android.commute.app.App;
import com.solviren.android.commutedev.R;

public final class UiProperties {

    public interface Properties {
        public String getName();

        public String getTitle();

        public String getIcon();

        public int getColor();

        public ColorStateList getColorStateList();
    }

    /**
     * Built during class initialization, which runs on first use of UiProperties.
     */
    private static UiProperties INSTANCE = new UiProperties(App.getInstance().getResources());

    Resources mResources;

    public static UiProperties getInstance() {
        return INSTANCE;
    }

    /**
     * These field initializers run before the constructor sets mResources, but resources are read
     * only when a getter is called, by which time the field is set.
     */
    private final Properties mWorkProperties = new Properties() {

        @Override
        public int getColor() {
            return mResources.getColor(R.color.capri);
        }

        @Override
        public ColorStateList getColorStateList() {
            return mResources.getColorStateList(R.drawable.blue_btn_bg);
        }

        @Override
        public String getIcon() {
            return mResources.getString(R.string.symWork);
        }

        @Override
        public String getName() {
            return mResources.getString(R.string.work);
        }

        @Override
        public String getTitle() {
            return mResources.getString(R.string.work_title);
        }
    };

    private final Properties mHomeProperties = new Properties() {

        @Override
        public int getColor() {
            return mResources.getColor(R.color.mq_green);
        }

        @Override
        public ColorStateList getColorStateList() {
            return mResources.getColorStateList(R.drawable.green_btn_bg);
        }

        @Override
        public String getIcon() {
            return mResources.getString(R.string.symHome);
        }

        @Override
        public String getName() {
            return mResources.getString(R.string.home);
        }

        @Override
        public String getTitle() {
            return mResources.getString(R.string.home_title);
        }
    };

    private UiProperties(Resources resources) {
        mResources = resources;
    }

    public final Properties getProperties(String placeType) {
        // Matching is exact and case-sensitive; comparing against the literal means a null
        // placeType gives null instead of throwing.
        if ("home".equals(placeType)) {
            return homeProperties();
        } else if ("work".equals(placeType)) {
            return workProperties();
        }
        // Any other type, e.g. "Home", also gives null, so callers must check for it.
        return null;
    }

    public final Properties homeProperties() {
        return mHomeProperties;
    }

    public final Properties workProperties() {
        return mWorkProperties;
    }

}
