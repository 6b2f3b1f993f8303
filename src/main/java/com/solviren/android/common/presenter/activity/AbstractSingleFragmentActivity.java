package com.solviren.android.common.presenter.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;

/**
 * Sets the foundation for all activities that contain a single fragment declared in the main layout of this activity.
 * The fragment identifier (android:id) is declared in the main layout here {@link #getFragmentContainerId()} and is
 * represented within the context of this application by a specific subClass of {@link android.app.Fragment} defined by
 * {@link #createFragment}
 */
public abstract class AbstractSingleFragmentActivity extends AbstractActivity implements FragmentCallbacks {

    private Fragment mFragment;

    /**
     * Gets the fragment instance associated with the layout for this activity. Should be called after the fragments life
     * cycle has run its course.
     * 
     * @return the fragment
     */
    protected Fragment getFragment() {
        return mFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the lookup so that containers and layout-declared
        // fragments exist.
        onCreateContentView();

        // First, see if the fragment had previously been created.
        mFragment = getFragmentManager().findFragmentById(getFragmentContainerId());
        // If it was previously created, simply re-attach the existing
        // reference to the fragment, essentially re-using the fragment instance.
        if (mFragment == null) {
            mFragment = createFragment();
            // commit() is asynchronous. getFragment() returns the instance at once, but its view
            // is created only when the transaction runs.
            getFragmentManager().beginTransaction().add(getFragmentContainerId(), mFragment).commit();
        }
    }

    /**
     * Called within {@link #onCreate(android.os.Bundle)}. Extend if you need something more than a simple call to
     * {@link #getLayout}
     */
    protected void onCreateContentView() {
        // An override must still set the content view, because onCreate looks up the container
        // right after calling this.
        setContentView(getLayout());
    }

    /**
     * Get the main layout identifier. Used to populate the activity's content view.
     * 
     * @return the layout
     */
    protected abstract int getLayout();

    /**
     * Creates the fragment associated with this activity.
     * 
     * @return the fragment
     */
    protected abstract Fragment createFragment();

    /**
     * Get the container identifier used to identify the fragment.
     * 
     * @return the container identifier
     */
    protected abstract int getFragmentContainerId();

}
