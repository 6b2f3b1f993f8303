package com.solviren.android.commute.view;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solviren.android.commutedev.R;

/**
 * A simple, general-purpose ActionBar view.  Useful for providing a consistent ActionBar across screens.
 */
public class ActionBarView extends RelativeLayout {

    /**
     * Color resource id, not a color value; setActionBar resolves it again so the action bar
     * background matches this view.
     */
    private int mBackgroundColorId;

    public ActionBarView(Context context) {
        this(context, R.layout.view_action_bar);
    }

    public ActionBarView(Context context, int layoutId) {
        this(context, layoutId, R.color.mq_green);
    }

    /**
     * Inflates layoutId with this view as parent, then paints the view's own background from the
     * color resource.
     */
    public ActionBarView(Context context, int layoutId, int backgroundColorId) {
        super(context);

        // inflate custom layout
        LayoutInflater.from(context).inflate(layoutId, this, true);
        mBackgroundColorId = backgroundColorId;
        this.setBackgroundColor(context.getResources().getColor(backgroundColorId));

    }

    /**
     * Create a styled ActionBar
     *
     * @param actionBar - ActionBar that is styled as defined by layout
     */
    public void setActionBar(final Context context, final ActionBar actionBar) {

        // A null action bar is ignored, so screens without one can call this unconditionally.
        if (actionBar != null) {

            // hide all default actionbar elements
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // Custom display must be enabled, or the action bar does not show the view set below.
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setCustomView(this);
            actionBar.setBackgroundDrawable(context.getResources()
                    .getDrawable(mBackgroundColorId));
        }

    }

    /**
     * An id not found in the inflated layout is silently ignored, and no listener is set.
     */
    public void setClickListenerOnView(final OnClickListener listener, int viewResourceId) {
        View viewToClick = findViewById(viewResourceId);
        if (viewToClick != null) {
            viewToClick.setOnClickListener(listener);
        }
    }
}
