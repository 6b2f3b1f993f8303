/*
 * Base for a RelativeLayout that inflates a subclass-chosen layout into itself at construction and
 * can install itself as an ActionBar's custom view. getLayout() is called from the constructor,
 * before any subclass constructor body runs, so it must not rely on subclass fields.
 */
package com.solviren.android.common.view;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solviren.android.common.util.ParamUtil;

public abstract class ActionBarView extends RelativeLayout {

    private final Context mContext;

    public ActionBarView(Context context) {
        super(context);
        ParamUtil.validateParamNotNull(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(getLayout(), this, true);
    }

    /**
     * Construction from XML attributes is refused: the layout is still inflated through the
     * context constructor, then this throws.
     */
    protected ActionBarView(Context context, AttributeSet attrs) {
        this(context);
        throw new UnsupportedOperationException("constructor unsupported");
    }

    protected abstract int getLayout();

    /**
     * Set the custom ActionBarView as the view for the provided actionBar.
     * 
     * @param actionBar the ActionBar to expand
     */
    public void setActionBar(ActionBar actionBar) {
        // A null ActionBar is ignored; otherwise the home icon and title are hidden and
        // custom-view display is enabled before this view is attached.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(this);
        }
    }
}
